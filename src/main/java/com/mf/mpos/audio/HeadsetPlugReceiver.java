package com.mf.mpos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tracks whether something is plugged into the headset jack, where the audio reader sits.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    public boolean connected;

    public HeadsetPlugReceiver(AudioManager audioManager) {
        connected = audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = intent.getIntExtra("state", 0) == 1;
    }
}
