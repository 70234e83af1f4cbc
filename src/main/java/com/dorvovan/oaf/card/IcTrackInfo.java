package com.dorvovan.oaf.card;

/**
 * The IC card's track data as the reader reads it (hex): a state byte, 00 when the read worked,
 * then the track data. Shorter text throws.
 */
public class IcTrackInfo {
    private final boolean success;
    private final String track;

    public IcTrackInfo(String hex) {
        success = "00".equals(hex.substring(0, 2));
        track = hex.substring(2);
    }

    public boolean hasSuccess() { return success; }

    public String getTrack() { return track; }
}
