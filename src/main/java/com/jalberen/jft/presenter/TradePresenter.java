/*
 * Declares a trade driven through a PosDevice: start, attach, send data, submit payment with work
 * keys, confirm, cancel or finish, plus retry, reconnect and refresh. Besides getDevice, only
 * encodeTradeData returns a value, a String built from a TradeDataModel.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.utils.DialogUtils.ConfirmListener;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

import java.util.List;

public interface TradePresenter {
    interface Listener {
        void onTradeStarted();

        void onDevicesFound(List<PosDevice> devices);

        void onTradeError(String message);

        void onTradeDataLoaded(TradeDataModel tradeData);

        void onDeviceEvent(CardInfo2 event, PosDevice device);

        void onDeviceAttached(PosDevice device);

        void onTradeCancelled();

        void onTradeFailed(String message);

        void onDeviceDetached(PosDevice device);
    }

    void startTrade();

    void sendDeviceData(PosDevice device, String macSource);

    void submitPayment(String workKey, String workMk);

    void attachDevice(PosDevice device);

    /**
     * Takes an int, not a String.
     */
    void showStep(int text);

    /**
     * Sets a device's connected state together with a swipeCard flag.
     */
    void setDeviceConnected(PosDevice device, boolean swipeCard);

    String encodeTradeData(TradeDataModel data);

    void cancelTrade();

    void confirmTrade();

    void finishTrade();

    /**
     * The text is passed as a string resource id and the choice comes back through a ConfirmListener.
     */
    void showItemPicker(int text, ConfirmListener listener);

    void setLoading(boolean loading);

    PosDevice getDevice();

    void retryPayment();

    void reconnectDevice();

    void refreshStatus();
}
