package com.jalberen.jft.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.ImageCodePresenter;
import com.jalberen.jft.presenter.RegisterPresenter;
import com.jalberen.jft.presenter.VerifyCodePresenter;
import com.jalberen.jft.presenter2.PasswordPresenter;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.IdCardUtil;
import com.jalberen.jft.utils.ToastUtils;

import cn.passguard.PassGuardEdit;

import java.io.File;

/**
 * 商户注册：手机号、图形验证码与短信验证码、姓名、身份证、结算卡和登录密码，结果交给 RegisterResultActivity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The register business type of the SMS code, the same one SetVerifyCodeActivity uses by
     * default.
     */
    private static final String SMS_TYPE_REGISTER = "01";

    private ImageView backImage;
    private EditText phoneEdit;
    private EditText imageCodeEdit;
    private ImageView imageCodeView;
    private EditText codeEdit;
    private Button codeButton;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText cardEdit;
    private PassGuardEdit passwordEdit;
    private Button registerButton;

    private RegisterPresenter registerPresenter;
    private VerifyCodePresenter verifyCodePresenter;
    private ImageCodePresenter imageCodePresenter;
    private String phone;
    private String passwordCipher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        backImage = findViewById(R.id.image_back);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.register_title);
        phoneEdit = findViewById(R.id.et_register_phone);
        imageCodeEdit = findViewById(R.id.edit_image_code);
        imageCodeView = findViewById(R.id.image_code);
        codeEdit = findViewById(R.id.et_register_code);
        codeButton = findViewById(R.id.btn_register_code);
        nameEdit = findViewById(R.id.et_register_name);
        idCardEdit = findViewById(R.id.et_register_id_card);
        cardEdit = findViewById(R.id.et_register_card);
        passwordEdit = findViewById(R.id.et_register_password);
        registerButton = findViewById(R.id.btn_register);
        // The same cipher key as the login screen, so the password registered here logs in there.
        passwordEdit.setCipherKey("d8lowx53cszciovby0kwflrxm72c21qj");
        passwordEdit.setMaxLength(16);
        passwordEdit.setInputRegex("[a-zA-Z0-9@_\\.]");
        passwordEdit.initPassGuardKeyBoard();
        loadImageCode();
    }

    @Override
    protected void initData() {
        registerPresenter = new PasswordPresenter(context, registerListener);
        verifyCodePresenter = new com.jalberen.jft.presenter2.VerifyCodePresenter(context, verifyCodeListener);
        imageCodePresenter = new com.jalberen.jft.presenter2.ImageCodePresenter(context, imageCodeListener);
        imageCodeView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_register_code:
                phone = phoneEdit.getText().toString().trim();
                if (!CommonUtils.isMobileNumber(phone)) {
                    ToastUtils.show(context, getString(R.string.input_correct_phone_no));
                    return;
                }
                String imageCode = imageCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(imageCode)) {
                    ToastUtils.show(context, getString(R.string.in_image_code));
                    return;
                }
                // The SMS code is sent once the server has accepted the image code.
                imageCodePresenter.requestImageCode(imageCode);
                break;
            case R.id.image_code:
                loadImageCode();
                break;
            case R.id.btn_register:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String card = cardEdit.getText().toString().trim();
        if (!CommonUtils.isMobileNumber(phone)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.input_correct_phone_no), null);
        } else if (TextUtils.isEmpty(code)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.in_code_number), null);
        } else if (TextUtils.isEmpty(name)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.please_input_real_name), null);
        } else if (!IdCardUtil.isValidIdCard(idCard)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.please_input_correct_id_number), null);
        } else if (TextUtils.isEmpty(card)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.please_input_card_number), null);
        } else if (passwordEdit.getLength() < 8) {
            DialogUtils.showConfirmDialog(context, getString(R.string.set_new_password_text), null);
        } else {
            passwordCipher = passwordEdit.getAESCiphertext();
            RequestModel.Register request = new RequestModel.Register();
            request.setPhone(phone);
            request.setPhoneCode(code);
            request.setTrueName(name);
            request.setIdCard(idCard);
            request.setCardno(card);
            request.setPwd(passwordCipher);
            registerPresenter.register(request);
        }
    }

    private void loadImageCode() {
        HttpRequestManager.getInstance().downloadFile("https://app.example/code/imgCode.do", getCacheDir().getPath(), "image_code.png",
                new HttpRequestManager.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onDownloaded(File file) {
                        imageCodeView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.show(context, getString(R.string.image_code_load_failed));
                    }
                });
    }

    private void openResult(String type, String content) {
        Intent intent = new Intent(context, RegisterResultActivity.class);
        intent.putExtra("register_result_type", type);
        intent.putExtra("register_result_content", content);
        intent.putExtra("LOGIN_NAME", phone);
        intent.putExtra("loggin_password", passwordCipher);
        startActivity(intent);
    }

    private final RegisterPresenter.Listener registerListener = new RegisterPresenter.Listener() {
        @Override
        public void onSuccess() {
            openResult("0", null);
            finish();
        }

        @Override
        public void onFailed(String message) {
            openResult("1", message);
        }

        @Override
        public void onComplete() {
        }
    };

    private final ImageCodePresenter.Listener imageCodeListener = new ImageCodePresenter.Listener() {
        @Override
        public void onImageCode(ResponseModel.ImageCode data) {
            verifyCodePresenter.sendVerifyCode(phone, SMS_TYPE_REGISTER, "02");
        }

        @Override
        public void onImageCodeError(String message) {
            ToastUtils.show(context, message);
        }
    };

    private final VerifyCodePresenter.Listener verifyCodeListener = new VerifyCodePresenter.Listener() {
        @Override
        public void onVerifyCodeSent(ResponseModel.SendVerifyCode data) {
            ToastUtils.show(context, getString(R.string.code_number_post));
        }

        @Override
        public void onError(String message) {
            ToastUtils.show(context, message);
        }

        @Override
        public void onVerifyCodeChecked(ResponseModel.VerifyCode data) {
        }
    };
}
