/*
 * Reacts to headset broadcasts with toasts and by managing the music stream volume. A "state"
 * extra of 1 saves the current volume and raises the stream to its maximum. A state of 0 restores
 * the saved volume, but only if the receiver raised it before, which volumeAdjusted tracks. A
 * "microphone" extra only triggers a toast.
 */
package com.cylalix.audio.driver.core.III.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
	/**
	 * Music volume captured at plug-in; it only matters while volumeAdjusted is true.
	 */
	private int savedVolume;
	private int maxVolume;
	private AudioManager audioManager;
	private boolean volumeAdjusted = false;

	public HeadsetReceiver(Activity mainActivity) {
		audioManager = (AudioManager) mainActivity
				.getSystemService(Activity.AUDIO_SERVICE);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both extras are checked independently, so one intent can show two toasts.
		if (intent.hasExtra("microphone")) {
			if (intent.getIntExtra("microphone", 0) == 1) {
				Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
			}
		}

		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				// 将音量恢复到耳机插入前的水平
				if (volumeAdjusted){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedVolume, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				volumeAdjusted = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				volumeAdjusted = true;
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 获取播放音乐类型的最大音量值
				maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// 将音量调整为最大值
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVolume,AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
