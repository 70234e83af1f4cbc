/*
 * First step of the password reset. The user enters a phone number, the format is checked locally,
 * and MobileVerifyPresenter asks the server whether the number is registered. verifyCallback
 * receives the answer and, for a registered number, opens SetVerifyCodeActivity in
 * ACTION_SET_PASSWORD mode with that number; the phone field holds the number between the click
 * and the callback.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.presenter2.MobileVerifyPresenter;
import com.jalberen.jft.presenter.MobileNoVerifyPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIm;
    private TextView phoneEt;
    private TextView titleTv;
    private Button next;
    private MobileNoVerifyPresenter presenter;
    private boolean isConnect;
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initViews() {
        isConnect = SecurityUtils.isNetworkAvailable();
        findViews();
        // verifyCallback is a field initializer, so it already exists when it is passed to the
        // presenter here.
        presenter = new MobileVerifyPresenter(this, verifyCallback);
    }

    @Override
    protected void initData() {
        backIm.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void findViews() {
        backIm = findViewById(R.id.image_back);
        phoneEt = findViewById(R.id.edit_phone_number);
        titleTv = findViewById(R.id.text_title);
        titleTv.setText(getResources().getString(R.string.forget_password));
        next = findViewById(R.id.button_next);
    }

    MobileNoVerifyPresenter.Listener verifyCallback = new MobileNoVerifyPresenter.Listener() {
        @Override
        public void onMobileNoVerify(ResponseModel.MobileNOVerify responseModel) {

            // getIsReg 0 shows the not-registered toast and 1 goes on to the code screen; any
            // other value does nothing.
            if (responseModel.getIsReg() == 0) {
                //手机号码未注册
                ToastUtils.show(context, context.getResources().getString(R.string.mobileNOVerify), Toast.LENGTH_SHORT);
            } else if (1 == responseModel.getIsReg()) {
                //手机号码已注册
                goToSetVerifyCode();
            }
        }

        @Override
        public void onMobileNoVerifyError(String message) {
            // The server's message is shown unchanged, and the user stays on this screen to try
            // again.
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            case R.id.button_next:
                // Stored in the field so goToSetVerifyCode sends the number that was checked, even
                // if the text changes before the reply arrives.
                phone = phoneEt.getText().toString();
                if (!CommonUtils.isMobileNumber(phone)) {
                    ToastUtils.show(context, CommonUtils.getStringResource(this, R.string.in_phone_number), Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Once the format check passes, the server checks that the number is
                    // registered; verifyCallback goes on to the verify-code screen.
                    presenter.requestMobileNoVerify(phone);
                }
            default:
                break;
        }

    }

    /**
     * Passes the verified number as phoneNumber and ACTION_SET_PASSWORD as action_type; this
     * activity is not finished, so it stays on the back stack.
     */
    private void goToSetVerifyCode() {
        Intent intent = new Intent(context, SetVerifyCodeActivity.class);
        intent.putExtra("action_type", SetVerifyCodeActivity.ACTION_SET_PASSWORD);
        intent.putExtra("phoneNumber", phone);
        startActivity(intent);
    }
}
