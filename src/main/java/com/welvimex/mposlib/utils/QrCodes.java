/*
 * Turns text into QR images with ZXing. encodeQrBitmap gives a black-on-white ARGB bitmap.
 * encodeQrBytes samples the QR matrix into one byte per pixel (1 = dark) and packs eight pixels
 * into each byte. binarize brings any bitmap to the same one-byte-per-pixel form by thresholding,
 * and the private helpers add a centred logo or build a small, enlarged QR. Empty or null content
 * and encoding failures give null.
 */
package com.welvimex.mposlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图像生成
 */
public class QrCodes {
    /**
     * 二维码按位在字节数组中存储转换，每个字节存储每8个二维码像素
     *
     * @param content 二维码内容
     * @param width   二维码宽度
     * @param height  二维码高度
     * @return byte[]
     */
    public static byte[] encodeQrBytes(String content, int width, int height) {
        // Returns null when content is empty, encoding fails, or width × height is not a multiple
        // of 8; for example, 200×200 gives 40000 pixels packed into 5000 bytes.
        byte[] dot = encodeQrMatrix(content, width, height);
        return packBits(dot);
    }

    /**
     * 对二维码矩阵的一维字节存储转换，每8个二维码像素合并为一个字节
     *
     * @param dot 二维码矩阵
     * @return byte[]
     */
    private static byte[] packBits(byte[] dot) {
        if (dot == null) return null;
        // The input must split into whole groups of 8 pixels, since a remainder would leave a
        // partial byte; otherwise null is returned.
        if (dot.length % 8 != 0) return null;

        int bitVal;
        int bitShift;
        byte[] temp = new byte[8];
        byte[] packed = new byte[dot.length / 8];

        for (int i = 0; i < packed.length; i++) {
            System.arraycopy(dot, i * 8, temp, 0, temp.length);

            bitVal = 0;
            // 第n个像素存放在第n位
            for (bitShift = temp.length - 1; bitShift >= 0; bitShift--) {
                // Pixel n of the group goes into bit n, least significant first, so pixels
                // {1,0,0,0,0,0,0,1} give 0x81. This relies on each input byte being 0 or 1.
                bitVal = bitVal | (temp[bitShift] << bitShift);
            }
            packed[i] = (byte) bitVal;
        }

        return packed;
    }

    /**
     * 生成二维码图像
     *
     * @param content 二维码内容
     * @param width   图像宽度
     * @param height  图像高度
     * @return Bitmap
     */
    public static Bitmap encodeQrBitmap(String content, int width, int height) {
        if (content == null || "".equals(content)) return null;

        BarcodeFormat codeFormat = BarcodeFormat.QR_CODE;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Margin 0 lets the modules fill the whole requested area with no quiet zone, and level H
        // gives the strongest error correction.
        hints.put(EncodeHintType.MARGIN, 0);

        BitMatrix matrix = null;

        try {
            matrix = new QRCodeWriter().encode(content, codeFormat, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        // If encoding threw, null has already been returned, so matrix is set here.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black and the rest opaque white, stored row-major
                    // so (x, y) lands at y * width + x.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 二维码中间位置叠加LOGO
     *
     * @param qrBitmap 二维码图像
     * @param logo     LOGO图像
     * @return 处理后的二维码
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logo) {
        if (null == qrBitmap) return null;
        if (null == logo) return qrBitmap;

        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();

        int logoW = logo.getWidth();
        int logoH = logo.getHeight();

        if (qrWidth == 0 || qrHeight == 0) return null;
        if (logoW == 0 || logoH == 0) return qrBitmap;

        // The scale makes the drawn logo one fifth of the QR width; for example, QR width 200 and
        // logo width 80 give 0.5, so the logo is drawn 40 pixels wide.
        float scaleSize = qrWidth * 1.0f / 5 / logoW;
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling about the centre keeps the logo centred: its unscaled left edge 60 maps to
            // 100 + 0.5 × (60 − 100) = 80, and its right edge 140 maps to 120.
            canvas.scale(scaleSize, scaleSize, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logo, (qrWidth - logoW) / 2, (qrHeight - logoH) / 2,
                    null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure yields null rather than a partly drawn bitmap.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    private static byte[] encodeQrMatrix(String content, int width, int height) {
        if (content == null || "".equals(content)) return null;

        BarcodeFormat codeFormat = BarcodeFormat.QR_CODE;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module margin and fixed version 10 keep the module grid the same size for any
        // content that fits. Content too long for version 10 at level H makes encode throw, and
        // null is returned.
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.QR_VERSION, 10);

        BitMatrix matrix = null;

        try {
            matrix = new QRCodeWriter().encode(content, codeFormat, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        byte[] pixels = new byte[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // One byte per pixel, 1 for a dark module and 0 for a light one, which is the
                    // form packBits packs.
                    pixels[y * width + x] = 1;
                } else {
                    pixels[y * width + x] = 0;
                }
            }
        }

        return pixels;
    }

    /**
     * 用于简单的二维码缩略图显示，可生成小的二维码图片
     *
     * @param content 二维码内容
     * @param width   生成结果宽度
     * @param height  高度
     * @return 二维码图片的字节数据
     */
    private static byte[] encodeQrThumbnail(String content, int width, int height) {
        if (content == null || "".equals(content)) return null;

        BarcodeFormat codeFormat = BarcodeFormat.QR_CODE;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 0);
        // Version 6 has 41 modules per side, so with margin 0 the 41×41 request below gives one
        // pixel per module.
        hints.put(EncodeHintType.QR_VERSION, 6);

        BitMatrix matrix = null;

        try {
            matrix = new QRCodeWriter().encode(content, codeFormat, 41, 41, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        int[] pixels = new int[41 * 41];

        for (int y = 0; y < 41; y++) {
            for (int x = 0; x < 41; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * 41 + x] = 0xff000000;
                } else {
                    pixels[y * 41 + x] = 0xffffffff;
                }
            }
        }

        Bitmap codeBitmap = Bitmap.createBitmap(41, 41, Bitmap.Config.ARGB_8888);

        codeBitmap.setPixels(pixels, 0, 41, 0, 0, 41, 41);

        // The scale comes from width alone and is applied to both axes; for example, width 164
        // gives 4, turning 41×41 into 164×164.
        float scaleSize = (float) (width * 1.0 / codeBitmap.getHeight() * 1.0);
        Matrix mx = new Matrix();
        mx.postScale(scaleSize, scaleSize);
        // With filtering on, pixels at module edges are blended into greys, and binarize at
        // threshold 140 then turns each pixel back into 0 or 1.
        Bitmap scaledBitmap = Bitmap.createBitmap(codeBitmap, 0, 0, codeBitmap.getWidth(), codeBitmap.getHeight(),
                mx, true);

        return binarize(scaledBitmap, width, height, 140);
    }

    /**
     * 将普通图片依据阀值binarize转化为二维数据
     *
     * @param bm     图片
     * @param width  目标宽度
     * @param height 高度
     * @param binarize 0-255二值化阀值
     * @return byte[]
     */
    public static byte[] binarize(Bitmap bm, int width, int height, int binarize) {
        int w = bm.getWidth(); // 得到图片的宽，高
        int h = bm.getHeight();
        // Sized from the bitmap's own dimensions, with one output byte per source pixel in
        // row-major order.
        int[] data = new int[w * h];
        byte[] binary = new byte[w * h];
        bm.getPixels(data, 0, w, 0, 0, w, h); // 得到每个点的ARGB值
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int index = w * i + j;
                int red, green, blue;
                // The signed shift sign-extends alpha, but shifting it back by 24 restores the
                // same top byte, so alpha passes through unchanged.
                int alpha = (data[index] & 0xFF000000) >> 24; // 透明度
                red = ((data[index] & 0x00FF0000) >> 16); // 获取RGB分量值
                green = ((data[index] & 0x0000FF00) >> 8);
                blue = (data[index] & 0x000000FF);
                // Each channel is forced to 0 or 255, and a channel must exceed the threshold, not
                // just equal it, to become 255.
                red = (red > binarize) ? 255 : 0;
                blue = (blue > binarize) ? 255 : 0;
                green = (green > binarize) ? 255 : 0;
                data[index] = alpha << 24 | red << 16 | green << 8 | blue;
                // Only a fully opaque pixel whose red, green and blue all exceed the threshold
                // counts as light (0); every other pixel is dark (1). With threshold 140,
                // 0xFF909090 (144 each) gives 0 and 0xFF808080 (128 each) gives 1.
                if (data[index] == 0xffffffff) {
                    data[index] = 0xffffffff;
                    binary[index] = 0;
                } else {
                    data[index] = 0xff000000;
                    binary[index] = 1;
                }
            }
        }
        return binary;
    }
}
