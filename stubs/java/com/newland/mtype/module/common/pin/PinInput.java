package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the PIN pad and key store.
 */
public interface PinInput {
    void loadWorkingKeyAndVerify(WorkingKeyType type, int masterKeyIndex, int keyIndex, byte[] key, byte[] checkValue);

    byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);

    PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountType, String account,
            int maxLength, byte[] padding, boolean confirm, String prompt, long timeout, TimeUnit unit);
}
