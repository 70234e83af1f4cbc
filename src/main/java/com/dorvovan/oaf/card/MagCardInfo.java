/*
 * Splits a magnetic-card read buffer into card type, card number, three tracks and an expiry
 * value. Byte 0 is the type; only types 0x01, 0x21, 0x04 and 0x41 are parsed further. Each later
 * field is read only if the buffer is long enough, so a short buffer leaves the later fields at
 * their defaults.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

public class MagCardInfo {
    private int cardType;
    private String cardNumber = "";
    private String track1="";
    private String track2="";
    private String track3="";
    private byte[] cardBuffer;
    private int len2=0;
    private String expiryDate="";

    public MagCardInfo() {

    }

    /**
     * cardBuffer is not copied, so getCardBuffer on the copy returns null. Passing null throws
     * NullPointerException.
     */
    public MagCardInfo(MagCardInfo other) {
        this.cardType = other.getCardType();
        this.cardNumber = other.getCardNumber();
        this.track1 = other.getTrack1();
        this.track2 = other.getTrack2();
        this.track3 = other.getTrack3();
        this.len2=other.getLen2();
        this.expiryDate= other.getExpiryDate();
    }

    /**
     * Layout: byte 0 type, bytes 1-19 ASCII card number, then a two-byte length and data for each
     * of tracks 1, 2 and 3. Expiry is taken from the last four bytes.
     */
    public MagCardInfo(final byte[] cardBuffer) {
        if (cardBuffer == null) {
            return;
        }
        LogUtils.debug("mag card receive data:{}", ByteUtils.byteArray2HexString(cardBuffer));
        this.cardBuffer = cardBuffer;
        byte[] dst = new byte[19];

        // A buffer under 19 bytes returns before even the type is read, so cardType stays 0.
        if (cardBuffer.length < 0X13) {
            return;
        }
        int index = 0;
        cardType = cardBuffer[index];
        if (cardType == 0x01 || cardType == 0x21 || cardType == 0x04 || cardType == 0x41) {
            if (cardBuffer.length < 0X14) {
                return;
            }
            // 0x13 is 19 bytes of card number, which is why at least 20 bytes are required.
            System.arraycopy(cardBuffer, 1, dst, 0, 0X13);
            cardNumber = ByteUtils.asciiByteArray2String(dst).trim();
            if (cardNumber.endsWith("f")) {
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
            }
            if (cardBuffer.length < 0x16) {
                return;
            }
            // The track-1 length sits at bytes 20-21 and its data starts at 22. With len1 10,
            // track 1 is bytes 22-31 and the track-2 length is at 32-33.
            int len1 = ByteUtils.bcdByteArray2Int(cardBuffer[20], cardBuffer[21]);
            byte[] temp_data = new byte[len1];
            if (len1 > cardBuffer.length - 0x16) {
                return;
            }
            System.arraycopy(cardBuffer, 22, temp_data, 0, len1);
            track1 = ByteUtils.byteArray2HexString(temp_data);
            // Requires the two track-2 length bytes that follow track 1.
            if (cardBuffer.length < 22 + 2 + len1) {
                return;
            }
            len2 = ByteUtils.bcdByteArray2Int(cardBuffer[22 + len1], cardBuffer[22 + len1 + 1]);
            if (len2 > cardBuffer.length - 2 - 22 - len1) {
                return;
            }
            temp_data = new byte[len2];
            System.arraycopy(cardBuffer, 24 + len1, temp_data, 0, len2);
            track2 = ByteUtils.byteArray2HexString(temp_data);
            // Track 3's length sits at 24 + len1 + len2 and its data at two bytes further on.
            if (cardBuffer.length < 26 + len1 + len2) {
                return;
            }
            int len3 = ByteUtils.bcdByteArray2Int(cardBuffer[24 + len1 + len2], cardBuffer[25 + len1 + len2]);
            if (len3 > cardBuffer.length - 2 - 24 - len1 - len2) {
                return;
            }
            temp_data = new byte[len3];
            System.arraycopy(cardBuffer, 26 + len1 + len2, temp_data, 0, len3);
            track3 = ByteUtils.byteArray2HexString(temp_data);
            byte[] expire_byte_array = new byte[4];
            // The expiry is always the final four bytes of the buffer, regardless of where track 3
            // ends.
            System.arraycopy(cardBuffer, cardBuffer.length - 4, expire_byte_array, 0, 4);
            expiryDate = ByteUtils.asciiByteArray2String(expire_byte_array);
        }
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public int getLen2() {
        return len2;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public byte[] getCardBuffer() {
        return cardBuffer;
    }
}
