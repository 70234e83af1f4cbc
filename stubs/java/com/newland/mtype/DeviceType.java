package com.newland.mtype;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): reader models.
 */
public enum DeviceType {
    ME30, ME32
}
