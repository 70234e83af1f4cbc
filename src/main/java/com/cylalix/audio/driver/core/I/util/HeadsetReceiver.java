/*
 * Reacts to headset plug broadcasts by reading their "microphone" and "state" extras. On a state
 * of 1, it remembers the current music-stream volume and raises that stream to its maximum. On a
 * state of 0, it restores the remembered volume, but only if a connect was seen first. Each event
 * is also reported with a toast.
 */
package com.cylalix.audio.driver.core.I.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
    /**
     * Set only when a connect broadcast arrives, so the first disconnect seen never writes the
     * uninitialised savedVolume back.
     */
    private boolean headsetConnected = false;
    private int savedVolume;
    private int maxVolume;

    private AudioManager audioManager;

    public HeadsetReceiver(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("microphone")) {
            boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;
            Toast.makeText(context, (hasMicrophone ? "已检测到麦克风" : "没有检测到麦克风"), Toast.LENGTH_LONG).show();
        }
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                if (headsetConnected) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
                }
                Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
                headsetConnected = false;
            } else if (intent.getIntExtra("state", 0) == 1) {
                headsetConnected = true;
                // The volume is saved before it is raised, so a later disconnect can put it back.
                // Example: at volume 5 of 15, plugging in sets 15, and unplugging returns it to 5.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
