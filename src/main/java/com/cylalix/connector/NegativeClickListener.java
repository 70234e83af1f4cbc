/*
 * Handles the dialog's negative button: sets AudioConnector's static flags to answered but not
 * confirmed, then unregisters its dialog receiver.
 */
package com.cylalix.connector;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Listen to negative button click.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

	final Context context;

	NegativeClickListener(Context context) {
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		AudioConnector.confirmed = false;
		AudioConnector.dialogAnswered = true;
		context.unregisterReceiver(AudioConnector.dialogReceiver);
	}
}
