/*
 * Verifies the phone number passed in the intent with an SMS code that can be requested only after
 * an image code is entered, then forwards according to action_type. The image code is downloaded
 * on open and again on each tap. The code button submits the typed image code, and its success
 * callback sends the SMS, whose response starts a 60-second countdown. The confirm button checks
 * the SMS code and, on success, opens SetPasswordActivity or ModifyPasswordActivity, while
 * ACTION_DEFAULT stays put. getSmsType maps the action type to the type code sent with both SMS
 * requests.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.ImageCodePresenter;
import com.jalberen.jft.presenter.VerifyCodePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.io.File;
import java.util.Timer;

/**
 * 设置密码
 */
public class SetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the image-code field on each code-button click and read again in imageCodeCallback.
     */
    private String imageCode;

    public static final String TAG = "SetVerifyCodeActivity";
    public static final String DATA_KEY = "data_key";//验证码开始的验证参数
    public static final String ACTION_TYPE = "action_type";
    // 默认跳转
    public static final int ACTION_DEFAULT = 1;
    //设置密码
    public static final int ACTION_SET_PASSWORD = 2;
    //修改密码
    public static final int ACTION_MODIFY_PASSWORD = 3;
    /** 验证码 */
    private VerifyCodePresenter verifyCodeManager;
    /** 图形验证码 */
    private ImageCodePresenter imageCodeManager;
    /**
     * Read from ACTION_TYPE, defaulting to ACTION_DEFAULT. It chooses both the SMS type code and
     * the screen opened after verification.
     */
    private int actionType;
    private ImageView backImage;
    private EditText codeEdit;
    private boolean hasNetwork;

    private TextView titleText;
    private TextView phoneHintText;
    // 登录手机号
    private String phoneNumber;
    // 验证码按钮
    private Button codeButton;
    // 确认按钮
    private Button actionButton;
    // 计时器参数
    private Timer timer;
    private int countdownSeconds = 60;
    // 服务器验证码
    private String verifyCode;
    /**
     * Holds the code returned in the send response. Checking still goes through the presenter with
     * the typed code.
     */
    private EditText imageCodeEdit;
    private ImageView imageCodeView;

    /**
     * Replaced in initView by the intent extra, which getStringExtra returns as null when absent,
     * and then forwarded to SetPasswordActivity.
     */
    private String isBrushContent = "01";
    @Override
    protected void initViews() {
        hasNetwork = SecurityUtils.isNetworkAvailable();
        // Runs before the presenters exist; loadImageCode in initView is safe to start then
        // because its callbacks do not use them.
        initView();
        verifyCodeManager = new com.jalberen.jft.presenter2.VerifyCodePresenter(this, verifyCallback);
        imageCodeManager = new com.jalberen.jft.presenter2.ImageCodePresenter(this, imageCodeCallback);
    }

    private void initView() {
        //获取手机号
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        isBrushContent = getIntent().getStringExtra("isBrushContent");
        actionType = getIntent().getIntExtra(ACTION_TYPE, SetVerifyCodeActivity.ACTION_DEFAULT);
        backImage = findViewById(R.id.image_back);
        codeEdit = findViewById(R.id.verfy_code);
        //标题
        titleText = findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_phone_number));
        //手机号提示框
        phoneHintText = findViewById(R.id.phone_num_hint);

        phoneHintText.setText("请输入"+ CommonUtils.maskPhoneNumber(phoneNumber) + "收到的验证码");
        //验证码
        codeButton = findViewById(R.id.code_gen_btn);
        //确认按钮
        actionButton = findViewById(R.id.btn_action);


        imageCodeEdit = findViewById(R.id.edit_image_code);
        imageCodeView = findViewById(R.id.image_code);

        loadImageCode();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        imageCodeView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                // Trimmed before checking, so input of only spaces counts as empty and shows a
                // dialog without sending a request.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    DialogUtils.showConfirmDialog(context,"请输入验证码！",null);
                    return;
                }
                verifyCodeManager.checkVerifyCode(phoneNumber, getSmsType(), "02", code);
                break;
            //获取验证码
            case R.id.code_gen_btn:
                // Only checked for emptiness, not trimmed. The SMS is sent only from
                // imageCodeCallback after this request succeeds.
                imageCode = imageCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(imageCode)){
                    imageCodeManager.requestImageCode(imageCode);
                } else {
                    ToastUtils.showToast(context,"请输入图形验证码",Toast.LENGTH_SHORT);
                }
                break;
            case R.id.image_back:
                this.finish();
                break;
            case R.id.image_code:
                loadImageCode();
                break;
        }
    }

    /**
     * Runs for 60000 ms with 1000 ms ticks. Integer division gives 59 for 59500 ms left, so the
     * button reads "59秒后点击". The button stays unclickable until onFinish restores it, and the
     * timer starts only after a send response carries data.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        //验证码点击计时
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            String time = String.valueOf((int) (millisUntilFinished / 1000));
            codeButton.setClickable(false);
            codeButton.setBackgroundResource(R.drawable.button_default_not);
            codeButton.setText(time + "秒后点击");
        }

        @Override
        public void onFinish() {
            codeButton.setClickable(true);
            codeButton.setBackgroundResource(R.drawable.button_default);
            codeButton.setText("获取手机验证码");

        }
    };

    VerifyCodePresenter.Listener verifyCallback = new VerifyCodePresenter.Listener() {
        @Override
        public void onVerifyCodeSent(ResponseModel.SendVerifyCode data) {
            if (data != null) {
                countDownTimer.start();
                verifyCode = data.getVerifyCode();
                AppLog.info(getClass().getSimpleName(), "验证码:******");
                ToastUtils.showToast(context, "验证码已发送！", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onVerifyCodeChecked(ResponseModel.VerifyCode data) {
            // ACTION_SET_PASSWORD passes the check response under DATA_KEY along with
            // isBrushContent, ACTION_MODIFY_PASSWORD opens its screen with no extras, and other
            // types do nothing.
            switch (actionType) {
                case SetVerifyCodeActivity.ACTION_SET_PASSWORD:
                    Intent loginIntent = new Intent(SetVerifyCodeActivity.this, SetPasswordActivity.class);
                    loginIntent.putExtra(DATA_KEY,data);
                    loginIntent.putExtra("isBrushContent",isBrushContent);
                    startActivity(loginIntent);
                    break;
                case SetVerifyCodeActivity.ACTION_MODIFY_PASSWORD:
                    Intent mIntent = new Intent(SetVerifyCodeActivity.this, ModifyPasswordActivity.class);
                    startActivity(mIntent);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(String message) {
            ToastUtils.showToast(context,message,Toast.LENGTH_SHORT);
        }
    };

    ImageCodePresenter.Listener imageCodeCallback = new ImageCodePresenter.Listener() {
        @Override
        public void onImageCode(ResponseModel.ImageCode data) {
            //发送短信验证码
            if (imageCode.length()>0 && phoneNumber.length()>0) {
                verifyCodeManager.sendVerifyCode(phoneNumber, getSmsType(), "02");
            }else {
                ToastUtils.showToast(SetVerifyCodeActivity.this,"请输入图形验证码",Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onImageCodeError(String message) {
            ToastUtils.showToast(context,message,Toast.LENGTH_SHORT);
        }

    };

    /**
     * Example: ACTION_DEFAULT (1) gives "01", ACTION_SET_PASSWORD (2) gives "02" and
     * ACTION_MODIFY_PASSWORD (3) gives "07". Any other type returns null.
     */
    private String getSmsType() {
        String smsType = null;
        switch (actionType) {
            case SetVerifyCodeActivity.ACTION_DEFAULT:
                smsType = "01";
                break;
            case SetVerifyCodeActivity.ACTION_SET_PASSWORD:
                smsType = "02";
                break;
            case SetVerifyCodeActivity.ACTION_MODIFY_PASSWORD:
                smsType = "07";
                break;
            default:
                break;
        }
        return smsType;
    }

    /**
     *  加载图形验证码
     */
    private void loadImageCode() {
        //异步下载图形验证码
        HttpRequestManager.getInstance().downloadFile("https://app.example/code/imgCode.do", "/sdcard/updateAPK/", "jftupdate.apk", new HttpRequestManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onDownloaded(File file) {
                RequestOptions options = new RequestOptions().skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis()));
                Glide.with(context).load(file).apply(options).into(imageCodeView);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(context,"图形验证码加载失败，请检查网络再试");
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_verify_code;
    }
}
