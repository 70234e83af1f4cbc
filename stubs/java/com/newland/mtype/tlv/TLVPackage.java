package com.newland.mtype.tlv;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a set of EMV tags.
 */
public interface TLVPackage {
    byte[] pack();
}
