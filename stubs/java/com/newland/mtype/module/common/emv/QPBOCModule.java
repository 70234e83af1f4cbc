package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the contactless module.
 */
public interface QPBOCModule {
    EmvTransInfo startQPBOC(int tradeType, int channel, BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline);
}
