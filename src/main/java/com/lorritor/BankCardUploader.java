/*
 * Uploads a bank card photo and runs OCR on it on a background thread, then reports to a
 * BankCardCallback on the main thread. uploadBankCard saves the bitmap and sends it as a JPEG
 * through buildUploadRequest. It puts the returned text into an OCR request and has putResult
 * store the OCR reply in resultJson; finishStep later hands that JSON to the activity.
 * latestRequestId is shared between the worker and its callers, so a newer upload or cancelRequest
 * makes an older result be dropped silently. reportDeviceModel is a separate call that sends
 * Build.MODEL.
 */
package com.lorritor;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.common.DebugLog;
import com.lorritor.common.DeviceFingerprint;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.OcrBankResponse;
import com.lorritor.model.OcrRequest;
import com.lorritor.model.PhotoRequest;
import com.lorritor.model.TextResponse;
import com.lorritor.ui.SuperActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardUploader {

    private static final String TAG = "j";

    private SuperActivity activity;
    private BankCardCallback callback;
    private Thread mThread;
    private int attemptCount = 0;
    private int failCount = 0;

    /**
     * Parsed OCR payload. It is replaced only when an OCR reply succeeds, so it keeps the last
     * successful card data, and finishStep only logs it.
     */
    private OcrBankResponse resultInfo;
    /**
     * Flat JSON of the latest OCR reply, built by putResult. It stays null until a reply passes
     * the stale-request check, and finishStep reads it.
     */
    private JSONObject resultJson;
    /**
     * Bound to the main looper, so every callback posted from a worker thread runs on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * Stamp of the newest upload. A worker compares its own stamp with this before it reports, so
     * -1 from cancelRequest or a later upload's stamp makes the older worker return without
     * callbacks.
     */
    private long latestRequestId;
    private String text ;

    /**
     * resultInfo starts as an empty response so that finishStep can log it before any OCR reply
     * has succeeded.
     */
    public BankCardUploader(BankCardCallback callback, SuperActivity activity) {
        this.callback = callback;
        this.activity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        resultInfo = new OcrBankResponse();
    }

    /**
     * Runs upload, then OCR, off the UI thread. Loading is turned on here and turned off only by
     * the main-thread callback that reports the outcome.
     */
    public void uploadBankCard(final Bitmap bitmap) {
        callback.setLoading(true);
        activity.savePhoto(bitmap, "sdk_bank_card_photo");

        try {
            // Stops and drops any earlier worker before a new one is created, so mThread holds at
            // most one bank card thread.
            cancel();
            mThread = new Thread(new Runnable() {
                public void run() {
                    // Example: a run stamped 1000 is overtaken by one stamped 1005. When the first
                    // run finishes, 1000 != 1005 and it returns without callbacks. The boxed Long
                    // is unboxed for the comparison with the long field.
                    final Long requestId = System.currentTimeMillis();
                    latestRequestId = requestId;
                    final BaseResponse response = buildUploadRequest(bitmap);
                    // An upload failure ends the run with onFailure: no OCR request is made and
                    // resultJson stays unchanged.
                    if (!response.isSuccess()) {
                        if(requestId != latestRequestId){
                            return;
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                callback.setLoading(false);
                                callback.onFailure(response);
                            }
                        });
                        return;
                    }

                    // The text field of the upload reply becomes the bankCardImage parameter of a
                    // side-0 OCR request.
                    final TextResponse tr = new Gson().fromJson(response.getJsonString(), TextResponse.class);
                    OcrRequest ocrRequest = new OcrRequest();
                    ocrRequest.parameters.side = 0;
                    ocrRequest.parameters.bankCardImage = tr.text;
                    String strRequest = new Gson().toJson(ocrRequest);
                    DebugLog.log(TAG, "strRequest:::" + strRequest);
                    final BaseResponse fontResponse = ApiClient.INSTANCE.ocrBankCard(activity, strRequest);

                    // Checked again after the OCR call, so a run overtaken while that call was in
                    // flight stores nothing and posts nothing.
                    if(requestId != latestRequestId){
                        return;
                    }

                    DebugLog.log(TAG, "font response " + fontResponse.getJsonString());
                    // resultJson is rebuilt from every current OCR reply, failed or not;
                    // resultInfo is replaced only by successful replies.
                    putResult(fontResponse);

                    if (fontResponse.isSuccess()) {
                        OcrBankResponse middleItem = new Gson().fromJson(fontResponse.getJsonString(), OcrBankResponse.class);
                        DebugLog.log(TAG, "run: fontResponse " + middleItem.toString());
                        resultInfo = middleItem;
                    }
                    // failCount grows for every reply whose message is not this code, successful
                    // ones included.
                    if(!"700002".equals(fontResponse.getMessage())){
                        failCount++;
                    }


                    // onFrontResult receives both successful and failed OCR replies, so the
                    // callback must check success itself. The bitmap is recycled after this post,
                    // once its JPEG bytes have been sent.
                    mHandler.post(new Runnable() {
                        public void run() {
                            callback.setLoading(false);

                            callback.onFrontResult(fontResponse);
                        }
                    });

                    // 回收图片
                    bitmap.recycle();
                }
            });
            mThread.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts a fresh object, so only the latest reply is kept. On success every top-level
     * key of the reply is copied. success, message and errorcode are written last and override
     * keys with the same names. Example: a failed reply yields just those three keys. A parse
     * error is printed and leaves the object partly filled.
     */
    private void putResult(BaseResponse response) {
        try {
            resultJson = null;
            resultJson = new JSONObject();
            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.getJsonString());
                Iterator it = temp.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = temp.opt(key);
                    resultJson.put(key, value);
                }
            }
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 中断网络请求
     */
    public void cancel() {
        // Stops the held worker and clears the reference. The catch swallows any exception from
        // interrupt or stop, and the finally block nulls mThread either way.
        try {
            if (mThread != null) {
                mThread.interrupt();
                mThread.stop();
                mThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mThread = null;
        }
    }

    /**
     * Lets a caller set the stamp directly. Any value that differs from a running worker's stamp
     * discards that worker's result.
     */
    public void setLatestRequestId(long latestRequestId) {
        this.latestRequestId = latestRequestId;
    }


    /**
     * Sends Build.MODEL on its own thread, outside the stamp check, and passes the reply to
     * onBackResult on the main thread. Exceptions are only printed.
     */
    public void reportDeviceModel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PhotoRequest photoRequest = new PhotoRequest();
                    photoRequest.params.model = Build.MODEL;
                    String strRequest = new Gson().toJson(photoRequest);
                    final BaseResponse response = ApiClient.INSTANCE.uploadDeviceInfo(activity, strRequest);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBackResult(response);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Compresses the bitmap to JPEG at quality 80 in memory. It sends the bytes with two string
     * headers: header, a JSON object of AuthBuilder values, and fp_info, the collected device
     * fingerprint. It blocks the calling worker until uploadImage returns.
     */
    private BaseResponse buildUploadRequest(Bitmap bitmap) {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, result);
        Map<String, String> headerMap = new HashMap<>();
        JSONObject header = new JSONObject();
        try {
            // If a put throws, the remaining entries are skipped, fp_info is left out, and the
            // header is still sent with what was added.
            header.put("sign_time", AuthBuilder.merchantKey);
            header.put("sign", AuthBuilder.extraParam);
            header.put("partner_order_id", AuthBuilder.partnerOrderNo);
            header.put("session_id", AuthBuilder.bizId);
            header.put("notify_url", AuthBuilder.notifyUrl);
            headerMap.put("fp_info", DeviceFingerprint.INSTANCE.collect(activity).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        headerMap.put("header", header.toString());


        return ApiClient.INSTANCE.uploadImage(result.toByteArray(), headerMap);
    }

    public String getText(){
        return text;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Needs resultJson to have been set by a current OCR reply. It marks the activity finished and
     * hands it the JSON with the number 12.
     */
    public void finishStep(){
        DebugLog.log(TAG, "next " + resultInfo.getJsonString());
        activity.resultReady = true;
        activity.setFinished(true);
        activity.deliverResult(12, resultJson.toString());
    }

    /**
     * Marks any running upload worker stale without stopping it, so its network calls still
     * complete but it reports nothing.
     */
    public void cancelRequest() {
        latestRequestId = -1;
    }

    /**
     * Every method is invoked on the main thread through mHandler.
     */
    public interface BankCardCallback {
        void setLoading(boolean flag);

        void onFrontResult(BaseResponse response);

        void onBackResult(BaseResponse response);

        void onFailure(BaseResponse response);
    }

}
