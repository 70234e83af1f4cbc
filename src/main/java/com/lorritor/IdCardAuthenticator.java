/*
 * Drives ID card verification against a remote service. Each submit method starts image uploads,
 * waits on them on a worker thread, sends the extracted texts and the OCR text to a verification
 * call, and posts the outcome through a Handler so the callbacks run on that handler's thread.
 * requestId is a shared generation stamp: each run records its own timestamp and drops its result
 * if another run or invalidateRequest has changed the field in the meantime. The front step
 * creates idCardResult and resultJson, and the back step extends them, so submitCardImages must
 * succeed before submitBackImages or finishWithResult. The activity constructor serves Callback;
 * the context constructor serves ScanCallback through submitFaceImage.
 */
package com.lorritor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lorritor.common.DebugLog;
import com.lorritor.component.OCRComponent;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.FaceRequest;
import com.lorritor.model.IdCardQualityResponse;
import com.lorritor.model.IdCardRequest;
import com.lorritor.model.IdCardResult;
import com.lorritor.model.PhotoRequest;
import com.lorritor.model.TextResponse;
import com.lorritor.model.VerifyRequest;
import com.lorritor.ui.SuperActivity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class IdCardAuthenticator extends BaseDetector {
    private static final String TAG = "g";
    private ScanCallback uiCallback;
    private Gson gson;
    private UiHandler handler;
    private Callback callback;
    private OCRComponent ocrComponent;
    private SuperActivity activity;
    private Context context;
    /**
     * Generation stamp of the newest run: a millisecond timestamp, or -1 after invalidateRequest;
     * each worker compares it with its own copy before posting.
     */
    private long requestId;
    private Future<BaseResponse> frontFuture;
    private Future<BaseResponse> backFuture;
    private Future<BaseResponse> cardBackFuture;
    private Future<BaseResponse> cardBackSecondFuture;
    private Future<BaseResponse> portraitFuture;
    private Thread recognizeThread;
    private Thread uploadThread;
    /**
     * Created from a successful front verification; the back step later overwrites four of its
     * fields in place.
     */
    private IdCardResult idCardResult;
    /**
     * Failed front verifications, except those whose message is 700002; the value is sent with the
     * next back request.
     */
    private int frontErrorCount = 0;
    private int backErrorCount = 0;
    /**
     * Combined result of the front and back responses; it stays null until the front step reaches
     * its verification result.
     */
    private JSONObject resultJson;

    /**
     * Stores the activity as the context too, so uploads and API calls in this mode use the
     * activity.
     */
    public IdCardAuthenticator(Callback callback, SuperActivity activity, OCRComponent ocrComponent) {
        this.callback = callback;
        this.activity = activity;
        this.ocrComponent = ocrComponent;
        handler = new UiHandler(this);
        gson = new Gson();
        context = activity;
    }

    /**
     * Leaves callback, activity and ocrComponent null, so only submitFaceImage and the
     * ScanCallback messages work with this constructor.
     */
    public IdCardAuthenticator(Context context, ScanCallback callback) {
        this.uiCallback = callback;
        this.context = context;
        handler = new UiHandler(this);
        gson = new Gson();
    }

    @SuppressLint("StaticFieldLeak")
    public void submitCardImages(final Bitmap card, final Bitmap backCard, final Bitmap portrait) {
        callback.showLoading(true);
        activity.savePhoto(card, "sdk_idcard_front_photo");
        activity.savePhoto(portrait, "sdk_idcard_portrait_photo");

        portraitFuture = uploadBitmapAsync(context, portrait, 80);
        frontFuture = uploadBitmapAsync(context, card, 80);
        backFuture = uploadBitmapAsync(context, backCard, 80);

        try {
            // Stops any earlier worker so that only one thread waits on these futures and writes
            // the shared fields.
            stopRecognition();
            recognizeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Long myId;

                        // results of a run are dropped once a newer run has changed requestId
                        myId = requestId = System.currentTimeMillis();

                        // Waits on the uploads in a fixed order (front, portrait, back); the first
                        // failure posts 90001, which the handler routes to onCardError, and ends
                        // the run.
                        BaseResponse cardResponse = frontFuture.get();
                        if (!cardResponse.isSuccess()) {
                            // Posts the failure only while this run is still current; a newer run
                            // or invalidateRequest silences it.
                            if (myId != requestId) {
                                return;
                            }
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = cardResponse;
                            msg.sendToTarget();
                            return;
                        }
                        String frontText = gson.fromJson(cardResponse.getJsonString(), TextResponse.class).text;

                        BaseResponse portraitResponse = portraitFuture.get();
                        if (!portraitResponse.isSuccess()) {
                            if (myId != requestId) {
                                return;
                            }
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = portraitResponse;
                            msg.sendToTarget();
                            return;
                        }
                        String portraitText = new Gson().fromJson(portraitResponse.getJsonString(), TextResponse.class).text;

                        BaseResponse cardBackResponse = backFuture.get();
                        if (!cardBackResponse.isSuccess()) {
                            if (myId != requestId) {
                                return;
                            }
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = cardBackResponse;
                            msg.sendToTarget();
                            return;
                        }
                        String backText = gson.fromJson(cardBackResponse.getJsonString(), TextResponse.class).text;

                        FaceRequest request = new FaceRequest();
                        request.params.mode = 0;
                        request.params.frontText = frontText;
                        request.params.portraitText = portraitText;
                        request.params.backText = backText;
                        request.params.extra = "";
                        request.params.ocrText = ocrComponent.getText();
                        // The caller's request id is turned into a string by concatenation.
                        request.params.requestId = callback.getRequestId() + "";

                        String data = gson.toJson(request);
                        BaseResponse faceResponse = ApiClient.INSTANCE.verifyFront(activity, data, "1021");

                        // Checked again after the verification call, which blocks for the length
                        // of the network round trip.
                        if (myId != requestId) {
                            return;
                        }

                        // A new object per front run, so earlier results and keys from a previous
                        // attempt don't carry over.
                        resultJson = null;
                        resultJson = new JSONObject();
                        mergeResponse(faceResponse);

                        if (faceResponse.isSuccess()) {
                            idCardResult = gson.fromJson(faceResponse.getJsonString(), IdCardResult.class);
                            // The business id goes into the static AuthBuilder and the activity,
                            // where later uploads read it; RequestDispatcher sends
                            // AuthBuilder.bizId as session_id.
                            AuthBuilder.bizId = idCardResult.bizId;
                            activity.bizId = idCardResult.bizId;
                            AuthBuilder.bizId = idCardResult.bizId;
                        } else {
                            // A failure whose message equals 700002 is not counted in
                            // frontErrorCount.
                            if (!"700002".equals(faceResponse.getMessage())) {
                                frontErrorCount++;
                            }
                        }

                        // Code 10000 hides loading and calls onFrontResult on the handler thread,
                        // whether or not verification succeeded.
                        Message msg = handler.obtainMessage(10000);
                        msg.obj = faceResponse;
                        msg.sendToTarget();
                        card.recycle();
                        backCard.recycle();
                        portrait.recycle();

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            recognizeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes success, message and errorcode, then, on success only, copies every top-level
     * key of the response data, replacing keys of the same name. Example: after a front merge with
     * name, a back merge adds address and keeps name. A parse error stops the copy partway. Needs
     * resultJson to be non-null.
     */
    private void mergeResponse(BaseResponse baseResponse) {
        try {
            resultJson.put("success", baseResponse.success);
            resultJson.put("message", baseResponse.message);
            resultJson.put("errorcode", baseResponse.errorCode);
            if (baseResponse.isSuccess()) {
                JSONObject dataJson = new JSONObject(baseResponse.getJsonString());
                Iterator<String> dataJsonKeys = dataJson.keys();
                while (dataJsonKeys.hasNext()) {
                    String key = dataJsonKeys.next();
                    resultJson.put(key, dataJson.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Interrupts and then stops the worker; the finally block clears the field even if stopping
     * throws. requestId is left as it is.
     */
    public void stopRecognition() {
        try {
            if (recognizeThread != null) {
                recognizeThread.interrupt();
                recognizeThread.stop();
                recognizeThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recognizeThread = null;
        }
    }

    /**
     * Any in-flight run whose stamp differs from this value will drop its result.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * Requires a successful front step, because the success branch writes into idCardResult. No
     * earlier worker is stopped here; stale runs are filtered only through requestId.
     */
    public void submitBackImages(final Bitmap face, final Bitmap faceBackUp) {
        callback.showLoading(true);
        activity.savePhoto(face, "sdk_idcard_back_photo");
        cardBackFuture = uploadBitmapAsync(context, face, 80);
        cardBackSecondFuture = uploadBitmapAsync(context, faceBackUp, 80);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Long myId;
                    myId = requestId = System.currentTimeMillis();

                    // The same failure handling as the front step: the first failed upload posts
                    // 90001 and ends the run.
                    BaseResponse cardBackResponse = cardBackFuture.get();
                    if (!cardBackResponse.isSuccess()) {
                        if (myId != requestId) {
                            return;
                        }
                        Message msg = handler.obtainMessage(90001);
                        msg.obj = cardBackResponse;
                        msg.sendToTarget();
                        return;
                    }

                    String cardBackText = gson.fromJson(cardBackResponse.getJsonString(), TextResponse.class).text;
                    BaseResponse cardBackSecondResponse = cardBackSecondFuture.get();
                    if (!cardBackSecondResponse.isSuccess()) {
                        if (myId != requestId) {
                            return;
                        }
                        Message msg = handler.obtainMessage(90001);
                        msg.obj = cardBackSecondResponse;
                        msg.sendToTarget();
                        return;
                    }

                    String cardBackSecondText = gson.fromJson(cardBackSecondResponse.getJsonString(), TextResponse.class).text;

                    IdCardRequest request = new IdCardRequest();
                    // Sends the front failure count with the back texts and the OCR text.
                    request.params.errorCount = frontErrorCount;
                    request.params.cardBackText = cardBackText;
                    request.params.cardBackSecondText = cardBackSecondText;
                    request.params.text = ocrComponent.getText();
                    request.params.requestId = callback.getRequestId() + "";

                    String data = gson.toJson(request);
                    BaseResponse response = ApiClient.INSTANCE.verifyBack(activity, data, "1021");

                    if (myId != requestId) {
                        return;
                    }

                    // Merges into the resultJson object created by the front step.
                    mergeResponse(response);

                    if (response.isSuccess()) {
                        IdCardResult temp = new Gson().fromJson(response.getJsonString(), IdCardResult.class);
                        // Copies only address, validDate, issuingAuthority and nation; every other
                        // front field is kept.
                        idCardResult.address = temp.address;
                        idCardResult.validDate = temp.validDate;
                        idCardResult.issuingAuthority = temp.issuingAuthority;
                        idCardResult.nation = temp.nation;
                    } else {
                        if (!"700002".equals(response.getMessage())) {
                            // backErrorCount follows the same 700002 exclusion as the front count.
                            backErrorCount++;
                        }
                    }

                    // Code 10001 hides loading and calls onBackResult.
                    Message msg = handler.obtainMessage(10001);
                    msg.obj = response;
                    msg.sendToTarget();
                    face.recycle();
                    faceBackUp.recycle();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Reports Build.MODEL on a worker thread. It has no requestId check, and code 10002 calls
     * onDeviceModelResult without changing the loading state.
     */
    public void uploadDeviceModel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PhotoRequest request = new PhotoRequest();
                    request.params.model = android.os.Build.MODEL;
                    String data = new Gson().toJson(request);

                    BaseResponse response = ApiClient.INSTANCE.reportModel(activity, data);
                    Message msg = handler.obtainMessage(10002);
                    msg.obj = response;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * Like uploadDeviceModel, but it also sends the OCR component's quality value as a string and
     * posts code 10003.
     */
    public void uploadDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PhotoRequest request = new PhotoRequest();
                    request.params.deviceModel = Build.MODEL;
                    request.params.quality = String.valueOf(ocrComponent.getQuality());
                    String data = new Gson().toJson(request);

                    BaseResponse response = ApiClient.INSTANCE.reportDeviceInfo(activity, data);
                    Message msg = handler.obtainMessage(10003);
                    msg.obj = response;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * Counts back failures other than 700002; nothing in this class resets it.
     */
    public int getBackErrorCount() {
        return backErrorCount;
    }

    /**
     * Needs resultJson to exist, so the front step must have reached its merge. It hands the
     * merged JSON to the activity with code 0.
     */
    public void finishWithResult() {
        DebugLog.log("resultJSONObject " + resultJson.toString());
        activity.showProgress(false);
        activity.returnResult(0, resultJson.toString());
    }

    /**
     * -1 never equals a currentTimeMillis stamp, so every running worker drops its result at its
     * next check.
     */
    public void invalidateRequest() {
        requestId = -1;
    }

    public String getDescription() {
        return "";
    }

    /**
     * Stops the previous upload, shows loading and uploads the image at quality 100. Upload
     * failure posts 90002 and success posts 10005 (onReset). The quality check then posts 10004
     * with the parsed result or 90003 with the raw response.
     */
    public void submitFaceImage(final Bitmap face) {
        stopUpload();
        if (uiCallback != null) {
            uiCallback.onLoading(true);
        }

        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The stamp is taken when the thread starts, not when the method is called.
                long myId = System.currentTimeMillis();
                requestId = myId;
                BaseResponse uploadResponse = uploadBitmap(context, face, 100);
                DebugLog.log(TAG, "uploadResponse " + uploadResponse.getJsonString());
                if (!uploadResponse.isSuccess()) {
                    if (requestId != myId) {
                        return;
                    }
                    Message msg = handler.obtainMessage(90002);
                    msg.obj = uploadResponse;
                    msg.sendToTarget();
                    return;
                } else {
                    // Sent without a requestId check, so a stale run can still trigger onReset.
                    handler.obtainMessage(10005).sendToTarget();
                }

                TextResponse textResponse = gson.fromJson(uploadResponse.getJsonString(), TextResponse.class);


                VerifyRequest request = new VerifyRequest();
                request.params.text = textResponse.text;

                BaseResponse cardQuality = ApiClient.INSTANCE.checkCardQuality(context, gson.toJson(request));
                DebugLog.log(TAG, " cardQuality " + cardQuality.getJsonString());
                // The quality result is dropped if a newer upload or invalidateRequest has changed
                // requestId.
                if (requestId != myId) {
                    return;
                }

                if (cardQuality.isSuccess()) {
                    IdCardQualityResponse result = gson.fromJson(cardQuality.getJsonString(), IdCardQualityResponse.class);
                    Message msg = handler.obtainMessage(10004);
                    msg.obj = result;
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage(90003);
                    msg.obj = cardQuality;
                    msg.sendToTarget();
                }
            }
        });
        uploadThread.start();
    }

    /**
     * Clears the field only after stop returns; if stopping throws, the old thread reference
     * stays.
     */
    public void stopUpload() {
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread.stop();
                uploadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the authenticator weakly so that queued messages don't keep it alive; messages that
     * arrive after it is collected are ignored. Built with the no-argument Handler constructor, it
     * binds to the looper of the thread that creates the authenticator.
     */
    private static class UiHandler extends Handler {

        private WeakReference<IdCardAuthenticator> reference;

        UiHandler(IdCardAuthenticator authenticator) {
            reference = new WeakReference<>(authenticator);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference == null || reference.get() == null) {
                return;
            }

            IdCardAuthenticator authenticator = reference.get();
            // Codes 10000, 10001 and 90001 go to Callback and hide loading; 10002 and 10003 only
            // report. The rest go to uiCallback, if set, and unknown codes are ignored.
            switch (msg.what) {
                case 10000:
                    BaseResponse frontResponse = (BaseResponse) msg.obj;
                    authenticator.callback.showLoading(false);
                    authenticator.callback.onFrontResult(frontResponse);
                    break;
                case 10001:
                    BaseResponse backResponse = (BaseResponse) msg.obj;
                    authenticator.callback.showLoading(false);
                    authenticator.callback.onBackResult(backResponse);
                    break;
                case 90001:
                    BaseResponse cardError = (BaseResponse) msg.obj;
                    authenticator.callback.showLoading(false);
                    authenticator.callback.onCardError(cardError);
                    break;
                case 10002:
                    BaseResponse modelResponse = (BaseResponse) msg.obj;
                    authenticator.callback.onDeviceModelResult(modelResponse);
                    break;
                case 10003:
                    BaseResponse infoResponse = (BaseResponse) msg.obj;
                    authenticator.callback.onDeviceInfoResult(infoResponse);
                    break;
                case 10004:
                    IdCardQualityResponse qualityResponse = (IdCardQualityResponse) msg.obj;
                    if (authenticator.uiCallback != null) {
                        authenticator.uiCallback.onLoading(false);
                        authenticator.uiCallback.onSuccess(qualityResponse);
                    }
                    break;
                case 90003:
                    // Unlike the other error cases, onRetry runs before loading is hidden.
                    BaseResponse quality = (BaseResponse) msg.obj;
                    if (authenticator.uiCallback != null) {
                        authenticator.uiCallback.onRetry(quality);
                        authenticator.uiCallback.onLoading(false);
                    }
                    break;
                case 90002:
                    BaseResponse uploadError = (BaseResponse) msg.obj;
                    if (authenticator.uiCallback != null) {
                        authenticator.uiCallback.onLoading(false);
                        authenticator.uiCallback.onError(uploadError);
                    }
                    break;
                case 10005:
                    if (authenticator.uiCallback != null) {
                        authenticator.uiCallback.onReset();
                    }
                    break;
            }
        }
    }

    /**
     * Events for the activity-driven flow, delivered on the UiHandler thread; getRequestId is
     * called on worker threads.
     */
    public interface Callback {

        long getRequestId();

        void showLoading(boolean isShow);

        void onFrontResult(BaseResponse result);

        void onBackResult(BaseResponse result);

        void onCardError(BaseResponse result);

        void onDeviceModelResult(BaseResponse result);

        void onDeviceInfoResult(BaseResponse result);
    }
}
