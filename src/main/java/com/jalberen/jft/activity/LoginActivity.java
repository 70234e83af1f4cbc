/*
 * Signs a user in with a phone number and a password typed on the PassGuard secure keyboard, which
 * hands over an AES ciphertext instead of the typed text. When a gesture password is stored for
 * the remembered account, initViews can send the user straight on to gesture verification. Each
 * onStart asks for all app permissions and builds a LoginPresenter. Its callback, loginCallback,
 * opens MainActivity on success or shows the error message. Clicks on the buttons, links and
 * language dialog rows all go through onClick, and choosing a language starts a fresh login screen
 * while the rest of the activity stack is finished.
 */
package com.jalberen.jft.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.presenter2.LoginPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.PermissionHelper;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.edittext.CancelEditText;

import java.util.Iterator;

/**
 * Login Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Filled from the remembered login name in initViews and replaced by the account field's text
     * in checkInput before each login attempt.
     */
    private String phoneNumber;
    private String password;
    private CancelEditText accountEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPwText;
    private ImageView languageImage;
    private Dialog languageDialog;
    private AuthPresenter presenter;
    private int failCount = 0;
    private PassGuardEdit passwordEdit = null;
    private Bundle intentBundle;

    static {
        // Loads the native code behind PassGuardEdit once, when this class is loaded, before any
        // instance inflates its password field.
        System.loadLibrary("PassGuard");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setEnabled(false);
        // The stored login name also serves as the key under which that account's gesture password
        // is kept, as the next lookup shows.
        phoneNumber = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
        if (!TextUtils.isEmpty(phoneNumber)) {
            String gesturePwd = SpManager.getDecryptedString(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
            if (!TextUtils.isEmpty(gesturePwd)) {
                // With no bundle the gesture check always runs; a caller can skip it by passing a
                // bundle whose login_type is anything other than login_type_gesture, which keeps
                // the user on this screen.
                intentBundle = getIntent().getBundleExtra("Intent_bundle_name");
                if (null != intentBundle) {
                    String type = intentBundle.getString("login_type");
                    if ("login_type_gesture".equals(type)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gesture_pwd_key", gesturePwd);
                        ActivityStack.getInstance().startActivityWithBundle(GestureVerifyActivity.class, bundle, true);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("gesture_pwd_key", gesturePwd);
                    ActivityStack.getInstance().startActivityWithBundle(GestureVerifyActivity.class, bundle, true);
                }
            }
        }

        // Views must be bound before initPassGuard configures passwordEdit and before the
        // remembered account is written into the account field.
        bindViews();
        initPassGuard();
        accountEdit.setText(phoneNumber);
    }

    public void bindViews() {
        accountEdit = findViewById(R.id.account);
        passwordEdit = findViewById(R.id.passguardedit);
        loginButton = findViewById(R.id.btn_action);
        registerText = findViewById(R.id.register_Tv);
        forgetPwText = findViewById(R.id.forget_pw_Tv);

        registerText.setOnClickListener(this);
        forgetPwText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        languageImage = findViewById(R.id.image_switch_language);
        languageImage.setOnClickListener(this);
        findViewById(R.id.iv_login_clear_pwd).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so permissions are asked for again and a new presenter replaces the
        // old one each time the screen comes back to the foreground.
        super.onStart();
        AppLog.debug("onStart");

        // Request all permissions
        PermissionHelper.requestAllPermissions(this);

        // Presenter
        presenter = new LoginPresenter(this, loginCallback, null);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug("onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_ALL_PERMISSIONS) {
            // Because of the break, only the first denied result is acted on, and then only the
            // first permission still denied is checked. If the system will still show a rationale
            // for it, everything is requested again. Otherwise a dialog offers the app's settings
            // page under request code 998 or ends the process. An empty denied list leads to no
            // action.
            for (int result : grantResults) {
                // Permission denied
                if (result == PackageManager.PERMISSION_DENIED) {
                    Iterator<String> denied = PermissionHelper.getDeniedPermissions(this).iterator();

                    if (denied.hasNext()) {
                        String permission = denied.next();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            // Show request dialog again
                            PermissionHelper.requestAllPermissions(this);
                        } else {
                            // Show setting dialog
                            DialogUtils.showResourceConfirmCancelDialog(this, R.string.permission_setting_title, R.string.permission_hint_setting,
                                R.string.grant_setting, R.string.grant_exit, new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 998);
                                    }
                                }, new DialogUtils.CancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // System.exit ends the whole process, not just this
                                        // activity.
                                        System.exit(0);
                                    }
                                });
                        }
                    }

                    break;
                }
            }
        }
    }

    private void initPassGuard() {
        // Set license for the secure input library
        PassGuardEdit.setLicense("UEtPcWZ1SFBPMWU2WzUDHkF4UNIxYsVigM5PNxbAvKoNL1FotTLJDUeapJDrujRnZndVQgEywug4YXWzTJObbWLLiSfoEW77z4dEFJj9Cgj1Vb4FjTMij8TVmPHjvDlqMCr5YKx9A3DpP3uckiGmvGunYhtvLjd2qlMERWC8NQWAV54tFnMmBDHKeduoe4VWlaXxOB5sR3sNsQbCMTltYGsFWMvsFXRTohqcXYbqeXNzBqTsNuC2jZYjZeCnfl3ioRD8LqqvpYPbu1VaZEV2XeBpi38njYKeQ7CrviO9Lh7rBnRvuJr1cvKhZUT3AsEls8Ujh4rupVnrIDhwjBkvsOQkkf4tVwU7");

        // Set AES key for encrypt/decrypt sensitive input info
        passwordEdit.setCipherKey("d8uwzt21xujdbtvgy6gewuhlx36r66yk");

        // Set public key, for RSA encrypt/decrypt sensitive info
        passwordEdit.setPublicKey("30818902818100d956809023b20ddea52ce22834f019694cfcea0f1833fdced54ae837232574b4ddc0208842b8f72ab053d97a827dd181b1848cc857a2a315f39d4d2bde20445ed91c68256d542bc8d5d10a5716b7f53c40d5291a627d006edb6d9abe6cec4c00698e4765c951534f4aedec61e77df29c9ab3052ae6c9b5dbc71aa72e1b78288a2e0fdb4384");

        // Set ECC key for sensitive info
        passwordEdit.setEccKey("cbe11c2b48d3f5047a6b579b8350f932c5dd6fed3c683b02bfe74757b92ef383");

        // Set max length for input
        passwordEdit.setMaxLength(16);

        passwordEdit.setButtonPress(false);

        // Set order of keyboard
        passwordEdit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);

        // Set an event should be triggered, if users click or touch outside of the
        // keyboard
        passwordEdit.setWatchOutside(true);

        // Set regex for what word allow to input
        passwordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");

        final ScrollView svLoginRoot = findViewById(R.id.sv_login_root);

        // Encryption is switched on so doLogin can send getAESCiphertext instead of the typed
        // text; the keyboard is built last, after every option above has been applied.
        passwordEdit.setEncrypt(true);
        passwordEdit.setScrollView(svLoginRoot);
        passwordEdit.initPassGuardKeyBoard();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                if (checkInput()) {
                    // When a different account is typed, the entry keyed by the previously
                    // remembered login name, where initViews looks up the gesture password, is
                    // overwritten with an empty string. For example, with account A remembered and
                    // account B typed, A's entry is emptied before B logs in.
                    if (!phoneNumber.equals(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"))) {
                        SpManager.saveEncryptedString(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"), "");
                    }
                    AppLog.debug("Button");
                    doLogin();
                }

                break;

            case R.id.forget_pw_Tv:
                ActivityStack.getInstance().startActivity(ForgetActivity.class);

                break;
            case R.id.iv_login_clear_pwd:
                passwordEdit.clear();

                break;
            case R.id.image_switch_language:
                showLanguageDialog();
                break;
            // The two language rows live in the dialog but report here because showLanguageDialog
            // registers this activity as their listener; either choice starts a fresh
            // LoginActivity, then finishes every tracked activity and this one.
            case R.id.layout_uy:
                languageDialog.dismiss();
                switchLanguage("ug");
                ActivityStack.getInstance().startActivity(LoginActivity.class);
                ActivityStack.getInstance().finishAll();
                finish();
                break;
            case R.id.layout_ch:
                languageDialog.dismiss();
                switchLanguage("zh");
                ActivityStack.getInstance().startActivity(LoginActivity.class);
                ActivityStack.getInstance().finishAll();
                finish();

                break;

            case R.id.register_Tv:
                ActivityStack.getInstance().startActivity(RegisterActivity.class);

                break;
            default:
                break;
        }
    }

    private void doLogin() {
        // A fresh presenter is built for every submission, replacing the one created in onStart.
        presenter = new LoginPresenter(this, loginCallback, null);

        // Only the secure keyboard's AES ciphertext reaches the presenter; the password text read
        // in checkInput is used only for the emptiness test.
        presenter.submitAuth(phoneNumber, passwordEdit.getAESCiphertext());

        AppLog.debug("PhoneNumber: " + phoneNumber);
        WalletApplication.getInstance().setAttribute("Warn_upgrade", "000");
    }

    /**
     * Check user input
     *
     * @return legal or not
     */
    private boolean checkInput() {
        // Both values are re-read from the views on each tap; the phone check comes first, so when
        // both are empty only the phone-number message is shown.
        phoneNumber = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(context, CommonUtils.getStringResource(context, R.string.phone_not_empty));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, CommonUtils.getStringResource(context, R.string.login_password_not_empty));
            return false;
        }


        return true;

    }

    AuthPresenter.Listener loginCallback = new AuthPresenter.Listener() {
        @Override
        public void onAuthSuccess() {

            ToastUtils.showToast(context, CommonUtils.getStringResource(context, R.string.login_success));
            // Only the exact string "1" in the is_black attribute starts the login countdown; a
            // missing attribute or any other value skips it.
            if ("1".equals(WalletApplication.getInstance().getAttribute("is_black"))) {
                SecurityUtils.startLoginCountDown();
            }
            // 成功登录 跳转到MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishAll();
            finish();
        }

        @Override
        public void onAuthError(String errorMessage) {
            // A failure only shows the message; both fields keep their contents, so the user can
            // correct them and tap login again.
            ToastUtils.showToast(context, errorMessage);
        }
    };

    /***
     * Show language select dialog
     */
    public void showLanguageDialog() {
        // The dialog and its view are built only on the first call; later calls show the same
        // instance, whose rows keep this activity as their click listener.
        if (languageDialog == null) {
            View vPopWindow = getLayoutInflater().inflate(R.layout.dialog_select_language, null, false);
            final RelativeLayout layoutCh = vPopWindow.findViewById(R.id.layout_ch);
            final RelativeLayout layoutUy = vPopWindow.findViewById(R.id.layout_uy);

            languageDialog = new Dialog(LoginActivity.this, R.style.Custom_Dialog_Theme);

            languageDialog.setCanceledOnTouchOutside(true);

            layoutCh.setOnClickListener(this);
            layoutUy.setOnClickListener(this);

            languageDialog.setContentView(vPopWindow);
        }
        languageDialog.show();
    }

}
