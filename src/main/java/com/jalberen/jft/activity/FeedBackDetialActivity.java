/*
 * Shows a single feedback entry read-only: the title, phone, content and time arrive as string
 * extras from FeedBackListActivity, and the back image closes the screen.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;

/**
 * @describe FeedBackDetialActivity 反馈详情
 */

public class FeedBackDetialActivity extends BaseActivity implements View.OnClickListener {

    // 标题
    private TextView mTvTitle;
    private ImageView mBack;
    private TextView mTitle, mPhone, mDetail, mTime;
    private String mTitleString, mPhoneString, mDetailString, mTime_String;
    private Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back_detial;
    }


    @Override
    protected void initViews() {
        //标题
        findViews();
        bundle = getIntent().getBundleExtra("Intent_bundle_name");
        Intent intent = getIntent();
        // Each extra uses the key that FeedBackListActivity.onItemClick writes; a missing key
        // gives null, which a TextView shows as empty text.
        if (intent != null) {
            mTitleString = intent.getStringExtra("FEED_TITLE");
            mPhoneString = intent.getStringExtra("FEED_PHONE");
            mDetailString = intent.getStringExtra("FEED_CONTENT");
            mTime_String = intent.getStringExtra("FEED_TIME");

            mTitle.setText(mTitleString);
            mPhone.setText(mPhoneString);
            mDetail.setText(mDetailString);
            mTime.setText(mTime_String);

        }


    }

    @Override
    protected void initData() {
        // mBack is assigned by findViews inside initViews, so this needs initViews to have run
        // first.
        mBack.setOnClickListener(this);
    }

    private void findViews() {
        mBack = findViewById(R.id.image_back);
        mTvTitle = findViewById(R.id.text_title);
        mTvTitle.setText("反馈详情");
        // 标题
        mTitle = findViewById(R.id.text_title_item);
        //手机号码
        mPhone = findViewById(R.id.text_phone);
        //内容
        mDetail = findViewById(R.id.text_datail_item);
        //时间
        mTime = findViewById(R.id.text_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // btn_exit shares the back handling, and both simply finish the activity.
            case R.id.btn_exit:
            case R.id.image_back:
                FeedBackDetialActivity.this.finish();
                break;
            default:
                break;
        }
    }
}
