/*
 * Consumes Back key events with a repeat count of zero so a dialog ignores Back; every other key
 * event gets default handling.
 */
package com.cylalix.connector;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements
			DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	}
