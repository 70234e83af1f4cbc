package com.jalberen.jft.widget.gestureluck;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码区域：放进界面给出的容器里
 *
 * @param verify   true 时与 password 比对，回调 onVerifySuccess / onVerifyFailed；false 时交出输入
 */
public class GestureContentView {

    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean verify, String password, GestureDrawline.GestureListener listener) {
        drawline = new GestureDrawline(context, verify, password, listener);
    }

    public void setParentView(FrameLayout parent) {
        parent.addView(drawline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearDrawLine(long delayMillis) {
        drawline.clearDrawLine(delayMillis);
    }
}
