/*
 * Renders text as a square QR code Bitmap with ZXing, with optional colors, an image fill for dark
 * modules, and a centered logo. The four convenience methods all call encodeQrCodeFull with UTF-8,
 * error correction H and margin 4, and differ only in colors, background image and logo.
 * encodeQrCodeFull builds the encode hints, gets a codeSize×codeSize BitMatrix, maps each module
 * to an ARGB pixel, and passes the bitmap to overlayLogo when a logo is given. It returns null for
 * null or empty content, a non-positive size, or a WriterException.
 */
package com.jalberen.jft.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成器
 */
public class QrCodeUtils {

    /**
     * 创建一个二维码（可设置尺寸），内容不可为空
     */
    @Nullable
    public static Bitmap encodeQrCode(@Nullable String content, int codeSize) {
        return encodeQrCodeFull(content, codeSize,
                "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE,
                null, null, 0);
    }

    /**
     * 创建一个二维码（可设置尺寸和前景色、背景色），内容不可为空
     */
    @Nullable
    public static Bitmap encodeQrCodeWithColors(@Nullable String content, int codeSize,
                                                @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        return encodeQrCodeFull(content, codeSize,
                "UTF-8", "H", "4",
                foregroundColor, backgroundColor,
                null, null, 0);
    }

    /**
     * 创建一个带logo的二维码（可设置尺寸和logo比例），内容不可为空
     */
    @Nullable
    public static Bitmap encodeQrCodeWithLogo(String content, int codeSize, @Nullable Bitmap logo, float logoRatio) {
        // A null logo makes this behave like encodeQrCode, because the logo step is skipped.
        return encodeQrCodeFull(content, codeSize,
                "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE,
                null, logo, logoRatio);
    }

    /**
     * 创建一个带背景图片的二维码（可设置尺寸），内容不可为空
     */
    @Nullable
    public static Bitmap encodeQrCodeWithBackground(String content, int codeSize, Bitmap background) {
        return encodeQrCodeFull(content, codeSize,
                "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE,
                background, null, 0);
    }

    /**
     * 创建一个二维码
     */
    @Nullable
    public static Bitmap encodeQrCodeFull(@Nullable String content,
                                          int codeSize,
                                          @Nullable String charset,
                                          @Nullable String errorCorrection,
                                          @Nullable String margin,
                                          @ColorInt int foregroundColor,
                                          @ColorInt int backgroundColor,
                                          @Nullable Bitmap background,
                                          @Nullable Bitmap logo,
                                          float logoRatio) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (codeSize <= 0) {
            return null;
        }
        try {
            // A hint is added only for a non-empty string, so passing null or "" for charset,
            // errorCorrection or margin leaves ZXing's own default for that setting.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(charset)) {
                hints.put(EncodeHintType.CHARACTER_SET, charset); //内容编码
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);// 纠错等级L 7%，M 15%(默认)，Q 25%，H 30%
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, codeSize, codeSize, hints);
            //生成背景
            if (background != null) {
                // The background image is scaled to exactly codeSize×codeSize so that getPixel(x,
                // y) below stays within its bounds.
                background = Bitmap.createScaledBitmap(background, codeSize, codeSize, false);
            }
            // Pixels are stored row by row at index y*codeSize+x. For example, with codeSize 300
            // the module at x=5, y=2 goes to index 605.
            int[] pixels = new int[codeSize * codeSize];
            for (int y = 0; y < codeSize; y++) {
                for (int x = 0; x < codeSize; x++) {
                    // Dark modules take the background image's pixel when one is given, otherwise
                    // foregroundColor. Light modules always take backgroundColor.
                    if (bitMatrix.get(x, y)) { //如果有黑块点，取自定义颜色
                        if (background != null) {
                            pixels[y * codeSize + x] = background.getPixel(x, y);
                        } else {
                            pixels[y * codeSize + x] = foregroundColor;
                        }
                    } else {
                        pixels[y * codeSize + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(codeSize, codeSize, Bitmap.Config.ARGB_8888);
            // The stride equals codeSize because each row in the array is exactly one bitmap row
            // wide.
            bitmap.setPixels(pixels, 0, codeSize, 0, 0, codeSize, codeSize);
            //二维码logo
            if (logo != null) {
                bitmap = overlayLogo(bitmap, logo, logoRatio);
            }
            return bitmap;

        } catch (WriterException e) {
            // The exception is only printed; control falls through to return null.
            e.printStackTrace();

        }
        return null;
    }


    /**
     * 在二维码中间添加Logo图案
     */
    @Nullable
    private static Bitmap overlayLogo(@Nullable Bitmap bitmap, @Nullable Bitmap logo, float logoRatio) {
        if (bitmap == null) {
            return null;
        }
        if (logo == null) {
            return bitmap;
        }
        // A ratio outside 0..1 falls back to 0.2. A ratio of exactly 0 is inside the range and is
        // kept.
        if (logoRatio < 0 || logoRatio > 1.0) {
            logoRatio = 0.2f;
        }
        int codeW = bitmap.getWidth();
        int codeH = bitmap.getHeight();
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(codeW, codeH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // The logo is drawn onto a copy, so the bitmap passed in is not drawn on.
        canvas.drawBitmap(bitmap, 0, 0, null);
        //调整logo大小
        int cX = codeW / 2;
        int cY = codeH / 2;
        // Scales about the center so the logo covers logoRatio of the code on each axis
        // separately. For example, code 400×400, logo 100×100, ratio 0.2 gives scale 0.8, and the
        // logo drawn at 150..250 ends up at 160..240, which is 80 px or 20%.
        canvas.scale(logoRatio * codeW / logoW, logoRatio * codeH / logoH, cX, cY);
        //logo 居中
        canvas.drawBitmap(logo, cX - logoW / 2, cY - logoH / 2, null);
        return newBitmap;
    }
}
