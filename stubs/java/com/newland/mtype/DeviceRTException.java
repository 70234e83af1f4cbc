package com.newland.mtype;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a failed reader operation.
 */
public class DeviceRTException extends RuntimeException {
    public DeviceRTException(String message) {
        super(message);
    }
}
