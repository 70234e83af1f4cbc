/*
 * Loads the account status for the stored session. loadStatus reads the token, merchant id and
 * login name from SpManager, and the login name is sent as the phone number. It shows a progress
 * dialog and dismisses it before either callback runs. A successful reply is cast and passed to
 * onStatusLoaded; on error only the message is passed to onError.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.StatusPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class StatusSearchPresenter implements StatusPresenter {

    private Context context;
    private Listener callback;

    public StatusSearchPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadStatus() {
        final RequestModel.StatusSearch model = new RequestModel.StatusSearch();
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        // The phone number field is filled from the stored login name, so it depends on what the
        // login step saved under that key.
        model.setPhoneNo(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
        DialogUtils.showProgressDialog(this.context,this.context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes a StatusSearch reply. A null reply reaches onStatusLoaded as
                // null.
                ResponseModel.StatusSearch data = (ResponseModel.StatusSearch)appServerResponseModel;
                StatusSearchPresenter.this.callback.onStatusLoaded(data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                // The error code is dropped; the listener receives the message alone.
                StatusSearchPresenter.this.callback.onError(errorMsg);
            }
        });
    }
}
