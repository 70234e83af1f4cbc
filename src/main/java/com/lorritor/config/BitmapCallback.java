/*
 * Single-method callback that hands a Bitmap to its receiver.
 */
package com.lorritor.config;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmap(Bitmap bitmap);

}
