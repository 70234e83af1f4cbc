/*
 * Holds back the Bluetooth connect event until the device has sent its info, and only then tells
 * the application's listener. The first BTConnected is kept in the static pendingConnected, its
 * delivery is cancelled and a device-info request is posted. The DeviceInfo reply fills
 * ConnSession, sets deviceInfoReceived and re-posts the held event. That event's second pass
 * through onEvent(BTConnected) reaches the listener on the main looper. An empty firmware version
 * tears the link down instead, and a pending reboot during an upgrade posts DownloadContinueEvent;
 * Disconnected resets both static fields.
 */
package com.dorvovan.oaf.mpos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.BlueToothOperateListener;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class BluetoothEventHandler {
    /**
     * Static, so every instance shares it: null means no handshake is running, non-null holds the
     * connect event until device info arrives.
     */
    private static Event.BTConnected pendingConnected = null;
    /**
     * Set by the first DeviceInfo after a connect; it decides whether a later BTConnected is
     * delivered or dropped.
     */
    private static boolean deviceInfoReceived = false;

    private BlueToothOperateListener operateListener;

    public void setOperateListener(BlueToothOperateListener operateListener) {
        LogUtils.error("BlueToothOperateListener={}", operateListener);
        this.operateListener = operateListener;
    }

    @SuppressLint("MissingPermission")
    public void onEventMainThread(Event.BackScanResult scanResult) {
        // Scan results go straight to the listener on the main thread; the device, which may be
        // null, is passed on unchanged.
        LogUtils.debug("onReceive BackScanResult. deviceName,deviceAddr:{},{}",
                scanResult.getDevice() == null ? null : scanResult.getDevice().getName(),
                scanResult.getDevice() == null ? null : scanResult.getDevice().getAddress());
        if (operateListener != null) {
            operateListener.onReceiveDiscoveredDevice(scanResult.getDevice());
        }
    }

    /**
     * Entered in three cases: a fresh connect (pending is null), the re-post after device info
     * (pending set, flag true), or a connect arriving before device info (pending set, flag
     * false), which is dropped and closes the link.
     */
    public void onEvent(Event.BTConnected event) {
        LogUtils.debug("onReceive service connect and discovered");
        if (pendingConnected == null) {
            pendingConnected = event;
            LogUtils.debug("cancel BTConnected Event Delivery");
            // Cancelling keeps later subscribers from seeing the connection before the device is
            // identified; greenrobot EventBus permits this only from posting-thread handlers such
            // as this one.
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);
            deviceInfoReceived = false;
            SystemClock.sleep(200);
            // The reply comes back as a DeviceInfo event, handled by onEvent(DeviceInfo) below,
            // which re-posts pendingConnected.
            de.greenrobot.event.EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]));
        } else if (deviceInfoReceived) {
            LogUtils.debug("appVer {},firmwareVer {}", ConnSession.getInstance().getAppVersion(), ConnSession.getInstance().getFirmwareVersion());
            // Builds a run of 17 'F' characters; with separate upgrades enabled, an app version
            // that is empty or contains this run makes the listener get the flagged event built
            // below.
            String fillerF = "";
            for (int i = 0; i < 17; i++) {
                fillerF += "F";
            }
            Event.BTConnected event2 = pendingConnected;
            if ((TextUtils.isEmpty(ConnSession.getInstance().getAppVersion())
                    || ConnSession.getInstance().getAppVersion().toUpperCase().contains(fillerF))
                    && ConnSession.getInstance().isUpgradeSeparately()) {
                LogUtils.debug("无应用，进入升级状态");
                // Copies the name and address into a new event whose third argument is true, and
                // the listener receives this one instead of the held one.
                event2 = new Event.BTConnected(pendingConnected.getDevName(), pendingConnected.getDevAddr(), true);
            }

            // Cleared before notifying, so the next BTConnected starts a new handshake.
            pendingConnected = null;
            if (operateListener != null) {
                final Event.BTConnected connectedEvent = event2;
                // The listener is called through the main looper because this handler runs on the
                // posting thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        operateListener.onReceiveDeviceConnected(connectedEvent);
                    }
                });
            }
        } else {
            // A connect arrived while another was pending and no DeviceInfo had come yet, so the
            // held event is discarded and an SPI disconnect is posted.
            pendingConnected = null;
            LogUtils.error("未获取到设备信息，丢弃");
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);
            de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPI));
        }
    }

    /**
     * Runs on the posting thread, so the first DeviceInfo after a connect can be cancelled before
     * other subscribers see it.
     */
    public void onEvent(DeviceInfo event) {
        LogUtils.debug("OnReceive DeviceInfo,sn:{}", event != null? event.getSn() : "deviceInfo is null");
        if (event != null) {
            String appVersion = event.getFirmwareVersion();
            LogUtils.debug("firmwareVersion:{}", appVersion);
            if (!(TextUtils.isEmpty(appVersion))) {
                String version = appVersion.toLowerCase();
                Event.ConnectMachine machineType;
                // Matches substrings of the lowercased firmware version, and the first matching
                // branch wins; e.g. a version containing "v60" yields K100 and also calls
                // MPOSJni.getInstance().
                if (version.contains("v9a")  || version.contains("v9b") || version.contains("v9c") || version.contains("v98")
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

                // Takes characters 1 and 2, e.g. "v60..." gives "60"; the version needs at least
                // three characters or substring throws.
                ConnSession.getInstance().setMachineCode(version.substring(1, 3));

                ConnSession.getInstance().setBluetoothType(event.getBluetoothType());

                ConnSession.getInstance().setPbocType(event.getPbocType());

                ConnSession.getInstance().setFirmwareDownType(event.getFirmwareDownType());

                ConnSession.getInstance().setFirmwareDownSize(event.getFirmwareDownSize());
            }
            // Both versions are stored even when the firmware version is empty, and the emptiness
            // check below reads them back from ConnSession.
            ConnSession.getInstance().setAppVersion(event.getAppVersion());
            ConnSession.getInstance().setFirmwareVersion(event.getFirmwareVersion());

            // Only the first DeviceInfo of a connection drives the handshake; later ones just
            // update ConnSession.
            if (!deviceInfoReceived) {
                deviceInfoReceived = true;
                LogUtils.debug("Cancel DeviceInfo event");
                de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);

                if (TextUtils.isEmpty(ConnSession.getInstance().getFirmwareVersion())) {
                    LogUtils.debug("获取不到版本号，强制连接失败");
                    pendingConnected = null;
                    de.greenrobot.event.EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPI));
                } else if (ConnSession.getInstance().isWaitingForReboot()) {
                    pendingConnected = null;
                    LogUtils.debug("升级等待重启中");
                    de.greenrobot.event.EventBus.getDefault().post(new InnerEvent.DownloadContinueEvent());
                } else {
                    LogUtils.debug("Delivery BTConnected event");
                    // Re-posting sends the held event back through onEvent(BTConnected), which now
                    // takes the deviceInfoReceived branch.
                    if (pendingConnected != null) {
                        de.greenrobot.event.EventBus.getDefault().post(pendingConnected);
                    }

                    if (!TextUtils.isEmpty(ConnSession.getInstance().getAppVersion())
                        && (ConnSession.getInstance().getAppVersion().toUpperCase().contains("9F")
                            || ConnSession.getInstance().getAppVersion().toUpperCase().contains("A0"))) { // App版本包含9F或A0时发送同步时间命令
                        LogUtils.debug("发送同步时间指令");
                        // Formats local time as 8 date digits, a dash and 6 time digits; splitting
                        // on the dash gives two parts, copied as 14 ASCII bytes with no separator.
                        String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                        String[] dateTime = date.split("-");
                        byte[] data = new byte[14];
                        System.arraycopy(dateTime[0].getBytes(), 0, data, 0, 8);
                        System.arraycopy(dateTime[1].getBytes(), 0, data, 8, 6);
                        de.greenrobot.event.EventBus.getDefault().post(new RequestData(PackageUtils.CMD_SET_DEVICE_TIME, data));
                    }
                }
            } else {
                LogUtils.debug("蓝牙已连接，这里不处理获取信息处理");
            }
        }
    }

    public void onEventMainThread(final Event.Connecting event) {
        LogUtils.debug("onReceive service connecting ...");
    }

    public void onEvent(final Event.Disconnected event) {
        LogUtils.debug("onReceive service disconnect!");
        pendingConnected = null;
        deviceInfoReceived = false;
        // While an upgrade waits for a reboot, a drop is expected: the session is marked
        // disconnected and the event is cancelled, so the listener never sees it.
        if (ConnSession.getInstance().isWaitingForReboot()) {
            LogUtils.debug("Cancel Delivery BTDisConnected event");
            ConnSession.getInstance().setIsConnected(false);
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);
        } else {
            if (operateListener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        operateListener.onReceiveDeviceDisConnected(event);
                    }
                });
            }
        }

    }

}
