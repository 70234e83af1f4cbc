package com.cylalix.audio.driver.core.dovila.protocol;

import com.cylalix.audio.driver.core.dovila.audio.AudioUtils;

/**
 * Stand-in for the audio-jack modem of the card reader (the tree has none in any of its audio
 * driver sets). It opens the phone's audio playback and recording as the driver asks, but no
 * reader answers on the jack in this build: every exchange ends as a timeout.
 */
public class DeviceConnection {
    /** DriverConfig.ERR_TIMEOUT: no answer came in time. */
    private static final int NO_ANSWER = -4;

    private int sampleRate;
    /** 1 while the audio playback and recording are open, 0 once the driver lets them go. */
    public int state;

    public DeviceConnection(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** 1 when the audio playback and recording could be opened. */
    public int initialize(int baudrate, int sampleRate) {
        this.sampleRate = sampleRate;
        state = AudioUtils.prepare(sampleRate) == 1 ? 1 : 0;
        return state == 1 ? 1 : -6;
    }

    public boolean changeBaudrate(int baudrate, int sampleRate) {
        return initialize(baudrate, sampleRate) == 1;
    }

    public int changeSampleRate(int baudrate, int sampleRate) {
        return initialize(baudrate, sampleRate);
    }

    public int transceive(byte[] command, int length, byte[] response, int baudrate, long timeout) {
        return NO_ANSWER;
    }
}
