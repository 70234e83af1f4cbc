/*
 * Reacts to headset broadcasts by showing toasts about the microphone and plug state. While a
 * headset is plugged in, it raises the music stream to its maximum, and it restores the earlier
 * volume on unplug. The saved volume and the connected flag live in one receiver instance between
 * broadcasts, so the restore depends on that same instance having seen the plug event.
 */
package com.cylalix.audio.driver.core.VI.headset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
	
	/**
	 * Guards the restore: an unplug broadcast with no earlier plug seen by this instance leaves
	 * the volume alone, since savedVolume would still be 0.
	 */
	private boolean headsetWasConnected = false;
	private int savedVolume;
	private int maxVolume;
    private AudioManager audioManager;
	
	public HeadsetReceiver (Activity activityArg) {
		super();
		audioManager = (AudioManager)activityArg.getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("microphone")) {
			int hasMicrophone = intent.getIntExtra("microphone", 0);
			if (hasMicrophone == 1) {
				Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
			}
		}
		
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
                if (headsetWasConnected)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
				headsetWasConnected = false;
			}

			else if (intent.getIntExtra("state", 0) == 1) {
				headsetWasConnected = true;
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
			}
		}	
	}

}
