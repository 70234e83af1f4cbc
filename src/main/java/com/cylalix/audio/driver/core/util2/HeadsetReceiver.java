/*
 * Reacts to headset plug broadcasts by showing toasts and managing music volume. On connect it
 * saves the current music volume and raises it to the maximum. On disconnect it restores the saved
 * volume, but only if this receiver saw the connect first. The Activity is used only to obtain the
 * AudioManager.
 */
package com.cylalix.audio.driver.core.util2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {

	private AudioManager amr;
	private boolean headsetConnected = false;
	private int maxVolume;
	private int savedVolume;
	
	public HeadsetReceiver(Activity activity){
		amr = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("microphone")) {
			int has_microphone = intent.getIntExtra("microphone", 0);
			Toast.makeText(
					context,
					has_microphone == 1 ? "已检测到麦克风"
							: "没有检测到麦克风", Toast.LENGTH_LONG).show();
		}
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				// The flag guarantees that savedVolume was recorded by an earlier connect before
				// it is restored.
				if(headsetConnected){
					amr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
							AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				headsetConnected = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				headsetConnected = true;
				// Captured before raising to the maximum, so the disconnect branch can put it
				// back.
				savedVolume = amr.getStreamVolume(AudioManager.STREAM_MUSIC);
				maxVolume = amr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				amr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
						AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
