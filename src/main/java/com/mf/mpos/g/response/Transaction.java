/*
 * Result code plus a WaitResult, a byte array and a count.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.WaitResult;

public class Transaction extends ResultBase {
    public WaitResult result;
    public byte[] data;
    public int count;
}
