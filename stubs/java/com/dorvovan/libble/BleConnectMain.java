package com.dorvovan.libble;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.scf4a.Event;

/**
 * Stand-in for the XGD SDK's Bluetooth LE link (com.dorvovan.libble, not in the tree). No XGD
 * reader is reachable in this build: a connect over BLE is answered with a failed connect
 * (Disconnected, ConnectInvokeFail), and a disconnect with the link down.
 */
public class BleConnectMain {
    private static final BleConnectMain instance = new BleConnectMain();

    public static BleConnectMain getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void uninit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(Event.Connect connect) {
        if (connect.getConnectType() == Event.ConnectType.BLE) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectInvokeFail));
        }
    }

    public void onEvent(Event.DisConnect disConnect) {
        if (disConnect.getConnectType() == Event.ConnectType.BLE) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        }
    }
}
