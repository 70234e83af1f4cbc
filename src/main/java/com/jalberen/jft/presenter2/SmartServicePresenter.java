/*
 * Queries the merchant's smart-service status using the stored token and merchant id. The typed
 * reply goes to onServiceStatus, and an error's code and message go to onServiceError. The dialog
 * is shown before the request is built, and both reply paths close it.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.ServiceStatusPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class SmartServicePresenter implements ServiceStatusPresenter {

    private Context context;
    private Listener callback;

    public SmartServicePresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void queryServiceStatus() {
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        RequestModel.QuerySmartServiceStatus request = new RequestModel.QuerySmartServiceStatus();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.QuerySmartServiceStatus>() {
            @Override
            public void onSuccess(ResponseModel.QuerySmartServiceStatus response) {
                DialogUtils.dismissProgressDialog();
                // A null success reply closes the dialog without calling the listener.
                if (response != null) {
                    callback.onServiceStatus(response);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onServiceError(code, msg);
            }
        });
    }
}
