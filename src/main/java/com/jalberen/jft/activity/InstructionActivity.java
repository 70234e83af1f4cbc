/*
 * Shows the instruction layout as a splash screen, then after splashDelay milliseconds opens the
 * login screen and finishes itself so Back does not return here.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Handler;

import com.jalberen.jft.R;

/**
 * 项目说明
 */

public final class InstructionActivity extends BaseActivity {

    private static final String TAG = InstructionActivity.class.getSimpleName();

    /**
     * 欢迎页面时间
     */
    private final int splashDelay = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instruction;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The no-argument Handler posts to the looper of the thread that creates it, so the
        // Runnable runs there about one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(InstructionActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }, splashDelay);
    }
}
