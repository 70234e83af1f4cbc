/*
 * Mutable parameters for startSwipeRequest, defaulting to amount 1, a sale, timeout 60, emvOnly
 * off, no TLV list and forceIc off.
 */
package com.mf.mpos.swiper;

import com.mf.mpos.card.ProtocolConstants.TransFunc;

import java.util.List;

public class SwipeRequest {
    long amount = 1;
    TransFunc func = TransFunc.FUNC_SALE;
    int timeout = 60;
    /**
     * Read back as forceCard: picks the track type for magnetic reads and the IC info query over
     * TLV parsing.
     */
    boolean emvOnly = false;
    /**
     * Only a non-null, non-empty list replaces the function's default EMV query.
     */
    List<byte[]> tlvList = null;
    boolean forceIc = false;

    public boolean isForceIc() {
        return forceIc;
    }

    public void setForceIc(boolean forceIc) {
        this.forceIc = forceIc;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public TransFunc getFunc() {
        return func;
    }

    public void setFunc(TransFunc func) {
        this.func = func;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isEmvOnly() {
        return emvOnly;
    }

    public void setEmvOnly(boolean emvOnly) {
        this.emvOnly = emvOnly;
    }

    public List<byte[]> getTlvList() {
        return tlvList;
    }

    public void setTlvList(List<byte[]> tlvList) {
        this.tlvList = tlvList;
    }


}
