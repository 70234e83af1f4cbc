package com.jalberen.jft.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * 广告与图标图片加载：本地文件、路径或网址都交给 Glide
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadImage(context, path, imageView, 0);
    }

    /**
     * A placeholder of 0 shows nothing until the image arrives. A screen already destroyed (its
     * download answered after it closed) loads nothing: Glide refuses to load for it.
     */
    public static void loadImage(Context context, Object source, ImageView imageView, int placeholder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(source).apply(options).into(imageView);
    }
}
