/*
 * Shows account details from cached session data, or the login dialog when no auth status is
 * cached. fillInfo takes the auth status and the default settlement card from WalletApplication
 * attributes. It reads MERC_ID and LOGIN_NAME as decrypted values from SpManager, and masks the
 * phone, ID number and card number before they are shown. The exit and back buttons both just
 * finish the activity.
 */
package com.jalberen.jft.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;

/**
 *     账号信息
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView,customerNoView,customerNameView,customerPhoneView,idNoView,settleNameView,settleCardView,bankNameView,exitView;
    private ImageView backView;
    private ResponseModel.AuthStatus authStatus;
    private ResponseModel.getDefaultCard defaultCard;


    @Override
    protected void initViews() {
        backView = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText("我的信息");
        customerNoView = findViewById(R.id.tv_customer_no);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerPhoneView = findViewById(R.id.tv_customer_phone_no);
        idNoView = findViewById(R.id.tv_id_no);
        settleNameView = findViewById(R.id.tv_settle_account_name);
        settleCardView = findViewById(R.id.tv_settle_bankcard_no);
        bankNameView = findViewById(R.id.tv_bankname);
        exitView = findViewById(R.id.btn_exit);
        fillInfo();
    }
    private void fillInfo(){
        // setAttribute does not persist these two keys, so they come only from the in-memory map
        // and are null once it has been cleared.
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        defaultCard = WalletApplication.getInstance().getAttribute("UPDATE_DEFAULT_SETTLE_CARD_INFO");
        if(authStatus != null){
            customerNoView.setText(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
            customerNameView.setText(authStatus.getName());
            customerPhoneView.setText(CommonUtils.maskPhoneNumber(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME")));
            // An empty or null ID number leaves the view's layout text in place.
            if(!TextUtils.isEmpty(authStatus.getIdCardNo())){
                idNoView.setText(CommonUtils.maskBankCard(authStatus.getIdCardNo()));
            }
            // The settlement name shown is the same name from the auth status, not a value from
            // the card.
            settleNameView.setText(authStatus.getName());
            if(defaultCard != null){
                settleCardView.setText(CommonUtils.maskBankCard(defaultCard.getActNo()));
                bankNameView.setText(defaultCard.getBnkNm());
            }else{
                // With no default card both card fields are blanked.
                settleCardView.setText("");
                bankNameView.setText("");
            }
        }else{
            // Without an auth status no fields are filled.
            showLoginDialog();
        }

    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

}
