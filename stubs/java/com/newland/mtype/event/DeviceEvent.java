package com.newland.mtype.event;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): an event of the reader.
 */
public interface DeviceEvent {
    boolean isSuccess();

    boolean isFailed();

    boolean isUserCanceled();
}
