/*
 * Shows the outcome of registration or password recovery, choosing the title, message and button
 * label from the "register_result_type" extra. The action button either logs in with the name and
 * password passed as extras or returns to the login screen. initViews reads all extras before
 * building the views, and creates the login presenter last. A successful login opens MainActivity
 * and clears the activity stack. A failed login only shows a toast that includes the app version.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.presenter2.LoginPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DeviceInfo;

/**
 * 结果页面 成功 失败 页面
 */
public class RegisterResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String DATA_KEY = "data";
    private boolean networkAvailable;
    private TextView titleText;
    private ImageView backImage;
    private Button actionButton;
    private TextView resultText;
    private String resultType = "";
    private String resultContent = "";
    /**
     * Set only for result type "0"; together with non-empty credentials it decides whether the
     * button logs in directly.
     */
    private boolean registerSuccess = false;
    private AuthPresenter loginPresenter;
    private String loginName, loginPassword;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_result;
    }

    @Override
    protected void initViews() {
        // Extras are read before initResultViews because the view text branches on resultType; a
        // missing extra leaves the field null.
        Intent intent = getIntent();
        resultType = intent.getStringExtra("register_result_type");
        resultContent = intent.getStringExtra("register_result_content");
        networkAvailable = SecurityUtils.isNetworkAvailable();
        loginName = intent.getStringExtra("LOGIN_NAME");
        loginPassword = intent.getStringExtra("loggin_password");
        initResultViews();
        // loginCallback is a field initialised at construction, so it already exists when the
        // presenter is built here.
        loginPresenter = new LoginPresenter(this,loginCallback,null);
    }

    private void initResultViews() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        resultText = findViewById(R.id.result_tv);
        actionButton = findViewById(R.id.btn_action);
        AppLog.debug("返回结果： " + resultType + " " + resultContent);


        // Constants are compared on the left so a null resultType falls through to the generic
        // failure branch instead of throwing. "1" shows the passed content verbatim, and "2" is
        // password recovery.
        if ("0".equals(resultType)) {
            titleText.setText(getResources().getString(R.string.register_over));
            resultText.setText("恭喜您，注册成功");
            actionButton.setText(CommonUtils.getStringResource(context, R.string.login_wallet));
            registerSuccess = true;
        } else if ("1".equals(resultType)) {
            titleText.setText(getResources().getString(R.string.register_over));
            resultText.setText(resultContent);
            actionButton.setText("确定");
        } else if ("2".equals(resultType)) {
            titleText.setText(getResources().getString(R.string.update_success));
            resultText.setText("恭喜您，密码找回成功！");
            actionButton.setText("立即登录");
        } else {
            titleText.setText(getResources().getString(R.string.register_over));
            resultText.setText("注册失败");
            actionButton.setText("确定");
        }
    }

    @Override
    protected void initData() {
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_action:
                // Example: type "0" with both extras set calls submitAuth. Type "2" sets no flag
                // and takes the else branch back to login.
                if (registerSuccess&&!TextUtils.isEmpty(loginName)&&!TextUtils.isEmpty(loginPassword)) {
                    loginPresenter.submitAuth(loginName,loginPassword);

                }else{
                    // The stack is finished before LoginActivity starts with CLEAR_TOP, then this
                    // screen finishes itself.
                    ActivityStack.getInstance().finishAll();
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Login is started first and the stack finished afterwards, so the back key lands on
        // login.
        ActivityStack.getInstance().startActivity(LoginActivity.class);
        ActivityStack.getInstance().finishAll();
        finish();
    }

    AuthPresenter.Listener loginCallback = new AuthPresenter.Listener() {
        @Override
        public void onAuthSuccess() {
            ToastUtils.show(context, CommonUtils.getStringResource(context,R.string.login_success));
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            // MainActivity is started before the stack is finished, and this screen closes last.
            ActivityStack.getInstance().finishAll();
            finish();
        }

        @Override
        public void onAuthError(String message) {
            ToastUtils.show(context, "当前软件版本:" + DeviceInfo.getVersion() + " 。" + message);
        }
    };
}
