/*
 * Handles headset plug broadcasts by showing toasts and managing the music stream volume. On a
 * plugged state it remembers the current volume and raises the stream to its maximum; on an
 * unplugged state it restores the remembered volume. headsetConnected links the two events, so the
 * volume is restored only after this instance has seen a plugged event.
 */
package com.cylalix.audio.driver.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
    private static final int STATE_PLUGGED = 1;
    private static final int STATE_UNPLUGGED = 0;
    private int maxVolume;
    private int savedVolume;

    private boolean headsetConnected = false;
    private AudioManager audioManager;

    public HeadsetReceiver(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("microphone")) {
            int mic = intent.getIntExtra("microphone", 0);
            Toast.makeText(context, mic == 1 ? "已检测到麦克风" : "没有检测到麦克风", Toast.LENGTH_LONG).show();
        }

        if (intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", 0);
            if (state == STATE_UNPLUGGED) {
                // An unplug received before any plug shows the toast but leaves the volume alone.
                if (headsetConnected) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
                }
                Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
                headsetConnected = false;
            } else if (intent.getIntExtra("state", 0) == STATE_PLUGGED) {
                headsetConnected = true;
                // A second plugged event with no unplug in between saves the already raised
                // volume, so the later unplug restores the maximum.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
