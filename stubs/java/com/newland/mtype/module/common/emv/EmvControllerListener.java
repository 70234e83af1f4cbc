package com.newland.mtype.module.common.emv;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the steps of a chip card trade.
 */
public interface EmvControllerListener {
    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info);

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info);

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info);

    void onRequestOnline(EmvTransController controller, EmvTransInfo info);

    void onEmvFinished(boolean success, EmvTransInfo info);

    void onFallback(EmvTransInfo info);

    void onError(EmvTransController controller, Exception e);
}
