/*
 * Runs the face-liveness step of identity verification, then uploads the captured face with the
 * user's name and ID number. startFaceCheck picks a capture channel from the app-wide trade
 * switch. The YUNCONG channel writes images into the private JkWallet directory, while the QUANOTO
 * channel returns image bytes to onActivityResult, which keeps them as Base64 and opens a result
 * screen. When the activity comes back into view, onRestart submits the face through the
 * presenter, and the presenter's listener shows either a completion dialog or a retry/cancel
 * dialog. The fields path, facetag, faceBase64Str and isDoFace carry state between these
 * callbacks, and initViews must run first because it sets path and the presenter.
 */
package com.jalberen.jft.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveResultActivity;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.FrontLiveCallback;
import cn.cloudwalk.libproject.callback.NoDoubleClickListener;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.FileUtil;
import cn.cloudwalk.libproject.util.ImgUtil;
import cn.cloudwalk.libproject.util.NullUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.SubmitAuthFacePresenter;
import com.jalberen.jft.presenter.FaceAuthSubmitPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.LorriTorStarter;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCompareActivity extends BaseActivity {

    private ImageView backIm;
    private TextView titleTv;
    public static String serviceUrl = "https://service2.cloudwalk.cn/";      // 服务器地址
    public static String accountName = "YOUR_ACCOUNT_NAME";                  // 用户名
    public static String accountPassword = "YOUR_ACCOUNT_PASSWORD";          // 密码
    public static int liveTime = 8;                                 // 活体采集时间
    // 活体版本的授权码
    private static String licence = "MjcwOSV5ck3jOHDnR6Dyz4E4mVzxksi9Dl8l9NSd2+xc8+xt9fis5Mp/7zMk1Adr5Hlv3ulg7rkbmcMp8rip5lzl2+Iv6srx5fPi7+Pn1eaf/fvj2+G=";
    /**
     * Passed as the second argument of setLives in startYunCongFace, and liveMode is passed as the
     * last argument of the same call.
     */
    public static int licence2 = 0x3;
    public static float faceThreshold = 0.7f;
    public static int liveMode = 2;                              // 活体采集方式
    private FaceAuthSubmitPresenter mUploadHelper;
    /**
     * Starts at 0 and is raised before each YUNCONG capture is saved, so the first capture is
     * named 1bestface.jpg and onRestart rebuilds that same name from the current value.
     */
    private int facetag;                                          // 以此作为保存图片名称开头标识
    private String bestface_path;                              // 最优图路径
    private String path;                                       // 图片保存目录
    private File file;
    /**
     * The "00" default is overwritten in initViews, and "00" and "01" are the only values
     * faceAuthListener branches on.
     */
    private String authType = "00";                            //认证类型
    private ProgressDialog dialog;                              //等待
    private String authResult;
    private String token_id;
    private String merc_id;
    private String userName;
    private String faceBase64Str;
    private String idCard;
    /**
     * Read once in initViews; when it is null, onRestart reads the capture but does not submit it.
     */
    private ResponseModel.AuthStatus mUpdateAuthStatus;         //更新认证状态
    private Button face_get_post;
    private List bannerList;
    /**
     * Request code for the QUANOTO activity, checked again in onActivityResult; startYunCongFace
     * also puts it first in its action list.
     */
    private final int requestCode = 1005;
    /**
     * Static, so a single flag is shared by every instance of this activity; onActivityResult sets
     * it when QUANOTO bytes arrive and onRestart clears it after submitting.
     */
    private static boolean isDoFace;

    /**
     * Writes a finished capture under path: the best face as bestface.jpg only when it has bytes,
     * and each live image under a file name chosen by its action key in the switch below.
     */
    ResultCallBack resultCallBack = new ResultCallBack() {
        @Override
        public void result(boolean isLivePass, boolean isVerfyPass, String sessionId, double faceScore,
                           int resultType, byte[] bestface, byte[] otherFace, HashMap<Integer, byte[]> liveImages) {
            if (bestface != null && bestface.length > 0) {
                FileUtil.writeByteArrayToFile(bestface, path + "/bestface.jpg");
            }
            // 按动作保存活体图片
            if (liveImages != null && liveImages.size() > 0) {
                for (Map.Entry<Integer, byte[]> entry : liveImages.entrySet()) {
                    int action = entry.getKey().intValue();
                    byte[] imageData = entry.getValue();
                    String fileName = null;
                    switch (action) {
                        case 600:
                            fileName = "/mouth.jpg";
                            break;
                        case 601:
                            fileName = "/eye.jpg";
                            break;
                        case 602:
                            fileName = "/headup.jpg";
                            break;
                        case 603:
                            fileName = "/headdown.jpg";
                            break;
                        case 604:
                            fileName = "/headleft.jpg";
                            break;
                        case 605:
                            fileName = "/headright.jpg";
                            break;
                        default:
                            break;
                    }
                    FileUtil.writeByteArrayToFile(imageData, path + fileName);
                }
            }
        }
    };

    /**
     * Receives the upload outcome from the presenter; both methods first record the code in
     * authResult and close the progress dialog that onRestart opened.
     */
    FaceAuthSubmitPresenter.Listener faceAuthListener = new FaceAuthSubmitPresenter.Listener() {

        @Override
        public void onError(String code) {
            // Here the returned code is handled as a completed verification: the dialog text is
            // the face_success string, or card_face_success when authType is "01".
            authResult = code;
            DialogUtils.dismissProgressDialog(dialog);
            String s = CommonUtils.getStringResource(context, R.string.face_success);
            if ("01".equals(authType)) {
                s = CommonUtils.getStringResource(context, R.string.card_face_success);
            }
            DialogUtils.showConfirmDialog(context, s, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    // With "00" the code is left in the application attribute Auth_face_status for
                    // other screens to read; with "01" it goes back to the caller as
                    // AUTH_SUCCESS_CODE with RESULT_OK; any other authType does neither.
                    if ("00".equals(authType)) {
                        WalletApplication.getInstance().setAttribute("Auth_face_status", code);
                        FaceCompareActivity.this.finish();
                    } else if ("01".equals(authType)) {
                        Intent authResultIntent = new Intent();
                        authResultIntent.putExtra("AUTH_SUCCESS_CODE", code);
                        setResult(RESULT_OK, authResultIntent);
                        FaceCompareActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void onResult(String code, String msg) {
            // Handled as a failed verification: a non-empty server message replaces the default
            // text, and the code is stored in Auth_face_status before the user chooses to try
            // again or leave.
            authResult = code;
            DialogUtils.dismissProgressDialog(dialog);
            AppLog.info("Face", "  " + code + "  " + msg);
            String s = "肖像认证失败！";
            if (!TextUtils.isEmpty(msg)) {
                s = msg;
            }
            WalletApplication.getInstance().setAttribute("Auth_face_status", authResult);
            DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.face_warn), s,
                    CommonUtils.getStringResource(context, R.string.face_fail_continue), CommonUtils.getStringResource(context, R.string.face_fail_cancel), true, true,
                    new DialogUtils.TwoButtonConfirmListener() {

                        @Override
                        public void onConfirm(ConfirmCancelDialog dialog) {
                            // Retrying first clears the working directory.
                            CommonUtils.deleteRecursively(path, true);
                            startFaceCheck();
                        }
                    }, new DialogUtils.TwoButtonCancelListener() {

                        @Override
                        public void onCancel(ConfirmCancelDialog dialog) {
                            FaceCompareActivity.this.finish();
                        }
                    });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_compare;
    }

    @Override
    protected void initViews() {
        // Overwrites the "00" default; when the extra is missing, getStringExtra gives null and
        // neither the "00" branch nor the "01" branch in faceAuthListener matches.
        authType = getIntent().getStringExtra("AUTH_TYPE");
        AppLog.debug("肖像认证类型： " + authType);
        // Every capture lives under the app's private files directory in JkWallet; startFaceCheck,
        // onRestart and onDestroy all work on this same path.
        path = new StringBuilder(getFilesDir().getAbsolutePath()).append(File.separator).append("JkWallet").toString();
        FileUtil.mkDir(path);
        // faceAuthListener is a field initializer, so it already exists when it is handed to the
        // presenter here.
        mUploadHelper = new SubmitAuthFacePresenter(this.context, faceAuthListener);
        mUpdateAuthStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        setupViews();
    }

    @Override
    protected void initData() {

    }

    private void setupViews() {
        backIm = findViewById(R.id.image_back);
        titleTv = findViewById(R.id.text_title);
        face_get_post = findViewById(R.id.face_get_post);
        titleTv.setText(CommonUtils.getStringResource(this, R.string.face_text_title));

        bannerList = new ArrayList<>();
        bannerList.add(R.drawable.image_face_1);
        bannerList.add(R.drawable.image_face_2);
        bannerList.add(R.drawable.image_face_3);
        // 配置并启动轮播图
        Banner banner = findViewById(R.id.banner);
        banner.setBannerStyle(4);
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(bannerList);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(false);
        banner.setDelayTime(1500);
        banner.setIndicatorGravity(6);
        banner.start();

        backIm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                FaceCompareActivity.this.finish();
            }
        });
        face_get_post.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startFaceCheck();
            }
        });
    }

    /**
     * Resets faceBase64Str so a payload from an earlier run cannot be submitted. If
     * UPDATE_TRADE_TYPE_SWITCH_INFO is null, nothing starts and no message appears; an empty
     * faceAuth shows a toast; a value other than YUNCONG or QUANOTO is ignored.
     */
    private void startFaceCheck() {
        // 开始采集，删除旧数据
        CommonUtils.deleteRecursively(path, true);
        faceBase64Str = null;
        ResponseModel.TradeSwitch mTradeType = WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO");
        if (null != mTradeType) {
            // 按配置选择活体检测通道：YUNCONG / QUANOTO
            String faceAuth = mTradeType.getFaceAuth();
            if (!TextUtils.isEmpty(faceAuth)) {
                if ("YUNCONG".equals(faceAuth)) {
                    startYunCongFace();
                } else if ("QUANOTO".equals(faceAuth)) {
                    startQuanotoFace();
                }
            } else {
                ToastUtils.show(context, "活体检测通道不可用");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs each time the activity returns after being stopped, as when a capture screen closes. It
     * first looks for the YUNCONG best-face file named from the current facetag, for example
     * path/1bestface.jpg after the first capture; if there is no such file it falls back to the
     * QUANOTO payload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        bestface_path = path + "/" + facetag + "bestface.jpg";
        file = new File(bestface_path);
        AppLog.debug("File存在状态：" + file.exists());
        if (file.exists()) {
            // The progress dialog is kept in the dialog field so faceAuthListener can dismiss it
            // when the presenter answers.
            dialog = ProgressDialog.show(this, "提示", "正在上传验证数据...");
            faceBase64Str = BitmapUtils.encodeImageToBase64(bestface_path);
            faceBase64Str = CommonUtils.removeWhitespace(faceBase64Str);
            // The file is removed once read, so each capture is uploaded only once.
            file.delete();
            if (null != mUpdateAuthStatus) {
                // Token and merchant id are read decrypted from SpManager and are empty when
                // unset; name and ID number come from the auth status loaded in initViews.
                token_id = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
                merc_id = SpManager.getDecryptedStringOrEmpty("MERC_ID");
                userName = mUpdateAuthStatus.getName();
                idCard = mUpdateAuthStatus.getIdCardNo();

                AppLog.debug("上传数据：" + authType + "\n" + merc_id + "\n" + userName + "\n" + idCard + "\n" + faceBase64Str);
                mUploadHelper.submitAuthFace(token_id, merc_id, userName, idCard, faceBase64Str, authType);
            }

        } else {
            // QUANOTO path: no file is written, so the payload comes from onActivityResult. isDoFace
            // lets each capture be uploaded only once.
            if (faceBase64Str != null && mUpdateAuthStatus != null && isDoFace) {
                token_id = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
                merc_id = SpManager.getDecryptedStringOrEmpty("MERC_ID");
                userName = mUpdateAuthStatus.getName();
                idCard = mUpdateAuthStatus.getIdCardNo();

                AppLog.debug("上传数据：" + authType + "\n" + merc_id + "\n" + userName + "\n" + idCard + "\n" + faceBase64Str);
                dialog = ProgressDialog.show(this, "提示", "正在上传验证数据...");
                mUploadHelper.submitAuthFace(token_id, merc_id, userName, idCard, faceBase64Str, authType);
                isDoFace = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存
        faceBase64Str = null;
        // Removes the capture files under path and drops the Base64 payload when the screen goes
        // away, so captured faces are not left in app storage.
        CommonUtils.deleteRecursively(path, true);
        DialogUtils.dismissProgressDialog();
    }

    /**
     * Configures Bulider with the licence and the static settings above, then opens
     * LiveStartActivity. Images come back through onFrontLivessFinished, which writes them under
     * path so onRestart can find the best face.
     */
    private void startYunCongFace() {
        // The list begins with requestCode (1005), is followed by three more action codes, and is
        // handed to setLives.
        final ArrayList<Integer> detectActionList = new ArrayList<>();
        detectActionList.add(requestCode);
        detectActionList.add(1000);
        detectActionList.add(1001);
        detectActionList.add(1004);
        final Bulider builder = new Bulider();
        builder.setLicence(licence)
                .setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bestface, String bestface_id, byte[] mouse,
                                                      String mouse_id, byte[] clipedface, boolean ishackface) {

                        // All four values must be present, with non-empty ids; otherwise the
                        // result is set to 5 and no file is written, so onRestart finds nothing to
                        // submit.
                        if (bestface != null && bestface_id != null && !TextUtils.isEmpty(bestface_id)
                                && mouse != null && mouse_id != null && !TextUtils.isEmpty(mouse_id)) {
                            // The result code depends only on ishackface, 5 when it is set and 9
                            // otherwise; the files below are saved in either case.
                            if (ishackface) {
                                builder.setFaceResult(FaceCompareActivity.this, 5, 0.0d, "", "");
                            } else {
                                builder.setFaceResult(FaceCompareActivity.this, 9, 0.0d, "", "");
                            }
                            // 获得最优图
                            facetag++;
                            if (null != bestface && bestface.length > 0) {
                                String photoName = facetag + "bestface.jpg";
                                ImgUtil.saveJpegToGallery(FaceCompareActivity.this.getApplicationContext(), bestface, path
                                        + File.separator + photoName);
                            }
                            // 获得清晰人脸图
                            if (null != clipedface && clipedface.length > 0) {
                                String photoName = facetag + "clipedbestface.jpg";
                                ImgUtil.saveJpegToGallery(FaceCompareActivity.this.getApplicationContext(), clipedface, path
                                        + File.separator + photoName);
                            }

                            if (null != mouse && mouse.length > 0) {
                                String photoName = facetag + "nextface.jpg";
                                ImgUtil.saveJpegToGallery(FaceCompareActivity.this.getApplicationContext(), mouse, path
                                        + File.separator + photoName);
                            }
                        } else {
                            builder.setFaceResult(FaceCompareActivity.this, 5, 0.0d, "", "");
                        }
                    }
                })
                .isServerLive(false)
                .isFrontHack(true)
                .isResultPage(true)
                .setPublicFilePath(path)
                .setLives(detectActionList, licence2,
                        true, false, liveMode).
                setLiveTime(liveTime).startActivity(this, LiveStartActivity.class);
    }

    /**
     * onActivityResult must match this same requestCode. This channel writes no file, so onRestart
     * takes the data from faceBase64Str instead.
     */
    private void startQuanotoFace() {
        Intent i = new Intent(context, com.quanoto.sdk.MainActivity.class);
        startActivityForResult(i, requestCode);
    }

    private void startCreditAuth() {
         // The callback parses json: when success is "true", the op_type branches take no action;
         // otherwise errorcode and message are logged. A missing key raises JSONException, which
         // is printed and ends the callback.
         LorriTorStarter.startVerification(this, new com.lorritor.config.JsonCallback() {
             @Override
             public void onJson(int op_type, String json, JSONObject obj) {
                 AppLog.debug("startUDCredit, op_type = " + op_type + ", result = " + json + ", object = " + obj.toString());
                 try {
                     JSONObject jsonObject = new JSONObject(json);
                     Bitmap bitmap = (Bitmap) obj.opt("sdk_xxxxxxxxx");
                     if (jsonObject.has("success") && jsonObject.getString("success").equals("true")) {
                         switch (op_type) {
                             case 2:
                                 break;
                             case 4:
                                 break;
                             case 5:
                                 break;
                             case 8:
                                 break;
                             case 11:
                                 break;
                             case 0:
                                 break;
                         }
                     } else {//授权失败操作
                         //错误信息
                         String message = jsonObject.getString("message");
                         //错误代码
                         String errorcode = jsonObject.getString("errorcode");
                         AppLog.debug("startUDCredit, errorcode = " + errorcode + ", message = " + message);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to requestCode that carries data is handled; a cancelled capture
        // or any other request leaves isDoFace and faceBase64Str unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            Bundle resultBundle = data.getBundleExtra("result");
            if (null != resultBundle) {
                boolean isLivePassed = resultBundle.getBoolean("isLivePassed");
                if (isLivePassed) {
                    // A passed result whose bytes are missing or empty sets nothing and opens no
                    // result screen.
                    byte[] bytes = resultBundle.getByteArray("spree");
                    if (bytes != null && bytes.length > 0) {
                        isDoFace = true;
                        // NO_WRAP keeps the Base64 text on a single line; removeWhitespace then
                        // applies the same clean-up that onRestart uses on the YUNCONG file.
                        faceBase64Str = new String(Base64.encode(bytes, Base64.NO_WRAP));//base64编码
                        faceBase64Str = CommonUtils.removeWhitespace(faceBase64Str);
                        AppLog.debug("通过，考拉大礼包大小为：" + bytes.length + "Kb");
                        // The QUANOTO success page uses result type 618, and failure uses 6. Either
                        // way the screen is marked with channel_name QUANOTO.
                        showResult(true, isLivePassed, 0.0d, "", 618, "");
                    }
                } else {// 认证失败
                    AppLog.debug("失败，未获得考拉大礼包");
                    showResult(false, false, 0.0d, "", 6, "");
                }
            }
        }
    }

    /**
     * Opens LiveResultActivity with the outcome as extras; the message extra is added only when
     * non-empty, and the first two parameters are stored as isverfypass and islivepass
     * respectively.
     */
    private void showResult(boolean isverfyPassed,
                            boolean islivepassed, double facescore, String sessioniid, int facedect_result_type, String facedect_result_msg) {
        Intent intent = new Intent(this, LiveResultActivity.class);
        intent.putExtra("facedect_result_type", facedect_result_type);
        if (NullUtils.isNotEmpty(facedect_result_msg)) {
            intent.putExtra("facedect_result_msg", facedect_result_msg);
        }
        intent.putExtra("islivepass", islivepassed);
        intent.putExtra("isverfypass", isverfyPassed);
        intent.putExtra("facescore", facescore);
        intent.putExtra("sessionid", sessioniid);
        intent.putExtra("channel_name", "QUANOTO");
        startActivity(intent);
    }

}
