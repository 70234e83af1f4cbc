/*
 * Runs a bank-card verification screen with two panes: a four-element form (name, ID number, phone
 * with SMS code, and a swiped card number plus card and ID photos) and a face-comparison pane that
 * needs a photographed card. Photos come back from a camera activity. The OCR SDK and
 * BankCardRecognizer fill the text fields, and the JPEG data is kept as Base64 strings in fields.
 * A POS reader, taken from an application attribute or an EventBus event, supplies the swiped
 * number through cardReadListener. A checked image captcha leads to logTerminal, which sends the
 * SMS code. Submitting calls activateTerminal, and its onTerminalStarted callback sends
 * registerTerminal with the collected data. The shared state includes one reused progressDialog,
 * isBankCardCapture (which pane receives an OCR result) and authReturnCode (which gates face
 * submission).
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.feature.BankCardRecognizer;
import com.jalberen.jft.presenter.DeviceInitPresenter;
import com.jalberen.jft.presenter.ImageCodePresenter;
import com.jalberen.jft.presenter.BankCardFaceAuthPresenter;
import com.jalberen.jft.presenter.TerminalPresenter;
import com.jalberen.jft.presenter2.AuthFaceCardPresenter;
import com.jalberen.jft.presenter2.CardReaderPresenter;
import com.jalberen.jft.presenter2.PosDevicePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.DeviceInfo;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.IdCardUtil;
import com.jalberen.jft.utils.LuhnUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.CountdownTicker;
import com.jalberen.jft.widget.edittext.BankCardEditText;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The listeners further down are field initializers, so they already exist when initViews hands
 * them to the presenters.
 */
public class AuthConsumeCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the system image-capture intent started by captureOutputImage; the first
     * branch of onActivityResult reads the photo back from outputImageFile or outputImageUri.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the camera activity in ID-front mode; its result is routed to
     * recognizeIdCard with side "front" or "back" according to the returned contentType.
     */
    private static final int REQUEST_ID_CARD = 102;
    /**
     * Request code for the camera activity in bank-card mode; the result goes to
     * BankCardRecognizer, and isBankCardCapture decides which pane receives the number and photo.
     */
    private static final int REQUEST_BANK_CARD = 111;
    private ImageView idCardOcrImage;//身份证拍照
    private TextView titleText;
    private EditText realNameEdit;//真实姓名
    private EditText idCardEdit;//身份证号
    private EditText bankCardEdit;//银行卡号
    private EditText phoneEdit;//手机号
    private EditText codeEdit;//验证码
    private Button getCardNumberButton;//获取银行卡号按钮
    private Button getCodeButton;//获取验证码按钮
    private Button consumeButton;//提交认证
    private Button faceConsumeButton;//刷脸认证
    private ImageView backImage;
    private RelativeLayout authBankLayout;//选择银行
    private LinearLayout bankCardPhotoLayout;//拍银行卡布局
    private BankCardEditText ocrCardEdit;//拍照获取银行卡界面银行卡号编辑框
    private BankCardEditText unionCardEdit;//刷脸认证银行卡编辑框
    private ImageView bankCardImage;
    private ImageView bankCardOcrImage;
    private RelativeLayout imageCodeLayout;//图形验证码
    private ImageView imageCodeView;//图形验证码
    private EditText imageCodeEdit;//图形验证码文本框
    private ImageView addCardImage;
    private RelativeLayout addIdCardLayout;//身份证正面拍照
    private RelativeLayout addIdNameLayout;//拍照识别界面身份证正面拍照
    private LinearLayout idCardPhotoLayout;//识别界面身份证拍照布局
    private LinearLayout fourAuthLayout;//四要素认证界面布局
    private LinearLayout faceAuthLayout;//刷脸认证界面布局
    private RelativeLayout fourButtonLayout;//四要素切换按钮布局
    private RelativeLayout faceButtonLayout;//刷脸认证切换按钮布局
    private TextView fourButtonText;//四要素认证按钮
    private TextView faceButtonText;//刷脸认证按钮
    private RelativeLayout faceLayout;//人脸识别布局
    private TextView faceResultText;//人脸识别界面认证结果

    /**
     * Set to true only when the card reader reports "01" through onTerminalError.
     */
    private boolean isCreditCard = false;//是否是信用卡

    /**
     * Captured together with imageCode when the get-code button is tapped and read again in
     * onImageCode, so both must be set before the captcha check returns.
     */
    private String phoneNumber;//页面输入的电话号码
    private String imageCode;
    /**
     * Filled either by the REQUEST_CAMERA branch or by bank-card OCR started from the four-element
     * pane; submission refuses while it is empty, and registerTerminal sends it.
     */
    private String bankCardImageBase64;//银行卡正面照片
    /**
     * Written on a pool thread in recognizeIdCard, so it can still be empty for a moment after the
     * ID photo appears on screen.
     */
    private String idCardImageBase64;//身份证正面照片
    /**
     * Card photo for the face pane; cardCaptureTimer sets it back to null ten minutes after
     * capture unless face comparison succeeds first.
     */
    private String unionCardImageBase64 = null;//刷脸认证银行卡照片

    /**
     * On N and above, the REQUEST_CAMERA branch reads the photo from this file; below N it uses
     * outputImageUri instead.
     */
    private File outputImageFile;
    private Uri outputImageUri;
    /**
     * Null until a device is chosen; a null value makes the swipe button open the Bluetooth list
     * instead of the reader.
     */
    private PosDevice posDevice;
    private TerminalPresenter cardReadPresenter;
    /**
     * The single dialog that every reader callback dismisses; showProgressDialog reuses it and
     * only changes its message.
     */
    private ProgressDialog progressDialog;
    /**
     * PAN from the most recent swipe, copied into bankCardEdit by the "01" branch of
     * onTerminalError.
     */
    private String cardNumber;
    private DeviceInitPresenter posListPresenter;

    /**
     * 600000 ms is ten minutes, the lifetime of cardCaptureTimer.
     */
    private final int timeoutMillis = 600000;

    /**
     * Guard of 60 seconds with 1-second ticks, started when a swipe or connection begins; if no
     * reader callback cancels it first, its onFinish dismisses the progress dialog so the screen
     * is not left blocked.
     */
    private ProgressCountDownTimer authTimer = new ProgressCountDownTimer(60000, 1000);

    private ImageCodePresenter imageCodePresenter;// 获取图形验证码

    private ImageView addCardOcrImage;//拍照添加银行卡
    /**
     * True when a capture starts from the face pane, false when it starts through
     * takeBankCardPhoto; it is read only when the OCR result returns, so the last pane that opened
     * the camera receives the result.
     */
    private boolean isBankCardCapture = false;
    /**
     * Becomes true only in the OCR token success callback; checkOcrReady reads it before either
     * camera is opened.
     */
    private boolean ocrInitialized = false;
    /**
     * Locks the get-code button for 60 seconds once the SMS has been sent; its ticks drive
     * sendCodeListener.
     */
    private CountdownTicker sendCodeTimer;
    /**
     * Track 2 data from the last magnetic swipe.
     */
    private String cardReadResult;

    private BankCardFaceAuthPresenter faceAuthPresenter;//刷脸认证

    static {
        // Runs once at class load, before any instance inflates its layout, so AppCompat can load
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("ResourceAsColor")
    private void findViews() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.auth_account));
        authBankLayout = findViewById(R.id.layout_auth_bank);
        realNameEdit = findViewById(R.id.edit_real_name);
        // Enabled again by recognizeIdCard, on an OCR result or an OCR error, so the user can
        // correct or type the values.
        CommonUtils.setEditTextEnabled(realNameEdit, false);
        idCardEdit = findViewById(R.id.edit_id_card);
        CommonUtils.setEditTextEnabled(idCardEdit, false);
        bankCardEdit = findViewById(R.id.text_bank_card);
        phoneEdit = findViewById(R.id.edit_phone_number);
        codeEdit = findViewById(R.id.text_code);
        getCardNumberButton = findViewById(R.id.button_auth_get_card_number);//获取银行卡号按钮
        getCodeButton = findViewById(R.id.button_auth_get_code);//获取验证码按钮
        consumeButton = findViewById(R.id.button_consume_card);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码输入
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        bankCardPhotoLayout = findViewById(R.id.ll_bankcard_takephoto);
        imageCodeEdit = findViewById(R.id.edit_image_code);//图形验证码文本框
        imageCodeLayout = findViewById(R.id.layout_set_image_code);
        imageCodeView = findViewById(R.id.image_code);
        addIdCardLayout = findViewById(R.id.layout_add_id_card);//身份证正面拍照按钮
        fourAuthLayout = findViewById(R.id.layout_auth_bank_four);
        faceAuthLayout = findViewById(R.id.layout_auth_bank_face);
        fourButtonLayout = findViewById(R.id.layout_button_four);
        faceButtonLayout = findViewById(R.id.layout_button_face);
        fourButtonText = findViewById(R.id.text_button_four);
        faceButtonText = findViewById(R.id.text_button_face);
        // This starting selection repeats the layout_button_four case in onClick; the two need to
        // stay in step.
        fourAuthLayout.setVisibility(View.VISIBLE);
        fourButtonText.setTextColor(getResources().getColor(R.color.base_color));
        faceAuthLayout.setVisibility(View.GONE);
        faceButtonText.setTextColor(getResources().getColor(R.color.color_shallow));

        unionCardEdit = findViewById(R.id.text_union_card_content);//刷脸面业银行卡号编辑框
        // The face-pane card number is only written by the OCR callback and cleared by
        // cardCaptureTimer; nothing in this class enables it for typing.
        CommonUtils.setEditTextEnabled(unionCardEdit, false);
        bankCardImage = findViewById(R.id.image_bank_card);//银行卡图片
        addCardImage = findViewById(R.id.image_add_card);

        faceLayout = findViewById(R.id.layout_face);
        faceResultText = findViewById(R.id.text_face_result);
        faceConsumeButton = findViewById(R.id.button_consume_card_face);

        addCardOcrImage = findViewById(R.id.image_add_card_orc);
        ocrCardEdit = findViewById(R.id.text_union_card_content_orc);
        // Enabled after bank-card OCR returns a number or an error, so a misread number can be
        // corrected by hand.
        CommonUtils.setEditTextEnabled(ocrCardEdit, false);
        bankCardOcrImage = findViewById(R.id.bankcard_ocr);


        addIdNameLayout = findViewById(R.id.layout_add_id_name);//识别面页身份证正面拍照按钮
        idCardPhotoLayout = findViewById(R.id.ll_idcard_takephoto);
        idCardOcrImage = findViewById(R.id.idcard_ocr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_consume_card;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (cardCaptureTimer != null) {
            cardCaptureTimer.cancel();
        }
    }

    @Override
    protected void initViews() {
        initOcr();
        imageCodePresenter = new com.jalberen.jft.presenter2.ImageCodePresenter(this, imageCodeListener);
        posListPresenter = new PosDevicePresenter(context, posListListener, posEventListener);
        faceAuthPresenter = new AuthFaceCardPresenter(context, faceAuthListener);
        EventBus.getDefault().register(this);
        posDevice = WalletApplication.getInstance().getAttribute("selectPos");
        findViews();
        cardReadPresenter = new CardReaderPresenter(context, cardReadListener);
        // The same trade amount is stored twice: once as a decimal string and once as a
        // twelve-digit zero-padded string.
        WalletApplication.getInstance().setAttribute("TradeSum", "0.01");
        WalletApplication.getInstance().setAttribute("tradeAmount", "000000000001");
        sendCodeTimer = new CountdownTicker(60000, 1000);
        sendCodeTimer.setCallback(sendCodeListener);
        // Starts the first captcha download; tapping the captcha layout downloads a new one.
        loadImageCode();
        // Activating the device presenter starts the bound-device query, whose result reaches
        // posListListener and sets posSn.
        posListPresenter.setActive(true);
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        authBankLayout.setOnClickListener(this);
        getCardNumberButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        consumeButton.setOnClickListener(this);
        bankCardPhotoLayout.setOnClickListener(this);
        imageCodeLayout.setOnClickListener(this);
        addIdCardLayout.setOnClickListener(this);
        fourButtonLayout.setOnClickListener(this);
        faceButtonLayout.setOnClickListener(this);
        addCardImage.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        faceConsumeButton.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        addCardOcrImage.setOnClickListener(this);
        addIdNameLayout.setOnClickListener(this);
        idCardPhotoLayout.setOnClickListener(this);
    }

    /**
     * Only the enum's ordinal goes into the intent, so the list screen has to map it back with the
     * same enum order; the activity is started without waiting for a result.
     */
    private void openSimpleList(SimpleListActivity.BankSelectType type, String payCardName, String account) {
        Intent intent = new Intent();
        intent.setClass(this, SimpleListActivity.class);
        intent.putExtra(SimpleListActivity.KEY_TYPE, type.ordinal());
        intent.putExtra(SimpleListActivity.KEY_PARA_CODE, payCardName);
        intent.putExtra(SimpleListActivity.KEY_PARA_CODE_2, account);
        intent.putExtra(SimpleListActivity.KEY_AUTH_BANK, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if(CommonUtils.isWithinClickInterval()){//设置点击间隔
            return;
        }

        switch (view.getId()) {
            case R.id.image_back://fanhui返回键
                finish();
                break;
            case R.id.button_auth_get_card_number://获取银行卡号,检测是信用卡还是储蓄卡
                // Disabled so a second tap cannot start another read; onTerminalEvent,
                // onTerminalIdle, onTerminalReady, onTerminalDisconnected and onResume enable it
                // again.
                getCardNumberButton.setEnabled(false);
                // With no device, the Bluetooth list picks one and posts a PosEvent that
                // onPosOperateEvent handles; authTimer is not started in this branch.
                if (posDevice == null) {
                    Intent intent = new Intent(context, BluetoothListActivity.class);
                    intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSwipeCard);
                    startActivity(intent);
                } else {
                    // A connected reader starts the swipe at once; otherwise the connection is
                    // made first, and onTerminalConnected starts the swipe.
                    if (posDevice.isConnected()) {
                        cardReadPresenter.startSwipeCard(posDevice);
                        progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.doSwipeCard));
                    } else {
                        progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.DeviceConnection));
                        cardReadPresenter.connectTerminal(posDevice);
                    }
                    // Starts the 60-second guard; any terminal callback that settles the read
                    // cancels it.
                    authTimer.start();
                }
                break;
            case R.id.button_auth_get_code://获取短信验证码按钮
                phoneNumber = phoneEdit.getText().toString();
                imageCode = imageCodeEdit.getText().toString();
                // The captcha must be exactly 4 characters, and the phone must be exactly 11
                // characters and pass isMobileNumber; a 10-digit entry fails the length test
                // before isMobileNumber runs.
                if (!TextUtils.isEmpty(imageCode) && imageCode.length() == 4) {//输入图形验证码正确
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11 && CommonUtils.isMobileNumber(phoneNumber)) {
                        // Only the captcha is checked here; if it passes, onImageCode calls
                        // logTerminal to send the SMS, and onTerminalReadyError then starts the
                        // countdown.
                        imageCodePresenter.requestImageCode(imageCode);//判断输入的图形验证码正误，通过则继续下一步
                    } else {
                        DialogUtils.showSingleButtonDialog(context, "提示", CommonUtils.getStringResource(context, R.string.input_correct_photo_no), "确定", true, false, given0 -> {
                            given0.dismiss();
                        });
                    }
                } else {
                    DialogUtils.showSingleButtonDialog(context, "提示", "请输入图形验证码", "确定", true, false, given0 -> {
                        given0.dismiss();
                    });
                }
                break;
            case R.id.button_consume_card:
                // Checks run in a fixed order: name, ID number, phone, swiped card number, SMS
                // code, card photo, OCR card number, then ID photo. The first failure shows its
                // dialog and returns from onClick.
                String realName = realNameEdit.getText().toString();
                AppLog.debug("ID_Number: " + idCardEdit.getText().toString());
                // Uppercased so a lowercase x in the ID number is validated in upper case.
                String idnum = idCardEdit.getText().toString().toUpperCase();

                if (TextUtils.isEmpty(realName)) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.please_input_real_name), null);
                    return;
                } else if (!DeviceInfo.isLegalInput(realName)) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.cannot_contain_special_characters), null);
                    return;
                }
                AppLog.debug("身份证号码： " + idnum);
                if(TextUtils.isEmpty(idnum)){
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.please_input_id_number), null);
                    return;
                }else if (!IdCardUtil.isValidIdCard(idnum)){
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.input_id_number_error), null);
                    return;
                }else if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !DeviceInfo.isLegalInput(phoneEdit.getText().toString())) { //判断输入框是否为空或无请中信息
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.bank_reserve_photo_no), null);
                    return;
                } else if (!CommonUtils.isMobileNumber(phoneEdit.getText().toString())) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.bank_reserve_photo_no), null);
                    return;
                } else if (TextUtils.isEmpty(bankCardEdit.getText().toString()) || !DeviceInfo.isLegalInput(bankCardEdit.getText().toString())) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.swipe_card_for_no), null);
                    return;
                } else if (TextUtils.isEmpty(codeEdit.getText().toString()) || !DeviceInfo.isLegalInput(codeEdit.getText().toString())) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.in_code_number), null);
                    return;
                } else if(TextUtils.isEmpty(bankCardImageBase64)){
                    DialogUtils.showConfirmDialog(context, "请上传银行卡照片", null);
                    return;
                } else if (TextUtils.isEmpty(ocrCardEdit.getText())){
                    DialogUtils.showConfirmDialog(context, "请输入卡号", null);
                    return;
                } else if (TextUtils.isEmpty(idCardImageBase64)){
                    DialogUtils.showConfirmDialog(context, "请拍照输入身份证号", null);
                    return;
                }

                // Activation comes before registration: when the presenter reports success through
                // onTerminalStarted, registerTerminal sends the form data.
                cardReadPresenter.activateTerminal(phoneEdit.getText().toString(), "03", "02", codeEdit.getText().toString());
                break;
            case R.id.ll_bankcard_takephoto://用户拍摄银行面
                takeBankCardPhoto();
                break;
            case R.id.layout_set_image_code: //重新设置图形验证码
                loadImageCode();
                break;
            case R.id.layout_auth_bank:
                openSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_BANK, null, null);
                break;
            case R.id.layout_add_id_card:
                startIdCardCamera();
                break;
            case R.id.layout_button_four://四要素认证界面
                fourAuthLayout.setVisibility(View.VISIBLE);
                fourButtonText.setTextColor(getResources().getColor(R.color.base_color));
                faceAuthLayout.setVisibility(View.GONE);
                faceButtonText.setTextColor(getResources().getColor(R.color.color_shallow));
                break;
            case R.id.layout_button_face://刷脸认证界面
                fourAuthLayout.setVisibility(View.GONE);
                fourButtonText.setTextColor(getResources().getColor(R.color.color_shallow));
                faceAuthLayout.setVisibility(View.VISIBLE);
                faceButtonText.setTextColor(getResources().getColor(R.color.base_color));
                break;

            case R.id.layout_face://商户肖像认证
                // The face comparison result comes back under request code 10000 and sets
                // authReturnCode in onActivityResult.
                Intent intent = new Intent(context, FaceCompareActivity.class);
                intent.putExtra("AUTH_TYPE", "01");
                startActivityForResult(intent, 10000);
                break;

            case R.id.button_consume_card_face://点击认证授权
                // Gate for face submission: a card number, a card photo, and a face comparison
                // whose return code is exactly "0000" are all required.
                if(TextUtils.isEmpty(unionCardEdit.getText())){
                    ToastUtils.show(context, "银行卡号不能为空", Toast.LENGTH_LONG);
                    return;
                }else if(TextUtils.isEmpty(unionCardImageBase64)){
                    ToastUtils.show(context, "银行卡图片不能为空", Toast.LENGTH_LONG);
                    return;
                }else if(TextUtils.isEmpty(authReturnCode)){
                    ToastUtils.show(context, "请做商户肖像认证", Toast.LENGTH_LONG);
                    return;
                }else if(!"0000".equals(authReturnCode)){
                    ToastUtils.show(context, "商户肖像认证失败，请重新认证", Toast.LENGTH_LONG);
                    return;
                }

                // Missing or undecryptable preference values become empty strings; posSn is
                // whatever the device list query produced, possibly still empty.
                String token = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
                String mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
                String loginName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
                // BankCardEditText shows grouped digits, so the spaces are removed before sending;
                // "1234 5678" becomes "12345678".
                String tradeCardNumber = unionCardEdit.getText().toString().replaceAll(" ", "");
                faceAuthPresenter.queryBankCardFaceAuth(mercId, token, posSn, loginName, tradeCardNumber, unionCardImageBase64);
                break;

            case R.id.image_add_card://拍照添加银行卡
                // Set before the camera opens so the OCR callback routes the result to the face
                // pane.
                isBankCardCapture = true;
                startBankCardCamera();
                break;

            case R.id.image_bank_card:
                // Same routing as image_add_card: tapping the existing card photo retakes it for
                // the face pane.
                isBankCardCapture = true;
                startBankCardCamera();
                break;

            case R.id.image_add_card_orc:
                takeBankCardPhoto();
                break;
            case R.id.layout_add_id_name:
                startIdCardCamera();
                break;
            case R.id.ll_idcard_takephoto:
                startIdCardCamera();
                break;
            default:
                break;
        }
    }
    /**
     * Taken from bankCardOcrImage on the first takeBankCardPhoto call and reapplied whenever the
     * OCR photo or error image is set.
     */
    private LinearLayout.LayoutParams ocrLayoutParams;
    /**
     * Opens the bank-card camera for the four-element pane, so the OCR result lands in ocrCardEdit
     * and bankCardImageBase64.
     */
    private void takeBankCardPhoto() {
        isBankCardCapture = false;
        if(ocrLayoutParams == null){
            ocrLayoutParams = (LinearLayout.LayoutParams) bankCardOcrImage.getLayoutParams();
        }
        startBankCardCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardReadPresenter.stopTerminal();
        authTimer.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosOperateEvent(PosEvent event) {
        if (BluetoothListActivity.PosOperateType.PosSwipeCard.equals(event.getPosOperateType())) {
            posDevice = event.getPos();
            if (posDevice != null && posDevice.isConnected()) {
                cardReadPresenter.startSwipeCard(posDevice);
                progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.doSwipeCard));
            } else {
                progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.DeviceConnection));
                cardReadPresenter.connectTerminal(posDevice);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cardReadPresenter.startTerminal();
        getCardNumberButton.setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initOcr();
        } else {
            Toast.makeText(getApplicationContext(), "需要android.permission.READ_PHONE_STATE", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callbacks from CardReaderPresenter for connection, swipe, SMS sending, activation and
     * registration, each updating the dialog, button and fields of this screen.
     */
    TerminalPresenter.Listener cardReadListener = new TerminalPresenter.Listener() {
        @Override
        public void onTerminalError(String errorMessage) {
            DialogUtils.dismissProgressDialog(progressDialog);
            // The message "01" marks the card as a credit card and fills the form with the last
            // PAN; any other message shows the only-credit-card dialog.
            if ("01".equals(errorMessage)) {
                isCreditCard = true;
                AppLog.debug("是信用卡");
                bankCardEdit.setText(cardNumber);
            } else {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.only_creditCard), null);
            }
        }

        @Override
        public void onTerminalFailed(String errorMessage) {
            DialogUtils.dismissProgressDialog(progressDialog);
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.creditCard_auth_fail), dialog -> {
                if (posDevice != null && posDevice.isConnected()) {
                    cardReadPresenter.startSwipeCard(posDevice);
                    progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.doSwipeCard));
                } else {
                    progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.DeviceConnection));
                    cardReadPresenter.connectTerminal(posDevice);
                }
            });
        }

        /**
         * 验证码已发送，开始倒计时
         */
        @Override
        public void onTerminalReadyError(String whatReadyError) {
            // The countdown disables the button and updates its label every second until
            // onCountdownFinished.
            sendCodeTimer.start();
            ToastUtils.show(context, CommonUtils.getStringResource(AuthConsumeCardActivity.this, R.string.code_number_post), Toast.LENGTH_SHORT);
        }

        @Override
        public void onTerminalStarted() {
            String bankCardNumber = ocrCardEdit.getText().toString().replaceAll(" ", "");
            String id_phoneNumber = phoneEdit.getText().toString();
            String realName = realNameEdit.getText().toString();
            String id_Number = idCardEdit.getText().toString();
            cardReadPresenter.registerTerminal(bankCardNumber, id_phoneNumber, realName, id_Number, bankCardImageBase64, posSn, idCardImageBase64);
        }

        @Override
        public void onTerminalStopped() {
            ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.creditCard_auth_success), Toast.LENGTH_LONG);
            finish();
        }


        @Override
        public void onTerminalIdleError(String errorMessage) {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.show(context, errorMessage, Toast.LENGTH_LONG);
            DialogUtils.showConfirmDialog(context, errorMessage, null);
        }

        @Override
        public void onTerminalConnected(final PosDevice posDevice) {
            authTimer.cancel();
            cardReadPresenter.startSwipeCard(posDevice);
            progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.doSwipeCard));

        }

        @Override
        public void onTerminalDisconnected(final PosDevice posDevice) {
            authTimer.cancel();
            getCardNumberButton.setEnabled(true);
            DialogUtils.dismissProgressDialog(progressDialog);
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.ConnectFail), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            });
        }


        @Override
        public void onTerminalEvent(CardInfo2 cardInfo, PosDevice pos) {
            authTimer.cancel();
            getCardNumberButton.setEnabled(true);
            DialogUtils.dismissProgressDialog(progressDialog);
            cardNumber = cardInfo.getPan();  //卡号
            AppLog.debug(CommonUtils.getStringResource(context, R.string.cardReadingSuccess) + "   卡号为：" + cardNumber);
            cardReadResult = cardInfo.getTrack2();//刷卡返回磁条信息
            if (TextUtils.isEmpty(cardNumber)) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.please_input_card_number), null);
            } else {
                if (CardType.MagneticCard.equals(cardInfo.getCardType())) {
                    bankCardEdit.setText(cardNumber);
                } else {
                    DialogUtils.showConfirmDialog(context, "非磁条卡无需做认证", null);
                }
            }
        }

        @Override
        public void onTerminalIdle() {
            authTimer.cancel();
            getCardNumberButton.setEnabled(true);
            DialogUtils.dismissProgressDialog(progressDialog);
        }

        @Override
        public void onTerminalReady() {
            authTimer.cancel();
            getCardNumberButton.setEnabled(true);
            DialogUtils.dismissProgressDialog(progressDialog);
        }
    };

    /**
     * On each tick the button is disabled and its label shows the seconds left, for example
     * "重新发送(59秒)"; when the countdown finishes the default label, background and clickability come
     * back.
     */
    CountdownTicker.CountdownCallback sendCodeListener = new CountdownTicker.CountdownCallback() {
        @Override
        public void onSecondsRemaining(int remains) {
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundResource(R.drawable.button_default_not);
            getCodeButton.setText("重新发送(" + remains + "秒)");
        }

        @Override
        public void onCountdownFinished() {
            getCodeButton.setText(getString(R.string.send_verify_code));
            getCodeButton.setBackgroundResource(R.drawable.button_default);
            getCodeButton.setClickable(true);
        }
    };

    /**
     * 图形验证码校验结果
     */
    ImageCodePresenter.Listener imageCodeListener = new ImageCodePresenter.Listener() {

        @Override
        public void onImageCode(ResponseModel.ImageCode imageCode) {
            if (AuthConsumeCardActivity.this.imageCode.length() > 0 && phoneNumber.length() > 0) {
                cardReadPresenter.logTerminal(phoneNumber);
            }
        }

        @Override
        public void onImageCodeError(String errMsg) {
            ToastUtils.show(context, errMsg, Toast.LENGTH_SHORT);
        }

    };
    /**
     * Empty until the device list arrives, and sent as is in both registerTerminal and the face
     * request.
     */
    private String posSn = "";
    /**
     * 查询已绑定机具列表
     */
    DeviceInitPresenter.StepListener posListListener = new DeviceInitPresenter.StepListener() {

        @Override
        public void onStepError(String errorMessage) {
            AppLog.debug("PosList: " + errorMessage);
            String[] posSnList = errorMessage.split(",");
            if (posSnList.length > 0) {
                posSn = posSnList[0];
                AppLog.debug("PosSn: " + posSn);
            }
        }

        @Override
        public void onStepWarning(String warningMessage) {
           AppLog.debug("DeviceListResult: " + warningMessage);
        }

        @Override
        public void onStepFailed(String failedMessage) {
            AppLog.debug("DeviceListResult: " + failedMessage);
        }

    };

    /**
     * Every callback has an empty body, so device initialization events from PosDevicePresenter
     * cause no change on this screen.
     */
    DeviceInitPresenter.Listener posEventListener = new DeviceInitPresenter.Listener() {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey workKey) {

        }

        @Override
        public void onDeviceAttached(PosDevice pos) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onReleased() {

        }

        @Override
        public void onReleaseError(String message) {

        }

        @Override
        public void onDeviceDetached(PosDevice pos) {

        }

        @Override
        public void onCommandError(String message) {

        }

        @Override
        public void onDataError(String message) {

        }

        @Override
        public void onTimeout(String message) {

        }
    };

    /**
     * Receives the face-pane verification result from AuthFaceCardPresenter.
     */
    BankCardFaceAuthPresenter.Listener faceAuthListener = new BankCardFaceAuthPresenter.Listener(){

        @Override
        public void onError(String error) {
            // A null message shows nothing; a non-null one shows a prompt whose confirm button
            // closes the screen.
            if(error != null){
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt), "认证成功", CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true, confirmDialog -> {
                    finish();
                });
            }
        }

        @Override
        public void onResult(String orderNo, String orderAmount) {
            // The order number and amount are not used; confirming only closes the dialog, so the
            // user stays on the screen.
            DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt), "认证失败", CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true, confirmDialog -> {
            });
        }
    };

    /**
     * Keeps one dialog for the whole screen: the first call creates it through DialogUtils, and
     * later calls change its message and show it again if it is hidden. Callers assign the
     * returned same instance back to progressDialog.
     */
    private ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(context, message);
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        return progressDialog;
    }

    /**
     * Does nothing until OCR is ready. The camera writes to FileUtils.getSaveFile, and that same
     * file is later passed to BankCardRecognizer.
     */
    private void startBankCardCamera() {
        if (!checkOcrReady()) {
            return;
        }

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        startActivityForResult(intent, REQUEST_BANK_CARD);
    }

    /**
     * Uses the same save file as the bank-card camera, so each capture overwrites the previous
     * one.
     */
    private void startIdCardCamera() {
        if (!checkOcrReady()) {
            return;
        }
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        startActivityForResult(intent, REQUEST_ID_CARD);
    }

    /**
     * Returns the flag as it is now. When OCR is not ready, it either reports the missing network
     * or shows a tip and retries initOcr after 1 second; the current tap still returns false, so
     * the user taps again once the retry has succeeded.
     */
    private boolean checkOcrReady() {
        if (!ocrInitialized) {
            if (!SecurityUtils.isNetworkAvailable()) {
                showNetworkErrorDialog();
            } else {
                showNetworkErrorTipDialog();

                // 1秒后重新初始化
                mainHandler.postDelayed(() -> initOcr(), 1000);
            }
        }
        return ocrInitialized;
    }

    /**
     * Fetches the OCR access token asynchronously. Errors are only printed and leave
     * ocrInitialized false, so both cameras stay blocked until a later initOcr call succeeds.
     */
    private void initOcr() {
        if (!SecurityUtils.isNetworkAvailable()) {
            showNetworkErrorDialog();
            return;
        }
        com.baidu.ocr.sdk.OCR.getInstance().initAccessToken(new com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
            @Override
            public void onResult(com.baidu.ocr.sdk.model.AccessToken result) {
                // The token string is discarded; this class only needs the flag set below.
                result.getAccessToken();
                ocrInitialized = true;
            }

            @Override
            public void onError(com.baidu.ocr.sdk.exception.OCRError ocrError) {
                ocrError.printStackTrace();
            }
        }, getApplicationContext());
    }

    /**
     * Saves the photo to a timestamped PNG under jft/images and removes any file with the same
     * name. Nothing happens if no storage file can be obtained.
     */
    private void captureOutputImage() {
        String filename = "output_image" + DateUtils.formatDate(new Date(), DateUtils.COMPACT_DATETIME_PATTERN) + ".png";
        outputImageFile = BitmapUtils.getStorageFile(filename, "jft/images");

        if (outputImageFile != null) {
            if (outputImageFile.exists()) {
                outputImageFile.delete();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputImageUri =
                        FileProvider.getUriForFile(context, "com.jalberen.jft.fileprovider",
                                outputImageFile);
            } else {
                outputImageUri = Uri.fromFile(outputImageFile);
            }

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputImageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Shows a thumbnail at once and encodes it to Base64 on a pool thread while the OCR request
     * runs, so the preview and the recognized text arrive independently. The encoding writes
     * cardImageBytes, which the bank-card flow also uses.
     */
    private void recognizeIdCard(final String side, String filePath){
        AppLog.debug("FilePath: " + filePath + " CardSide: " + side);
        com.baidu.ocr.sdk.model.IDCardParams param = new com.baidu.ocr.sdk.model.IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(side); // front还是back
        param.setDetectDirection(true);
        param.setImageQuality(20);
        // The params have already been built from filePath; an empty path returns here before any
        // OCR request is sent.
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap smallerBitmap = BitmapUtils.decodeThumbnail(filePath);
            idCardOcrImage.setImageBitmap(smallerBitmap);
            ThreadPoolUtils.getExecutor().execute(() -> {
                try {
                    Bitmap croppedBitmap = BitmapUtils.compressBitmapToLimit(smallerBitmap);
                    cardImageBytes = BitmapUtils.bitmapToJpegBytes(croppedBitmap);
                    idCardImageBase64 = new String(Base64.encode(cardImageBytes, Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.debugWithTag("base64", "文件转base64异常");
                    AppLog.e("图片保存失败");
                }
            });
        } else {
            ToastUtils.showDefault(context, "操作失败请重新拍照识别");
            return;
        }
        com.baidu.ocr.sdk.OCR.getInstance().recognizeIDCard(param, new com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.IDCardResult>() {
            @Override
            public void onResult(com.baidu.ocr.sdk.model.IDCardResult result) {
                if (result != null) {
                    AppLog.debug("身份证信息：" + result.toString());
                    // Only the front side fills the name and ID fields; a back-side result is only
                    // logged.
                    if ("front".equals(side)) {
                        // A missing value becomes an empty string instead of a
                        // NullPointerException.
                        idCardEdit.setText(result.getIdNumber() != null ? result.getIdNumber().toString() : "");
                        CommonUtils.setEditTextEnabled(idCardEdit, true);
                        realNameEdit.setText(result.getName() != null ? result.getName().toString() : "");
                        CommonUtils.setEditTextEnabled(realNameEdit, true);
                        // Concatenating with "" turns a null ID number into the text "null", which
                        // fails validation, so the retake dialog is offered.
                        if (!IdCardUtil.isValidIdCard("" + result.getIdNumber())) {
                            DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.error),
                                    CommonUtils.getStringResource(context, R.string.please_input_correct_id_number),
                                    CommonUtils.getStringResource(context, R.string.re_takephoto),
                                    CommonUtils.getStringResource(context, R.string.not_re_takephoto), true, true,
                                    dialog -> {
                                        dialog.dismiss();
                                        startIdCardCamera();
                                    }, dialog -> {
                                        dialog.dismiss();
                                    });
                        }
                    }
                }
            }

            @Override
            public void onError(com.baidu.ocr.sdk.exception.OCRError arg0) {
                ToastUtils.show(AuthConsumeCardActivity.this, "身份证信息不完整,请重新拍照识别", Toast.LENGTH_LONG);
                CommonUtils.setEditTextEnabled(idCardEdit, true);
                CommonUtils.setEditTextEnabled(realNameEdit, true);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            //银行卡面拍照
            String uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? normalizeFilePath(outputImageFile.toString()) : normalizeFilePath(outputImageUri.toString());
            try {
                Bitmap originalBitmap = BitmapUtils.decodeThumbnail(uri);
                Bitmap croppedBitmap = BitmapUtils.compressBitmapToLimit(originalBitmap);
                // View.setBackground exists only from API 16, so older devices keep the photo only
                // as Base64.
                if (android.os.Build.VERSION.SDK_INT >= 16) {

                    bankCardPhotoLayout.setBackground(new BitmapDrawable(croppedBitmap));
                    bankCardPhotoLayout.setLayoutParams(photoLayoutParams);

                }
                byte[] bitmapBytes = BitmapUtils.bitmapToJpegBytes(croppedBitmap);
                // NO_WRAP keeps the Base64 on one line with no line breaks inside it.
                bankCardImageBase64 = new String(Base64.encode(bitmapBytes, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.debugWithTag("base64", "文件转base64异常");

            }
        }
        if (requestCode == REQUEST_ID_CARD && resultCode == Activity.RESULT_OK) {//身份证拍照
            // The camera activity returns the contentType it was started with, which selects the
            // side passed to recognizeIdCard.
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = data.getStringExtra("ocr_path");
                AppLog.debug("OCR_PATH: " + filePath);
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recognizeIdCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recognizeIdCard("back", filePath);
                    }
                }
            }
        }

        if (requestCode == REQUEST_BANK_CARD && resultCode == Activity.RESULT_OK) {//银行卡界面请求码
            // The thumbnail decoded below is captured by both callbacks, so the photo can be shown
            // even if recognition fails.
            String ocrPath = data.getStringExtra("ocr_path");
            if (TextUtils.isEmpty(ocrPath)) {
                ToastUtils.showDefault(context, "操作失败请重新拍照识别");
                return;
            }
            // 获取到的银行卡照片
            Bitmap bitmapLocal = BitmapUtils.decodeThumbnail(ocrPath);

            BankCardRecognizer.recognizeBankCard(FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath(), new BankCardRecognizer.OcrUploadCallback() {
                @Override
                public void onResult(String bankCardNumber) {
                    // Compresses the photo and converts it to JPEG bytes; a failure shows a toast
                    // and leaves both panes as they were.
                    if (!TextUtils.isEmpty(ocrPath)) {
                        try {
                            Bitmap croppedBitmap = BitmapUtils.compressBitmapToLimit(bitmapLocal);
                            cardImageBytes = BitmapUtils.bitmapToJpegBytes(croppedBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.debugWithTag("base64", "文件转base64异常");
                            AppLog.e("图片保存失败");
                            ToastUtils.showDefault(context, "操作失败请重新拍照识别");
                            return;
                        }
                        // Routes the result: a face-pane capture fills the union fields and starts
                        // the ten-minute clearing timer, and any other capture fills the
                        // four-element pane and enables its card field.
                        if(isBankCardCapture){
                            unionCardImageBase64 = new String(Base64.encode(cardImageBytes, Base64.NO_WRAP));
                            bankCardImage.setImageBitmap(bitmapLocal);
                            unionCardEdit.setText(bankCardNumber);
                            unionCardEdit.setCompoundDrawables(null, null,null,null);
                            cardCaptureTimer.start();
                        }else {
                            bankCardImageBase64 = new String(Base64.encode(cardImageBytes, Base64.NO_WRAP));
                            bankCardOcrImage.setImageBitmap(bitmapLocal);
                            bankCardOcrImage.setLayoutParams(ocrLayoutParams);
                            ocrCardEdit.setText(bankCardNumber);
                            CommonUtils.setEditTextEnabled(ocrCardEdit, true);
                        }

                        // The number is shown before this check. A number that is empty or fails
                        // the Luhn check after removing spaces offers a retake in the same pane.
                        String bankCardNumberNew = bankCardNumber.replaceAll(" ", "");
                        if (TextUtils.isEmpty(bankCardNumberNew) || !LuhnUtils.isValidCardNumber(bankCardNumberNew)) {
                            DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.error),
                                    CommonUtils.getStringResource(context, R.string.please_input_correct_bankcard_number),
                                    CommonUtils.getStringResource(context, R.string.re_takephoto),
                                    CommonUtils.getStringResource(context, R.string.not_re_takephoto), true, true,
                                    dialog -> {
                                        dialog.dismiss();
                                        if (isBankCardCapture) {
                                            startBankCardCamera();
                                        } else {
                                            takeBankCardPhoto();
                                        }
                                    }, dialog -> {
                                        dialog.dismiss();
                                    });
                        }

                    }
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.show(AuthConsumeCardActivity.this, errorMsg, Toast.LENGTH_LONG);
                    bankCardImage.setImageResource(R.drawable.icon_image_add);
                    if(!isBankCardCapture){
                        CommonUtils.setEditTextEnabled(ocrCardEdit, true);
                        bankCardOcrImage.setImageBitmap(bitmapLocal);
                        bankCardOcrImage.setLayoutParams(ocrLayoutParams);
                    }
                }
            });

        }

        // Request code 10000 is the face comparison. A code of "0000" cancels cardCaptureTimer so
        // the captured card stays; any other code, including a missing extra, shows failure. A
        // cancelled comparison leaves authReturnCode unchanged.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            authReturnCode = data.getStringExtra("AUTH_SUCCESS_CODE");
            AppLog.debug("[磁条卡认证]ReturnCode: " + authReturnCode);
            if ("0000".equals(authReturnCode)) {
                cardCaptureTimer.cancel();
                AppLog.debug("计时器取消");
                faceResultText.setText("认证成功");
            }else {
                faceResultText.setText("认证失败");
            }
        }

    }

    /**
     * Stays empty until a face comparison returns, so the face submit button first asks for the
     * portrait check.
     */
    private String authReturnCode = "";
    /**
     * Holds the JPEG bytes of the latest ID or bank-card photo; both flows write it, and
     * cardCaptureTimer clears it.
     */
    private byte[] cardImageBytes = null;
    /**
     * Guard for reader operations: each tick logs the seconds left, for example 45 when 45000 ms
     * remain, and the finish dismisses the progress dialog.
     */
    class ProgressCountDownTimer extends CountDownTimer { // 实现倒计时的类

        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppLog.debug("ACME======onTick " + millisUntilFinished / 1000 + "秒)");
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            DialogUtils.dismissProgressDialog(progressDialog);
        }
    }

    /**
     * Started when the face pane captures a card and cancelled by a successful face comparison or
     * by onDestroy. After ten minutes it clears the card number, Base64 and bytes, and the second
     * setImageResource call decides the icon shown.
     */
    private  CountDownTimer cardCaptureTimer = new CountDownTimer(timeoutMillis, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long l) {
            AppLog.debug(String.valueOf((int) (l / 1000)) + "秒后清空卡号及卡面照片");
        }

        @Override
        public void onFinish() {
            unionCardEdit.setText("");
            bankCardImage.setImageResource(R.drawable.icon_bank_card_image);
            bankCardImage.setImageResource(R.drawable.icon_image_add);
            cardImageBytes = null;
            unionCardImageBase64 = null;
        }
    };


    /**
     * Applied to bankCardPhotoLayout when a REQUEST_CAMERA photo becomes its background.
     */
    private RelativeLayout.LayoutParams photoLayoutParams = null;

    /**
     * Downloads the captcha image to a fixed local file, so each reload overwrites the last one.
     * Glide skips its memory cache and uses a timestamp signature, because the unchanged file path
     * would otherwise bring back the old cached image.
     */
    private void loadImageCode() {
        String card_img_url = "https://api.example/code/imgCode.do";
        HttpRequestManager.getInstance().downloadFile(
                card_img_url,
                "/sdcard/updateAPK/",
                "jftupdate.apk",
                new HttpRequestManager.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onDownloaded(File file) {
                        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                                .skipMemoryCache(true)
                                .signature(new com.bumptech.glide.signature.ObjectKey(Long.valueOf(System.currentTimeMillis())));
                        com.bumptech.glide.Glide.with(context).load(file).apply(options).into(imageCodeView);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.showDefault(context, "图形验证码加载失败，请检查网络再试");
                    }
                });
    }

    private String normalizeFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.contains("file://")) {
            filePath = filePath.replace("file://", "");
        }
        Log.i("filePath", filePath);
        return filePath;
    }

}
