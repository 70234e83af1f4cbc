package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the magnetic stripe module and screen.
 */
public interface Swiper {
    SwipResult readEncryptResult(SwiperReadModel[] tracks, TrackSecurityPaddingType padding, WorkingKey key, String model, byte[] random, byte[] extra);

    SwipResult readEncryptResult(SwiperReadModel[] tracks, WorkingKey key, String model);

    /** 0 when the code is shown. */
    int showQRCode(String code, String title, byte kind, int seconds);
}
