package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a work key slot.
 */
public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
