/*
 * Declares starting and requesting location. Listener has separate callbacks for an AMap
 * AMapLocation and a Baidu BDLocation, plus an error message.
 */
package com.jalberen.jft.presenter;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;

public interface LocationPresenter {
    interface Listener {
        void onAMapLocation(AMapLocation location);

        void onBDLocation(BDLocation location);

        void onLocationError(String message);
    }

    void startLocation();

    void requestLocation();
}
