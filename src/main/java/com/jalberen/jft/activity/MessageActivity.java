/*
 * Empty screen that only supplies the activity_message layout to BaseActivity; its view setup,
 * data setup and click handling do nothing.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.jalberen.jft.R;

@SuppressLint("Registered")
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {}

    @Override
    protected void initData() {}

    @Override
    public void onClick(View v) {}
}
