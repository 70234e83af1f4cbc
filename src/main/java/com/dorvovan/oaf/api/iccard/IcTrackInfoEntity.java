package com.dorvovan.oaf.api.iccard;

import com.dorvovan.oaf.card.IcTrackInfo;

/**
 * The IC card's track data as the reader reads it, read as IcTrackInfo reads it.
 */
public class IcTrackInfoEntity {
    private final IcTrackInfo info;

    public IcTrackInfoEntity(String hex) {
        info = new IcTrackInfo(hex);
    }

    public boolean hasSuccess() { return info.hasSuccess(); }

    public String getTrack() { return info.getTrack(); }
}
