/*
 * Sets a new password after phone verification. A PassGuard secure keyboard collects the input. A
 * click on next is throttled to one per second, checked for length and network, and sent as AES
 * ciphertext in an update request. The phone number comes from the VerifyCode extra. When the
 * update completes, the stored password is cleared and the result screen opens as type "2". A
 * static helper checks password rules and reports the first violation in a dialog.
 */
package com.jalberen.jft.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.jalberen.jft.R;
import com.jalberen.jft.presenter2.PasswordPresenter;
import com.jalberen.jft.presenter.RegisterPresenter;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;

import java.util.Calendar;

/**
 * 修改密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private PassGuardEdit passwordEdit;
    /**
     * Captured once in initViews, so onClick does not see a connection change made later.
     */
    private boolean networkAvailable;
    private TextView titleText;
    private ImageView backImage;
    private Button nextButton;
    public static final String TAG_NAME = "SetPasswordActivity";
    private RegisterPresenter updatePasswordPresenter;
    private RequestModel.Register registerRequest;
    /**
     * Comes from the "data_key" extra and supplies the phone number for the update request.
     */
    private ResponseModel.VerifyCode verifyCode;
    private String brushContent = "01";

    /**
     * Starting at 0 lets the first click pass. After a click at time t, a click at t+800 ms is
     * ignored and one at t+1200 ms goes through.
     */
    private long lastClickTime = 0;
    //定义系统最小点击时间,1S(毫秒)
    public final static int MIN_CLICK_INTERVAL = 1000;

    @Override
    protected void initViews() {
        networkAvailable = SecurityUtils.isNetworkAvailable();

        brushContent = getIntent().getStringExtra("isBrushContent");

        // Must run before initPassGuard, which configures passwordEdit bound in this call.
        initPasswordViews(); // 初始化页面
        initPassGuard(); // 密码安全键盘

        updatePasswordPresenter = new PasswordPresenter(this, updatePasswordCallback);
    }

    // 初始化密码控件
    private void initPassGuard() {
        PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");
        passwordEdit.setCipherKey("YOUR_PASSGUARD_CIPHER_KEY");
        passwordEdit.setPublicKey("30818902818100d956809023b20ddea52ce22834f019694cfcea0f1833fdced54ae837232574b4ddc0208842b8f72ab053d97a827dd181b1848cc857a2a315f39d4d2bde20445ed91c68256d542bc8d5d10a5716b7f53c40d5291a627d006edb6d9abe6cec4c00698e4765c951534f4aedec61e77df29c9ab3052ae6c9b5dbc71aa72e1b78288a2e0fdb4384");
        passwordEdit.setEccKey("YOUR_PASSGUARD_ECC_KEY");
        // Input is capped at 16 characters, the keyboard layout is not shuffled, and the regex
        // limits input to letters, digits, '@', '_' and '.'.
        passwordEdit.setMaxLength(16); // 最大长度
        passwordEdit.setButtonPress(false);
        passwordEdit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        passwordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");
        // The keyboard is initialised only after every option above is set.
        passwordEdit.initPassGuardKeyBoard();
    }

    private void initPasswordViews() {
        verifyCode = (ResponseModel.VerifyCode) getIntent().getSerializableExtra("data_key");
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        nextButton = findViewById(R.id.button_next);
        titleText.setText(getResources().getString(R.string.set_new_password));
        passwordEdit = findViewById(R.id.password);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long currentVisitTime = currentTime - lastClickTime;
                AppLog.info(getClass().getSimpleName(), "最后一次的点击时间:" + (currentVisitTime) + "\n");
                // Strictly greater, so a click exactly 1000 ms later is dropped. lastClickTime
                // only moves when a click passes.
                if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = currentTime;
                    String password = passwordEdit.getText().toString();

                    // The plain text is used only for its length check; the request carries the
                    // ciphertext.
                    boolean isOk = CommonUtils.isValidPasswordLength(context, password.length());
                    if (isOk && networkAvailable) {
                        String aesCiphertext = passwordEdit.getAESCiphertext();

                        RequestModel.UpdatePassWord updatePassWord = new RequestModel.UpdatePassWord();
                        updatePassWord.setPhoneNO(verifyCode.getPhoneNo());
                        updatePassWord.setNewPwd(aesCiphertext);
                        // One input field supplies both the new and the repeated password.
                        updatePassWord.setReNewPwd(aesCiphertext);
                        updatePassWord.setChannelNo("02");

                        updatePasswordPresenter.updatePassword(updatePassWord);
                    }
                }
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    RegisterPresenter.Listener updatePasswordCallback = new RegisterPresenter.Listener() {
        @Override
        public void onSuccess() {
            SpManager.saveEncryptedValue("loggin_password", "");
            Intent intent = new Intent(SetPasswordActivity.this, RegisterResultActivity.class);
            intent.putExtra("data", registerRequest);
            startActivity(intent);
            finish();
        }

        @Override
        public void onComplete() {
            // The saved encrypted password is blanked before leaving, so a previously stored
            // password does not outlive the change.
            SpManager.saveEncryptedValue("loggin_password", "");
            Intent intent = new Intent(SetPasswordActivity.this, RegisterResultActivity.class);
            // Type "2" makes RegisterResultActivity show the recovery message. With no credentials
            // passed, its button leads back to login.
            intent.putExtra("register_result_type", "2");
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailed(String message) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        }
    };

    /**
     * 密码检查
     */
    public static boolean validatePassword(Context context, String password) {
        // Rules are checked in order: empty, shorter than 6, longer than 16, then spaces. Only the
        // first failure shows a dialog. Example: "abc de" passes the length checks and fails on
        // the space.
        if (TextUtils.isEmpty(password)) {
            DialogUtils.showConfirmDialog(context, "密码不能为空！", null);
            return false;
        } else if (password.length() < 6) {
            DialogUtils.showConfirmDialog(context, "密码不能小于6位！", null);
            return false;
        } else if (password.length() > 16) {
            DialogUtils.showConfirmDialog(context, "密码不能大于16位！", null);
            return false;
        } else if (!CommonUtils.hasNoSpaces(password)) {
            DialogUtils.showConfirmDialog(context, "密码不能含有空格！", null);
            return false;
        } else {
            return true;
        }
    }
}
