package com.lorritor.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Scaling and Base64 helpers for the photos that go into compare requests.
 */
public class ImageUtils {

    /**
     * Scales down, keeping the aspect ratio, to fit maxWidth x maxHeight; a bitmap that already
     * fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(CommonUtils.bitmapToJpegBytes(bitmap), Base64.NO_WRAP);
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public static String compressFileToBase64(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : bitmapToBase64(scaleBitmap(bitmap, maxWidth, maxHeight));
    }
}
