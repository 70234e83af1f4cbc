/*
 * Manages the POS device session through the device library's DeviceManager singleton. It
 * translates the library's Bluetooth and POS callbacks into calls on three separate view
 * listeners. Scanning, connecting, disconnecting and work-key loading go straight to the manager.
 * Device selection goes through a PosBindHelper, and device-type queries go through a
 * DeviceTypePresenterImpl, with inner listeners forwarding their results to the main Listener.
 * startSession must run before callbacks arrive, since it registers both library listeners;
 * endSession stops scanning and removes the POS listener.
 */
package com.jalberen.jft.presenter2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DeviceSessionPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;

/**
 * 设备管理Presenter
 */
public class DeviceSessionPresenterImpl implements DeviceSessionPresenter {

    private Context context;
    /**
     * Receives the Bluetooth adapter and discovery events forwarded from bluetoothListener.
     */
    private SessionListener bluetoothView;
    /**
     * Receives errors, work-key results and device-type results from the bind helper and the
     * device-type presenter.
     */
    private Listener view;
    /**
     * Receives POS sign-in, device-info and error events forwarded from posListener.
     */
    private AttachListener posView;
    private DeviceManager posManager;
    private com.jalberen.jft.presenter.DevicePresenter bindPresenter;
    private com.jalberen.jft.presenter.DeviceTypePresenter deviceTypePresenter;

    /////////////////////////
    // POS
    //////////////////////////
    OuterJKPOSListener.POSListener posListener = new OuterJKPOSListener.POSListener() {
        @Override
        public void onPosConnect(boolean is_posconnected, PosDevice posGattService) {

        }

        @Override
        public void onPosSignIn(boolean is_possign_successed, PosDevice posGattService) {
            // A successful sign-in is reported as onAttached and a failed one as onDetached.
            if (is_possign_successed) {
                posView.onAttached();
            } else {
                posView.onDetached();
            }
        }

        @Override
        public void onPosDisConnected(PosDevice posService) {
            AppLog.debug("XDJK======+" + posService.getName() + "已成功断开连接");
        }

        @Override
        public void onCalPinDes(String pindes, PosDevice posGattService) {

        }

        @Override

        public void onReadCardNumber(String cardno, PosDevice posGattService) {

        }

        @Override
        public void onCalMac(String mac, PosDevice posGattService) {

        }

        @Override
        public void onError(String description, PosDevice posGattService) {
            // Any POS error is reported to the view only as the device being detached; the
            // description is not passed on.
            posView.onDeviceDetached(posGattService);
        }

        @Override
        public void onTimeout(OperationType operationType, PosDevice posGattService) {
        }

        @Override
        public void onReadPosInfo(PosDevice posGattService, boolean canPassCheck) {
            // A device counts as attached only when the library's check passed and the device has
            // a non-empty name; otherwise it is reported as detached.
            if (canPassCheck && !TextUtils.isEmpty(posGattService.getName())) {
                posView.onDeviceAttached(posGattService);
            } else {
                posView.onDeviceDetached(posGattService);
            }
        }

        @Override
        public void onSwipeCardInfo(CardInfo2 cardInfo) {
        }
    };

    /////////////////////////
    // Bluetooth
    //////////////////////////
    OuterJKPOSListener.BluetoothListener bluetoothListener = new OuterJKPOSListener.BluetoothListener() {
        @Override
        public void onBtOpen(boolean bluetooth_isopened) {
            bluetoothView.onSessionChanged(bluetooth_isopened);
        }

        @Override
        public void onBtClosed(boolean bluetooth_isclosed) {

        }

        @Override
        public void onBtStateChanged(int bluetoothstate) {
            // The raw integer Bluetooth state is forwarded unchanged as progress.
            bluetoothView.onProgress(bluetoothstate);
        }

        @Override
        public void onBtDiscoveryFinish() {
            // The end of discovery is reported to the view as onStart.
            bluetoothView.onStart();
        }

        @Override
        public void onFonudPOSDevice(PosDevice device) {
            bluetoothView.onDeviceEvent(device);
        }
    };

    public DeviceSessionPresenterImpl(Context context, SessionListener bluetoothView, Listener view, AttachListener posView) {
        this.context = context;
        this.bluetoothView = bluetoothView;
        this.view = view;
        this.posView = posView;
        // The application context is used for the manager singleton, not the context passed in
        // here.
        posManager = DeviceManager.getInstance(WalletApplication.getAppContext());
        // bindView and typeListener are instance-field initializers, so they are already assigned
        // when the constructor body runs and passes them here.
        bindPresenter = new PosBindHelper(this.context, bindView);
        deviceTypePresenter = new DeviceTypePresenterImpl(this.context, typeListener);
    }

    @Override
    public void startSession() {
        // Both the Bluetooth and the POS listener are registered; stopSession below passes only
        // the POS listener back to the manager.
        posManager.setListeners(bluetoothListener, posListener);
    }

    @Override
    public void stopSession() {
        posManager.setPosListener( posListener);
    }

    @Override
    public void pauseSession() {
        // Pausing does not touch the manager; it only sets scanning to true on the bind helper.
        bindPresenter.setScanning(true);
    }

    @Override
    public void resetSession() {
        // 蓝牙未开启时先开启蓝牙，否则开始搜索设备
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // In this branch the call only requests that Bluetooth be enabled; no scan is started
            // by this call.
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            posManager.startScan();
        }
    }

    @Override
    public void finishSession() {
        posManager.stopScan();
    }

    @Override
    public void endSession() {
        // Scanning is stopped before the POS listener is removed.
        finishSession();
        posManager.removeListener(posListener);
    }

    @Override
    public void attachDevice(PosDevice device) {
        posManager.connect(device);
    }

    @Override
    public void detachDevice(PosDevice device) {
        posManager.disconnect(device);
    }

    @Override
    public void selectDevice(PosDevice device) {
        // Unlike attachDevice, which calls the manager directly, selection goes through the bind
        // helper, whose results arrive in bindView.
        bindPresenter.connectDevice(device);
    }

    @Override
    public void sendWorkKey(PosDevice device, ResponseModel.WorkKey info) {
        // The batch number and work key come from the server's WorkKey response.
        posManager.loadWorkKey(device, info.getBatNo(), info.getWk());
    }

    /**
     * Only errors, connect failures, send failures and a loaded work key reach the view; timeout,
     * disconnect, cancel and busy are ignored.
     */
    com.jalberen.jft.presenter.DevicePresenter.Listener bindView = new com.jalberen.jft.presenter.DevicePresenter.Listener() {
        @Override
        public void onError(String msg) {
            view.onError(msg);
        }

        @Override
        public void onTimeout(String errorMsg) {

        }

        @Override
        public void onDisconnected(String errorMsg) {

        }

        @Override
        public void onCancelled(String errorMsg) {

        }

        @Override
        public void onBusy(String errorMsg) {

        }

        @Override
        public void onConnectFailed(String errorMsg) {
            view.onConnectError(errorMsg);
        }

        @Override
        public void onSendFailed(String errorMsg) {
            // A send failure is reported as onDisconnectError, and the work-key failure string is
            // logged.
            view.onDisconnectError(errorMsg);
            AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeyFail));
        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey info) {
            AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeySuccess));
            view.onWorkKeyLoaded(info);
        }
    };

    @Override
    public void queryDeviceType(String factSn) {
        // The stored token is read at call time, so a changed token is picked up without
        // rebuilding the presenter.
        deviceTypePresenter.queryDeviceType(factSn, SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
    }

    com.jalberen.jft.presenter.DeviceTypePresenter.Listener typeListener = new com.jalberen.jft.presenter.DeviceTypePresenter.Listener() {
        @Override
        public void onError(String errorMsg) {
            // Device-type errors reach the view as onSendError.
            view.onSendError(errorMsg);
        }

        @Override
        public void onDeviceTypeLoaded(ResponseModel.GetDeviceType info) {
            view.onDeviceTypeLoaded(info);
        }
    };
}
