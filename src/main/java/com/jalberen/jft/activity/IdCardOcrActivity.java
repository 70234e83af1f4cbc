/*
 * Lets the user photograph both sides of an identity card, has each photo read by the Baidu OCR
 * service, and hands the recognised fields back to the calling screen. Tapping either card image
 * opens the SDK camera. onActivityResult learns which side came back from the returned content
 * type, stores the image path and passes it to recognizeCard. recognizeCard's asynchronous
 * callbacks then fill the fields and the on-screen summary. The confirm button returns a result
 * only once both photos exist and every recognised field is non-empty, and the native camera
 * helper started in setupViews is released in onDestroy.
 */
package com.jalberen.jft.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.jalberen.jft.R;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.io.File;

/**
 * 对接百度文字识别SDK获取身份证信息
 */

@SuppressLint("Registered")
public class IdCardOcrActivity extends BaseActivity {
    /**
     * Both capture buttons share this request code, so onActivityResult tells the sides apart by
     * the content type in the returned intent, not by the code.
     */
    private static final int REQUEST_CODE_OCR = 102;

    private ImageView backButton;//返回按钮
    private TextView titleText;//标题
    private Button confirmButton;//确认按钮
    private ImageView frontImage;//身份证正面
    private ImageView backImage;//身份证反面
    private TextView frontInfoText;//身份证正面信息
    private TextView backInfoText;//身份证反面信息

    /**
     * Set from the camera result before recognition has finished, so a path can be present while
     * its side's fields are still empty or have been cleared by a failed request.
     */
    private String frontPath = null;//身份证正面图片路径
    private String backPath = null;//身份证反面图片路径
    private String idNumber = "";//身份证号码
    private String name = "";//真实姓名
    /**
     * These three are static, so every instance of this screen shares them and they outlive any
     * single instance.
     */
    private static String signDate;//身份证签发日期
    private static String expiryDate;//身份证有效期
    private static String issueAuthority;//身份证签发机关


    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_ocr;
    }

    @Override
    protected void initData() {
        // Runs for each new instance and clears the back-side values a previous instance left in
        // the static fields, so old values cannot pass the confirm check.
        issueAuthority = signDate = expiryDate = null;
    }

    /**
     * 存储权限
     *
     * @return 是否获取
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean ensureStoragePermission() {
        // Returns true only when read access is already granted; otherwise it asks for it under
        // request code 1000 and returns false at once, so a caller has to try again after the user
        // answers.
        if (ActivityCompat.checkSelfPermission(IdCardOcrActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(IdCardOcrActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);

            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        setupViews();
    }

    private void setupViews() {
        backButton = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        frontImage = findViewById(R.id.image_id_card_front);
        backImage = findViewById(R.id.image_id_card_back);
        frontInfoText = findViewById(R.id.text_info_front);
        backInfoText = findViewById(R.id.text_info_back);
        confirmButton = findViewById(R.id.button_confirm);

        titleText.setText("获取身份证信息");//设置标题

        // Starts the SDK's native camera support with the OCR license and is paired with the
        // release in onDestroy; the callback changes no state for any error code.
        CameraNativeHelper.init(this, OCR.getInstance().getLicense(), (errorCode, message) -> {
            switch (errorCode) {
                case 10:
                case 11:
                case 12:
                    break;
                default:
                    String.valueOf(errorCode);
            }
        });

        frontImage.setOnClickListener((v) -> {
            //身份证正面拍摄
            Intent intent = new Intent(IdCardOcrActivity.this, CameraActivity.class);
            // Tells the camera where to write its picture and, through contentType, which side to
            // frame; the same content type is read back from the result in onActivityResult.
            intent.putExtra("outputFilePath", FileUtils.getOutputFile(getApplication()).getAbsolutePath());
            intent.putExtra("contentType", "IDCardFront");
            startActivityForResult(intent, REQUEST_CODE_OCR);
        });

        backImage.setOnClickListener((v) -> {
            //身份证反面拍摄
            Intent intent = new Intent(IdCardOcrActivity.this, CameraActivity.class);
            intent.putExtra("outputFilePath", FileUtils.getOutputFile(getApplication()).getAbsolutePath());
            intent.putExtra("contentType", "IDCardBack");
            startActivityForResult(intent, REQUEST_CODE_OCR);
        });

        confirmButton.setOnClickListener((v) -> {
            //确认按钮
            if (TextUtils.isEmpty(frontPath) || TextUtils.isEmpty(backPath)) {
                ToastUtils.showToast(IdCardOcrActivity.this, "请拍照识别身份信息", Toast.LENGTH_SHORT);
                return;
            }

            // Having both images is not enough: a failed or partial recognition leaves a field
            // empty and keeps the user here. For example, a back photo whose expiry date is not
            // read sets expiryDate to "" and the toast asks for a new photo.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber) ||
                    TextUtils.isEmpty(issueAuthority) || TextUtils.isEmpty(signDate) ||
                    TextUtils.isEmpty(expiryDate)) {
                ToastUtils.showToast(IdCardOcrActivity.this, "身份证信息不完整,请重新拍照识别", Toast.LENGTH_SHORT);
                return;
            }

            //设置返回值
            Intent intent = new Intent();
            intent.putExtra("id_card_front", frontPath);
            intent.putExtra("id_card_back", backPath);
            intent.putExtra("id_card_num", idNumber);
            intent.putExtra("id_card_name", name);
            intent.putExtra("id_card_sign_date", signDate);
            intent.putExtra("id_card_expiry_date", expiryDate);
            setResult(RESULT_OK, intent);
            finish();
        });

        backButton.setOnClickListener((v) -> finish());

    }

    /**
     * 身份证图像识别
     *
     * @param side     front or back
     * @param filePath 文件路径
     */
    private void recognizeCard(final String side, String filePath) {
        AppLog.debug("FilePath: " + filePath + " CardSide: " + side);
        // One request is described by the image file, the side it shows, orientation detection and
        // an image quality of 20 passed to the SDK.
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(side);
        param.setDetectDirection(true);
        param.setImageQuality(20);

        // 调用身份证识别服务
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(IDCardResult result) {
                // A null result changes nothing, so fields from an earlier photo of the same side
                // stay in place.
                if (result != null) {
                    AppLog.debug("身份证信息：" + result.toString());
                    if ("front".equals(side)) {
                        //识别身份证正面返回的信息
                        idNumber = result.getIdNumber() != null ? result.getIdNumber().toString() : "";
                        name = result.getName() != null ? result.getName().toString() : "";
                        frontInfoText.setText("姓名：" + result.getName() + "\n"
                                + "性别：" + result.getGender() + "\n"
                                + "民族：" + result.getEthnic() + "\n"
                                + "出生日期：" + result.getBirthday() + "\n"
                                + "住址：" + result.getAddress() + "\n"
                                + "身份证号：" + result.getIdNumber());
                    } else if ("back".equals(side)) {
                        //识别身份证反面返回的信息
                        issueAuthority = result.getIssueAuthority() != null ? result.getIssueAuthority().toString() : "";
                        signDate = result.getSignDate() != null ? result.getSignDate().toString() : "";
                        expiryDate = result.getExpiryDate() != null ? result.getExpiryDate().toString() : "";
                        // The back summary is built from the normalised strings, so a missing date
                        // shows as blank.
                        backInfoText.setText("签发机关：" + issueAuthority + "\n"
                                + "有效期：" + signDate + " - " + expiryDate);
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                // A failed request clears only the fields of the side that was sent, so confirm
                // stays blocked until that side is photographed and recognised again; the stored
                // image path is left unchanged.
                if ("front".equals(side)) {
                    idNumber = name = "";
                } else {
                    issueAuthority = signDate = expiryDate = "";
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful camera returns are handled, so a cancelled capture leaves that side's
        // earlier path and fields as they were.
        if (requestCode == REQUEST_CODE_OCR && resultCode == RESULT_OK) {
            if (null != data) {
                String contentType = data.getStringExtra("contentType");
                // The image to recognise is taken from the ocr_path extra of the camera result.
                String ocrPath = data.getStringExtra("ocr_path");
                AppLog.debug("OCR_PATH: " + ocrPath);
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        //识别身份证正面
                        recognizeCard("front", ocrPath);
                        // recognizeCard only starts an asynchronous request, so the path is stored
                        // and the preview drawn before any field of this side is filled in.
                        frontPath = ocrPath;
                        if (!TextUtils.isEmpty(frontPath)) {
                            frontImage.setImageBitmap(BitmapUtils.decodeBitmapFile(frontPath));
                        }
                    } else if ("IDCardBack".equals(contentType)) {
                        //识别身份证反面
                        recognizeCard("back", ocrPath);
                        backPath = ocrPath;
                        if (!TextUtils.isEmpty(backPath)) {
                            backImage.setImageBitmap(BitmapUtils.decodeBitmapFile(backPath));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the native camera helper started in setupViews before the base class tears the
        // activity down.
        CameraNativeHelper.release();
        super.onDestroy();
    }


}
