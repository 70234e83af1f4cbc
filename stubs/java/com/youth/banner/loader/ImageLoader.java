/*
 * Stand-in for com.youth.banner.loader.ImageLoader (the Banner library is not served by Maven
 * Central): the banner hands each image path to displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
