/*
 * Collects the photos and numbers needed to complete a user's real-name record and submits them.
 * The user's name comes from the application attribute "UPDATE_AUTH_STATUS", and the OCR SDK is
 * given an access token at start. Tapping a card image opens the SDK camera; onActivityResult
 * hands each photo to OCR, which fills the edit fields, while a pool thread compresses the photo
 * and stores it as Base64. One TextWatcher enables the submit button once the ID, bank card and
 * phone fields all hold text. Submitting checks every input in a fixed order, builds the request
 * and, on success, marks the cached auth status as uploaded and closes.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.UserAuthPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.edittext.CancelEditText;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.io.File;

public class AuthUserInfoActivity extends BaseActivity implements View.OnClickListener {

    // 顶部栏
    ImageView backImage;
    TextView titleText;

    // 照片相关
    // 身份证正面
    ImageView idCardFrontImage;
    // 身份证反面
    ImageView idCardBackImage;
    // 银行卡
    ImageView bankCardImage;

    // 姓名相关
    TextView nameLabel;
    TextView nameText;
    ImageView addNameImage;
    RelativeLayout nameLayout;

    // 身份证相关
    TextView idCardLabel;
    CancelEditText idCardEdit;
    ImageView addIdCardImage;
    RelativeLayout idCardLayout;

    // 银行卡相关
    TextView unionCardLabel;
    CancelEditText bankCardEdit;
    ImageView addBankCardImage;
    RelativeLayout addBankCardLayout;
    RelativeLayout bankCardLayout;

    // 预留手机号相关
    RelativeLayout phoneLayout;
    TextView phoneLabel;
    CancelEditText phoneEdit;

    // 提交按钮
    Button submitButton;

    // 有效期相关

    RelativeLayout validPeriodLayout;
    CancelEditText validPeriodEdit;

    // init OCR SDK flag
    private boolean ocrLoaded = false;

    // 身份证号码
    private String idCardNo = "";
    // OCR识别到的姓名
    private String ocrName = "";
    // OCR识别到的银行卡号
    private String ocrBankCardNo = "";

    /**
     * Read once from the "UPDATE_AUTH_STATUS" attribute. It is shown masked but sent unmasked as
     * the request's mName.
     */
    private String userName;
    private String idCardInput;
    private String bankCardInput;
    private String phoneInput;

    /**
     * Each Base64 field is written by a pool thread in onActivityResult and read on submit. It
     * stays null until encoding finishes and becomes "" if encoding fails, and the submit checks
     * reject both.
     */
    private String frontImageBase64;
    private String backImageBase64;
    private String bankCardBase64;
    /**
     * Built after the first layout pass from the front-image placeholder's measured size. Every
     * thumbnail gets these params, so all three photos take that size.
     */
    private LinearLayout.LayoutParams imageLayoutParams;

    // 有效期起始
    private String validStart = "";
    // 有效期结束
    private String validEnd = "";

    /**
     * Both ID card sides share this request code; onActivityResult tells them apart by the
     * returned "contentType" extra.
     */
    private static final int REQUEST_CODE_ID_CARD = 102;

    private static final int REQUEST_CODE_BANK_CARD = 111;

    private TextWatcher inputWatcher;

    private UserAuthPresenter submitPresenter;
    private String cachedValue;

    /**
     * On success it shows the server's RETURNCON text in a confirm dialog, then sets upload to "1"
     * on the cached "USER_AUTH_STATUS_INFO" object and stores it back before finishing. If no such
     * object is cached, only the dialog and finish happen.
     */
    private UserAuthPresenter.Listener submitCallback = new UserAuthPresenter.Listener() {
        @Override
        public void onSubmitUserAuthInfo(ResponseModel.SubmitUserAuthInfo responseModel) {
            super.onSubmitUserAuthInfo(responseModel);

            DialogUtils.showConfirmDialog(context, responseModel.getRETURNCON(), null);
            ResponseModel.UserAuthStatus infoStatus = WalletApplication.getInstance().getAttribute("USER_AUTH_STATUS_INFO");
            if (infoStatus != null) {
                infoStatus.setUpload("1");
                WalletApplication.getInstance().setAttribute("USER_AUTH_STATUS_INFO", infoStatus);
            }
            finish();
        }

        @Override
        public void onError(String errorMsg) {
            super.onError(errorMsg);
            ToastUtils.show(context, errorMsg);
        }
    };

    @Override
    protected void initViews() {
        // The presenter2 implementation is stored in a field typed as the presenter-package
        // UserAuthPresenter and reports to submitCallback.
        submitPresenter = new com.jalberen.jft.presenter2.UserAuthPresenter(this, submitCallback);

        ResponseModel.AuthStatus status = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        if (status != null) {
            userName = status.getName();
        }
        // Without a name the screen shows a toast and stops here, so neither OCR setup nor
        // findViews runs.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(context, "用户数据异常，请重新登录!");
            return;
        }

        initOcr();
        findViews();
    }

    private void initOcr() {
        // The SDK must hold an access token before recognition calls. Success only sets ocrLoaded;
        // failure logs the error and asks the user to leave and retry.
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功
                result.getAccessToken();
                ocrLoaded = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                AppLog.e("文字识别加载异常:" + error.getMessage());
                ToastUtils.show(context, "文字识别加载异常，请退出重试");
            }

        }, getApplicationContext());
    }

    protected void findViews() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText("资料完善");

        // 身份证正面照片
        idCardFrontImage = findViewById(R.id.image_add_id_card_head);
        // 身份证反面照片
        idCardBackImage = findViewById(R.id.image_add_id_card_tail);
        // 银行卡照片
        bankCardImage = findViewById(R.id.image_add_bank_card);

        // 姓名
        nameLabel = findViewById(R.id.text_name);
        nameText = findViewById(R.id.edit_name);
        // Only the masked form of the name is displayed; the name is not editable here.
        nameText.setText(CommonUtils.maskName(userName));
        addNameImage = findViewById(R.id.image_add_id_name);
        nameLayout = findViewById(R.id.layout_add_id_name);

        // 身份证号码
        idCardLabel = findViewById(R.id.text_id_card);
        idCardEdit = findViewById(R.id.edit_id_card);
        addIdCardImage = findViewById(R.id.image_add_id_card);
        idCardLayout = findViewById(R.id.layout_add_id_card);

        // 银联卡号
        unionCardLabel = findViewById(R.id.text_union_card);
        bankCardEdit = findViewById(R.id.text_union_card_content);
        addBankCardImage = findViewById(R.id.image_add_card);
        addBankCardLayout = findViewById(R.id.layout_add_card);
        bankCardLayout = findViewById(R.id.layout_bank_card);

        // 预留手机号
        phoneLayout = findViewById(R.id.layout_add_phone);
        phoneLabel = findViewById(R.id.text_phone);
        phoneEdit = findViewById(R.id.edit_phone);

        // 提交按钮
        submitButton = findViewById(R.id.btn_action_submit);

        // 有效期
        validPeriodLayout = findViewById(R.id.layout_edit_valid_period);
        validPeriodEdit = findViewById(R.id.et_valid_period);

        // Posted so it runs after layout, when getMeasuredWidth and getMeasuredHeight hold real
        // values. Read earlier, both would be 0.
        idCardFrontImage.post(() -> imageLayoutParams = new LinearLayout.LayoutParams(idCardFrontImage.getMeasuredWidth(), idCardFrontImage.getMeasuredHeight()));

    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);

        idCardFrontImage.setOnClickListener(this);
        idCardBackImage.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);

        idCardLayout.setOnClickListener(this);
        addBankCardLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        validPeriodLayout.setOnClickListener(this);

        // 监听输入框信息变化

        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文本开始之前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本变化时
            }

            // All three fields are reread whatever field changed. For example, with ID and bank
            // card filled but the phone empty, the button stays disabled. The validity period
            // field is not watched, so it does not affect the button.
            @Override
            public void afterTextChanged(Editable s) {
                // 文本变化之后
                idCardInput = idCardEdit.getText().toString();
                bankCardInput = bankCardEdit.getText().toString();
                phoneInput = phoneEdit.getText().toString();

                if (!TextUtils.isEmpty(idCardInput) && !TextUtils.isEmpty(bankCardInput) && !TextUtils.isEmpty(phoneInput)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };

        // The same watcher instance serves all three fields. Text set by OCR also triggers it.
        idCardEdit.addTextChangedListener(inputWatcher);
        bankCardEdit.addTextChangedListener(inputWatcher);
        phoneEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.image_back:
                finish();
                break;
            // 身份证正面
            case R.id.image_add_id_card_head:
                openIdCardFrontCamera();
                break;
            // 身份证反面
            case R.id.image_add_id_card_tail:
                openIdCardBackCamera();
                break;

            // 银行卡照片
            case R.id.image_add_bank_card:
                openBankCardCamera();
                break;
            // 身份证文本区域
            case R.id.layout_add_id_card:
                focusEditText(idCardEdit);
                break;
            // 银行卡文本区域
            case R.id.layout_add_card:
                focusEditText(bankCardEdit);
                break;
            // 手机号区域
            case R.id.layout_add_phone:
                focusEditText(phoneEdit);
                break;
            case R.id.layout_edit_valid_period:
                focusEditText(validPeriodEdit);
                break;
            // Checks run in this order and the first failure shows a toast and returns: front
            // photo, ID number match, back photo, expiry text, bank card photo, phone. For
            // example, if both photos are encoded but the expiry field is empty, the user sees the
            // valid-period hint and nothing is sent.
            case R.id.btn_action_submit:
                String idCardNoEdit = idCardEdit.getText().toString();
                // The start date has no edit field and comes only from back-side OCR; it stays ""
                // if OCR never read it.
                String idCardDateStart = validStart;
                String idCardDateEnd = validPeriodEdit.getText().toString();
                String bankCardNoValue = bankCardEdit.getText().toString();
                String phoneNoValue = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(frontImageBase64)) {
                    ToastUtils.show(context, "请拍照上传身份证正面");
                    return;
                }
                ResponseModel.AuthStatus status = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
                // When a cached status exists, the typed ID number must equal its stored number
                // exactly. With no cached status this check is skipped.
                if (status != null && !idCardNoEdit.equals(status.getIdCardNo())) {
                    ToastUtils.show(context, "请使用实名认证身份证进行信息补全");
                    return;
                }
                if (TextUtils.isEmpty(backImageBase64)) {
                    ToastUtils.show(context, "请拍照上传身份证反面");
                    return;
                }
                if (TextUtils.isEmpty(idCardDateEnd)) {
                    ToastUtils.show(context, getString(R.string.valid_period_hint));
                    return;
                }
                // Uses the OCR expiry value, not the edited text. Only an OCR reading of "长期"
                // sends "1".
                String idCardDateLongTerm = "长期".equals(validEnd) ? "1" : "0";
                if (TextUtils.isEmpty(bankCardBase64)) {
                    ToastUtils.show(context, "请拍照上传银行卡正面");
                    return;
                }

                // The phone must be exactly 11 characters starting with "1". For example,
                // "12345678901" passes, while "2345678901" fails on both counts.
                if (!phoneNoValue.startsWith("1") || phoneNoValue.length() != 11) {
                    ToastUtils.show(this, getString(R.string.input_correct_phone_no), Toast.LENGTH_SHORT);
                    return;
                }

                // The flag is true when the ID number, bank card number or expiry text differs
                // from what OCR last produced. If the user keeps every OCR value, "0" is sent;
                // editing any of the three, or typing a value OCR never read, sends "1".
                boolean isOcr = !idCardNoEdit.equals(idCardNo)
                        || !bankCardNoValue.equals(ocrBankCardNo) || !idCardDateEnd.equals(validEnd);

                RequestModel.SubmitUserAuthInfo requestModel = new RequestModel.SubmitUserAuthInfo();
                // The merchant number comes from encrypted preferences and is sent as "" when
                // absent.
                requestModel.setmNo(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
                requestModel.setmName(userName);
                requestModel.setIdCardNo(idCardNoEdit);
                requestModel.setIdCardFace(frontImageBase64);
                requestModel.setIdCardBack(backImageBase64);
                requestModel.setBankCardNo(bankCardNoValue);
                requestModel.setBankCard(bankCardBase64);
                requestModel.setPhoneNo(phoneNoValue);
                requestModel.setOcr(isOcr ? "1" : "0");
                requestModel.setIdCardDateStart(idCardDateStart);
                requestModel.setIdCardDateEnd(idCardDateEnd);
                requestModel.setIdCardDateLongTerm(idCardDateLongTerm);
                submitPresenter.submitUserAuth(requestModel);
                break;
        }
    }

    /**
     * Layout taps land here so the whole row acts as its field: the field becomes focusable, takes
     * focus, and the soft keyboard is asked to open.
     */
    private void focusEditText(CancelEditText text) {
        // 将编辑框设置为可编辑并取得焦点，然后弹出虚拟键盘
        text.setFocusable(true);
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(text, 0);

    }


    private void openIdCardFrontCamera() {
        Intent intent = new Intent(AuthUserInfoActivity.this, CameraActivity.class);
        // Each card side writes to its own file, so a new photo of one side does not overwrite
        // another side while it is being encoded.
        intent.putExtra("outputFilePath",
                new File(getFilesDir(), "pic_front.jpg").getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        startActivityForResult(intent, REQUEST_CODE_ID_CARD);
    }

    private void openIdCardBackCamera() {
        Intent intent = new Intent(AuthUserInfoActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                new File(getFilesDir(), "pic_back.jpg").getAbsolutePath());
        intent.putExtra("contentType", "IDCardBack");
        startActivityForResult(intent, REQUEST_CODE_ID_CARD);
    }

    // 打开银行卡拍照相机
    private void openBankCardCamera() {
        Intent intent = new Intent(AuthUserInfoActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        startActivityForResult(intent, REQUEST_CODE_BANK_CARD);

    }

    /**
     * Gives the bank card photo path in the app's private files directory. Each new bank card
     * photo overwrites this one file.
     */
    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, or results without an Intent, leave all fields and photos as they
        // were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String filePath;
            if (requestCode == REQUEST_CODE_ID_CARD) {
                String contentType = data.getStringExtra("contentType");
                // The photo is read from the "ocr_path" extra returned by the camera, not from the
                // outputFilePath passed in.
                filePath = data.getStringExtra("ocr_path");
                AppLog.d("OCR_PATH: " + filePath);
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        // Recognition starts first, showing a progress dialog. The thumbnail and
                        // the Base64 encoding only happen when a path was returned.
                        recognizeIdCard("front", filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            Bitmap bitmap = BitmapUtils.decodeThumbnail(filePath);
                            idCardFrontImage.setImageBitmap(bitmap);
                            idCardFrontImage.setLayoutParams(imageLayoutParams);
                            // 将图片转换成Base64字符串
                            ThreadPoolUtils.getExecutor().execute(() -> {
                                try {
                                    File imageFile = new File(filePath);
                                    BitmapUtils.compressFileToTargetSize(imageFile, 300 * 1024);
                                    byte[] imageBytes = FileUtils.readFileBytes(imageFile);
                                    frontImageBase64 = new String(Base64.encode(imageBytes, Base64.NO_WRAP));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    frontImageBase64 = "";
                                    AppLog.debug("base64","文件转base64异常");
                                    AppLog.e("图片保存失败");
                                }
                            });
                        }
                    } else if ("IDCardBack".equals(contentType)) {
                        recognizeIdCard("back", filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            Bitmap bitmap = BitmapUtils.decodeThumbnail(filePath);
                            idCardBackImage.setImageBitmap(bitmap);
                            idCardBackImage.setLayoutParams(imageLayoutParams);
                            // 将图片转换成Base64字符串
                            ThreadPoolUtils.getExecutor().execute(() -> {
                                try {
                                    File imageFile = new File(filePath);
                                    BitmapUtils.compressFileToTargetSize(imageFile, 300 * 1024);
                                    byte[] imageBytes = FileUtils.readFileBytes(imageFile);
                                    backImageBase64 = new String(Base64.encode(imageBytes, Base64.NO_WRAP));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    backImageBase64 = "";
                                    AppLog.debug("base64","文件转base64异常");
                                    AppLog.e("图片保存失败");
                                }
                            });
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_BANK_CARD) {
                // This branch does not check contentType or the path before recognition, decoding
                // and encoding.
                filePath = data.getStringExtra("ocr_path");
                AppLog.d("OCR_PATH: " + filePath);
                recognizeBankCard(filePath);
                Bitmap bitmap = BitmapUtils.decodeThumbnail(filePath);
                bankCardImage.setImageBitmap(bitmap);
                bankCardImage.setLayoutParams(imageLayoutParams);
                // 将图片保存为byte数组
                ThreadPoolUtils.getExecutor().execute(() -> {
                    try {
                        File imageFile = new File(filePath);
                        BitmapUtils.compressFileToTargetSize(imageFile, 300 * 1024);
                        byte[] imageBytes = FileUtils.readFileBytes(imageFile);
                        bankCardBase64 = new String(Base64.encode(imageBytes, Base64.NO_WRAP));
                    } catch (Exception e) {
                        e.printStackTrace();
                        bankCardBase64 = "";
                        AppLog.debug("base64","文件转base64异常");
                        AppLog.e("图片保存失败");
                    }
                });
            }
        }
    }

    /**
     * Shows a progress dialog, then sends the photo to ID card recognition with direction
     * detection on. The callback dismisses the dialog and, depending on the side, fills the ID
     * number or the validity dates.
     */
    private void recognizeIdCard(String cardSide, String filePath) {

        AppLog.d("FilePath: " + filePath + " CardSide: " + cardSide);

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));

        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(cardSide);
        param.setDetectDirection(true);
        param.setImageQuality(20);

        // 调用身份证识别服务
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResult(IDCardResult result) {
                DialogUtils.dismissProgressDialog();
                if (result != null) {
                    AppLog.d("身份证信息：" + result.toString());

                    if ("front".equals(cardSide)) { // 正面
                        AppLog.d("身份证正面OCR结果：\n"
                                + "姓名：" + result.getName() + "\n"
                                + "性别：" + result.getGender() + "\n"
                                + "民族：" + result.getEthnic() + "\n"
                                + "出生日期：" + result.getBirthday() + "\n"
                                + "住址：" + result.getAddress() + "\n"
                                + "身份证号：" + result.getIdNumber());
                        // Null OCR fields are stored as "". This keeps the later equals
                        // comparisons on submit from meeting null.
                        if (result.getName() == null) {
                            ocrName = "";
                        } else {
                            ocrName = String.valueOf(result.getName());
                        }

                        if (result.getIdNumber() == null) {
                            idCardNo = "";
                        } else {
                            idCardNo = String.valueOf(result.getIdNumber());
                        }
                        // Setting the text fires the TextWatcher, which may enable the submit
                        // button.
                        idCardEdit.setText(idCardNo);
                    } else if ("back".equals(cardSide)) {   // 反面

                        AppLog.d("身份证反面OCR结果：\n"
                                + "签发机关：" + result.getIssueAuthority() + "\n"
                                + "有效期：" + result.getSignDate() + " - " + result.getExpiryDate());

                        // The sign date becomes validStart for the request. The expiry becomes
                        // validEnd, which is both the field's default text and the value the
                        // long-term check reads.
                        if (result.getSignDate() == null) {
                            validStart = "";
                        } else {
                            validStart = String.valueOf(result.getSignDate());
                        }
                        if (result.getExpiryDate() == null) {
                            validEnd = "";
                        } else {
                            validEnd = String.valueOf(result.getExpiryDate());
                        }
                        // The user may overwrite this text; submit sends the edited text as the
                        // end date but compares it with validEnd for the OCR flag.
                        validPeriodEdit.setText(validEnd);
                    }

                }
            }

            // A failed ID card recognition only closes the dialog, leaving the fields as they were
            // so the user can type them.
            @Override
            public void onError(OCRError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Runs bank card recognition on the photo. A success writes the number into ocrBankCardNo and
     * the bank card field; a failure shows a toast through the application context.
     */
    public void recognizeBankCard(String filePath) {

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));

        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        // 调用银行卡识别服务
        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                DialogUtils.dismissProgressDialog();
                // The log line calls name() on the card type enum returned by the SDK.
                AppLog.d("银行卡号OCR结果：\n" + String.format("卡号：%s 类型：%s 发卡行：%s",
                        result.getBankCardNumber(), result.getBankCardType().name(), result.getBankName()));
                if (result.getBankCardNumber() == null) {
                    ocrBankCardNo = "";
                } else {
                    ocrBankCardNo = result.getBankCardNumber();
                }
                // Filling the field fires the TextWatcher, like the ID number field does.
                bankCardEdit.setText(ocrBankCardNo);
            }

            @Override
            public void onError(OCRError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtils.show(WalletApplication.getAppContext(), "识别银行卡失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK's native camera resources before the base class tears down the
        // activity.
        CameraNativeHelper.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_user_info;
    }
}
