package com.dorvovan.oaf.api.display;

/**
 * The reader's answer to a QR code display: 0 shown, 1 wrong position, 2 other error (also when
 * the reader did not answer).
 */
public class DisplayQRCodeResult {
    private final byte result;

    public DisplayQRCodeResult(byte[] data) {
        result = data.length > 0 ? data[0] : (byte) 0x02;
    }

    public byte getDisplayQRCodeResult() { return result; }
}
