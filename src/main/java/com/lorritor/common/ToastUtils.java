/*
 * Shows toasts through a single shared Toast built on the application context, so a new message
 * replaces the one on screen instead of queuing behind it. cancelToast hides it and drops the
 * instance, and the next call builds a fresh one.
 */
package com.lorritor.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    /**
     * 带资源参数的Toast Message
     */
    public static void showToast(Context ctx, int view) {
        // Created lazily on first use; the Context passed on later calls is not used.
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), null,
                                   Toast.LENGTH_SHORT);
        }
        // The int is a string resource id passed to setText.
        toast.setText(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 带字符串Message
     */
    public static void showToast(Context ctx, CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), null,
                                   Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 带字符串Message 和 设置时间参数
     */
    public static void showToastWithDuration(Context ctx, CharSequence message,
                                             int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), null, duration);
        }
        toast.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 弹出位置在屏幕中央
     */
    public static void showCenterToast(Context ctx, CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), null,
                                   Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        // The centered gravity stays on the shared toast for later calls until cancelToast
        // discards it.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
