/*
 * Drops clicks that come within 500 ms of the last accepted click and passes the rest to
 * onSafeClick.
 */
package com.jalberen.jft.callback;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * 设置点击时间间隔常量
     */
    public final static int CLICK_INTERVAL_MS = 500;

    /**
     * 设置上一次点击时间
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater than, so after a click accepted at 1000 ms a click at 1500
        // is dropped and one at 1501 passes.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
