package com.dorvovan.oaf.apiv2;

import android.content.Context;

import org.scf4a.Event;

/**
 * Stand-in for the older XGD SDK API's Bluetooth interface (com.dorvovan.oaf.apiv2, not in the
 * tree), which com.dorvovan.oaf.mpos.BlueToothAPI implements.
 */
public interface BlueToothOperateInterface {
    void requestInitDevice(Event.ConnectMachine connectMachine, Context context);

    void requestUnInitDevice(Event.ConnectMachine connectMachine);

    void requestStartScannerBlueTooth();

    void requestStopScannerBlueTooth();

    void requestConnectBlueTooth(Event.ConnectType connectType, String macAddress, Event.ConnectMachine connectMachine);

    void requestDisConnectBlueTooth(Event.ConnectType connectType);

    boolean requestBlueToothConnectedState();
}
