/*
 * Asks the app server for the activity switch state of the current merchant and hands the outcome
 * to the Listener given at construction. loadActivitySwitch reads the stored token and merchant
 * id, sends one request through HttpRequestManager, and routes the reply to either
 * onActivitySwitch or onError.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

// 活动开关查询
public class ActivitySwitchPresenter implements com.jalberen.jft.presenter.ActivityPresenter {

    private Context context;
    private Listener callback;

    public ActivitySwitchPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void loadActivitySwitch() {
        RequestModel.ActivitySwitch activitySwitch = new RequestModel.ActivitySwitch();
        // Both fields come from getDecryptedStringOrEmpty and their values are not checked, so the
        // request is sent whatever is stored.
        activitySwitch.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        activitySwitch.setMerchantId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        HttpRequestManager.getInstance().send(activitySwitch, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                if (appServerResponseModel != null) {
                    // A non-null reply is passed on after a cast to ResponseModel.ActivitySwitch.
                    callback.onActivitySwitch((ResponseModel.ActivitySwitch) appServerResponseModel);
                } else {
                    // A null reply is reported with the fixed text "Empty response", on the same
                    // onError path that request failures use.
                    callback.onError("Empty response");
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // Only the message reaches the listener; errorCode is dropped here.
                callback.onError(message);
            }
        });
    }
}
