package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a running chip card trade.
 */
public interface EmvTransController {
    void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline);

    void cancelEmv();
}
