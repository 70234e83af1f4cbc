package com.zfzf.depend.entity;

/**
 * Stand-in for the zfzf SDK's card read result (com.zfzf.depend, not in the tree). Card type: 0
 * magnetic, 1 IC, 2 contactless.
 */
public class CardInfoEntity {
    private String cardNumber, expDate, track2, track3, ic55Data, csn;
    private int cardType;

    public CardInfoEntity(int cardType, String cardNumber, String expDate, String track2, String track3, String ic55Data, String csn) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.track2 = track2;
        this.track3 = track3;
        this.ic55Data = ic55Data;
        this.csn = csn;
    }

    public int getCardType() { return cardType; }
    public String getCardNumber() { return cardNumber; }
    public String getExpDate() { return expDate; }
    public String getTrack2() { return track2; }
    public String getTrack3() { return track3; }
    public String getIc55Data() { return ic55Data; }
    public String getCsn() { return csn; }
}
