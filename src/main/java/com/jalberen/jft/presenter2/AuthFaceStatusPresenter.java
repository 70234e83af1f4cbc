/*
 * Builds a GetAuthFaceStatus request from the caller's name, ID-card number, token and merchant
 * id, and sends it without a progress dialog. A non-null reply is logged under the AuthFaceStatus
 * tag with its return code and text. Only the return code then reaches the listener, through
 * onError. On the request manager's error path both values are logged, and the listener is told
 * through onFailure.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.FaceAuthResultPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;

/**
 * 获取人脸 验证结果 接口调用
 */
public class AuthFaceStatusPresenter implements FaceAuthResultPresenter {
    private Listener callback;
    private Context context;


    public AuthFaceStatusPresenter(Context context ,Listener callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void queryFaceAuthResult(String name, String idCard, String TOKEN_ID, String mercId) {
        RequestModel.GetAuthFaceStatus model = new RequestModel.GetAuthFaceStatus();
        model.setIdCard(idCard);
        model.setMercId(mercId);
        model.setName(name);
        model.setTOKEN_ID(TOKEN_ID);
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Logged before the null check, so a null reply shows up in the log as "null".
                AppLog.info("AuthFaceStatus" ," "+responseModel);
                // A null reply produces no callback, so a caller waiting on the listener hears
                // nothing for that request.
                if (null != responseModel) {
                    // The cast assumes a GetAuthFaceStatus reply; any other ResponseModel subtype
                    // throws ClassCastException here.
                    ResponseModel.GetAuthFaceStatus data = (ResponseModel.GetAuthFaceStatus)responseModel;
                    AppLog.info("AuthFaceStatus","AuthFaceStatus: "+data.getRETURNCODE()
                            + "  "+data.getRETURNCON());
                    // The return text is only logged. The listener receives just the code string.
                    callback.onError(data.getRETURNCODE());
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                AppLog.info("AuthFaceStatus", "AuthFaceStatus: " + errorCode + "  " + errorMsg);
                // Only the error code is forwarded on failure; the message is logged but dropped.
                callback.onFailure(errorCode);
            }
        });
    }
}
