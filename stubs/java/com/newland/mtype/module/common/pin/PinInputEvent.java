package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): an entered PIN.
 */
public interface PinInputEvent {
    byte[] getEncrypPin();

    int getInputLen();
}
