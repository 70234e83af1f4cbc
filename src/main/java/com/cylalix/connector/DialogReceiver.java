package com.cylalix.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast that asks to show the dialog.
 */
final class DialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any action other than "Dialog" is ignored; a broadcast with no action would throw here,
		// since equals is called on it.
		if (action.equals("Dialog")) {
			AudioConnector.showRetryDialog(context);
		}
	}

}
