package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): how the card number enters the PIN block.
 */
public enum AccountInputType {
    USE_ACCOUNT
}
