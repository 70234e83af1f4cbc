/*
 * Forwards device results to the application's CallBackDeviceInterface on the main thread, where
 * greenrobot EventBus runs onEventMainThread methods. For DeviceInfo it first stores the machine
 * type, machine code, Bluetooth, PBOC and firmware-download details and both versions in
 * ConnSession, using the same mapping as BluetoothEventHandler, and then passes the object on.
 * Multi-line display results reach the callback as a single boolean and battery info as its state
 * value. Nothing is forwarded until a callback has been set.
 */
package com.dorvovan.oaf.mpos;

import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class DeviceCallbackHandler {

    private CallBackDeviceInterface callBackDeviceInterface;//设备接口回调引用

    public void setCallBackDeviceInterface(CallBackDeviceInterface callBackDeviceInterface){
        this.callBackDeviceInterface = callBackDeviceInterface;//接口回调
    }

    /**
     * The callback gets the DeviceInfo even when it is null; ConnSession is updated only for a
     * non-null one, and the hardware fields only when the firmware version is non-empty.
     */
    public void onEventMainThread(DeviceInfo deviceInfo) {
        if(callBackDeviceInterface != null) {
            LogUtils.debug("callBackDeviceInterface:{}", callBackDeviceInterface);
            if (deviceInfo != null) {

                String appVersion = deviceInfo.getFirmwareVersion();
                if (!(TextUtils.isEmpty(appVersion))) {
                    String version = appVersion.toLowerCase();
                    Event.ConnectMachine machineType;
                    // The first matching substring wins; e.g. a version containing "va7" maps to
                    // K200, one containing "v32" to N1C, and anything unmatched to OTHER.
                    if (version.contains("v9a") || version.contains("v9b") || version.contains("v9c") || version.contains("v98")
                            || version.contains("v9f") || version.contains("va0") || version.contains("va7")) {
                        machineType = Event.ConnectMachine.K200;
                    } else if (version.contains("v9b")) {
                        machineType = Event.ConnectMachine.K200S;
                    } else if (version.contains("v60")) {
                        machineType = Event.ConnectMachine.K100;
                        MPOSJni.getInstance();
                    } else if (version.contains("v61")) {
                        machineType = Event.ConnectMachine.K100S;
                        MPOSJni.getInstance();
                    } else if (version.contains("v32")) {
                        machineType = Event.ConnectMachine.N1C;
                    } else {
                        machineType = Event.ConnectMachine.OTHER;
                    }
                    ConnSession.getInstance().setConnectMachine(machineType);

                    // Characters 1 and 2 of the lowercased version, e.g. "v32..." gives "32"; a
                    // version shorter than three characters makes substring throw.
                    ConnSession.getInstance().setMachineCode(version.substring(1, 3));

                    ConnSession.getInstance().setBluetoothType(deviceInfo.getBluetoothType());

                    ConnSession.getInstance().setPbocType(deviceInfo.getPbocType());

                    ConnSession.getInstance().setFirmwareDownType(deviceInfo.getFirmwareDownType());

                    ConnSession.getInstance().setFirmwareDownSize(deviceInfo.getFirmwareDownSize());
                }
                ConnSession.getInstance().setAppVersion(deviceInfo.getAppVersion());
                ConnSession.getInstance().setFirmwareVersion(deviceInfo.getFirmwareVersion());
            }

            callBackDeviceInterface.onReceiveDeviceInfo(deviceInfo);//回调
        }
    }

    public void onEventMainThread(ShowMultiLineResult showMultiLineResult) {
        if(callBackDeviceInterface != null) {
            // Only the isOK flag is passed on, not the whole result object.
            callBackDeviceInterface.onReceiveShowMultiLine(showMultiLineResult.isOK());//回调
        }
    }

    public void onEventMainThread(BatteryInfo batteryInfo) {
        if(callBackDeviceInterface != null) {
            // Only the state value is passed on, not the whole BatteryInfo.
            callBackDeviceInterface.onReceiveBatteryState(batteryInfo.getState());//回调
        }
    }
}
