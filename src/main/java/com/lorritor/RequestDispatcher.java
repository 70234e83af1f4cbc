/*
 * Wraps three uploads for the liveness flow in AsyncTasks. Each task registers itself with
 * TaskManager and signals a start event on the UI thread, makes the network call in the
 * background, and hands the BaseResponse to ResultListener. The image and audio uploads attach a
 * JSON "header" built from static AuthBuilder values, including the bizId stored by the ID card
 * step, and a device fingerprint. The device upload sends frame counts from the lip movement
 * component. A failure while building the image or audio request becomes a fixed response with
 * errorcode 900007 instead of an exception.
 */
package com.lorritor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorritor.common.DeviceFingerprint;
import com.lorritor.common.CommonUtils;
import com.lorritor.component.LivingLipMovementComponent;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.DetectRequest;
import com.lorritor.ui.SuperActivity;
import com.google.gson.Gson;
import com.lianlian.face.LLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDispatcher {

    /**
     * Read in the background by uploadDeviceParams for its movement and silence frame counts.
     */
    private LivingLipMovementComponent livingComponent;
    private SuperActivity activity;
    private ResultListener callback;


    public RequestDispatcher(SuperActivity activity, LivingLipMovementComponent livingComponent, ResultListener callback) {
        this.activity = activity;
        this.livingComponent = livingComponent;
        this.callback = callback;
    }


    @SuppressLint("StaticFieldLeak")
    public void uploadImage(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, BaseResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The task is added to TaskManager before any work starts, in onPreExecute on the
                // UI thread.
                TaskManager.getInstance().add(this);
                callback.onUploadStart();
            }

            @Override
            protected BaseResponse doInBackground(Bitmap... bitmaps) {
                Bitmap bitmap = bitmaps[0];
                byte[] buffer;
                if (bitmap != null) {
                    LLog.clearLogCache();
                    buffer = CommonUtils.bitmapToJpegBytes(bitmap);
                } else {
                    buffer = new byte[0];
                }
                Map<String, String> header = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The AuthBuilder statics are read when the task runs, so they must be set
                    // before this upload executes.
                    jsonObject.put("sign_time", AuthBuilder.merchantKey);
                    jsonObject.put("sign", AuthBuilder.extraParam);
                    jsonObject.put("partner_order_id", AuthBuilder.partnerOrderNo);
                    jsonObject.put("session_id", AuthBuilder.bizId);
                    jsonObject.put("notify_url", AuthBuilder.notifyUrl);
                    jsonObject.put("fp_info", DeviceFingerprint.INSTANCE.getFingerprint(activity));
                    header.put("header", jsonObject.toString());
                    return ApiClient.INSTANCE.uploadPhoto(buffer, header);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a JSON building error lands here; errors inside uploadPhoto come back
                    // as whatever response it returns.
                    return new BaseResponse("{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}");
                }
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                callback.onImageResult(baseResponse);
            }
        }.execute(bitmap);
    }

    @SuppressLint("StaticFieldLeak")
    public void uploadAudio(final File audioFile) {
        new AsyncTask<File, Void, BaseResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                TaskManager.getInstance().add(this);
                callback.onAudioStart();
            }

            @Override
            protected BaseResponse doInBackground(File... files) {
                byte[] buffer = new byte[1024];
                File file = files[0];
                Map<String, String> header = new HashMap<>();
                JSONObject headerJson = new JSONObject();
                try {
                    FileInputStream in = new FileInputStream(file);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    out.close();
                    byte[] data = out.toByteArray();
                    headerJson.put("sign_time", AuthBuilder.merchantKey);
                    headerJson.put("sign", AuthBuilder.extraParam);
                    headerJson.put("partner_order_id", AuthBuilder.partnerOrderNo);
                    headerJson.put("session_id", AuthBuilder.bizId);
                    headerJson.put("notify_url", AuthBuilder.notifyUrl);
                    headerJson.put("fp_info", DeviceFingerprint.INSTANCE.getFingerprint(activity));
                    header.put("header", headerJson.toString());
                    return ApiClient.INSTANCE.uploadVoice(data, header, System.currentTimeMillis() + ".wav");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new BaseResponse("{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return new BaseResponse("{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new BaseResponse("{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}");
                }
            }

            @Override
            protected void onPostExecute(BaseResponse audioResponse) {
                super.onPostExecute(audioResponse);
                callback.onAudioResult(audioResponse);
            }
        }.execute(audioFile);
    }

    @SuppressLint("StaticFieldLeak")
    public void uploadDeviceParams(String model, String version, String id) {
        new AsyncTask<String, Void, BaseResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                TaskManager.getInstance().add(this);
                callback.onDeviceStart();
            }

            @Override
            protected BaseResponse doInBackground(String... strings) {
                DetectRequest request = new DetectRequest();
                request.params.model = strings[0];
                request.params.version = strings[1];
                request.params.id = strings[2];
                // Frame counts are read when the background task runs, not when the method is
                // called.
                request.params.movementFrames = String.valueOf(livingComponent.getMovementFrames());
                request.params.silenceFrames = String.valueOf(livingComponent.getSilenceFrames());
                String json = new Gson().toJson(request);
                return ApiClient.INSTANCE.submitDetection(activity, json);
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                callback.onDeviceResult(baseResponse);
            }
        }.execute(model, version, id);
    }
}
