/*
 * Keeps one shared holder for either a bitmap or a text value, created lazily by the static
 * factories. withBitmap and withText each set one value and null the other, so the holder carries
 * one kind at a time. clear recycles the bitmap and drops the holder, and getInstance then returns
 * null until a factory runs again.
 */
package com.lorritor.config;

import android.graphics.Bitmap;

@SuppressWarnings("unused")
public class ImageHolder {

    /**
     * Public and static, so any code can read or replace the shared holder directly.
     */
    public static ImageHolder instance;

    private Bitmap bitmap;
    private String text;

    public static ImageHolder getInstance() {
        return instance;
    }

    public static ImageHolder withBitmap(Bitmap bitmap) {
        if(instance == null) {
            instance = new ImageHolder();
        }
        instance.setBitmap(bitmap);
        instance.setText(null);
        return instance;
    }

    public static ImageHolder withText(String idNo) {
        if(instance == null) {
            instance = new ImageHolder();
        }
        instance.setBitmap(null);
        instance.setText(idNo);
        return instance;
    }

    private ImageHolder() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static void clear() {
        if(instance != null) {
            instance.setText(null);
            Bitmap bitmap = instance.getBitmap();
            // Recycling frees the bitmap's pixel memory, so any other holder of this bitmap must
            // not draw it afterwards.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            instance.setText(null);
            instance = null;
        }
    }

    /**
     * True when no holder exists or the holder has neither a bitmap nor text.
     */
    public static Boolean isEmpty() {
        if (instance == null) {
            return true;
        }
        return instance.getBitmap() == null && instance.getText() == null;
    }

}
