package com.quanoto.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Re-encodes a photo at a scale: mode is the Bitmap.CompressFormat ordinal (0 JPEG, 1 PNG), flag
 * filters the scaling. Bytes that cannot be decoded come back as they are.
 */
public class ImageCompressor {

    private static final int QUALITY = 80;

    private final float scale;
    private int mode;
    private boolean flag;

    public ImageCompressor(float scale) {
        this.scale = scale;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public byte[] compress(byte[] picture) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (bitmap == null) {
            return picture;
        }
        if (scale != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), flag);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.values()[mode], QUALITY, out);
        return out.toByteArray();
    }
}
