/*
 * Finds a USB smart-card reader, obtains Android's permission for it, and carries transfers to it
 * through UsbApi. Construction registers USBReceiver and starts two threads: DeviceScanner posts
 * code 1 for smart-card devices while none is found, and PermissionWatcher polls every 1.5 s once
 * permission is granted. Device, connection and both flags are static and shared by all instances
 * and threads. Every transfer shown here holds the static lock, so polling and caller transfers do
 * not overlap.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylalix.usb.UsbApi;

import java.util.HashMap;
import java.util.Iterator;

/**
 * UsbHelper 类用于处理与 USB 设备相关的操作。
 */
public class UsbHelper implements UsbDeviceListener {
    public static String ACTION_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
    public static UsbManager manager;
    public static UsbDevice device;
    public static UsbDeviceConnection connection;
    private static final int BUFFER_SIZE = 1024;
    /**
     * Set by DeviceScanner when a reader turns up, and cleared on a detach or a denied permission;
     * while it is true, scanning pauses.
     */
    public static boolean deviceFound;
    /**
     * While this is true, PermissionWatcher polls the reader; an exception during polling clears
     * it.
     */
    public static boolean permissionGranted;
    public static Object lock = new Object();
    public static int[] vendorIds;
    public static int[] productIds;
    private BroadcastReceiver receiver;
    private Handler handler;
    int retries = 0;
    private Context context;
    /**
     * Volatile so that both threads see the change made by stopListening; they leave their loops
     * after the current pass.
     */
    private volatile boolean listening = true;

    public UsbHelper(Context context, Handler handler, int[] vendorIds, int[] productIds) {
        Log.d("usblistener", "start listen usb : USBUtil");
        deviceFound = false;
        UsbHelper.vendorIds = vendorIds;
        UsbHelper.productIds = productIds;
        this.context = context;
        this.handler = handler;
        receiver = new USBReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_PERMISSION);
        // The receiver posts detach and permission events to the same handler the threads use.
        // manager is fetched before both threads start because DeviceScanner reads it straight
        // away.
        context.registerReceiver(receiver, filter);//注册usb广播
        //创建usb管理对象
        manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        //检测usb设备线程
        new DeviceScanner().start();
        //设备状态轮询线程
        new PermissionWatcher().start();
    }

    /**
     * Static counterpart of transceive: it passes false as the cancel flag and true as the last
     * flag, where transceive passes false. It returns -1 without a permitted device.
     */
    public static int sendCommand(byte[] sendData, int sendLen, byte[] recvData, long timeout) {
        int r = -1;
        if (device != null && manager.hasPermission(device)) {
            synchronized (lock) {
                r = UsbApi.transceive(sendData, sendLen, recvData, timeout, device, connection, false, true);
            }
        }
        return r;
    }

    private boolean containsId(int[] ids, int value) {
        for (int i = 0; i < ids.length; i++) {
            if (value == ids[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a 2000 ms timeout and returns -1 when no permitted device is stored.
     */
    public static int pollStatus() {
        if (device != null && manager.hasPermission(device)) {
            synchronized (lock) {
                return UsbApi.queryStatus(2000, device, connection);
            }
        }
        return -1;
    }

    private boolean isSmartCardDevice(UsbDevice dev) {
        int interfaceCount = dev.getInterfaceCount();
        int type = dev.getInterface(0).getInterfaceClass();
        boolean isSmartCard = false;
        if (dev.getInterface(0).getInterfaceClass() != 255) {
            Log.d("USBUtils", "interface：" + interfaceCount + ", usb设备类型:" + type);
        }
        // USB interface class 0x0B is the standard Smart Card class; only the first interface is
        // checked, and a device with no interfaces throws here.
        isSmartCard = type == 0x0b;
        return isSmartCard;
    }

    public int transceive(byte[] sendData, int sendLen, byte[] recvData, long timeout, boolean needCancel) {
        int rc = -1;
        if ((null != device) && manager.hasPermission(device)) {
            synchronized (lock) {
                rc = UsbApi.transceive(sendData, sendLen, recvData, timeout, device, connection, needCancel, false);
            }
        }
        return rc;
    }

    public int readData(byte[] recvData, long timeout) {
        int rc = -1;
        if ((null != device) && manager.hasPermission(device)) {
            synchronized (lock) {
                // Runs UsbApi.powerOn under the lock and returns its count, or -1 without a
                // permitted device.
                rc = UsbApi.powerOn(recvData, timeout, device, connection);
            }
        }
        return rc;
    }

    public boolean stopListening() {
        listening = false;
        try {
            // Unregistering throws when the receiver is no longer registered, so a second call
            // returns false; the threads stop either way.
            context.unregisterReceiver(receiver);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean openDevice(UsbDevice dev) {
        try {
            Log.d("USBUtils", "连接的usb设备" + dev.getDeviceName() + "vid:" + dev.getVendorId() + ",pid:" + dev.getProductId());
            connection = manager.openDevice(dev);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int writeData(byte[] sendData, long timeout) {
        int rc = -1;
        if ((null != device) && manager.hasPermission(device)) {
            synchronized (lock) {
                rc = UsbApi.sendXfrBlock(sendData, timeout, device, connection);
            }
        }
        return rc;
    }

    public void requestPermission(UsbDevice dev) {
        // Storing the device first lets onPermissionGranted open this same device; the answer
        // arrives at USBReceiver as an ACTION_PERMISSION broadcast.
        device = dev;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PERMISSION), 0);
        manager.requestPermission(dev, pendingIntent);
    }

    /**
     * 关闭设备连接
     *
     * @return boolean
     */
    public boolean closeDevice() {
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设备状态轮询线程
     */
    class PermissionWatcher extends Thread {
        @Override
        public void run() {
            super.run();
            while (listening) {
                try {
                    if (permissionGranted) {
                        synchronized (lock) {
                            int ret = pollStatus();
                            // A code of 1 reads up to 50 bytes and posts code 6, a code of 2 posts
                            // code 7, and 0 does nothing.
                            if (ret != 0) {
                                if (ret == 1) {
                                    byte[] d = new byte[50];
                                    readData(d, 3000);
                                    //读数据
                                    Message msg = handler.obtainMessage(6);
                                    msg.sendToTarget();
                                } else if (ret == 2) {
                                    Message msg = handler.obtainMessage(7);
                                    msg.sendToTarget();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure stops polling until permission is granted again.
                    permissionGranted = false;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 设备检测线程
     */
    class DeviceScanner extends Thread {
        @Override
        public void run() {
            super.run();
            while (listening) {
                try {
                    if (!deviceFound) {
                        HashMap deviceList = manager.getDeviceList();
                        Iterator localIterator = deviceList.values().iterator();
                        while (localIterator.hasNext()) {
                            UsbDevice dev = (UsbDevice) localIterator.next();
                            if (dev.getInterface(0).getInterfaceClass() != 255) {
                                Log.d("USBUtils", "枚举的设备:" + dev);
                            }

                            // Every matching device sets deviceFound and posts code 1. With
                            // several readers, each attach stores its device in turn through
                            // requestPermission, so the last one handled is kept.
                            if (isSmartCardDevice(dev)) {
                                deviceFound = true;
                                handler.obtainMessage(1, dev).sendToTarget();
                            }
                        }
                    }
                    // An exception during a pass skips this sleep, so the next pass starts at
                    // once.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
