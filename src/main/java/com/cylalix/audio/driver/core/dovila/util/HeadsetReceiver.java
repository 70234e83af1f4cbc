/*
 * Reacts to broadcasts that carry state and microphone extras. On state 1 it remembers the music
 * stream volume and raises it to the maximum, and on state 0 it restores the remembered volume,
 * showing a toast each time. The saved volume lives in this instance, so the same instance must
 * receive both events.
 */
package com.cylalix.audio.driver.core.dovila.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
    private AudioManager audioManager;
    private int savedVolume;
    private int  maxVolume;
    private boolean headsetConnected = false;

    public HeadsetReceiver(Activity activity) {
        super();
        this.audioManager = ((AudioManager) activity.getSystemService(
                Context.AUDIO_SERVICE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast text depends only on whether microphone equals 1.
        if (intent.hasExtra("microphone")) {
            Toast.makeText(context,
                    (intent.getIntExtra("microphone", 0) == 1) ? "已检测到麦克风" : "没有检测到麦克风",
                    Toast.LENGTH_LONG).show();
        }
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                // Restores only after a connect seen by this instance, so a disconnect with no
                // prior connect leaves the volume as it is.
                if (headsetConnected)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            savedVolume,
                            AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
                headsetConnected = false;
            } else if (intent.getIntExtra("state", 0) == 1)
            {
                headsetConnected = true;
                // A second state 1 with no state 0 in between saves the already raised volume.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        maxVolume,
                        AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
