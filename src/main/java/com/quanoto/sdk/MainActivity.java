/*
 * Checks the camera permission, waits through a short initialisation, then starts a
 * liveness-detection activity for a result and hands a packaged photo back to the activity that
 * launched this one. onCreate keeps the launching intent, and InitTask starts the detector with
 * request code 123 once permission is in place. onActivityResult compresses a large photo,
 * Base64-encodes it and builds an encrypted JSON request. It then writes an "isLivePassed" flag
 * and the JSON bytes into the launch intent and finishes. Denying the permission shows a dialog
 * whose button closes the activity.
 */
package com.quanoto.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;

import com.quanoto.sdk.image.ImageCompressor;
import com.quanoto.sdk.util.DeviceInfo;
import com.quanoto.sdk.util.RequestSigner;
import com.garrador.GarraDorActivity;
import com.garrador.support.ImageUtils;
import com.garrador.support.LiveDetector;

import org.json.JSONObject;

public class MainActivity extends Activity implements Handler.Callback {
    public LiveDetector liveDetector;
    /**
     * This value must match the literal 123 checked in onActivityResult; if one changes without
     * the other, every detection result falls into the not-passed path.
     */
    private final int requestCode = 123;
    /**
     * This intent is set in onCreate and reused in onActivityResult as the reply, so the caller's
     * own extras travel back along with the added result bundle.
     */
    private Intent launchIntent;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 合成中
        ProgressDialog mProgressDialog = ProgressDialog.show(MainActivity.this, "", "照片合成中");
        JSONObject spree = new JSONObject();
        boolean isLivePassed = false;
        // A payload is built only for a successful request 123 that carries data; any other case
        // falls through with isLivePassed false, and the same resultCode is still forwarded.
        if(requestCode==123 && resultCode==RESULT_OK && data!=null){
            Bundle bundleRac = data.getBundleExtra("result");
            if(bundleRac!=null){

                // 获得是否通过活体检测
                boolean checkPass = bundleRac.getBoolean("check_pass");
                // 获得照片
                byte[] png = bundleRac.getByteArray("pic_result");
                if(png!=null && png.length!=0){
                    // 对照片进行压缩
                    try{
                        // Photos above 80 KiB (81,920 bytes) are compressed; on OutOfMemoryError
                        // the original bytes are kept and processing continues.
                        if(png.length > 1024 * 80){
                            ImageCompressor imageCompressor = new ImageCompressor(1f);
                            imageCompressor.setMode(0);
                            imageCompressor.setFlag(false);
                            png = imageCompressor.compress(png);
                        }
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                    }

                    String content = Base64.encodeToString(png, Base64.DEFAULT);

                    JSONObject reqDate = new JSONObject();

                    try {
                        // A fresh key is generated for each request, every field value is
                        // encrypted with it, and the key itself is added in wrapped form under
                        // "reqKey".
                        String reqKey = RequestSigner.generateKey();
                        spree.put("version", RequestSigner.encrypt(reqKey, "3.0"));
                        spree.put("sdkChannel", RequestSigner.encrypt(reqKey, "20003"));
                        spree.put("reqKey", RequestSigner.encryptKey(reqKey));
                        // The Base64 text is split into a 200-character head, a middle and a
                        // 200-character tail, and only the head and tail are encrypted. For a
                        // 1,000-character string the middle is characters 200 to 799. A string
                        // shorter than 400 characters makes substring throw, and the catch below
                        // swallows it, leaving spree partly filled.
                        reqDate.put("imageHeader", RequestSigner.encrypt(reqKey, content.substring(0,200)));
                        reqDate.put("imageMiddle", content.substring(200,content.length()-200));
                        reqDate.put("imageEnd", RequestSigner.encrypt(reqKey, content.substring(content.length()-200,content.length())));
                        spree.put("reqDate", reqDate);
                        spree.put("platform", RequestSigner.encrypt(reqKey, "android"));
                        spree.put("osVersion", RequestSigner.encrypt(reqKey, DeviceInfo.getOsVersion()));
                        spree.put("deviceModel", RequestSigner.encrypt(reqKey, Build.MODEL));
                        spree.put("deviceId", RequestSigner.encrypt(reqKey, DeviceInfo.getDeviceId(MainActivity.this)));
                        spree.put("sdkVersion", RequestSigner.encrypt(reqKey, "6"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The pass flag is taken whenever a non-empty photo was returned, even if
                    // building the JSON above failed.
                    isLivePassed = checkPass;
                }

            }
        }
        //合成结束，取消遮罩
        mProgressDialog.dismiss();

        Bundle resultBack = new Bundle();
        resultBack.putBoolean("isLivePassed", isLivePassed);
        // The JSON bytes, in the platform default charset, are attached only when liveness passed;
        // otherwise the caller gets just the flag.
        if(isLivePassed && spree.toString()!=null){
            resultBack.putByteArray("spree", spree.toString().getBytes());
        }

        launchIntent.putExtra("result", resultBack);
        // The detector's resultCode is passed straight through, so a cancelled detection reaches
        // the caller as cancelled with isLivePassed false.
        setResult(resultCode, launchIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveDetector = new LiveDetector();

        // This runs before the layout lookup below, which goes through ImageUtils by resource type
        // and name.
        ImageUtils.init(MainActivity.this);
        launchIntent = getIntent();

        setContentView(ImageUtils.getResourceId("layout", "htjc_activity_main"));
        //权限判断
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 pairs with the case in onRequestPermissionsResult, so initialisation
            // waits for that callback instead of starting here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            new InitTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Only the first press finishes the activity, leaving the default canceled result;
            // held-key repeats fall through to the default handling.
            if (event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as when the request is interrupted, does nothing:
                // neither initialisation nor the dialog appears.
                if(grantResults.length>0){
                    boolean allGranted = true;
                    for(int i=0; i<grantResults.length; i++){
                        if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                            allGranted = false;
                            break;
                        }
                    }
                    if(allGranted){
                        new InitTask().execute();
                    }else{
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage("摄像头权限被关闭，请开启权限后重试");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.create().show();
                    }
                }
                break;
        }
    }

    /**
     * Shows a progress dialog during a fixed one-second background wait, then starts the detector
     * on the UI thread in onPostExecute.
     */
    class InitTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.this, "", "正在初始化");
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 初始化结束后
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Intent light_intent = new Intent(MainActivity.this, GarraDorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRandomable", true);
            // These keys are read by GarraDorActivity under "comprehensive_set". The numbers are
            // passed as strings.
            bundle.putString("actions", "01279");
            bundle.putString("selectActionsNum", "3");
            bundle.putString("singleActionDectTime", "8");
            bundle.putBoolean("isWaterable", false);
            bundle.putBoolean("openSound", true);
            light_intent.putExtra("comprehensive_set", bundle);
            // This uses the field requestCode (123), not the permission code 1, so the reply
            // reaches the accepted branch of onActivityResult.
            startActivityForResult(light_intent, requestCode);
        }

    }
}
