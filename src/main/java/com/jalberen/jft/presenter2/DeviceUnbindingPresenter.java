/*
 * Sends device unbinding and device exchange applications for the logged-in merchant, with the
 * token and merchant ID read from stored preferences. Each method builds its request and sends it
 * through the shared request manager, then reports the outcome on the listener. A successful
 * unbinding reaches onStart, a successful exchange reaches onComplete, and failures pass the
 * server's description to onError.
 */
package com.jalberen.jft.presenter2;

import android.app.Activity;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DeviceApplyPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class DeviceUnbindingPresenter implements DeviceApplyPresenter {

    private Activity activity;
    private Listener callback;

    public DeviceUnbindingPresenter(Activity activity, Listener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void applyUnbind(String applyReason, String deviceSn) {
        RequestModel.DeviceUnbinding unbinding = new RequestModel.DeviceUnbinding();
        // The stored token and merchant ID are read each time a request is built, so they follow
        // the current login.
        unbinding.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        unbinding.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        unbinding.setApplyReason(applyReason);
        unbinding.setFactSn(deviceSn);
        HttpRequestManager.getInstance().send(unbinding, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel data) {
                // The raw reply, then its return code and text, are only logged. The listener gets
                // no payload, just the onStart signal.
                AppLog.info("DeviceUnbinding", String.valueOf(data));
                if (data != null) {
                    ResponseModel.DeviceUnbinding unbinding1 = (ResponseModel.DeviceUnbinding) data;
                    AppLog.info("DeviceUnbinding", unbinding1.getRETURNCODE() + "  " + unbinding1.getRETURNCON());
                    callback.onStart();
                } else {
                    // A null reply is reported as an error with an empty message, so the listener
                    // must handle blank text.
                    callback.onError("");
                }
            }

            @Override
            public void onError(String code, String desc) {
                // Only the description is forwarded; the server's code is discarded.
                callback.onError(desc);
            }
        });
    }

    @Override
    public void applyExchange(String applyReason, String deviceSn) {
        // Applies for a device exchange, with the same fields as the unbind request.
        RequestModel.ApplyExchangeDevice applyExchangeDevice = new RequestModel.ApplyExchangeDevice();
        applyExchangeDevice.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        applyExchangeDevice.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        applyExchangeDevice.setApplyReason(applyReason);
        applyExchangeDevice.setFactSn(deviceSn);
        HttpRequestManager.getInstance().send(applyExchangeDevice, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel data) {
                // Unlike unbinding, a null reply here triggers no callback at all.
                if (data != null) {
                    // The cast relies on the manager answering an exchange request with an
                    // ApplyExchangeDevice reply.
                    ResponseModel.ApplyExchangeDevice applyExchangeDevice1 = (ResponseModel.ApplyExchangeDevice) data;
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String code, String desc) {
                callback.onError(desc);
            }
        });
    }
}
