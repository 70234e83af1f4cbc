package com.cylalix.audio.driver.core.dovila.audio;

/**
 * The playback side of the audio link.
 */
public interface TrackAccess {
    void start();

    void stop();

    /** Plays samples; returns how many were taken. */
    int write(short[] samples, int offset, int len);
}
