/*
 * Lets a user whose identity is already verified change the registered phone number. Name and ID
 * number come from the auth status stored on the application; the user supplies a new phone,
 * photos of an ID card and a bank card, and an SMS code. Getting the code runs a callback chain: a
 * valid image code leads to the SMS request, and a successful send starts the 60-second countdown.
 * Submitting first checks the SMS code; only a passing check calls submitModify, which also needs
 * both photo Base64 strings built on background threads. After success, confirming sends the
 * logout request and always logs out.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.ModifyPhonePresenterImpl;
import com.jalberen.jft.presenter2.LogoutPresenter;
import com.jalberen.jft.presenter.ImageCodePresenter;
import com.jalberen.jft.presenter.LoadPresenter;
import com.jalberen.jft.presenter.ModifyPhonePresenter;
import com.jalberen.jft.presenter.VerifyCodePresenter;
import com.jalberen.jft.feature.BankCardRecognizer;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.LuhnUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.IdCardUtil;
import com.jalberen.jft.widget.edittext.BankCardEditText;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.io.File;

/**
 * @Description: 名称+身份证号+手机号+银行卡+验证码
 */

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ModifyPhoneActivity";

    // 该业务类型码：常用业务类型码定义
    private static final String BUSINESS_TYPE_CODE = "08";
    // 身份证拍照
    private static final int REQUEST_CODE_ID_CARD = 100;
    // 银行卡拍照
    private static final int REQUEST_CODE_BANK_CARD = 111;

    // 变更手机相关
    private ImageCodePresenter imageCodeService;
    /**
     * The presenters report back through the listener fields declared further down. Those fields
     * are initialized when the activity object is constructed, so they are already non-null when
     * initViews passes them in.
     */
    private VerifyCodePresenter smsCodeService;
    private ModifyPhonePresenter modifyPhoneService;

    // 身份认证状态
    private ResponseModel.AuthStatus authStatus;
    /**
     * Sends the logout request after a successful change; its result goes to authStatusListener.
     */
    private LogoutPresenter authStatusService;

    private ImageView imageBack;
    private TextView titleText;
    private TextView nameText; // 姓名
    private TextView idCardNumberText;  // 身份证
    private EditText phoneEdit; // 手机号
    private EditText imageCodeEdit; // 图形验证码
    private EditText phoneCodeEdit; // 手机验证码

    private ImageView idCardBackImage; // 身份证反面
    private ImageView bankCardImage; // 银行卡

    private ImageView addCardImage; // 添加银行卡按钮
    private BankCardEditText bankCardEdit; // 银行卡号
    private ImageView imageCodeView;
    private Button sendCodeButton;

    /**
     * Kept as a field and reused by showOcrError for every OCR error dialog.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private Button submitButton;
    /**
     * Set to true only by the OCR access-token success callback and never reset; isOcrReady gates
     * both camera screens on it.
     */
    private boolean ocrLoaded = false;
    private String imagePath = null;
    /**
     * Filled on a worker thread after the ID-card photo returns and read on the UI thread by
     * submitModify. submitModify refuses to submit while it is still null or empty, for example if
     * the user submits before encoding has finished.
     */
    private String idCardFrontBase64 = null;  // base64
    /**
     * Same lifecycle as idCardFrontBase64, but filled after the bank-card OCR result arrives.
     */
    private String bankCardBase64 = null;
    private String requestTimestamp = String.valueOf(System.currentTimeMillis()); // 验证码的时间戳

    /**
     * Holds the JPEG bytes of whichever photo was encoded last; both camera paths write it from
     * worker threads.
     */
    private byte[] idCardFrontBytes = null; // 身份证正面

    /**
     * Stored when the SMS button is pressed, because imageCodeListener reads these two values
     * later, when the image-code check answers.
     */
    private String phoneNumber = ""; // 获取用户输入的手机号码
    private String imageCodeInput = ""; // 获取图形验证码

    /**
     * Built fresh on each submission and handed to the presenter on a worker thread.
     */
    private RequestModel.ModifyPhone modifyPhoneRequest = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    @Override
    protected void initViews() {
        // Created before initOcr so the builder exists when an OCR token error needs a dialog.
        alertDialogBuilder = new AlertDialog.Builder(this);
        initOcr();
        authStatusService = new LogoutPresenter(this, authStatusListener);
        imageCodeService = new com.jalberen.jft.presenter2.ImageCodePresenter(this, imageCodeListener);
        modifyPhoneService = new ModifyPhonePresenterImpl(this, modifyPhoneListener);
        smsCodeService = new com.jalberen.jft.presenter2.VerifyCodePresenter(this, smsCodeListener);
        // Must be read before bindViews, which calls getName and getIdCardNo on it.
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        bindViews();
    }

    private void bindViews() {
        imageBack = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText("注册手机号信息变更");
        idCardBackImage = findViewById(R.id.image_add_id_card_tail); // 身份证反面
        bankCardImage = findViewById(R.id.image_add_bank_card); // 银行卡图片

        imageCodeView = findViewById(R.id.image_code); // 获取图形验证码成功后的图片显示

        sendCodeButton = findViewById(R.id.phone_code); // 发送手机验证码
        submitButton = findViewById(R.id.btn_modify_phone_submit); // 提交信息变更

        addCardImage = findViewById(R.id.image_add_card);
        bankCardEdit = findViewById(R.id.text_union_card_content); // 添加银行卡编辑框
        // The card number stays read-only until an OCR result or an OCR error re-enables it.
        CommonUtils.setEditTextEnabled(bankCardEdit, false); // 默认不可编辑

        // 获取实名认证的信息
        nameText = findViewById(R.id.edit_name);
        idCardNumberText = findViewById(R.id.edit_id_card);

        phoneEdit = findViewById(R.id.edit_phone);
        imageCodeEdit = findViewById(R.id.edit_image_code);
        phoneCodeEdit = findViewById(R.id.edit_phone_code);

        // The first image code is fetched as soon as the views exist, so the user sees one without
        // tapping.
        loadImageCode();

        nameText.setText(authStatus.getName()); // 姓名
        idCardNumberText.setText(authStatus.getIdCardNo());  // 身份证号
    }

    @Override
    protected void initData() {
        // Reuses the title bar's right-hand button as the entry to the change-record list.
        Button changeRecord = findViewById(R.id.button_right_sign);
        changeRecord.setBackgroundDrawable(null);
        changeRecord.setText("变更记录");
        changeRecord.setVisibility(View.VISIBLE);
        changeRecord.setOnClickListener(this);


        // imageBack and the other views are only assigned in bindViews, so this relies on
        // initViews having run first.
        imageBack.setOnClickListener(this);
        idCardBackImage.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        imageCodeView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        addCardImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回上一页面
            case R.id.image_back:
                finish();
                break;

            // 变更记录
            case R.id.button_right_sign:
                startActivity(new Intent(this, ModifyRecordActivity.class));

                break;

            // 扫描银行卡
            case R.id.image_add_card:
            // Both the add icon and the card image open the same bank-card scan.
            case R.id.image_add_bank_card:
                openBankCardScan();

                break;

            // 扫描身份证反面图片
            case R.id.image_add_id_card_tail:
                openIdCardScan();

                break;

            // 点击获取图形验证码
            case R.id.image_code:
                // 刷新获取图形验证码
                loadImageCode();

                break;

            // 发送手机验证码
            case R.id.phone_code:
                AppLog.debug("当前时间戳：" + requestTimestamp);

                // 获取输入的图形验证码值
                imageCodeInput = imageCodeEdit.getText().toString();
                AppLog.debug("获取输入的图形验证码：" + imageCodeInput);
                // Only the presence of the image code and the phone format are checked here. The
                // image code itself is verified by imageCodeService, whose success callback then
                // requests the SMS code.
                if (imageCodeInput.length() <= 0) {
                    ToastUtils.show(this, "请输入图形验证码", Toast.LENGTH_SHORT);
                    return;
                }

                // 获取输入的手机号码
                phoneNumber = phoneEdit.getText().toString();
                AppLog.debug("获取输入的手机号码：" + phoneNumber);
                // Validation failures return from onClick directly, so no request is made and the
                // countdown does not start.
                if (!CommonUtils.isMobileNumber(phoneNumber)) {
                    ToastUtils.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                }

                // The SMS is not sent from here; imageCodeListener.onImageCode sends it once the
                // image code passes.
                imageCodeService.requestImageCode(imageCodeInput);

                break;

            // 提交信息变更请求
            case R.id.btn_modify_phone_submit:
                // 先校验手机验证码，通过后在onVerifyCodeChecked中提交
                smsCodeService.checkVerifyCode(phoneEdit.getText().toString(), BUSINESS_TYPE_CODE, "02",
                        phoneCodeEdit.getText().toString());

                break;
        }
    }

    /**
     * 扫描身份证
     */
    private void openIdCardScan() {
        startIdCardScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted first permission, whatever the request code, retries the OCR token setup that
        // ocrLoaded depends on.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initOcr();
        } else Toast.makeText(getApplicationContext(), "需要android.permission.READ_PHONE_STATE", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍摄输入银行卡：正面图片
        if (requestCode == REQUEST_CODE_BANK_CARD && resultCode == Activity.RESULT_OK) {
            // The camera screen returns the saved photo path under ocr_path. An empty path stops
            // here, so the card image and number stay unset.
            String ocrPath = data.getStringExtra("ocr_path");
            if (TextUtils.isEmpty(ocrPath)) {
                ToastUtils.show(this.context, "照片解析失败, 请重新拍摄");
                return;
            }

            // A thumbnail is decoded for the preview, and the same bitmap is later compressed for
            // upload.
            Bitmap bitmap = BitmapUtils.decodeThumbnail(ocrPath);
            bankCardImage.setImageBitmap(bitmap);

            // Recognition reads the file at the path that openBankCardScan passed to the camera as
            // outputFilePath, so the camera output and the recognizer input are the same file.
            BankCardRecognizer.recognizeBankCard(
                    AuthUserInfoActivity.getPicFile(getApplicationContext()).getAbsolutePath(),
                    new BankCardRecognizer.OcrUploadCallback() {
                        @Override
                        public void onResult(String cardNumber) {
                            if (!TextUtils.isEmpty(ocrPath)) {
                                // Compression and Base64 encoding run on the pool so the UI thread
                                // is not blocked. bankCardBase64 is set some time after this
                                // callback returns.
                                ThreadPoolUtils.getExecutor().execute(() -> {
                                    try {
                                        Bitmap compressedBitmap = BitmapUtils.compressBitmapToLimit(bitmap); // 图片压缩处理
                                        idCardFrontBytes = BitmapUtils.bitmapToJpegBytes(compressedBitmap); // 转为bytes
                                        // NO_WRAP keeps the Base64 text on one line, without the
                                        // line breaks the default flag inserts every 76
                                        // characters.
                                        bankCardBase64 = new String(Base64.encode(idCardFrontBytes, Base64.NO_WRAP));
                                    } catch (Exception e) {
                                        // On failure bankCardBase64 keeps its previous value, so a
                                        // first-time failure is still rejected as missing by
                                        // submitModify.
                                        e.printStackTrace();
                                        AppLog.debug("base64", "文件转base64异常");
                                        AppLog.error("图片保存失败");
                                    }
                                });
                            }


                            // The recognized number is shown even when invalid, and editing is
                            // enabled so the user can correct it by hand.
                            bankCardEdit.setText(cardNumber);
                            CommonUtils.setEditTextEnabled(bankCardEdit, true);

                            // Spaces are stripped before the Luhn check, e.g. "1234 5678" is
                            // checked as "12345678"; an empty result counts as invalid.
                            String replacedString = cardNumber.replaceAll(" ", "");
                            if (TextUtils.isEmpty(replacedString) || !LuhnUtils.isValidCardNumber(replacedString)) {
                                // The first button dismisses the dialog and reopens the bank-card
                                // camera; the second only dismisses it, keeping the number for
                                // manual editing.
                                DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.error),   // 标题
                                        CommonUtils.getStringResource(context, R.string.please_input_correct_bankcard_number),  // 提示内容
                                        CommonUtils.getStringResource(context, R.string.re_takephoto),
                                        CommonUtils.getStringResource(context, R.string.not_re_takephoto),
                                        true, true,
                                        c -> {
                                            c.dismiss();
                                            openBankCardScan();
                                        },
                                        c -> {
                                            c.dismiss();
                                        });
                            }

                        }

                        @Override
                        public void onError(String message) {
                            // On recognition failure the field is still unlocked so the number can
                            // be typed in.
                            ToastUtils.show(ModifyPhoneActivity.this, message, Toast.LENGTH_LONG);
                            CommonUtils.setEditTextEnabled(bankCardEdit, true);
                        }
                    }
            );
        }

        // 身份证拍照信息返回
        if (requestCode == REQUEST_CODE_ID_CARD && resultCode == Activity.RESULT_OK) {
            // The ID screen returns the photo path and the recognized number as separate extras;
            // either can be empty.
            String idCardFront = data.getStringExtra("id_card_front");
            String idCardNum = data.getStringExtra("id_card_num");

            AppLog.debug("A: " + idCardFront + "C: " + idCardNum);
            if (!TextUtils.isEmpty(idCardFront)) {
                // The photo is previewed in idCardBackImage and encoded into idCardFrontBase64 on
                // a worker thread, as in the bank-card path.
                Bitmap bitmap = BitmapUtils.decodeThumbnail(idCardFront);

                idCardBackImage.setImageBitmap(bitmap);
                ThreadPoolUtils.getExecutor().execute(() -> {
                    try {
                        Bitmap compressedBitmap = BitmapUtils.compressBitmapToLimit(bitmap); // 图片压缩处理
                        idCardFrontBytes = BitmapUtils.bitmapToJpegBytes(compressedBitmap); // 转为bytes
                        idCardFrontBase64 = new String(Base64.encode(idCardFrontBytes, Base64.NO_WRAP));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.debug("base64", "文件转base64异常");
                        AppLog.error("图片保存失败");
                    }
                });
            }

            // The number is validated after encoding has already started, so an invalid number
            // does not clear idCardFrontBase64.
            if (!IdCardUtil.isValidIdCard(idCardNum)) {
                DialogUtils.showTwoButtonDialog(this.context, CommonUtils.getStringResource(this.context, R.string.error),   // 标题
                        CommonUtils.getStringResource(this.context, R.string.please_input_correct_id_number),  // 提示内容
                        CommonUtils.getStringResource(this.context, R.string.re_takephoto),
                        CommonUtils.getStringResource(this.context, R.string.not_re_takephoto),
                        true, true,
                        c -> {
                            c.dismiss();
                            // Reopening goes through isOcrReady again before launching the ID
                            // screen.
                            openIdCardScan();

                        },
                        c -> {
                            c.dismiss();

                        });
                return;

            }
        }
    }

    /**
     * 拍照填写银行卡
     */
    private void openBankCardScan() {
        // Both scans return early, with a toast from isOcrReady, until the OCR token has been
        // obtained.
        if (!isOcrReady()) {
            return;
        }
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", AuthUserInfoActivity.getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");

        startActivityForResult(intent, REQUEST_CODE_BANK_CARD);
    }

    private void startIdCardScan() {
        if (!isOcrReady()) {
            return;
        }
        startActivityForResult(new Intent(this, IdCardFrontOcrActivity.class), REQUEST_CODE_ID_CARD);
    }

    private boolean isOcrReady() {
        if (!ocrLoaded) {
            Toast.makeText(getApplicationContext(), "文字识别加载错误，请退出重试", Toast.LENGTH_LONG).show();
        }
        return ocrLoaded;
    }

    /**
     * 初始化文字识别
     */
    private void initOcr() {
        // Token setup is asynchronous, and ocrLoaded flips only when onResult arrives, so a scan
        // tapped before then is refused. It is retried after a permission grant.
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                ocrLoaded = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                showOcrError("文字识别加载异常，请退出重试", error.getMessage());
            }
        }, getApplicationContext());
    }

    private void showOcrError(final String title, final String message) {
        AppLog.debug("Message: " + message);


        // Posted with runOnUiThread so the dialog is built on the main thread, whichever thread
        // delivers the OCR error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialogBuilder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null).show();
            }
        });

    }

    /********************************************************************************************
     * 图形验证码校验回调
     */
    ImageCodePresenter.Listener imageCodeListener = new ImageCodePresenter.Listener() {
        @Override
        public void onImageCode(ResponseModel.ImageCode response) {
            // Uses the phone and image code captured when the button was pressed, not the current
            // field contents.
            smsCodeService.sendVerifyCodeWithImageCode(phoneNumber, "02", BUSINESS_TYPE_CODE, imageCodeInput);
        }

        @Override
        public void onImageCodeError(String message) {
            ToastUtils.show(ModifyPhoneActivity.this, message, Toast.LENGTH_SHORT);
        }

    };

    /********************************************************************************************
     * 发送获取手机验证码
     */
    VerifyCodePresenter.Listener smsCodeListener = new VerifyCodePresenter.Listener() {
        // The countdown starts only once the send is confirmed, so a failed send leaves the button
        // clickable.
        @Override
        public void onVerifyCodeSent(ResponseModel.SendVerifyCode sendVerifyCode) {
            // 获取手机验证码
            AppLog.debug("获取手机验证码成功");
            countDownTimer.start();
        }

        @Override
        public void onVerifyCodeChecked(ResponseModel.VerifyCode response) {
            // 获取手机验证码校验结果
            AppLog.debug("获取手机验证码校验结果：" + response.getRETURNCODE());

            // Any other return code stops here: nothing is submitted and this callback shows no
            // message.
            if ("0000".equals(response.getRETURNCODE())) {
                // 0000：表示验证通过
                // 继续后续步骤(提交手机信息变更)
                submitModify();
            }

        }

        @Override
        public void onError(String status) {
            ToastUtils.show(context, status);
        }
    };

    /**
     * 提交手机变更信息
     */
    private void submitModify() {
        // The progress dialog opens before validation, so each early return below must dismiss it.
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        String name = nameText.getText().toString();
        String idCard = idCardNumberText.getText().toString();

        // Spaces in the card field are removed, e.g. "1234 5678" is sent as "12345678".
        String cardno = bankCardEdit.getText().toString().replace(" ", "");

        String phone = phoneEdit.getText().toString();

        modifyPhoneRequest = new RequestModel.ModifyPhone();
        modifyPhoneRequest.setPhone(phone);
        modifyPhoneRequest.setTrueName(name);
        modifyPhoneRequest.setIdCard(idCard);
        modifyPhoneRequest.setCardno(cardno);

        // INMNO, LOGIN_NAME and TOKEN_ID are read decrypted from SpManager at submit time; the
        // login name is sent as the old admin phone.
        String inmno = SpManager.getDecryptedStringOrEmpty("INMNO");
        modifyPhoneRequest.setInMno(inmno);
        AppLog.error("mModifyPhoneReq = " + modifyPhoneRequest.toString());

        String loginName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
        modifyPhoneRequest.setOldMerchantAdminTel(loginName);

        // Both photos are required. If one is missing, the SMS code field is cleared, so the user
        // enters the code again before the next submit.
        if (TextUtils.isEmpty(idCardFrontBase64)) {
            ToastUtils.show(ModifyPhoneActivity.this, "请上传身份证正面照片", Toast.LENGTH_SHORT);
            phoneCodeEdit.setText("");
            DialogUtils.dismissProgressDialog();
            return;
        }

        if (TextUtils.isEmpty(bankCardBase64)) {
            ToastUtils.show(ModifyPhoneActivity.this, "请上传信用卡正面照片", Toast.LENGTH_SHORT);
            phoneCodeEdit.setText("");
            DialogUtils.dismissProgressDialog();
            return;
        }

        modifyPhoneRequest.setIdCardFacePath(idCardFrontBase64); // 正面身份证照片
        modifyPhoneRequest.setCreditCardPath(bankCardBase64); // 信用卡正面照片

        modifyPhoneRequest.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));

        // Submission is started on a pooled worker thread, not the UI thread.
        ThreadPoolUtils.getExecutor().execute(() -> {
            modifyPhoneService.submitModifyPhone(modifyPhoneRequest);
        });
    }

    /********************************************************************************************
     * 变更手机回调信息
     */
    ModifyPhonePresenter.Listener modifyPhoneListener = new ModifyPhonePresenter.Listener() {
        @Override
        public void onModifyPhone(ResponseModel.ModifyPhone response) {
            // 手机修改的返回值，正常变更成功后执行,进行重新登录退出操作：
            DialogUtils.showConfirmCancelDialog(ModifyPhoneActivity.this,
                    "提示",
                    getString(R.string.modify_phone_hint_success),
                    "确认",
                    "取消",
                    new DialogUtils.ConfirmListener() {
                        // Confirming sends the logout request and calls initWebEngine at once;
                        // authStatusListener then logs out when the request answers.
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // 调用LogoutPresenter退出网络接口
                            authStatusService.requestData();
                            // 退出后跳转到首页
                            initWebEngine();
                        }
                    },
                    null); // 弹出提示内容

        }

        @Override
        public void onModifyRecord(boolean success, String message, ResponseModel.ModifyRecord response) {
            // 操作记录返回
        }

        // Only the first error argument is shown; errorDesc is not displayed.
        @Override
        public void onRegisterError(String errorOpm, String errorDesc) {
            // 注册返回失败的
            Toast.makeText(ModifyPhoneActivity.this, errorOpm, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRegister(ResponseModel.Register response) {
            // 注册——界面很明显不需要实现的
        }
    };

    /********************************************************************************************
     * 手机信息变更成功后退出掉
     */
    LoadPresenter.Listener authStatusListener = new LoadPresenter.Listener() {
        // Logout runs on both success and failure of the request, so the user is signed out even
        // if the server call fails.
        @Override
        public void onLoaded() {
            logout();
        }

        @Override
        public void onLoadError(String error) {
            logout();
        }
    };

    /********************************************************************************************
     * 加载图形验证码
     */
    private void loadImageCode() {
        // The image code is saved to the same file on every refresh, which is why the Glide load
        // below bypasses caching.
        String imgCodeUrl = "https://server.example/code/imgCode.do";
        HttpRequestManager.getInstance().downloadFile(imgCodeUrl, "/sdcard/updateAPK/", "jftupdate.apk",
                new HttpRequestManager.DownloadListener() {

                    @Override
                    public void onProgress(int percent) {
                        // 进度回调
                    }

                    @Override
                    public void onDownloaded(File file) {
                        // skipMemoryCache plus a time-based signature gives every load a new cache
                        // key, so a refreshed code replaces the old image even though the file
                        // path is unchanged.
                        RequestOptions options = new RequestOptions().skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis()));
                        Glide.with(context).load(file).apply(options).into(imageCodeView);

                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the previous image, if any, stays visible, and tapping it
                        // retries.
                        ToastUtils.show(context, "图形验证码加载失败，请检查网络再试");
                    }
                }
        );
    }

    /********************************************************************************************
     * 获取手机验证码60秒倒计时
     * =================================
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 59400 ms left shows 59.
            String time = String.valueOf((int) (millisUntilFinished / 1000));
            // Every 1000 ms tick disables the button again, so it stays unclickable for the full
            // 60000 ms.
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.button_default_not);
            sendCodeButton.setText(time + "秒后点击");
        }

        @Override
        public void onFinish() {
            // Restores the button so a new code can be requested.
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.button_default);
            sendCodeButton.setText("获取手机验证码");
        }
    };

    static {
        // Loads the native library when the class is first initialized; if the library cannot be
        // found, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("PassGuard");
    }
}
