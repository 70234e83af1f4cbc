/*
 * Uploads driving license photos and runs OCR on them in two steps, each on a background thread,
 * and reports to a DrivingLicenseCallback on the main thread. uploadDrivingFront sends two bitmaps
 * one after the other, combines their returned texts into one side-0 OCR request, and starts
 * resultJson afresh. uploadDrivingBack sends one bitmap as a side-1 request and merges its reply
 * into the same resultJson, so the front step is expected to come first. Both steps share
 * latestRequestId, so starting either step or calling cancelRequest discards the other's pending
 * result. finishStep hands the merged JSON to the activity.
 */
package com.lorritor;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.common.DebugLog;
import com.lorritor.common.DeviceFingerprint;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.OcrDriveResponse;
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

public class DrivingLicenseUploader {

    private static final String TAG = "k";

    private SuperActivity activity;
    private DrivingLicenseCallback callback;
    private Thread mThread;
    private int attemptCount = 0;
    private int failCount = 0;

    /**
     * Its status fields mirror the latest current OCR reply. fontResponse and backResponse are
     * filled only by successful replies of their own step, so one side's data survives a later
     * failure of the other.
     */
    private OcrDriveResponse resultInfo;
    /**
     * Built by the front step and extended by the back step; null until a reply passes the
     * stale-request check.
     */
    private JSONObject resultJson;
    private Handler mHandler;
    /**
     * Stamp shared by both upload steps. A worker whose own stamp no longer matches this returns
     * without storing or posting anything.
     */
    private long latestRequestId;
    private String text ;

    /**
     * The handler is bound to the main looper so that callbacks posted from workers run on the UI
     * thread.
     */
    public DrivingLicenseUploader(DrivingLicenseCallback callback, SuperActivity activity, OCRDriveComponent component) {
        this.callback = callback;
        this.activity = activity;
        this.mHandler = new Handler(Looper.getMainLooper());
        resultInfo = new OcrDriveResponse();
    }

    /**
     * Saves both bitmaps, then uploads them in order inside one worker. The second upload starts
     * only if the first succeeded, and either failure ends the run with onFailure.
     */
    public void uploadDrivingFront(final Bitmap drivingFrontBitmap, final Bitmap drivingBackBitmap) {
        callback.setLoading(true);

        activity.savePhoto(drivingFrontBitmap, "sdk_driving_front_photo");
        activity.savePhoto(drivingBackBitmap, "sdk_driving_portrait_photo");
        try {
            // Drops any earlier front worker held in mThread. Back-step threads are never stored
            // there, so this does not reach them.
            cancel();

            DebugLog.log(TAG, "create thread ");

            mThread = new Thread(new Runnable() {
                public void run() {
                    // Example: a front run stamped 2000 is followed by a back run stamped 2010,
                    // which overwrites the shared field. When the front run finishes, it sees 2000
                    // != 2010 and returns without touching resultJson.
                    final Long requestId = System.currentTimeMillis();
                    latestRequestId = requestId;
                    final BaseResponse frontResponse = buildUploadRequest(drivingFrontBitmap);
                    if (!frontResponse.isSuccess()) {
                        if(requestId != latestRequestId){
                            return;
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                callback.setLoading(false);

                                callback.onFailure(frontResponse);
                            }
                        });
                        return;
                    }
                    // Parsed only after success, so the first upload's text is available for the
                    // OCR request built below.
                    TextResponse frontTr = new Gson().fromJson(frontResponse.getJsonString(), TextResponse.class);

                    final BaseResponse backResponse = buildUploadRequest(drivingBackBitmap);
                    if (!backResponse.isSuccess()) {
                        if(requestId != latestRequestId){
                            return;
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                callback.setLoading(false);

                                callback.onFailure(backResponse);
                            }
                        });
                        return;
                    }
                    TextResponse backTr = new Gson().fromJson(backResponse.getJsonString(), TextResponse.class);

                    // The first upload's text goes into image and the second's into portraitImage,
                    // both in one side-0 request.
                    OcrRequest ocrRequest = new OcrRequest();
                    ocrRequest.parameters.side = 0;
                    ocrRequest.parameters.image = frontTr.text;
                    ocrRequest.parameters.portraitImage = backTr.text;
                    String strRequest = new Gson().toJson(ocrRequest);
                    DebugLog.log(TAG, "strRequest:::" + strRequest);
                    final BaseResponse fontResponse = ApiClient.INSTANCE.ocrDrivingLicense(activity, strRequest);

                    // Checked again after the OCR call, so a run overtaken during that call stores
                    // nothing and posts nothing.
                    if(requestId != latestRequestId){
                        return;
                    }
                    
                    // front=true rebuilds resultJson and discards any keys an earlier back step
                    // added.
                    putResult(fontResponse,true);
                    DebugLog.log(TAG, "font response " + fontResponse.getJsonString());
                    // Status is copied from every current reply; fontResponse is replaced only on
                    // success.
                    resultInfo.success = fontResponse.success;
                    resultInfo.errorCode = fontResponse.errorCode;
                    resultInfo.sessionId = fontResponse.sessionId;
                    resultInfo.message = fontResponse.message;
                    if (fontResponse.isSuccess()) {
                        OcrDriveResponse temp = new Gson().fromJson(fontResponse.getJsonString(), OcrDriveResponse.class);
                        DebugLog.log(TAG, "run: fontResponse " + temp.toString());
                        resultInfo.fontResponse = temp.fontResponse;
                    }
                    // failCount grows for every reply whose message is not this code, successful
                    // ones included.
                    if(!"700002".equals(fontResponse.getMessage())){
                        failCount++;
                    }
                    // onFrontResult gets success and failure alike. Both bitmaps are recycled
                    // after this post, once their JPEG bytes have been sent.
                    mHandler.post(new Runnable() {
                        public void run() {
                            callback.setLoading(false);

                            callback.onFrontResult(fontResponse);
                        }
                    });

                    // 回收正反图片
                    drivingFrontBitmap.recycle();
                    drivingBackBitmap.recycle();
                }
            });
            mThread.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * front=true resets resultJson. front=false merges into the existing object, or a new one if
     * no front result exists, and skips the "front" key.
     */
    private void putResult(BaseResponse response, boolean front) {
        try {
            // Example: a front reply {"a":1,"bank":2} gives {"a":1} plus the status keys. A later
            // back reply {"front":3,"b":4} adds b and overwrites success, message and errorcode,
            // while a is kept.
            if(front || resultJson == null){
                resultJson = null;
                resultJson = new JSONObject();
                DebugLog.log(TAG, "init JSONObject");
            }


            // toString(1) indents with one space. It can throw JSONException, which the outer
            // catch prints, leaving the object partly filled.
            DebugLog.log(TAG, "object " +resultJson.toString(1));

            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.getJsonString());
                DebugLog.log(TAG, "temp " +temp.toString(1));
                Iterator it = temp.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = temp.opt(key);
                    if(front){
                        if(!"bank".equals(key))
                            resultJson.put(key, value);
                    }else{
                        if(!"front".equals(key))
                            resultJson.put(key, value);
                    }
                }
            }

            // Written after the copied keys, so these status values replace any keys of the same
            // name taken from the reply.
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorCode);

            DebugLog.log(TAG, "object " +resultJson.toString(1));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 中断网络请求
     */
    public void cancel() {
        // Interrupts the held worker and drops the reference. The finally block clears mThread
        // even if interrupt throws.
        try {
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mThread = null;
        }
    }

    /**
     * Lets a caller set the stamp directly. A value that differs from a worker's own stamp
     * discards that worker's result.
     */
    public void setLatestRequestId(long latestRequestId) {
        this.latestRequestId = latestRequestId;
    }

    /**
     * Runs the side-1 step on a thread that is not stored in mThread: one upload, then an OCR
     * request whose image is the upload's text, then a merge into resultJson. cancel() does not
     * reach this thread; only a stamp change discards its result.
     */
    public void uploadDrivingBack(final Bitmap drivingBackBitmap) {
        callback.setLoading(true);
        activity.savePhoto(drivingBackBitmap, "sdk_driving_back_photo");

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Long requestId = System.currentTimeMillis();
                // Overwrites the shared stamp, which also makes any running front worker stale.
                latestRequestId = requestId;
                final BaseResponse backResponse = buildUploadRequest(drivingBackBitmap);
                // An upload failure ends the step with onFailure before any OCR request is sent.
                if (!backResponse.isSuccess()) {
                    if(requestId != latestRequestId){
                        return;
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            callback.setLoading(false);

                            callback.onFailure(backResponse);
                        }
                    });
                    return;
                }
                
                TextResponse backTr = new Gson().fromJson(backResponse.getJsonString(), TextResponse.class);


                OcrRequest ocrRequest2 = new OcrRequest();
                ocrRequest2.parameters.image = backTr.text;
                ocrRequest2.parameters.side = 1;
                String strRequest2 = new Gson().toJson(ocrRequest2);
                DebugLog.log(TAG, "back request json " + strRequest2);

                final BaseResponse response = ApiClient.INSTANCE.ocrDrivingLicense(activity, strRequest2);
                DebugLog.log(TAG, "back response " + response.getJsonString());
                // The back reply is logged before this check, so stale replies still appear in the
                // log.
                if(requestId != latestRequestId){
                    return;
                }
                // attemptCount, exposed by getAttemptCount, grows for each current back reply
                // whose message is not this code.
                if(!"700002".equals(response.getMessage())){
                    attemptCount++;
                }
                // front=false keeps the front step's keys and adds every back key except front.
                putResult(response,false);

                resultInfo.success = response.success;
                resultInfo.errorCode = response.errorCode;
                resultInfo.sessionId = response.sessionId;
                resultInfo.message = response.message;
                // backResponse is replaced only on success, so the front payload and an earlier
                // back payload remain after a failure.
                if (response.isSuccess()) {
                    OcrDriveResponse temp = new Gson().fromJson(response.getJsonString(), OcrDriveResponse.class);
                    DebugLog.log(TAG, "run: backResponse " + temp.toString());
                    resultInfo.backResponse = temp.backResponse;
                }

                // onBackResult receives success and failure alike. The bitmap is recycled after
                // this post, once its bytes have been sent.
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.setLoading(false);
                        callback.onBackResult(response);
                    }
                });

                // 回收背面图片
                drivingBackBitmap.recycle();
            }
        }).start();



    }

    /**
     * Sends Build.MODEL on its own thread, outside the stamp check, and delivers the reply to
     * onDeviceInfo on the main thread. Any exception is swallowed without output.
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
                            callback.onDeviceInfo(response);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 in memory. It sends the bytes with two string
     * headers: header, a JSON object of AuthBuilder values, and fp_info, the device fingerprint.
     * It blocks the calling worker until uploadImage returns.
     */
    private BaseResponse buildUploadRequest(Bitmap bitmap) {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, result);
        Map<String, String> headerMap = new HashMap<>();
        JSONObject header = new JSONObject();
        try {
            // If a put throws, the later entries and fp_info are skipped, and the header is still
            // sent with what was added.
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
     * Needs resultJson to have been set by at least one current OCR reply. The activity receives
     * the merged front and back JSON with the number 10.
     */
    public void finishStep(){
        DebugLog.log(TAG, "next " + resultInfo.getJsonString());
        activity.resultReady = true;
        activity.setFinished(true);

        activity.deliverResult(10,resultJson.toString());

    }


    /**
     * Marks any running upload worker of either step stale without stopping it, so it reports
     * nothing.
     */
    public void cancelRequest() {
        latestRequestId = -1;
    }

    /**
     * Every method is invoked on the main thread. setLoading(true) comes before each step, and
     * setLoading(false) accompanies onFrontResult, onBackResult and onFailure.
     */
    public interface DrivingLicenseCallback {
        void setLoading(boolean flag);

        void onFrontResult(BaseResponse frontResponse);

        void onBackResult(BaseResponse backResponse);

        void onFailure(BaseResponse response);

        void onDeviceInfo(BaseResponse response);
    }

}
