/*
 * Shows the real-name verification details of the logged-in account, taken from a cached
 * application attribute rather than fetched. initViews binds the views and then fills them, and
 * initData wires the back and exit buttons, which both just finish the screen. When no cached
 * status exists, showLoginDialog is called instead of filling the fields.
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
 * 账户实名认证信息展示
 */
public class AuthenticationInfoActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void initViews() {
        // bindViews must run first because showAuthStatus writes straight into the bound views.
        bindViews();
        showAuthStatus();

    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);

        titleView = findViewById(R.id.text_title);
        titleView.setText("实名认证");

        accountNameView = findViewById(R.id.tv_account_name);
        phoneNoView = findViewById(R.id.tv_account_phone_no);
        idNoView = findViewById(R.id.tv_id_no);
        authStatusView = findViewById(R.id.tv_auth_status);
        authTimeView = findViewById(R.id.tv_auth_time);

        exitButton =findViewById(R.id.btn_exit);
        
    }

    /**
     * 显示账户的认证状态
     */
    private void showAuthStatus() {

        // Reads the AuthStatus that other code stored under "UPDATE_AUTH_STATUS"; it is null when
        // nothing was stored.
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        if(authStatus != null) {

            accountNameView.setText(authStatus.getName());

            // The phone number shown is the stored login name, decrypted and then masked.
            String loginName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
            phoneNoView.setText(CommonUtils.maskPhoneNumber(loginName));
            
            // The ID number is masked with the bank-card mask, and only when it is non-empty;
            // otherwise the view keeps its layout text.
            if(!TextUtils.isEmpty(authStatus.getIdCardNo())) {
                idNoView.setText(CommonUtils.maskBankCard(authStatus.getIdCardNo()));
            }

            // The status text is fixed to verified whenever an AuthStatus object exists; none of
            // its fields is checked for this.
            authStatusView.setText("已认证");
            authTimeView.setText(authStatus.getAuthDate());

        } else {
            showLoginDialog();
        }
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

		case R.id.image_back:
			finish();
			break;
            
            

        case R.id.btn_exit:
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authentication_info;
    }

    private ImageView backButton;
    private TextView titleView;

    private TextView accountNameView;

    private TextView phoneNoView;
    private TextView idNoView;
    private TextView authStatusView;
    private TextView authTimeView;
    
    private TextView exitButton;

    private ResponseModel.AuthStatus authStatus;

}
