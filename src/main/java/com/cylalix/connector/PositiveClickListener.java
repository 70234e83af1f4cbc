package com.cylalix.connector;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Listen to positive button click.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

	final Context context;

	PositiveClickListener(Context context) {
		this.context = context;
	}

	/**
	 * Records a yes answer and marks the dialog as answered, then stops listening for further
	 * "Dialog" broadcasts.
	 */
	public void onClick(DialogInterface dialog, int which) {
		AudioConnector.confirmed = true;
		AudioConnector.dialogAnswered = true;
		// Unregistering twice throws, so this must run only once per registration of
		// AudioConnector.dialogReceiver.
		context.unregisterReceiver(AudioConnector.dialogReceiver);
	}
}
