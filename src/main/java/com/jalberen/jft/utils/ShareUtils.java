package com.jalberen.jft.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 分享图片
 */
public class ShareUtils {

    /**
     * Opens the system share chooser for the image, then calls onShared.
     */
    public static void shareImage(Context context, String title, File image, Runnable onShared) {
        Uri uri = FileProvider.getUriForFile(context, AppConstants.PreferenceKeys.FILE_PROVIDER_AUTHORITY, image);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
        if (onShared != null) onShared.run();
    }
}
