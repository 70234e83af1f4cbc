package com.mf.mpos.audio;

/**
 * State of the audio link: busy while a send holds it (AudioSwipeSender clears it when a send ends).
 * Each packet carries the state in the top two bits of its length (0 idle, 1 busy).
 */
public class AudioState {
    public static volatile boolean busy;

    public static int getState() {
        return busy ? 1 : 0;
    }
}
