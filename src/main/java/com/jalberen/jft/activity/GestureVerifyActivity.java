/*
 * Unlocks the app with a stored gesture and then logs in with saved credentials. initViews reads
 * the expected pattern before setupViews builds a GestureContentView in verify mode with it. When
 * the activity is started with the Intent_bundle_name bundle, the pattern stored under the current
 * login name replaces the one under gesture_pwd_key. A correct drawing calls login, which submits
 * the stored name and password through LoginPresenter; loginCallback then opens MainActivity or
 * shows the error. The account login link switches to LoginActivity for name and password login.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.presenter2.LoginPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.gestureluck.GestureContentView;
import com.jalberen.jft.widget.gestureluck.GestureDrawline;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private Button loginButton;
    private TextView titleText;
    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureContentView gestureContentView;
    private LoginPresenter loginPresenter;
    private String gesturePwdKey; //手势密码
    private Bundle intentBundle;

    @Override
    protected void initViews() {
        loginPresenter = new LoginPresenter(this, loginCallback, null);
        gesturePwdKey = SpManager.getDecryptedString("gesture_pwd_key");
        intentBundle = getIntent().getBundleExtra("Intent_bundle_name");
        // With the bundle present, the per-user pattern written by GestureEditActivity is used
        // instead; its key is the decrypted login name.
        if (intentBundle != null) {
            String currentUserName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
            gesturePwdKey = SpManager.getDecryptedStringOrEmpty(currentUserName);
        }
        // Must run after gesturePwdKey is settled, because the pattern is handed to the
        // GestureContentView constructor.
        setupViews();
    }

    private void setupViews() {

        backButton = findViewById(R.id.image_back);
        // The back arrow is hidden here, though initData still attaches its click listener.
        backButton.setVisibility(View.GONE);
        titleText = findViewById(R.id.text_title);
        titleText.setText("手势验证");

        tipText = findViewById(R.id.text_tip);
        loginButton = findViewById(R.id.account_login);
        gestureContainer = findViewById(R.id.gesture_container);
        gestureContentView = new GestureContentView(this, true, gesturePwdKey, new GestureDrawline.GestureListener() {
            @Override
            public void onGestureInput(String res) {

            }

            @Override
            public void onVerifySuccess() {
                gestureContentView.clearDrawLine(0);
                login();
            }

            @Override
            public void onVerifyFailed() {
                // Keeps the wrong drawing on screen for 1300 ms before clearing it, while the tip
                // shows the error and shakes.
                gestureContentView.clearDrawLine(1300);
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.gesture_shake);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(Html.fromHtml("<font color='#FF0000'>密码错误</font>"));
                tipText.startAnimation(shakeAnimation);
            }
        });


        gestureContentView.setParentView(gestureContainer);
    }

    /**
     * 做下登录逻辑
     */
    private void login(){
        String loginName;
        String loginPwd;
        loginName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
        loginPwd = SpManager.getDecryptedStringOrEmpty("loggin_password");
        // When either stored value is empty, no request is sent and no message is shown, so the
        // user stays on this screen.
        if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
            loginPresenter.submitAuth(loginName, loginPwd);
        }
    }

    @Override
    protected void initData() {


        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.account_login:
                Bundle args = new Bundle();
                args.putString("login_type", "login_type_username_pwd");
                ActivityStack.getInstance().startActivityWithBundle(LoginActivity.class, args, true);
                break;
        }
    }
    /**
     * Assigned as an instance field when the activity object is constructed, so it is already set
     * when initViews passes it to LoginPresenter.
     */
    AuthPresenter.Listener loginCallback = new AuthPresenter.Listener() {
        @Override
        public void onAuthSuccess() {
            ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.login_success));
            ActivityStack.getInstance().startActivity(MainActivity.class);
            finish();
        }

        @Override
        public void onAuthError(String message) {
            String versionName = DeviceInfo2.getAppVersion();
            // The error toast starts with the app version from DeviceInfo2 and ends with the
            // presenter's message.
            ToastUtils.show(context, "当前软件版本:" + versionName + " 。" + message);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_verify;
    }
}
