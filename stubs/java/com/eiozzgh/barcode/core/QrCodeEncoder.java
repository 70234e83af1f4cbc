/*
 * Stand-in for com.eiozzgh.barcode.core.QrCodeEncoder (the barcode SDK's encoder, not served by
 * any registry): draws the contents as a square barcode of the given format and size, handing on
 * to zxing and zxing-android-embedded's BarcodeEncoder.
 */
package com.eiozzgh.barcode.core;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrCodeEncoder {
    private final String contents;
    private final String format;
    private final int dimension;

    /** type: the kind of contents ("TEXT_TYPE": plain text); format: a zxing BarcodeFormat name. */
    public QrCodeEncoder(String contents, Bundle bundle, String type, String format, int dimension) {
        this.contents = contents;
        this.format = format;
        this.dimension = dimension;
    }

    public Bitmap encode() throws WriterException {
        return new BarcodeEncoder().encodeBitmap(contents, BarcodeFormat.valueOf(format), dimension, dimension);
    }
}
