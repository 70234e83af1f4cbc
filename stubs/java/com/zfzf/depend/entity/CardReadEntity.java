package com.zfzf.depend.entity;

/**
 * Stand-in for the zfzf SDK's card read request (com.zfzf.depend, not in the tree).
 */
public class CardReadEntity {
    private boolean supportFallback;
    private int timeout, tradeType;
    private String amount;

    public void setSupportFallback(boolean supportFallback) { this.supportFallback = supportFallback; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setTradeType(int tradeType) { this.tradeType = tradeType; }
}
