/*
 * Changes the login password through three PassGuard secure-keyboard fields, with an optional
 * check against the tail of the ID card number. initViews reads the network flag and token, binds
 * views, configures the keyboards and then builds the presenter with passwordCallback, and
 * initData attaches the click handlers. On the action button, submitPasswordChange runs its checks
 * in a fixed order and stops at the first failure with a message. When every check passes it sends
 * the three AES ciphertexts with the token and login name. On success, the callback's dialog saves
 * the new ciphertext encrypted and returns to SettingActivity.
 */
package com.jalberen.jft.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.DrawPasswordPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.dialog.ConfirmDialog;
import com.jalberen.jft.presenter2.DrawPasswordPresenterImpl;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    static {
        // The native PassGuard library is loaded once when the class is initialised, before any
        // PassGuardEdit in the layout is created or configured.
        System.loadLibrary("PassGuard");
    }

    PassGuardEdit oldPasswordEdit = null, newPasswordEdit = null, confirmPasswordEdit = null;

    private DrawPasswordPresenter modifyService;
    /**
     * Read once in initViews and sent unchanged with each update request.
     */
    private String tokenId = null;

    /**
     * Filled only just before a request is sent; newPasswordCipher is read again by the success
     * dialog, which saves it.
     */
    private String oldPasswordCipher = null;
    private String newPasswordCipher = null;
    private String confirmPasswordCipher = null;

    private boolean networkAvailable;

    private TextView titleText;
    private ImageView backImage;
    Button actionButton;

    EditText idNoEdit;
    /**
     * Non-null only when the stored auth status has an ID card number; null turns off the ID check
     * in submitPasswordChange.
     */
    String idCardNo;

    /**
     * 初始化Views
     */
    @Override
    protected void initViews() {
        // The flag is refreshed on submit, and submission sends the request only when it is true,
        // so with no network at submit the button passes all checks and does nothing.
        networkAvailable = SecurityUtils.isNetworkAvailable();
        tokenId = SpManager.getDecryptedStringWithDefault("TOKEN_ID", "");
        bindViews();
        configurePassGuard();
        // passwordCallback is a field initialiser, so it is already set when it is handed to the
        // presenter here, as the last step of initViews.
        modifyService = new DrawPasswordPresenterImpl(this, passwordCallback);
    }

    private void bindViews() {
        titleText = findViewById(R.id.text_title);
        backImage = findViewById(R.id.image_back);
        titleText.setText(R.string.set_password);

        oldPasswordEdit = findViewById(R.id.old_password_et);
        newPasswordEdit = findViewById(R.id.new_password_et);
        confirmPasswordEdit = findViewById(R.id.reinput_new_password_et);
        idNoEdit = findViewById(R.id.et_modifypass_idno);
        actionButton = findViewById(R.id.btn_action);

        ResponseModel.AuthStatus status = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        // The ID field is shown only when there is a number to compare against, which keeps the
        // field's visibility and the idCardNo check in step.
        if (status != null && !TextUtils.isEmpty(status.getIdCardNo())) {
            idNoEdit.setVisibility(View.VISIBLE);
            idCardNo = status.getIdCardNo();
        } else {
            idNoEdit.setVisibility(View.GONE);
        }

    }

    /*初始化安全键盘*/
    private void configurePassGuard() {
        //注意加载安全键盘需要：验证证书
        String licence = "UEtPcWZ1SFBPMWU2WzUDHkF4UNIxYsVigM5PNxbAvKoNL1FotTLJDUeapJDrujRnZndVQgEywug4YXWzTJObbWLLiSfoEW77z4dEFJj9Cgj1Vb4FjTMij8TVmPHjvDlqMCr5YKx9A3DpP3uckiGmvGunYhtvLjd2qlMERWC8NQWAV54tFnMmBDHKeduoe4VWlaXxOB5sR3sNsQbCMTltYGsFWMvsFXRTohqcXYbqeXNzBqTsNuC2jZYjZeCnfl3ioRD8LqqvpYPbu1VaZEV2XeBpi38njYKeQ7CrviO9Lh7rBnRvuJr1cvKhZUT3AsEls8Ujh4rupVnrIDhwjBkvsOQkkf4tVwU7";
        // The licence is set on the class before any field's initPassGuardKeyBoard call below.
        PassGuardEdit.setLicense(licence);
        //Scroller guard edit view
        ScrollView scrollView = findViewById(R.id.sv_login_root);
        //AES 对称秘钥
        String key = "YOUR_AES_CIPHER_KEY";
        //RSA分配的公钥
        String pubKey = "3081890281810092d9d8d04fb5f8ef9b8374f21690fd46fdbf49b40eeccdf416b4e2ac2044b0cfe3bd67eb4416b26fd18c9d3833770a526fd1ab66a83ed969af74238d6c900403fc498154ec74eaf420e7338675cad7f19332b4a56be4ff946b662a3c2d217efbe4dc646fb742b8c62bfe8e25fd5dc59e7540695fa8b9cd5bfd9f92dfad009d230203010001";
        //原密码
        oldPasswordEdit.setCipherKey(key);
        oldPasswordEdit.setPublicKey(pubKey);
        oldPasswordEdit.setEccKey("YOUR_ECC_KEY");
        // All three fields cap input at 16 characters, matching the upper bound checked on submit,
        // and accept only letters, digits, @, _ and . as the regex allows.
        oldPasswordEdit.setMaxLength(16);
        oldPasswordEdit.setButtonPress(false);
        oldPasswordEdit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        // Only the old-password field sets watchOutside, setEncrypt and the scroll view; the two
        // new-password fields leave these at PassGuardEdit's defaults.
        oldPasswordEdit.setWatchOutside(true);
        oldPasswordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");
        oldPasswordEdit.setEncrypt(true);
        oldPasswordEdit.setScrollView(scrollView);
        oldPasswordEdit.initPassGuardKeyBoard();

        //新密码
        newPasswordEdit.setCipherKey(key);
        newPasswordEdit.setPublicKey(pubKey);
        newPasswordEdit.setEccKey("YOUR_ECC_KEY");
        newPasswordEdit.setMaxLength(16);
        newPasswordEdit.setButtonPress(false);
        newPasswordEdit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        newPasswordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");
        newPasswordEdit.initPassGuardKeyBoard();

        //再次输入新密码
        confirmPasswordEdit.setCipherKey(key);
        confirmPasswordEdit.setPublicKey(pubKey);
        confirmPasswordEdit.setEccKey("YOUR_ECC_KEY");
        confirmPasswordEdit.setMaxLength(16);
        confirmPasswordEdit.setButtonPress(false);
        confirmPasswordEdit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        confirmPasswordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");
        confirmPasswordEdit.initPassGuardKeyBoard();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                submitPasswordChange();
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 修改登录密码
     */
    protected void submitPasswordChange() {
        // Runs only when bindViews found an ID number; the entered text is upper-cased and must be
        // a suffix of that number, so for a stored number ending in 34567X, typing 34567x passes
        // and 34567Y fails.
        if (idCardNo != null) {
            String idNo = idNoEdit.getText().toString();

            if (!CommonUtils.hasLength(idNo, 6)) {
                Toast.makeText(this,"\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u540e6\u4f4d", Toast.LENGTH_SHORT).show();

                return;
            }
            if (!idCardNo.endsWith(idNo.toUpperCase())) {
                DialogUtils.showConfirmDialog(context, "\u8eab\u4efd\u8bc1\u53f7\u4e0e\u8d26\u53f7\u4e0d\u7b26", null);
                return;
            }
        }

        // Checks run in this order: old password, new-password strength, new length, confirm
        // length, then match; the first failure shows its message and returns.
        if (oldPasswordEdit.getLength() == 0) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.old_psw_not_null), null);
            return;
        }

        // The strength test on the first getPassLevel entry runs before the new password's
        // emptiness and length checks.
        if(newPasswordEdit.getPassLevel()[0]<=1){
            ToastUtils.showToast(context,"\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u9700\u5305\u542b\u6570\u5b57\u548c\u5b57\u6bcd",Toast.LENGTH_LONG);
            return;
        }

        if (newPasswordEdit.getLength() == 0) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.new_psw_not_null), null);
            return;
        } else if (newPasswordEdit.getLength() < 8 || newPasswordEdit.getLength() > 16) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.set_new_password_text), null);
            return;
        }

        if (confirmPasswordEdit.getLength() == 0) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.reinput_psw_not_null), null);
            return;
        } else if (confirmPasswordEdit.getLength() < 8 || confirmPasswordEdit.getLength() > 16) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.set_new_password_text), null);
            return;
        }

        // Equality is judged on the AES ciphertexts of the two fields, since the code never reads
        // their plain text.
        if (!confirmPasswordEdit.getAESCiphertext().equals(newPasswordEdit.getAESCiphertext())) {
            DialogUtils.showConfirmDialog(context, getResources().getString(R.string.modify_psw_alert_compare), null);
            return;
        }

        networkAvailable = SecurityUtils.isNetworkAvailable();
        if (networkAvailable) {
            oldPasswordCipher = oldPasswordEdit.getAESCiphertext();
            newPasswordCipher = newPasswordEdit.getAESCiphertext();
            confirmPasswordCipher = confirmPasswordEdit.getAESCiphertext();

            // The login name comes from the application attribute LOGIN_NAME and is cast to
            // String.
            modifyService.updateDrawPassword(tokenId,(String) WalletApplication.getInstance().getAttribute("LOGIN_NAME"), oldPasswordCipher, newPasswordCipher, confirmPasswordCipher);
        }
    }

    /**
     * 修改密码回调
     */
    DrawPasswordPresenter.Listener passwordCallback = new DrawPasswordPresenter.Listener() {

        // Shows the presenter's error text in a short toast.
        @Override
        public void onError(String error, String exceObjString) {
            ToastUtils.showToast(context, error, Toast.LENGTH_SHORT);

        }

        @Override
        public void onDrawPasswordLoaded(ResponseModel.DrawPassWord drawPassWord) {
            // The dialog waits for the user; the saved password and the navigation happen only
            // when it is confirmed.
            DialogUtils.showSingleButtonDialog(context,
                    CommonUtils.getStringResource(context, R.string.dialog_title_text),
                    CommonUtils.getStringResource(context, R.string.psw_update_success),
                    CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true, new DialogUtils.SingleButtonConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            // Stores the ciphertext kept from submitPasswordChange, not plain
                            // text, under loggin_password through SpManager's encrypted save.
                            SpManager.saveEncryptedValue("loggin_password", newPasswordCipher);
                            ActivityStack.getInstance().startActivity(SettingActivity.class);
                            ActivityStack.getInstance().finishAll();

                        }
                    });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

}
