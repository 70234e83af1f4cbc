package com.newland.mtype;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the reader's identity.
 */
public interface DeviceInfo {
    String getCSN();

    DeviceType getPID();
}
