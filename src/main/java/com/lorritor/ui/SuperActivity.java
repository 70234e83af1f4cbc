package com.lorritor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lorritor.IdCardAuthenticator;
import com.lorritor.R;
import com.lorritor.RequestDispatcher;
import com.lorritor.ResultListener;
import com.lorritor.TaskManager;
import com.lorritor.component.BaseComponent;
import com.lorritor.component.CompareFaceComponent;
import com.lorritor.component.IdVerifyComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.config.AuthBuilder;
import com.lorritor.config.RemoteTask;
import com.lorritor.model.BaseResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's screen. It walks the component chain that AuthBuilder built, one step at a time, and
 * hands each step's result, with the photos taken so far, to the caller's callback. Pictures come
 * from a camera screen (ACTION_IMAGE_CAPTURE). A failed or cancelled step ends the run.
 */
public class SuperActivity extends Activity implements IdCardAuthenticator.Callback, RemoteTask.Callback, ResultListener {

    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;
    private static final int REQUEST_FACE = 3;

    public String bizId;
    public boolean resultReady;
    private boolean finished;
    private BaseComponent step;
    private IdCardAuthenticator authenticator;
    private JSONObject idCardJson = new JSONObject();
    private final JSONObject photos = new JSONObject();
    private ProgressDialog progress;
    private long requestId;

    public static Intent createIntent(Context context, String mode) {
        Intent intent = new Intent(context, SuperActivity.class).putExtra("mode", mode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = System.currentTimeMillis();
        step = AuthBuilder.getRootComponent();
        runStep();
    }

    /**
     * The ID card is shot front first; the verify step takes the name and number the card gave
     * unless the caller set them.
     */
    private void runStep() {
        if (step == null) {
            finish();
            return;
        }
        switch (step.getType()) {
            case 0:
                authenticator = new IdCardAuthenticator(this, this, (OCRComponent) step);
                capture(REQUEST_FRONT);
                break;
            case 2:
                capture(REQUEST_FACE);
                break;
            case 4:
                confirm();
                break;
            case 8:
                new RemoteTask(this, this).compareWithImages((CompareFaceComponent) step);
                break;
            case 9:
                IdVerifyComponent verify = (IdVerifyComponent) step;
                String name = verify.getName() != null ? verify.getName() : idCardJson.optString("name");
                String idNo = verify.getIdNumber() != null ? verify.getIdNumber() : idCardJson.optString("idNumber");
                new RemoteTask(this, this).authenticate(name, idNo, verify.getPhoto());
                break;
            default:
                deliverResult(step.getType(), BaseResponse.format(BaseResponse.ErrorCode.PARAM_INVALID,
                        step.getClass().getSimpleName()).getJsonString());
        }
    }

    private void capture(int requestCode) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap picture = resultCode == RESULT_OK ? readPicture(data) : null;
        if (picture == null) {
            cancel();
        } else if (requestCode == REQUEST_FRONT) {
            authenticator.submitCardImages(picture, picture, picture);
        } else if (requestCode == REQUEST_BACK) {
            authenticator.submitBackImages(picture, picture);
        } else {
            savePhoto(picture, "sdk_living_photo");
            new RequestDispatcher(this, null, this).uploadImage(picture);
        }
    }

    /**
     * The picture file the camera screen returns, or the small picture it puts in "data".
     */
    private Bitmap readPicture(Intent data) {
        if (data == null || data.getData() == null) {
            return data == null ? null : (Bitmap) data.getParcelableExtra("data");
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void confirm() {
        new AlertDialog.Builder(this)
                .setMessage(idCardJson.optString("name") + "\n" + idCardJson.optString("idNumber"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverResult(4, idCardJson.toString());
                    }
                })
                .setNegativeButton(R.string.super_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .show();
    }

    private void cancel() {
        deliverResult(step.getType(), new BaseResponse(BaseResponse.ErrorCode.USER_CANCEL).getJsonString());
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Keeps a copy, as the uploaders recycle their bitmaps once sent.
     */
    public void savePhoto(Bitmap bitmap, String key) {
        try {
            photos.put(key, bitmap.copy(bitmap.getConfig(), false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showProgress(boolean show) {
        if (show && progress == null) {
            progress = ProgressDialog.show(this, null, null);
        } else if (!show && progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * The ID card's result, kept for the confirm and verify steps that follow.
     */
    public void returnResult(int code, String json) {
        try {
            idCardJson = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliverResult(code, json);
    }

    /**
     * After a failed step, a finished flow or the last step the screen closes; else the next step
     * starts.
     */
    public void deliverResult(int code, String json) {
        AuthBuilder.lastResult = json;
        if (AuthBuilder.legacyCallback != null) {
            AuthBuilder.legacyCallback.onJson(code, json, photos);
        }
        if (AuthBuilder.callback != null) {
            AuthBuilder.callback.onResult(code, json);
        }
        boolean success;
        try {
            success = "true".equals(new JSONObject(json).optString("success"));
        } catch (JSONException e) {
            success = false;
        }
        step = step.getParent();
        if (finished || !success || step == null) {
            finish();
        } else {
            runStep();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().cancelAll();
        if (authenticator != null) {
            authenticator.invalidateRequest();
        }
        showProgress(false);
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    @Override
    public void showLoading(boolean isShow) {
        showProgress(isShow);
    }

    /**
     * A side the server could not read is shot again.
     */
    @Override
    public void onFrontResult(BaseResponse result) {
        if (result.isSuccess()) {
            capture(REQUEST_BACK);
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
            capture(REQUEST_FRONT);
        }
    }

    @Override
    public void onBackResult(BaseResponse result) {
        if (result.isSuccess()) {
            authenticator.finishWithResult();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
            capture(REQUEST_BACK);
        }
    }

    @Override
    public void onCardError(BaseResponse result) {
        deliverResult(step.getType(), result.getJsonString());
    }

    @Override
    public void onDeviceModelResult(BaseResponse result) {
    }

    @Override
    public void onDeviceInfoResult(BaseResponse result) {
    }

    @Override
    public void onProgress(String message) {
        showProgress(true);
        progress.setMessage(message);
    }

    @Override
    public void onResult(int code, String message) {
        deliverResult(code, message);
    }

    @Override
    public void onFinish() {
        showProgress(false);
    }

    @Override
    public void onUploadStart() {
        showProgress(true);
    }

    @Override
    public void onImageResult(BaseResponse detectResponse) {
        showProgress(false);
        deliverResult(step.getType(), detectResponse.getJsonString());
    }

    @Override
    public void onAudioStart() {
    }

    @Override
    public void onAudioResult(BaseResponse audioResponse) {
    }

    @Override
    public void onDeviceStart() {
    }

    @Override
    public void onDeviceResult(BaseResponse deviceResponse) {
    }
}
