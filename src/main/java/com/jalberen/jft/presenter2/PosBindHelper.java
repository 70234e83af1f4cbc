/*
 * Sends the server requests behind POS terminal binding: fetching the merchant's bound terminal
 * list, requesting a terminal's work key, binding a new terminal and replacing a bound one. Each
 * request takes the merchant id, and for binding calls the token, from SpManager and answers
 * through the DevicePresenter.Listener. The listener methods act as plain result channels whose
 * names differ from the events they carry; for example, a successful list fetch arrives through
 * onError. PosManager2 drives these calls in sequence: list, then bind if the terminal is absent,
 * then work key.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.util.Log;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TerminalParams;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.device.PosDevice;

/**
 * pos机绑定辅助类
 */
public final class PosBindHelper implements DevicePresenter {

    private static String TAG = "ao";
    private DevicePresenter.Listener callback;
    private Context context;

    public PosBindHelper(Context context, DevicePresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void setScanning(boolean scanning) {
        // The scanning flag picks which list a reply yields (true gives the terminal list, false
        // the detail list) and also which cached list is cleared on the "0002" error.
        RequestModel.PosBindList posList = new RequestModel.PosBindList();
        posList.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        posList.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        HttpRequestManager.getInstance().send(posList, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                String array = scanning ? ((ResponseModel.PosBindList) responseModel).getPosList() :
                                    ((ResponseModel.PosBindList) responseModel).getPosDetailList();
                // The list string is handed over as is; PosManager2 parses it as comma-separated
                // serial numbers.
                callback.onError(array);
            }

            @Override
            public void onError(String code, String message) {
                // Code "0002" is handled as an empty list rather than a failure: the listener gets
                // an empty string first, then the matching cached list is cleared and the stored
                // work-key update time is set to -1, a value no System.currentTimeMillis() stamp
                // takes. Every other code goes to onConnectFailed.
                if ("0002".equals(code)) {
                    //重置pos机已绑定状态
                    callback.onError("");
                    if (scanning) {
                        SpManager.savePosBindList("");
                    } else {
                        SpManager.savePosBindDetailList("");
                    }
                    //重置工作密钥的更新时间
                    SpManager.saveLong("UpdateWorkKey_Time", -1L);
                } else {
                    callback.onConnectFailed(code);
                }
            }
        });
    }

    @Override
    public void connectDevice(PosDevice device) {
        // Requests the terminal's work key, sending the batch number stored for its serial; the
        // batch number in the reply then overwrites the stored one, so the next request and
        // encodeTradeData use it.
        RequestModel.WorkKey workKey = new RequestModel.WorkKey();
        workKey.setTerminalSn(device.getSn());
        workKey.setUserId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        workKey.setBatNo(SpManager.getParams(device.getSn()).getBatNo());
        HttpRequestManager.getInstance().send(workKey, new HttpRequestManager.ResponseCallback<ResponseModel.TradeServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.TradeServerResponseModel responseModel) {
                AppLog.error("getWorkKey.onRegister");
                ResponseModel.WorkKey workResult = (ResponseModel.WorkKey) responseModel;
                // A failure to persist the new batch number is only logged; onWorkKeyLoaded is
                // still called with the reply.
                try {
                    ResponseModel.WorkKey workResult2 = (ResponseModel.WorkKey) responseModel;
                    String batNo = workResult2.getBatNo();
                    TerminalParams pto = SpManager.getParams(device.getSn());
                    pto.setBatNo(batNo);
                    SpManager.saveParams(device.getSn(), pto);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "更新本地批次号失败:" + e.getMessage());
                }
                callback.onWorkKeyLoaded(workResult);
            }

            @Override
            public void onError(String code, String message) {
                callback.onSendFailed(message);
            }
        });
    }

    @Override
    public void sendDeviceCommand(PosDevice posDevice, String sn) {
        RequestModel.BindDevice bindDevice =new RequestModel.BindDevice();
        bindDevice.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        bindDevice.setFactSn(sn);
        // substring(1, 4) takes characters 1 to 3, so serial "A123456" gives "123"; a serial
        // shorter than four characters throws StringIndexOutOfBoundsException.
        bindDevice.setFactId(sn.substring(1, 4));//生产厂家id
        bindDevice.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.PosBind));
        HttpRequestManager.getInstance().send(bindDevice, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel array) {
                // The progress dialog is left up here; the caller's onDisconnected handler
                // replaces its text and goes on to request the work key.
                callback.onDisconnected(sn);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                callback.onTimeout(message);
            }
        });
    }

    @Override
    public void bindDevice(ResponseModel.DeviceBean bindPos, String sn) {
        RequestModel.BindDevice bindDevice = new RequestModel.BindDevice();
        bindDevice.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        bindDevice.setFactSn(sn);
        bindDevice.setFactId(sn.substring(1, 4));//生产厂家id
        bindDevice.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        bindDevice.setChangeFactSn(bindPos.getSerialNumber());//被绑定或被更换序列号
        // The replaced terminal's factory id is cut from its serial with the same substring(1, 4),
        // so that serial must also have at least four characters.
        bindDevice.setChangeFactId(bindPos.getSerialNumber().substring(1, 4));//被绑定或被更换厂家id
        bindDevice.setOperateType("2");//更换设备
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.PosExchange));
        HttpRequestManager.getInstance().send(bindDevice, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel array) {
                // A successful replacement is reported through onCancelled with the new serial;
                // errors dismiss the dialog and go to onBusy with the message.
                callback.onCancelled(sn);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                callback.onBusy(message);
            }
        });
    }
    
}
