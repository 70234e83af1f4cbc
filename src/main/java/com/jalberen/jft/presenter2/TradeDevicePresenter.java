/*
 * Maps the DeviceLinkPresenter calls onto a PosManager2 for binding, connecting and status, and
 * onto a PosBindHelper for device commands. Results return through two inner listeners. tradeView
 * forwards device attach and detach as bound and unbound. bindView forwards timeouts and
 * disconnects as errors. Each of these paths except detach dismisses the progress dialog.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.presenter.DeviceLinkPresenter;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.presenter.TradePresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

import java.util.List;

/**
 * 交易设备管理Presenter
 */
public class TradeDevicePresenter implements DeviceLinkPresenter {

    private Context context;
    private Listener view;
    private final TradePresenter tradePresenter;
    private DevicePresenter bindPresenter;

    public TradeDevicePresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
        tradePresenter = new PosManager2(this.context, tradeView);
        bindPresenter = new PosBindHelper(this.context, bindView);
    }

    @Override
    public void bindDevice(PosDevice device) {
        // Binding passes the device with false as the connected flag.
        tradePresenter.setDeviceConnected(device, false);
    }

    @Override
    public void unbindDevice(PosDevice device) {
        // The device argument is not used; unbinding calls confirmTrade on the trade presenter.
        tradePresenter.confirmTrade();
    }

    @Override
    public void connect() {
        tradePresenter.reconnectDevice();
    }

    @Override
    public void disconnect() {
        tradePresenter.refreshStatus();
    }

    @Override
    public void sendDeviceCommand(PosDevice device, String command) {
        // Commands go through the bind helper, so their failures arrive in bindView, not
        // tradeView.
        bindPresenter.sendDeviceCommand(device, command);
    }

    TradePresenter.Listener tradeView = new TradePresenter.Listener() {
        @Override
        public void onDeviceAttached(PosDevice device) {
            // The dialog is dismissed before the view is told the device is bound; a detach does
            // not touch the dialog.
            DialogUtils.dismissProgressDialog();
            view.onDeviceBound(device);
        }

        @Override
        public void onDeviceDetached(PosDevice device) {
            view.onDeviceUnbound(device);
        }

        @Override
        public void onDevicesFound(List<PosDevice> devices) {

        }
        @Override
        public void onTradeStarted() {

        }

        @Override
        public void onTradeFailed(String errorMsg) {

        }

        @Override
        public void onTradeError(String errorMsg) {

        }

        @Override
        public void onTradeCancelled() {

        }

        @Override
        public void onTradeDataLoaded(TradeDataModel dataModel) {

        }

        @Override
        public void onDeviceEvent(CardInfo2 cardInfo, PosDevice device) {

        }
    };

    DevicePresenter.Listener bindView = new DevicePresenter.Listener() {
        @Override
        public void onError(String msg) {

        }

        @Override
        public void onTimeout(String text) {
            // A timeout is reported as an unbind error, and the dialog is then dismissed.
            view.onUnbindError(text);
            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void onDisconnected(String errorMsg) {
            // A disconnect is reported as a general error, and the dialog is then dismissed.
            view.onError(errorMsg);
            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void onCancelled(String errorMsg) {

        }

        @Override
        public void onBusy(String errorMsg) {

        }

        @Override
        public void onConnectFailed(String text) {

        }

        @Override
        public void onSendFailed(String text) {

        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey info) {

        }
    };
}
