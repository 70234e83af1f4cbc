package com.dorvovan.oaf.api.cardReader;

import com.dorvovan.oaf.card.MagCardInfo;

/**
 * The card the reader found: its type code and, read as MagCardInfo reads the same answer, the
 * card number, tracks 2 and 3 and the expiry date.
 */
public class CardInfoEntity {
    private byte cardType;
    private String cardNumber = "";
    private String track2 = "";
    private String track3 = "";
    private String expiryDate = "";

    public CardInfoEntity() {
    }

    public CardInfoEntity(byte[] data) {
        MagCardInfo card = new MagCardInfo(data);
        cardNumber = card.getCardNumber();
        track2 = card.getTrack2();
        track3 = card.getTrack3();
        expiryDate = card.getExpiryDate();
    }

    public byte getCardType() { return cardType; }

    public void setCardType(byte cardType) { this.cardType = cardType; }

    public String getCardNumber() { return cardNumber; }

    public String getTrack2() { return track2; }

    public String getTrack3() { return track3; }

    public String getExpiryDate() { return expiryDate; }
}
