/*
 * Uploads vehicle license photos and runs OCR on them in a front step and a back step, each on a
 * background thread, and reports to a VehicleLicenseCallback on the main thread. Each step
 * compresses its bitmap to JPEG and uploads it. It then puts the returned text into the
 * vehicleImage parameter with side 0 or 1 and calls the vehicle OCR service. putResult rebuilds
 * resultJson on the front step and merges the back step into it, and finishStep hands that JSON to
 * the activity. The shared latestRequestId lets a newer step or cancelRequest discard an older
 * step's result.
 */
package com.lorritor;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorritor.common.DebugLog;
import com.lorritor.common.DeviceFingerprint;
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

public class VehicleLicenseUploader {

    private static final String TAG = "l";

    private SuperActivity activity;
    private VehicleLicenseCallback callback;
    private Thread mThread;
    private int attemptCount = 0;
    private int failCount = 0;

    /**
     * Its status fields mirror the latest current OCR reply. fontResponse and backResponse change
     * only on a successful reply of their own step.
     */
    private OcrDriveResponse resultInfo;
    /**
     * Rebuilt by the front step and extended by the back step; null until a reply passes the
     * stale-request check.
     */
    private JSONObject resultJson;
    private Handler mHandler;
    /**
     * Stamp shared by both steps. A worker whose own stamp no longer matches this returns
     * silently.
     */
    private long latestRequestId;
    private String text ;

    public VehicleLicenseUploader(VehicleLicenseCallback callback, SuperActivity activity) {
        this.callback = callback;
        this.activity = activity;
        // Main-looper handler, so callbacks posted from workers run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        resultInfo = new OcrDriveResponse();
    }

    /**
     * Saves the photo before turning loading on. Only this step's thread is kept in mThread, where
     * cancel() can reach it.
     */
    public void uploadVehicleFront(final Bitmap drivingFrontBitmap) {
        activity.savePhoto(drivingFrontBitmap,"sdk_vehicle_front_photo");
        callback.setLoading(true);
        try {
            // Stops any earlier front worker before a new one replaces it.
            cancel();

            mThread = new Thread(new Runnable() {
                public void run() {
                    // Example: a front run stamped 3000 is followed by a back run stamped 3007.
                    // When the front run finishes, it sees 3000 != 3007 and returns without
                    // storing or posting.
                    final Long requestId = System.currentTimeMillis();
                    latestRequestId = requestId;
                    final BaseResponse frontResponse = buildUploadRequest(drivingFrontBitmap);
                    // An upload failure ends the step with onFailure; no OCR request is sent.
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

                    TextResponse frontTr = new Gson().fromJson(frontResponse.getJsonString(), TextResponse.class);

                    OcrRequest ocrRequest = new OcrRequest();
                    ocrRequest.parameters.side = 0;
                    // The uploaded text goes into vehicleImage with side 0; the back step uses the
                    // same field with side 1.
                    ocrRequest.parameters.vehicleImage = frontTr.text;
                    String strRequest = new Gson().toJson(ocrRequest);
                    Log.i(TAG, "strRequest:::" + strRequest);
                    final BaseResponse fontResponse = ApiClient.INSTANCE.ocrVehicleLicense(activity, strRequest);
                    // Checked again after the OCR call, so a run overtaken during that call stores
                    // nothing and posts nothing.
                    if(requestId != latestRequestId){
                        return;
                    }

                    Log.i(TAG, "font response " + fontResponse.getJsonString());
                    // front=true discards any earlier resultJson, including keys a back step
                    // added.
                    putResult(fontResponse,true);
                    // Status is copied from every current reply; fontResponse is replaced only on
                    // success.
                    resultInfo.success = fontResponse.success;
                    resultInfo.errorCode = fontResponse.errorCode;
                    resultInfo.sessionId = fontResponse.sessionId;
                    resultInfo.message = fontResponse.message;
                    if (fontResponse.isSuccess()) {
                        OcrDriveResponse temp = new Gson().fromJson(fontResponse.getJsonString(), OcrDriveResponse.class);
                        Log.i(TAG, "run: fontResponse " + temp.toString());
                        resultInfo.fontResponse = temp.fontResponse;
                    }
                    // failCount grows for every reply whose message is not this code, successful
                    // ones included.
                    if(!"700002".equals(fontResponse.getMessage())){
                        failCount++;
                    }
                    // onFrontResult receives success and failure alike. The bitmap is recycled
                    // after this post, once its bytes have been sent.
                    mHandler.post(new Runnable() {
                        public void run() {
                            callback.setLoading(false);

                            callback.onFrontResult(fontResponse);
                        }
                    });

                    // 回收图片
                    drivingFrontBitmap.recycle();
                }
            });
            mThread.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // 停止线程中的任务
    public void cancel() {
        // Stops the held worker and drops the reference. The catch swallows any exception from
        // stop, and the finally block clears mThread either way.
        try {
            if (mThread != null) {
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
     * Lets a caller set the stamp directly. A value that differs from a worker's own stamp
     * discards that worker's result.
     */
    public void setLatestRequestId(long latestRequestId) {
        this.latestRequestId = latestRequestId;
    }

    /**
     * Runs the side-1 step on a thread that is not stored in mThread, so cancel() does not reach
     * it and only a stamp change discards its result.
     */
    public void uploadVehicleBack(final Bitmap drivingBackBitmap) {
        activity.savePhoto(drivingBackBitmap,"sdk_vehicle_back_photo");
        callback.setLoading(true);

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
                ocrRequest2.parameters.vehicleImage = backTr.text;
                ocrRequest2.parameters.side = 1;
                String strRequest2 = new Gson().toJson(ocrRequest2);
                Log.i(TAG, "back request json " + strRequest2);

                final BaseResponse response = ApiClient.INSTANCE.ocrVehicleLicense(activity, strRequest2);
                Log.i(TAG, "back response " + response.getJsonString());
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
                // backResponse is replaced only on success, so an earlier successful payload
                // survives a failed retry.
                if (response.isSuccess()) {
                    OcrDriveResponse temp = new Gson().fromJson(response.getJsonString(), OcrDriveResponse.class);
                    Log.i(TAG, "run: backResponse " + temp.toString());
                    resultInfo.backResponse = temp.backResponse;
                }

                // onBackResult receives success and failure alike. The bitmap is recycled after
                // this post.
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
     * onDeviceInfo on the main thread. Exceptions are printed.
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
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Flattens an OCR reply into resultJson. On success, front=true copies every key except bank
     * into a new object, and front=false copies every key except front into the existing one.
     * Example: front {"a":1,"bank":2} gives {"a":1}; a back reply {"front":3,"b":4} then adds b.
     * success, message and errorcode are written last each time.
     */
    private void putResult(BaseResponse response, boolean front) {
        try {
            // A back reply with no earlier front result starts from an empty object.
            if(front || resultJson == null){
                resultJson = null;
                resultJson = new JSONObject();
            }
            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.getJsonString());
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
            // name from the reply.
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorCode);
            DebugLog.log(TAG, "object " +resultJson.toString(1));
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * the merged JSON with the number 11.
     */
    public void finishStep(){
        DebugLog.log(TAG, "next " + resultInfo.getJsonString());
        activity.resultReady = true;
        activity.setFinished(true);

        activity.deliverResult(11,resultJson.toString());

    }


    /**
     * Marks any running upload worker of either step stale without stopping it, so it reports
     * nothing.
     */
    public void cancelRequest() {
        latestRequestId = -1;
    }

    /**
     * Every method is invoked on the main thread. setLoading(false) accompanies onFrontResult,
     * onBackResult and onFailure, but not onDeviceInfo.
     */
    public interface VehicleLicenseCallback {
        void setLoading(boolean flag);

        void onFrontResult(BaseResponse fontResponse);

        void onBackResult(BaseResponse backResponse);

        void onFailure(BaseResponse response);

        void onDeviceInfo(BaseResponse response);
    }

}
