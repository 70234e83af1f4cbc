/*
 * Declares a card trade over a connected reader: init, select, connect, send a work key or data,
 * start the trade with a TradeDataModel, then disconnect, remove or stop scanning. Listener
 * reports device events as a CardInfo2 paired with the PosDevice that produced it.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

public interface DeviceTradePresenter {
    interface Listener {
        void onDeviceReady();

        void onDeviceTypeLoaded(ResponseModel.GetDeviceType data);

        void onError(String message);

        void onWorkKeyLoaded(ResponseModel.WorkKey data);

        void onDeviceEvent(CardInfo2 event, PosDevice device);

        void onDeviceConnected(PosDevice device);

        void onDeviceDisconnected();

        void onDisconnectError(String message);

        void onDeviceRemoved(PosDevice device);

        void onScanStopped();

        void onCommandError(String message);

        void onDataSent();

        void onSendError(String message);

        void onTimeout(String message);
    }

    void initDevice();

    void selectDevice(PosDevice device);

    void connectDevice(PosDevice device);

    void sendWorkKey(PosDevice device, ResponseModel.WorkKey workKey);

    void queryDeviceType(String factSn);

    /**
     * Sends a data payload to the device with a timeout.
     */
    void sendData(String data, String timeout);

    /**
     * Takes a TradeDataModel, the same type SignaturePresenter and TradePresenter use for a trade.
     */
    void startTrade(TradeDataModel data);

    void disconnectDevice();

    void removeDevice(PosDevice device);

    void stopScan();
}
