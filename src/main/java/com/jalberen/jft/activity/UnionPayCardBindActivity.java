/*
 * Supplies only its layout id to BaseActivity; both setup hooks are empty, so the screen shows the
 * bind layout with no behaviour of its own.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;

import com.jalberen.jft.R;

/**
 * @description: 银行卡绑定
 */
@SuppressLint("Registered")
public class UnionPayCardBindActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_card_bind;
    }

    @Override
    protected void initViews() {
        
    }

    @Override
    protected void initData() {

    }
    
}
