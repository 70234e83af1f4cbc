/*
 * Lets the user fill in a bank card number by typing it or by photographing the card and having an
 * OCR service read it, then moves on to UnionPayCardBindActivity. initViews wires the button and
 * image, then starts an asynchronous OCR token request whose success sets ocrLoaded, the flag that
 * gates every scan. A scan opens the SDK camera screen, which writes to the picture file from
 * AuthUserInfoActivity.getPicFile. onActivityResult passes that same path to BankCardRecognizer,
 * whose callback fills the card number field or shows a toast. A failed token request is reported
 * through the shared dialogBuilder.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.jalberen.jft.R;
import com.jalberen.jft.feature.BankCardRecognizer;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.edittext.BankCardEditText;

/**
 * @description: 银行卡添加
 */
@SuppressLint("Registered")
public class UnionPayCardAddActivity extends BaseActivity {

    /**
     * Request code for the camera screen; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CAMERA = 0x6F;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set only by the token callbacks and read by checkOcrReady; it starts false and nothing here
     * sets it back, so scans stay refused until a token request succeeds.
     */
    private boolean ocrLoaded = false;
    
    private Button nextButton;
    private ImageView addCardImage;
    private BankCardEditText cardNumberEdit;
    
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_card_add;
    }

    @Override
    protected void initViews() {
        // Built before initOcr runs because the token error callback shows its dialog through this
        // builder.
        dialogBuilder = new AlertDialog.Builder(this);        
        findViews();
        initOcr();
    }

    private void findViews() {
        nextButton =  findViewById(R.id.button_union_pay_next);
        nextButton.setOnClickListener(view -> goToBindCard());
        addCardImage = findViewById(R.id.image_add_card);
        addCardImage.setOnClickListener(view -> startCardScan());
        cardNumberEdit =  findViewById(R.id.text_union_card_content);
    }

    private void goToBindCard() {
        startActivity(new Intent(context, UnionPayCardBindActivity.class));
    }

    @Override
    protected void initData() {

    }

    private void startCardScan() {
        if (!checkOcrReady()) {
            return;
        }

        Intent intent = new Intent(this, CameraActivity.class);
        // The camera writes the photo here, and onActivityResult rebuilds the same path from
        // getPicFile, so both calls must resolve to one file.
        intent.putExtra("outputFilePath", AuthUserInfoActivity.getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Returns the flag unchanged; when it is false a long toast is also shown, so callers only
     * need to return.
     */
    private boolean checkOcrReady() {
        if (!ocrLoaded) {
            Toast.makeText(getApplicationContext(), "文字识别加载错误，请退出重试", Toast.LENGTH_LONG).show();
        }

        return ocrLoaded;
    }

    private void showDialog(final String title, final String message) {
        AppLog.debug("Message: " + message);
        // Posted with runOnUiThread so the dialog shows on the main thread whichever thread the
        // listener calls from; the single builder is reused, so each call overwrites the previous
        // title and message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    private void initOcr() {
        // The token arrives asynchronously; a tap on the card image before onResult runs is
        // refused by checkOcrReady.
        OCR.getInstance().initAccessToken(new OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
            @Override
            public void onResult(com.baidu.ocr.sdk.model.AccessToken ocrInitResult) {
                ocrInitResult.getAccessToken();
                ocrLoaded = true;
            }

            @Override
            public void onError(com.baidu.ocr.sdk.exception.OCRError ocrError) {
                ocrError.printStackTrace();
                showDialog("文字识别加载异常，请退出重试", ocrError.getMessage());
            }
        }, getApplicationContext());
    }

    /**
     * Same flow as initOcr, but the token is requested with an API key and secret key pair, and a
     * failure gets its own dialog title.
     */
    private void initOcrWithKeys() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
            @Override
            public void onResult(com.baidu.ocr.sdk.model.AccessToken ocrInitResult) {
                ocrInitResult.getAccessToken();
                ocrLoaded = true;
            }

            @Override
            public void onError(com.baidu.ocr.sdk.exception.OCRError ocrError) {
                ocrError.printStackTrace();
                showDialog("AK，SK方式获取token失败", ocrError.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    private void showMessage(final String message) {
        showDialog("", message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; a grant retries the OCR token request, anything
        // else shows a toast naming the permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initOcr();
        } else {
            Toast.makeText(getApplicationContext(), "需要android.permission.READ_PHONE_STATE", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled captures and other request codes are ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            BankCardRecognizer.recognizeBankCard(AuthUserInfoActivity.getPicFile(getApplicationContext()).getAbsolutePath(),
                    new BankCardRecognizer.OcrUploadCallback() {
                @Override
                public void onResult(String cardNumber) {
                    // The recognized number replaces whatever the user had typed in the field.
                    cardNumberEdit.setText(cardNumber);
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.showToast(UnionPayCardAddActivity.this, errorMsg, Toast.LENGTH_LONG);
                }
            });
        }
    }
}
