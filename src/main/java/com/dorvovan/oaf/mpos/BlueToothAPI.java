/*
 * Maps BlueToothOperateInterface calls onto a Bluetooth stack driven through the default
 * greenrobot EventBus. Init and uninit choose BLE or SPP setup per machine model. Scanning,
 * connecting and disconnecting are done by posting events, and the connected state is read from
 * the ConnSession singleton. One static BluetoothEventHandler is shared by all instances: the
 * constructor creates it once and registers it, and setCallback either hands it the caller's
 * listener or, given null, unregisters it.
 */
package com.dorvovan.oaf.mpos;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.libbluetooth.SppConnectMain;
import com.dorvovan.oaf.apiv2.BlueToothOperateInterface;
import com.dorvovan.oaf.apiv2.BlueToothOperateListener;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import oaf.datahub.DatahubInit;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class BlueToothAPI implements BlueToothOperateInterface {

    /**
     * Static, so every instance shares one subscriber and the bus holds at most one registration
     * of it.
     */
    private static BluetoothEventHandler callback;

    public BlueToothAPI() {
        LogUtils.debug("blueToothAPICallBack:{}", callback);
        if (callback == null) {
            callback = new BluetoothEventHandler();
        }
        // Checked first because an earlier instance may already have registered the shared
        // handler, and EventBus rejects registering the same subscriber twice.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(callback)) {
            de.greenrobot.event.EventBus.getDefault().register(callback);
        }
    }

    /**
     * Static and acts on the shared handler, so it stops event delivery for every instance until a
     * constructor or setCallback registers the handler again.
     */
    public static void unRegister() {
        LogUtils.info("unRegister blueToothAPICallBack");
        de.greenrobot.event.EventBus.getDefault().unregister(callback);
    }

    /**
     * Null only detaches the handler from the bus and sets no listener. A non-null listener is
     * passed to the handler, which is re-registered if unRegister ran earlier.
     */
    public void setCallback(BlueToothOperateListener cb) {
        if (cb == null) {
            unRegister();
        } else {
            callback.setOperateListener(cb);
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(callback)) {
                de.greenrobot.event.EventBus.getDefault().register(callback);
            }
        }
    }

    @Override
    public void requestInitDevice(Event.ConnectMachine connectMachine, Context context) {
        LogUtils.info("call requestInitDevice(Event.ConnectMachine device)：{}", connectMachine);
        if (connectMachine == Event.ConnectMachine.K100) {
            BleConnectMain.getInstance().init(context);
            ConnSession.getInstance();
            DatahubInit.getInstance();
            MPOSJni.getInstance();
        } else if (connectMachine == Event.ConnectMachine.K200) {
            ConnSession.getInstance();
            DatahubInit.getInstance();
            SppConnectMain.getInstance().init(context);
        } else if (connectMachine == Event.ConnectMachine.K200S) {
            BleConnectMain.getInstance().init(context);
            ConnSession.getInstance();
            DatahubInit.getInstance();
        } else if (connectMachine == Event.ConnectMachine.K100S) {
            SppConnectMain.getInstance().init(context);
            ConnSession.getInstance();
            DatahubInit.getInstance();
            MPOSJni.getInstance();
        } else if (connectMachine == Event.ConnectMachine.K100P) {
            BleConnectMain.getInstance().init(context);
            ConnSession.getInstance();
            DatahubInit.getInstance();
        }
    }

    @Override
    public void requestUnInitDevice(Event.ConnectMachine connectMachine) {
        LogUtils.info("call requestUnInitDevice(Event.ConnectMachine device)：{}", connectMachine);
        if (connectMachine == Event.ConnectMachine.K100) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            BleConnectMain.getInstance().uninit();
        } else if (connectMachine == Event.ConnectMachine.K200) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
            SppConnectMain.getInstance().unRegister();
        } else if (connectMachine == Event.ConnectMachine.K200S) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            BleConnectMain.getInstance().uninit();
        } else if (connectMachine == Event.ConnectMachine.K100S) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
            SppConnectMain.getInstance().unRegister();
        } else if (connectMachine == Event.ConnectMachine.K100P) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            BleConnectMain.getInstance().uninit();
        }
    }

    /**
     * 开始扫描蓝牙设备
     */
    @Override
    public void requestStartScannerBlueTooth() {
        LogUtils.info("call requestStartScannerBlueTooth().");
        de.greenrobot.event.EventBus
                .getDefault()
                .post(new Event.StartScanner());
    }

    /**
     * 停止扫描蓝牙设备
     */
    @Override
    public void requestStopScannerBlueTooth() {
        LogUtils.info("call requestStopScannerBlueTooth().");
        de.greenrobot.event.EventBus
                .getDefault()
                .post(new Event.StopScanner());
    }

    /**
     * 连接蓝牙设备
     */
    @Override
    public void requestConnectBlueTooth(Event.ConnectType connectType, String macAddress,
                                        Event.ConnectMachine connectMachine) {

        //连接前,判断是否正在等待重启，并异常退出等待重启
        if (ConnSession.getInstance().isWaitingForReboot()) {
            de.greenrobot.event.EventBus.getDefault().post(new InnerEvent.RebootWaitEvent());
        }

        LogUtils.info("start connect bluetooth type:{}", connectType);
        if (Event.ConnectType.BLE == connectType) {
            de.greenrobot.event.EventBus
                    .getDefault()
                    .post(new Event.Connect(macAddress, Event.ConnectType.BLE, true, connectMachine));
        } else if (Event.ConnectType.SPP == connectType) {
            de.greenrobot.event.EventBus
                    .getDefault()
                    .post(new Event.Connect(macAddress, Event.ConnectType.SPP, false, connectMachine));

        }
    }

    /**
     * 断开蓝牙连接
     */
    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType connectType) {
        //断开前,判断是否正在等待重启，并异常退出等待重启
        if (ConnSession.getInstance().isWaitingForReboot()) {
            de.greenrobot.event.EventBus.getDefault().post(new InnerEvent.RebootWaitEvent());
        }

        LogUtils.info("start disConnect bluetooth type:{}", connectType);
        if (Event.ConnectType.BLE == connectType) {
            de.greenrobot.event.EventBus
                    .getDefault()
                    .post(new Event.DisConnect(Event.ConnectType.BLE));
        } else if (Event.ConnectType.SPP == connectType) {
            de.greenrobot.event.EventBus
                    .getDefault()
                    .post(new Event.DisConnect(Event.ConnectType.SPP));

        }
    }

    @Override
    public boolean requestBlueToothConnectedState() {
        LogUtils.info("call requestBlueToothConnectedState().");
        return ConnSession.getInstance().isConnected();
    }
}
