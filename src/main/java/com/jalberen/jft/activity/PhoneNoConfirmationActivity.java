/*
 * Phone-number step after a card read. Either button builds a TradeDataModel from a phone number
 * and the card info stored as the "CardResult" attribute, stores it as the "tradeData" attribute,
 * opens SignatureConfirmActivity and finishes this screen. The skip button uses an empty phone
 * number, and the next button goes ahead only when validatePhone accepts the entry.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.model.CardInfo2;

/**
 * 输入手机号界面
 */
public class PhoneNoConfirmationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private EditText phoneEdit;
    private Button nextButton;
    private Button jumpButton;

    /**
     * Set by validatePhone and read when the next button builds the trade data.
     */
    private String phoneNumber;
    private TradeDataModel tradeData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_no_confirmation;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.input_phoneNo));
        phoneEdit = findViewById(R.id.phone_number_edtv);
        jumpButton = findViewById(R.id.jump_btn);
        nextButton = findViewById(R.id.next_btn);
    }

    @Override
    protected void initData() {
        jumpButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Skipping still records an empty phone number, so the "tradeData" attribute is set on
            // both paths.
            case R.id.jump_btn: // 跳过输入手机号
                //对获取的刷卡信息进行封装
                tradeData = new TradeDataModel();
                // 封装手机号
                tradeData.setPhoneNumber("");
                // 刷卡获得的卡信息
                tradeData.setCardResult((CardInfo2) WalletApplication.getInstance().getAttribute("CardResult"));
                WalletApplication.getInstance().setAttribute("tradeData", tradeData);
                Intent intent = new Intent(PhoneNoConfirmationActivity.this, SignatureConfirmActivity.class);
                PhoneNoConfirmationActivity.this.startActivity(intent);
                finish();
                break;
            case R.id.next_btn:
                // If validation fails, validatePhone has already shown its dialog, so nothing else
                // happens and the screen stays open.
                if (validatePhone()) {
                    tradeData = new TradeDataModel();
                    // 获取输入的手机号
                    tradeData.setPhoneNumber(phoneNumber);
                    // 刷卡获得的卡信息
                    tradeData.setCardResult((CardInfo2) WalletApplication.getInstance().getAttribute("CardResult"));
                    WalletApplication.getInstance().setAttribute("tradeData", tradeData);
                    Intent intent1 = new Intent(PhoneNoConfirmationActivity.this, SignatureConfirmActivity.class);
                    PhoneNoConfirmationActivity.this.startActivity(intent1);
                    finish();
                }
                break;
        }
    }

    /**
     * Saves the field text in phoneNumber for the next button and accepts it when
     * CommonUtils.isMobileNumber does. Otherwise an empty field gets the "not empty" message, any
     * other text gets the format error message, and false is returned.
     */
    private boolean validatePhone() {
        phoneNumber = phoneEdit.getText().toString();
        // 验证手机号可用性
        if (CommonUtils.isMobileNumber(phoneNumber)) {
            return true;
        } else {
            if (TextUtils.isEmpty(phoneNumber)) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.phone_not_empty), null);
            } else {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.input_phone_no_error), null);
            }
        }
        return false;
    }
}
