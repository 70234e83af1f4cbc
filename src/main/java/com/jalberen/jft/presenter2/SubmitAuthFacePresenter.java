/*
 * Submits a face image for verification, together with the caller's token, merchant id, name,
 * ID-card number and detection type, and relays the reply to a Listener. It reads nothing from
 * storage and shows no progress dialog. A non-null reply is logged, and only its return code goes
 * to onError. The error path passes both the code and the message to onResult.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.FaceAuthSubmitPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;

/**
 * 提交人脸认证请求
 */
public class SubmitAuthFacePresenter implements FaceAuthSubmitPresenter {

    private Context context;
    private Listener callback;

    public SubmitAuthFacePresenter(Context context, Listener callback) {
        this.context = context;

        this.callback = callback;
    }

    @Override
    public void submitAuthFace(String TOKEN_ID,String mercId,String name,String idCard, String imageStr, String detect_type) {
        RequestModel.SubmitAuthFaceData model = new RequestModel.SubmitAuthFaceData();
        model.setTOKEN_ID(TOKEN_ID);
        model.setMercId(mercId);
        model.setName(name);
        model.setIdCard(idCard);
        // The image string is placed in the request unchanged. Any encoding the server expects
        // must already be applied by the caller.
        model.setFaceImgCode(imageStr);
        model.setAuthType(detect_type);

        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Logged before the null check, so a null reply still appears in the log, as
                // "null".
                AppLog.info("AuthFaceResult" ," "+responseModel);
                // A null reply produces no callback at all.
                if (null != responseModel) {
                    // The cast assumes a SubmitAuthFaceData reply; any other subtype throws
                    // ClassCastException.
                    ResponseModel.SubmitAuthFaceData data = (ResponseModel.SubmitAuthFaceData) responseModel;
                    AppLog.info("AuthFaceStatus","AuthFaceStatus: "+data.getRETURNCODE()
                            + "  "+data.getRETURNCON());
                    callback.onError(data.getRETURNCODE());
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The log tag is the same "AuthFaceStatus" tag the status query uses, so entries
                // from both requests are mixed in the log.
                AppLog.info("AuthFaceStatus", "AuthFaceStatus: " + errorCode + "  " + errorMsg);
                callback.onResult(errorCode, errorMsg);
            }
        });

    }
}
