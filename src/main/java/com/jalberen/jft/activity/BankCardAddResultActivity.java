/*
 * Final screen after a settlement card is added. The back arrow and the action button both call
 * ActivityStack.startActivityClearTop with SettleCardListActivity instead of finishing, so neither
 * one simply returns to the confirmation screen.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SecurityUtils;

/**
 * 添加结算卡结果
 */
public class BankCardAddResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        // Only records whether the network was available when the screen opened.
        networkAvailable = SecurityUtils.isNetworkAvailable();
        bindViews();
    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);

        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.bank_card_add));

        actionButton = findViewById(R.id.btn_action);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_add_result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // The back arrow does the same as the action button, not finish().
                ActivityStack.getInstance().startActivityClearTop(SettleCardListActivity.class);
                break;
            case R.id.btn_action:
                ActivityStack.getInstance().startActivityClearTop(SettleCardListActivity.class);
                break;

            default:
                break;
        }
    }

    private ImageView backButton;
    private TextView titleView;

    private Button actionButton;

    private boolean networkAvailable;
}
