/*
 * Shows one settlement record passed in through the intent, together with the account number of
 * the default settlement card. initViews finds the views first, then reads the default card from
 * the UPDATE_DEFAULT_SETTLE_CARD_INFO app attribute, which SettleCardListActivity writes when it
 * loads cards, and finally binds the record. The back arrow and the exit button both just close
 * the screen.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.CommonUtils;

public class SettleDetialActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleView;
    private TextView exitButton;

    private TextView settleTimeView;
    private TextView extraTextView;
    private TextView bankCardNoView;
    private TextView bankNameView;
    private TextView amountView;
    private TextView feeView;
    private TextView deductionView;
    private TextView typeView;
    private TextView statusView;
    private TextView serviceAmountView;

    private Bundle intentBundle;
    private ResponseModel.getDefaultCard defaultCard;
    private ResponseModel.SettleList.RESULTLISTBean settleItem = null;

    @Override
    protected void initViews() {
        findViews();
        // Must be read before bindSettleItem runs, because that method takes the card number from
        // it.
        defaultCard = WalletApplication.getInstance().getAttribute("UPDATE_DEFAULT_SETTLE_CARD_INFO");
        // The record is expected as a parcelable under "SettleDetial" inside this bundle extra. If
        // either one is missing, no field is bound and the views keep their layout text.
        intentBundle = getIntent().getBundleExtra("Intent_bundle_name");
        if(intentBundle != null){
            settleItem = intentBundle.getParcelable("SettleDetial");
            if(settleItem != null){
                bindSettleItem(settleItem);
            }
        }
    }

    private void findViews(){
        backImage = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText("结算详情");
        exitButton = findViewById(R.id.btn_exit);
        settleTimeView = findViewById(R.id.tv_settle_time);
        bankCardNoView = findViewById(R.id.tv_settle_bankcard_no);
        bankNameView = findViewById(R.id.tv_bankname);
        amountView = findViewById(R.id.tv_settle_amount);
        feeView = findViewById(R.id.tv_settle_fee);
        deductionView = findViewById(R.id.tv_settle_deduction);
        typeView = findViewById(R.id.tv_settle_type);
        statusView = findViewById(R.id.tv_settle_status);
        serviceAmountView = findViewById(R.id.tv_settle_service_amout);

    }

    /**
     * Copies the record's fields to the views as they come. The card number comes from the default
     * card, not from the record, and is masked by CommonUtils.maskBankCard. When there is no
     * default card, or its account number is empty, that view is left untouched.
     */
    private void bindSettleItem(ResponseModel.SettleList.RESULTLISTBean bean){
        settleTimeView.setText(bean.getTrtm());
        if(defaultCard != null && !TextUtils.isEmpty(defaultCard.getActNo())) {
            bankCardNoView.setText(CommonUtils.maskBankCard(defaultCard.getActNo()));
        }
        bankNameView.setText(bean.getBankName());
        amountView.setText(bean.getAmount());
        feeView.setText(bean.getFeeAmount());
        deductionView.setText(bean.getCoupBalance());
        typeView.setText(bean.getJyStatus());
        statusView.setText(bean.getJsStatus());
        // String.format turns whatever getSurChage returns into text before it reaches setText.
        serviceAmountView.setText(String.format("%s", bean.getSurChage()));
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and exit share one branch, so both simply finish the activity.
            case R.id.image_back:
            case R.id.btn_exit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settle_detial;
    }
}
