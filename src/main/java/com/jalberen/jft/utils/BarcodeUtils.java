/*
 * Turns text into a barcode image with ZXing and shows it in an ImageView; for QR codes, it also
 * draws an app logo over the centre. showBarcode encodes into the static bitMatrix, renders that
 * into codeBitmap and passes it to the view, calling overlayLogo only for QR_CODE. Both statics
 * are overwritten on every call, so they hold the most recent barcode.
 */
package com.jalberen.jft.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.jalberen.jft.R;

public class BarcodeUtils {

    public Context context;

    /**
     * These fields are static, so one pair is shared by all callers and threads, and each
     * showBarcode call replaces the previous values.
     */
    public static BitMatrix bitMatrix;
    public static Bitmap codeBitmap;

    public static void showBarcode(Context context, ImageView codeView, String content, int width, int height, BarcodeFormat barcodeFormat) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // If encoding fails, WriterException is caught below, and bitMatrix, codeBitmap and
            // the view all keep their earlier state.
            bitMatrix = multiFormatWriter.encode(content, barcodeFormat, width, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

            if (BarcodeFormat.QR_CODE == barcodeFormat) {
                Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.code_logo);
                codeBitmap = overlayLogo(barcodeEncoder.createBitmap(bitMatrix), logo);
            } else {
                codeBitmap = barcodeEncoder.createBitmap(bitMatrix);
            }
            codeView.setImageBitmap(codeBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将logo合成到二维码中的方法
     * @param bmp2   二维码Bitmap
     * @param logo   二维码中间的logo
     * @return 合成两张图片，返回合成后的Bitmap
     */
    private static Bitmap overlayLogo(Bitmap bmp2, Bitmap logo) {
        if (bmp2 == null) {
            return null;
        }
        if (logo == null) {
            return bmp2;
        }
        int w1 = bmp2.getWidth(), h1 = bmp2.getHeight(), w2 = logo.getWidth(), h2 = logo.getHeight();
        if (w1 == 0 || h1 == 0) {
            return null;
        }
        if (w2 == 0 || h2 == 0) {
            return bmp2;
        }

        // The logo is scaled so its drawn width is one fifth of the code's width: a 500-pixel code
        // and a 200-pixel logo give 500 / 5 / 200 = 0.5, so the logo is drawn 100 pixels wide.
        float scaleSize = w1 * 1.0F / 5/ w2;

        // retX and retY centre the unscaled logo; the scale below pivots on the code's centre, so
        // the logo's centre stays at (w1/2, h1/2) after scaling.
        int retX = (w1 - w2) / 2;
        int retY = (h1 - h2) / 2;

        // The result is drawn on a new ARGB_8888 bitmap, so the encoder's bitmap is not modified;
        // any drawing failure returns null, which showBarcode then sets as the image.
        Bitmap bmp = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp2, 0, 0, null);
            canvas.scale(scaleSize, scaleSize, w1 / 2, h1 / 2);
            canvas.drawBitmap(logo, retX, retY, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bmp = null;
            e.getStackTrace();
        }
        return bmp;
    }
}
