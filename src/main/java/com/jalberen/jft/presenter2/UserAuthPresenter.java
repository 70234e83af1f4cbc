/*
 * Queries and submits a user's auth details to the app server, adding the stored TOKEN_ID, or an
 * empty string, to each request. Both calls show a progress dialog until the server answers and
 * pass the typed response straight to the listener. On error they log the code and message, then
 * pass only the message on.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class UserAuthPresenter implements com.jalberen.jft.presenter.UserAuthPresenter {
    private Context context;
    private com.jalberen.jft.presenter.UserAuthPresenter.Listener callback;
    public UserAuthPresenter(Context context, com.jalberen.jft.presenter.UserAuthPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }
    @Override
    public void queryUserAuthStatus(String mNo) {
        RequestModel.UserAuthStatus authStatus = new RequestModel.UserAuthStatus();
        authStatus.setmNo(mNo);
        authStatus.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(authStatus, new HttpRequestManager.ResponseCallback<ResponseModel.UserAuthStatus>() {
            @Override
            public void onSuccess(ResponseModel.UserAuthStatus responseModel) {
                DialogUtils.dismissProgressDialog();
                // The response type is declared on the callback, so no cast is needed before
                // handing it on.
                callback.onUserAuthStatus(responseModel);
            }

            @Override
            public void onError(String error, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                AppLog.error("logout："+error+", "+returnMessage);
                callback.onError(returnMessage);
            }
        });
    }

    @Override
    public void submitUserAuth(RequestModel.SubmitUserAuthInfo submitUserAuthInfo) {
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        // The token is written into the caller's request object, so that object is changed by this
        // call.
        submitUserAuthInfo.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        HttpRequestManager.getInstance().send(submitUserAuthInfo, new HttpRequestManager.ResponseCallback<ResponseModel.SubmitUserAuthInfo>() {
            @Override
            public void onSuccess(ResponseModel.SubmitUserAuthInfo responseModel) {
                DialogUtils.dismissProgressDialog();
                callback.onSubmitUserAuthInfo(responseModel);
            }

            @Override
            public void onError(String error, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                AppLog.error("logout："+error+", "+returnMessage);
                callback.onError(returnMessage);
            }
        });
    }
}
