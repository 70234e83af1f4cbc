package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioTrack;

/**
 * Playback through the AudioTrack that AudioUtils creates for the parameters.
 */
public class AudioTrackWrapper implements TrackAccess {
    private final AudioTrack track;

    public AudioTrackWrapper(AudioParams params) {
        track = AudioUtils.createTrack(params);
        if (track == null) {
            throw new IllegalStateException("no audio track for " + params.sampleRate);
        }
    }

    public void start() {
        track.play();
    }

    public void stop() {
        track.stop();
    }

    public int write(short[] samples, int offset, int len) {
        return track.write(samples, offset, len);
    }
}
