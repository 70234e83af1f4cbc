package com.jalberen.jft.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 状态栏着色：BaseActivity 保留它，切换页签时改颜色
 */
public class LoadingDialog {

    private final Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void setColor(int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
