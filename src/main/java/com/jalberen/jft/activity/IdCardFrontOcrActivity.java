/*
 * Takes a photo of the front of an identity card, runs OCR on it and returns the holder's name and
 * number to the caller. Tapping the image opens the OCR camera screen. onActivityResult takes the
 * saved path, shows a thumbnail and calls recognizeIdCard. Its asynchronous listener then fills
 * idCardName, idCardNumber and the info text. The confirm button returns RESULT_OK with the path,
 * number and name only once all three are non-empty. The camera helper is set up in setupViews
 * with the OCR license and released in onDestroy.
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

@SuppressLint("Registered")
public class IdCardFrontOcrActivity extends BaseActivity{
    private ImageView backButton;
    private TextView titleText;
    private ImageView frontImageView;
    private TextView frontInfoText;
    private Button confirmButton;

    /**
     * Ties the camera result in onActivityResult to the launch from the image tap.
     */
    private static final int REQUEST_CODE_CAMERA = 102;

    /**
     * Stays null until a camera result with the IDCardFront content type arrives.
     */
    private String frontImagePath=null;

    /**
     * These start as "" so the confirm check fails until OCR succeeds. A failed OCR clears them
     * again.
     */
    private String idCardNumber="";
    private String idCardName="";


    //动态申请读取存储权限
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkStoragePermission() {
        int ret = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            return false;
        }
        return true;
    }


    @Override
    protected void initViews() {
        setupViews();
    }

    private void setupViews() {

        backButton=findViewById(R.id.image_back);
        titleText=findViewById(R.id.text_title);
        //正面
        frontImageView=findViewById(R.id.image_id_card_front);
        frontInfoText=findViewById(R.id.text_info_front);
        confirmButton=findViewById(R.id.button_confirm);

        titleText.setText("获取身份证信息");

        //初始化
        CameraNativeHelper.init(IdCardFrontOcrActivity.this, OCR.getInstance().getLicense(), (errorCode, error) -> {
            switch (errorCode){
                case 10:
                case 11:
                case 12:
                    break;
                default:
                    break;
            }

        });
        // 拍照
        frontImageView.setOnClickListener(v->{

            //获取文件的唯一路径
            Intent intent = new Intent(IdCardFrontOcrActivity.this, CameraActivity.class);
            // The camera writes to the file from FileUtils.getPicFile. The path that comes back
            // under "ocr_path" is what gets recognised.
            intent.putExtra("outputFilePath", AuthUserInfoActivity.getPicFile(getApplication()).getAbsolutePath());
            // The same contentType is checked again in onActivityResult, which runs recognition
            // only when IDCardFront comes back.
            intent.putExtra("contentType", "IDCardFront");
            startActivityForResult(intent,REQUEST_CODE_CAMERA);
        });
        //确定结果
        confirmButton.setOnClickListener(v->{
            //验证
            if(TextUtils.isEmpty(frontImagePath)){
                ToastUtils.show(IdCardFrontOcrActivity.this,"请拍照识别身份信息", Toast.LENGTH_SHORT);
                return;
            }

            // Reached only with a photo path; a missing name or number gets its own toast, and the
            // result is set only when both are present.
            if(TextUtils.isEmpty(idCardName)||TextUtils.isEmpty(idCardNumber)){
                ToastUtils.show(IdCardFrontOcrActivity.this,"身份证信息不完整,请重新拍照识别", Toast.LENGTH_SHORT);
                return;
            }

            // The returned intent carries the path, number and name under the keys id_card_front,
            // id_card_num and id_card_name.
            Intent intent=new Intent();
            intent.putExtra("id_card_front",frontImagePath);
            intent.putExtra("id_card_num",idCardNumber);
            intent.putExtra("id_card_name",idCardName);

            setResult(RESULT_OK,intent);
            finish();
        });

        backButton.setOnClickListener(v->{
            finish();
        });

    }

    /**
     * 识别身份证照片
     * @param cardSide 识别身份证的正面或是反面
     * @param filePath  身份证照片的路径
     */
    private void recognizeIdCard(String cardSide,String filePath){
        AppLog.debug("FilePath: "+filePath+" CardSide: "+cardSide);
        IDCardParams param=new IDCardParams();
        // The image is read from the file path that the camera screen returned.
        param.setImageFile(new File(filePath));
        //设计身份证正反面
        param.setIdCardSide(cardSide);
        param.setDetectDirection(true);
        param.setImageQuality(20);

        // Recognition is asynchronous: the call returns at once, and the fields are set later in
        // onResult or onError.
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(final IDCardResult result) {
                // A null result leaves the stored name and number unchanged, and only a front-side
                // request updates them.
                if(null!=result) {
                    AppLog.debug("身份证信息："+result.toString());
                        if ("front".equals(cardSide)) {
                            // A missing field is stored as "", which fails the isEmpty check on
                            // confirm.
                            idCardNumber=result.getIdNumber()!=null?result.getIdNumber().toString():"";
                            idCardName=result.getName()!=null?result.getName().toString():"";
                            // Missing fields show as the text null here, because the result
                            // getters are joined into the string directly.
                            frontInfoText.setText("姓名：" + result.getName() + "\n" +
                                            "性别：" + result.getGender() + "\n" +
                                            "民族：" + result.getEthnic() + "\n" +
                                            "出生日期：" + result.getBirthday() + "\n" +
                                            "住址：" + result.getAddress() + "\n" +
                                            "身份证号：" + result.getIdNumber()

                            );
                        }

                }
            }

            @Override
            public void onError(OCRError ocrError) {
                idCardNumber="";
                idCardName="";
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 识别成功回调，身份证正面识别
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // Reached only for this request code with RESULT_OK; a cancelled camera screen leaves
            // the earlier photo and data in place.
            if(null!=data){
               String contentType= data.getStringExtra("contentType");
               String path=data.getStringExtra("ocr_path");
               AppLog.debug("OCR_PATH: "+path);
                if (!TextUtils.isEmpty(contentType) && "IDCardFront".equals(contentType)) {
                    // frontImagePath is set even when path is empty; in that case no thumbnail is
                    // drawn, and the confirm check asks for a photo again.
                    recognizeIdCard("front", path);
                    frontImagePath=path;
                    if(!TextUtils.isEmpty(frontImagePath)){
                        frontImageView.setImageBitmap(BitmapUtils.decodeThumbnail(frontImagePath));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is released before super.onDestroy, pairing with the init in setupViews.
        CameraNativeHelper.release();
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_front_ocr;
    }
}
