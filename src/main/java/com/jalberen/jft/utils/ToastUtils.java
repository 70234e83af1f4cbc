package com.jalberen.jft.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示，duration 为 Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
 */
public class ToastUtils {

    public static void show(Context context, String msg, int duration) {
        if (context == null || msg == null) return;
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void showDefault(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showTimedToast(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        show(context, msg, duration);
    }
}
