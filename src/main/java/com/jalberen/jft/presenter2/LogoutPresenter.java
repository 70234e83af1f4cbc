/*
 * Sends a logout request behind an "operation in progress" dialog. The request carries the stored
 * token and merchant id, plus app version, platform, OS version and channel from the device info
 * helper. The reply's content is ignored: any success calls onLoaded, and any error passes only
 * the message to onLoadError.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.LoadPresenter;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class LogoutPresenter implements LoadPresenter {
    private Context context;
    private Listener callback;

    public LogoutPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestData() {
        RequestModel.LoginOut request = new RequestModel.LoginOut();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setAPPVERSION(DeviceInfo2.getAppVersion());
        request.setPLATFORM(DeviceInfo2.getPlatform());
        request.setOSVERSION(DeviceInfo2.getOsVersion());
        request.setChannelNo(DeviceInfo2.getChannelNo());
        // The stored MERC_ID value is sent as the user name.
        request.setUserName(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                callback.onLoaded();
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                LogoutPresenter.this.callback.onLoadError(msg);
            }
        });
    }
}
