package com.dorvovan.libbluetooth;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.scf4a.Event;

/**
 * Stand-in for the XGD SDK's Bluetooth SPP link (com.dorvovan.libbluetooth, not in the tree). No
 * XGD reader is reachable in this build: a connect over SPP is answered with a failed connect
 * (Disconnected, ConnectInvokeFail), and a disconnect with the link down.
 */
public class SppConnectMain {
    private static final SppConnectMain instance = new SppConnectMain();

    public static SppConnectMain getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(Event.Connect connect) {
        if (connect.getConnectType() == Event.ConnectType.SPP) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectInvokeFail));
        }
    }

    public void onEvent(Event.DisConnect disConnect) {
        if (disConnect.getConnectType() == Event.ConnectType.SPP) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        }
    }
}
