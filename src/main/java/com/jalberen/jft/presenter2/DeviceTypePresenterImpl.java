/*
 * Asks the server for a POS device's type by its serial number and token. It passes the typed
 * reply to the listener, or a fixed failure message on error.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DeviceTypePresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class DeviceTypePresenterImpl implements DeviceTypePresenter {
    private Context context;
    private DeviceTypePresenter.Listener callback;

    public DeviceTypePresenterImpl(Context context, DeviceTypePresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void queryDeviceType(String facSn, String tokenId) {
        RequestModel.GetDeviceType data = new RequestModel.GetDeviceType();
        data.setFactSn(facSn);
        data.setTOKEN_ID(tokenId);
        // The reply arrives through this callback, not as a return value. A null reply reaches
        // neither listener method.
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel data) {
                if (data != null) {
                    // The cast relies on the manager answering this request with a GetDeviceType
                    // reply.
                    ResponseModel.GetDeviceType deviceType = (ResponseModel.GetDeviceType) data;
                    callback.onDeviceTypeLoaded(deviceType);
                }
            }

            @Override
            public void onError(String code, String desc) {
                // The server's code and description are dropped, and the listener always gets the
                // same fixed text.
                callback.onError("获取设备类型失败,请确保网络正常");
            }
        });
    }
}
