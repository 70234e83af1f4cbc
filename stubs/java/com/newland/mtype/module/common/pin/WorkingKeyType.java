package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): work key kinds.
 */
public enum WorkingKeyType {
    PININPUT, DATAENCRYPT, MAC
}
