/*
 * Reacts to headset broadcasts by showing toasts and changing the music stream volume through the
 * AudioManager taken from the constructing Activity. A plugged event records the current music
 * volume and raises the stream to its maximum. An unplugged event restores the recorded volume,
 * but only if a plugged event was seen before. When a microphone extra is present, its value picks
 * one of two toast messages.
 */
package com.cylalix.audio.driver.core.IV.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
    private AudioManager audioManager;
    private boolean headsetPlugged=false;
    private int savedVolume;
    private int maxVolume;

    public HeadsetReceiver(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.hasExtra("microphone")) {
            int micAvailable = intent.getIntExtra("microphone", 0);
            Toast.makeText(ctx, micAvailable == 1 ? "\u5df2\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce" : "\u6ca1\u6709\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce", Toast.LENGTH_LONG).show();
        }

        if (intent.hasExtra("state")) {
            // A state extra that is present but not an int reads as the default 0 and counts as
            // unplugged; values other than 0 and 1 change nothing.
            if (intent.getIntExtra("state", 0) == 0) {
                if(headsetPlugged) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,AudioManager.FLAG_SHOW_UI);
                }
                Toast.makeText(ctx, "headset not connected", Toast.LENGTH_LONG).show();
                headsetPlugged=false;
            } else if (intent.getIntExtra("state", 0) == 1) {
                headsetPlugged=true;
                savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC );
                audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
                Toast.makeText(ctx, "headset connected", Toast.LENGTH_LONG).show();
            }
        }
    }

}
