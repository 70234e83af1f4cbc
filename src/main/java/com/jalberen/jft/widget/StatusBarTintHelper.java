package com.jalberen.jft.widget;

import android.app.Activity;

import com.jalberen.jft.utils.LoadingDialog;

/**
 * 状态栏着色
 */
public class StatusBarTintHelper {

    /**
     * Colours the status bar and returns the tint that the activity keeps for later changes.
     */
    public static LoadingDialog setStatusBarColor(Activity activity, int colorRes) {
        LoadingDialog tint = new LoadingDialog(activity);
        tint.setColor(activity.getResources().getColor(colorRes));
        return tint;
    }
}
