/*
 * Runs one remote call per method off the main thread and reports back through Callback. Each
 * method calls onProgress on the caller's thread and builds a request model on a new thread. It
 * serializes the model with Gson and sends it through ApiClient. It then posts to the main looper,
 * where onFinish runs before onResult with a fixed code and the response's JSON text.
 */
package com.lorritor.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.ApiClient;
import com.lorritor.R;
import com.lorritor.component.CompareComponent;
import com.lorritor.component.CompareFaceComponent;
import com.lorritor.component.CompareItem;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.ConfigRequest;
import com.lorritor.model.ImageRequest;
import com.lorritor.model.MultiRequest;
import com.lorritor.model.ScanRequest;
import com.google.gson.Gson;

public class RemoteTask {

    // 远程调用消息回调
    public interface Callback {
        void onProgress(String message);
        void onResult(int code, String message);

        void onFinish();
    }

    private Callback callback;

    private Context context;

    /**
     * Bound to the main looper, so results are posted to the UI thread whichever thread created
     * the task.
     */
    private Handler mainHandler;

    public RemoteTask(Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends ID number, name and bizType as a ConfigRequest and reports the result with CODE_1;
     * progress is skipped when callback is null.
     */
    public void identify(final String idNo, final String name, final String bizType) {
        if(callback != null) {
            callback.onProgress(context.getString(R.string.idauth_progress_title));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigRequest request = new ConfigRequest();
                request.body.bizType = bizType;
                request.body.idNo = idNo;
                request.body.name = name;
                final String json = new Gson().toJson(request);
                // Blocking network call made on the worker thread, so the main thread is not held
                // up.
                final BaseResponse response = ApiClient.INSTANCE.identify(context, json);
                // Switching back to the main thread lets callbacks update views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                        callback.onResult(AuthBuilder.CODE_1, response.getJsonString());
                    }
                });
            }
        }).start();

    }

    // 两件照片比对
    public void compareComponents(final CompareComponent component) {
        callback.onProgress(context.getString(R.string.compare_progress_title));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageRequest request = new ImageRequest();
                // Each item builds its own photo entry; both items must be set on the component.
                request.body.photo1 = component.getFirstItem().buildRequest();
                request.body.photo2 = component.getSecondItem().buildRequest();
                final String json = new Gson().toJson(request);
                final BaseResponse response = ApiClient.INSTANCE.compare(context, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                        // CODE_3 is also used by queryCompare, so the receiver cannot tell these
                        // two calls apart by code alone.
                        callback.onResult(AuthBuilder.CODE_3, response.getJsonString());
                    }
                });
            }
        }).start();
    }

    /**
     * Sends free text as a ScanRequest to the compare-query endpoint; the result is reported with
     * CODE_3.
     */
    public void queryCompare(final String text) {
        callback.onProgress("对比中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanRequest scanRequest = new ScanRequest();
                scanRequest.body.text = text;
                final String json = new Gson().toJson(scanRequest);
                final BaseResponse response = ApiClient.INSTANCE.queryCompare(context, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                        callback.onResult(AuthBuilder.CODE_3, response.getJsonString());
                    }
                });
            }
        }).start();
    }

    /**
     * Same request shape as compareComponents, but it goes to compareFaces and is reported with
     * CODE_8.
     */
    public void compareWithImages(final CompareFaceComponent component) {
        callback.onProgress("对比中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageRequest request = new ImageRequest();
                request.body.photo1 = component.getFirstItem().buildRequest();
                request.body.photo2 = component.getSecondItem().buildRequest();
                final String json = new Gson().toJson(request);
                final BaseResponse response = ApiClient.INSTANCE.compareFaces(context, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                        callback.onResult(AuthBuilder.CODE_8, response.getJsonString());
                    }
                });
            }
        }).start();
    }

    /**
     * Combines name and ID number with one comparison image, described by source type, image type
     * and source, and reports with CODE_9. Parameters come as name then idNo, the reverse of
     * AuthBuilder.authenticate.
     */
    public void authenticate(final String name, final String idNo, final CompareItem item) {
        callback.onProgress("认证中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiRequest request = new MultiRequest();
                request.body.name = name;
                request.body.idNo = idNo;
                request.body.compare.sourceType = item.getSourceType();
                request.body.compare.imgType = item.getImgType();
                request.body.compare.source = item.getSource();
                final String json = new Gson().toJson(request);
                final BaseResponse response = ApiClient.INSTANCE.authenticate(context, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                        callback.onResult(AuthBuilder.CODE_9, response.getJsonString());
                    }
                });
            }
        }).start();
    }

}
