/*
 * Finds an attached USB device with a fixed vendor and product id, obtains permission, claims an
 * interface's IN and OUT endpoints, then reads from it on a background thread and posts each chunk
 * on EventBus. startConnect registers the permission receiver and starts a ConnectThread, which
 * scans the attached devices. Either an existing permission or a granted reply leads to
 * setUpInterfaces. That method claims interfaces through claimInterface, stores the working index
 * in UsbSettings and calls startConnected to run a ConnectedThread. setState turns the numeric
 * states into EventBus connection events. The device, connection, endpoint and thread fields are
 * shared by these threads and the broadcast receiver.
 */
package com.dorvovan.libusb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.scf4a.Event;
import org.scf4a.EventRead;

/**
 * 作用说明：管理Usb设备的连接
 */

public class UsbConnector {


    /**
     * Persists the vendorId, productId and interfaceIndex keys. The code treats -1 in any of them
     * as having no saved record.
     */
    private UsbSettings settings;

    private PendingIntent permissionIntent;
    /**
     * Static fields, so every instance uses the Context and manager from the most recently
     * constructed UsbConnector.
     */
    private static UsbManager usbManager;
    private static Context context;
    private UsbDevice device;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbDeviceConnection connection;
    /**
     * Set true only by setState(2). It is cleared by startConnect and by any state other than 1 or
     * 2. The device scan stops once it is true, and ConnectThread posts state 0 if it is still
     * false.
     */
    private boolean connected = false;

    /**
     * 0 means no device, 1 connecting, 2 connected; any other value is a failed connect.
     */
    private int state;//连接的状态

    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    //我们的设备
    private final int vendorId = 0x294A;
    /**
     * Both permission paths accept only a device matching this vendorId and productId.
     */
    private final int productId = 0x3301;

    //保存下来的设备id和产品id
    private int savedVendorId = 0;
    /**
     * Filled by requestNotSavedDevicePermission from each scanned device, before its id check.
     * setUpInterfaces writes these values to settings when no interface index was saved.
     */
    private int savedProductId = 0;

    /**
     * With a null Context this only logs, and usbManager is left unchanged.
     */
    public UsbConnector(Context context) {
        settings = new UsbSettings(context);
        UsbConnector.context = context;
        if (UsbConnector.context == null){
            LogUtils.debug("构造方法->USB还未连接，请先开启USB连接再重试");
            return;
        }

        usbManager = (UsbManager) UsbConnector.context.getSystemService(Context.USB_SERVICE);

    }

    /**
     * Handles the reply to usbManager.requestPermission, whose intent carries the device and the
     * grant flag as extras. If permission is granted and a device is present, interfaces are
     * claimed on the broadcast thread. If it is denied, state 0 is posted. The device field is
     * replaced by the extra in both cases.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorvovan.libusb.USB_PERMISSION".equals(action)) {
                LogUtils.error("收到USB广播");
                // This locks the receiver object, not the UsbConnector, so it does not serialize
                // with the outer class's synchronized methods.
                synchronized (this) {
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            setUpInterfaces();
                        }
                    } else {
                        setState(0);
                    }
                }
            }
        }
    };

    /**
     * State 2 posts BTConnected with empty strings. State 1 posts Connecting without touching
     * connected. State 0 posts Disconnected(DeviceDisConnected). Any other value posts
     * Disconnected(ConnectInvokeFail).
     */
    private synchronized void setState(int state) {
        LogUtils.info("mState = {}, state = {} ", this.state, state);
        this.state = state;
        //处理连接状态
        switch (this.state) {
            case 2://已经连接
                LogUtils.debug("onReceive connected to device");
                connected = true;
                EventBus.getDefault().post(new Event.BTConnected("", ""));
                break;
            case 1://正在连接
                LogUtils.debug("onReceive connecting the device");
                EventBus.getDefault().post(new Event.Connecting());
                break;
            case 0://无连接设备
                LogUtils.error("onReceive Disconnect from device,error : DeviceDisConnected");
                connected = false;
                EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
                break;
            default:
                LogUtils.debug("onReceive Disconnect from device,error : ConnectInvokeFail");
                connected = false;
                EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectInvokeFail));
                break;
        }
    }

    /**
     * 中断任何尝试建立连接或正在运行的连接的线程
     */
    public synchronized void cancelThreads() {
        if (connectThread != null) {
            LogUtils.debug("interrupt any thread attempting to make a connection");
            // An interrupt only sets a flag. ConnectedThread's loop checks it, but
            // ConnectThread.run does not, so a scan in progress runs to its end.
            connectThread.interrupt();
            connectThread = null;
        }
        if (connectedThread != null) {
            LogUtils.debug("interrupt any thread currently running a connection");
            connectedThread.interrupt();
            connectedThread = null;
        }
    }

    //用线程去连接USB
    public void startConnect() {
        //如果正在连接，中断连接线程
        if (state == 1) {
            // Only while connecting (state 1) is the old ConnectThread interrupted. In other
            // states a leftover reference is just overwritten by the new thread below.
            if (connectThread != null) {
                connectThread.interrupt();//中断一个线程
                connectThread = null;
            }
        }

        //取消任何当前运行连接的线程
        if (connectedThread != null) {
            connectedThread.interrupt();
            connectedThread = null;
        }

        connected = false;
        IntentFilter filter = new IntentFilter("com.dorvovan.libusb.USB_PERMISSION");
        // Registered on every start. Only disconnect unregisters it, so repeated starts without a
        // disconnect register it again. Where the platform allows it, the receiver is not exported,
        // so only this app's own permission reply reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }

        LogUtils.info("注册广播接收者,并开启USB线程！");
        // The new thread reads the saved settings in its constructor, on the caller's thread,
        // before scanning starts in run.
        connectThread = new ConnectThread();
        connectThread.start();
        setState(1);
    }

    /**
     * 启动ConnectedThread开始管理一个USB连接
     */
    public synchronized void startConnected() {
        LogUtils.info(" Socket Type = {}");

        //取消打开当前设备连接的线程
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        //取消任何当前运行连接的线程
        if (connectedThread != null) {
            connectedThread.interrupt();
            connectedThread = null;
        }
        // ConnectedThread reads the connection and inEndpoint fields set by claimInterface, so
        // those must be in place before this call.
        connectedThread = new ConnectedThread();
        connectedThread.start();
        setState(2);
    }

    /**
     * 停止所有线程
     */
    public void disconnect() {
        LogUtils.debug("stop");
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.interrupt();
            connectedThread = null;
        }
        // Closing the connection also releases the interface claimed on it.
        if (connection != null) {
            connection.close();
            connection = null;
        }

        //注销广播接收者
        unregisterReceiver();
        // Disconnected(DeviceDisConnected) is posted even if no device was connected.
        setState(0);
    }

    /**
     * 连接失败时打印错误信息并取消各个线程
     */
    private void onConnectionFailed() {
        LogUtils.error("connecttionFailed");
        cancelThreads();//usb连接出现异常时，取消各个线程
    }

    //注销广播接收者
    public void unregisterReceiver() {
        //注销广播接收者
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught here, so a second disconnect only logs.
            context.unregisterReceiver(usbReceiver);
            LogUtils.debug("注销广播接收者");
        } catch (IllegalArgumentException e) {
            LogUtils.debug("unregisterReceiver error");
            e.printStackTrace();
        }
    }

    /**
     * 检索与我们设备的产品ID和供应商ID匹配的USB设备，并请求其权限。
     * @param savedVendorId 保存下来的供应商id
     * @param savedProductId 保存下来的产品id
     * @param savedInterfaceIndex 保存下来的接口索引
     */
    public void connectAppointDevice(int savedVendorId, int savedProductId, int savedInterfaceIndex) {
        LogUtils.error("connectAppointDevice savedVendorId: {},savedProductId: {},savedInterfaceIndex: {}", savedVendorId, savedProductId, savedInterfaceIndex);
        HashMap<String, UsbDevice> map = usbManager.getDeviceList();
        LogUtils.error("map size {}", map.values());
        // Scans the attached devices once. When permission is already held, setUpInterfaces runs
        // synchronously from inside this loop.
        for (UsbDevice usbDevice : map.values()) {
            LogUtils.error("device {}", usbDevice.toString());
            // connected turns true through setUpInterfaces and startConnected, so no further
            // device is examined after one connects.
            if (connected) {
                break;
            }
            if (usbDevice == null) {
                continue;
            }

            //没有联机记录，就要申请未知设备权限
            if (savedVendorId == -1 || savedProductId == -1 || savedInterfaceIndex == -1) {
                // Without a saved record, every device is passed on, and
                // requestNotSavedDevicePermission applies the id filter itself.
                requestNotSavedDevicePermission(usbDevice);
            } else {
                //有联机记录，查找我们的设备
                int deviceVendorId = usbDevice.getVendorId();
                // With a saved record, the saved ids are only tested for -1. The match itself uses
                // the fixed vendorId and productId.
                int deviceProductId = usbDevice.getProductId();
                if (this.vendorId == deviceVendorId && this.productId == deviceProductId) {
                    LogUtils.error("deviceVendorId {}", usbDevice.getVendorId());
                    // The device's node path must exist as a file before permission is requested.
                    // The first device that passes stops the scan.
                    if ((new File(usbDevice.getDeviceName())).exists()) {

                        //请求保存这个设备的权限
                        requestSavedDevicePermission(usbDevice);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 请求已保存设备的usb权限，已有权限则直接设置接口
     * @param usbDevice
     */
    public void requestSavedDevicePermission(UsbDevice usbDevice) {
        LogUtils.error("enter in requestSavedDevicePermission");
        device = usbDevice;
        // With permission already held, interfaces are claimed on the calling thread. Otherwise
        // the answer arrives later at usbReceiver.
        if (usbManager.hasPermission(device)) {
            LogUtils.error("has usb permission");
            setUpInterfaces();
        } else {
            LogUtils.error("has no usb permission");
            // Uses the same action, request code 0 and flags 0 as the other request path, so both
            // ask through an identical broadcast.
            permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.dorvovan.libusb.USB_PERMISSION"), 0);
            usbManager.requestPermission(device, permissionIntent);
        }
    }

    /**
     * 设备是我们的设备时请求其usb权限，已有权限则直接设置接口
     * @param usbDevice
     */
    public void requestNotSavedDevicePermission(UsbDevice usbDevice) {
        LogUtils.error("enter in requestNotSaveDevicePermission");

        // The ids are stored before the check, so the fields reflect the latest device examined
        // when setUpInterfaces later saves them.
        savedVendorId = usbDevice.getVendorId();
        savedProductId = usbDevice.getProductId();
        if (!(savedVendorId == vendorId && savedProductId == productId)) {
            return;
        }

        if ((new File(usbDevice.getDeviceName())).exists()) {
            LogUtils.error("deviceVenderId {}", usbDevice.getVendorId());
            device = usbDevice;
            if (usbManager.hasPermission(device)) {
                LogUtils.error("usb有权限");
                setUpInterfaces();
            } else {
                LogUtils.error("usb 无权限");
                permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.dorvovan.libusb.USB_PERMISSION"), 0);
                LogUtils.info("pendingIntent = {} ,usbDevice = {} ", permissionIntent, device);
                usbManager.requestPermission(device, permissionIntent);
            }
        }

    }

    /**
     * Tries each interface index from 0 upward. Index 0 is claimed, but only counts 1 and up post
     * USBInit and are checked for a connection and both endpoints. On success, the ids and the
     * index are saved if no index was saved, then startConnected runs. With a saved index the
     * method returns after that; without one the loop goes on to the next index. A failed claim
     * ends the loop. For a device with two interfaces and nothing saved, index 1 is claimed and
     * saved.
     */
    private void setUpInterfaces() {
        int interfaceCount = device.getInterfaceCount();
        int savedInterfaceIndex = settings.getInt("interfaceIndex");
        LogUtils.info("interfaceCount = {} , savedInterfaceIndex= {}", interfaceCount, savedInterfaceIndex);

        for (int count = 0; count < interfaceCount; count++) {
            LogUtils.error("count第{}次", count);
            if (!claimInterface(count, savedInterfaceIndex)) {
                return;
            }

            if (count != 0) {
                LogUtils.error("合格count{}", interfaceCount);
                //发送USBInit事件
                EventBus.getDefault().post(new Event.USBInit(connection, inEndpoint, outEndpoint));
                if (connection != null && outEndpoint != null && inEndpoint != null) {
                    LogUtils.error("三个参数不为空");
                    //有保存过的参数
                    if (savedInterfaceIndex != -1) {
                        LogUtils.info("有保存过的参数，Usb连接成功");
                    } else {
                        //保存参数
                        LogUtils.info("vendorId = {},productId = {}, interfaceIndex = {}", savedVendorId, savedProductId, count);
                        settings.putInt("vendorId", savedVendorId);
                        settings.putInt("productId", savedProductId);
                        settings.putInt("interfaceIndex", count);
                    }

                    synchronized (this) {
                        // Clearing the reference first keeps startConnected from interrupting the
                        // ConnectThread that may be running this very code.
                        connectThread = null;
                    }
                    LogUtils.error("deviceId {}", device.getDeviceId());
                    startConnected();
                    //有保存过的参数时连接成功后结束
                    if (savedInterfaceIndex != -1) {
                        return;
                    }
                } else {
                    if (connection == null) {
                        LogUtils.error("connection为空");
                    }
                    if (inEndpoint == null) {
                        LogUtils.error("inEndpoint为空");
                    }
                    if (outEndpoint == null) {
                        LogUtils.error("outEndpoint为空");
                    }
                    // With a saved index, a missing endpoint is treated as a failure and the
                    // threads are cancelled. Without one, the next index is tried.
                    if (savedInterfaceIndex != -1) {
                        LogUtils.debug("有保存过的参数，Usb连接失败");
                        onConnectionFailed();
                        return;
                    }

                }
            }

        }
    }

    /**
     * A saved index other than -1 or 0 replaces the given index. Each pass closes the previous
     * connection before opening the device again. Returns false when the saved index is out of
     * range.
     */
    public boolean claimInterface(int interfaceIndex, int savedInterfaceIndex) {
        try {
            UsbInterface intf;
            //有保存过的接口索引时使用它
            if (savedInterfaceIndex != -1 && savedInterfaceIndex != 0) {
                // Every pass of the caller's loop then claims this same saved interface.
                LogUtils.error("savedInterfaceIndex {}", savedInterfaceIndex);
                intf = device.getInterface(savedInterfaceIndex);
            } else {
                intf = device.getInterface(interfaceIndex);
            }


            int intfEndpoint = intf.getEndpointCount();

            if (connection != null) {
                connection.close();
            }
            // Any earlier connection has been closed just above, so each pass works on a freshly
            // opened device.
            connection = usbManager.openDevice(device);
            // Passing true forces the interface to be claimed even when a kernel driver holds it.
            connection.claimInterface(intf, true);

            for (int i = 0; i < intfEndpoint; i++) {

                // Endpoints are sorted by direction. If there are several in one direction, the
                // last one wins.
                if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                    LogUtils.error("获取OUT节点");
                    outEndpoint = intf.getEndpoint(i);
                } else if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    LogUtils.error("获取IN节点");
                    inEndpoint = intf.getEndpoint(i);
                }
            }
            return true;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // An invalid saved index clears the settings and restarts the connect sequence, which
            // registers the receiver again and starts a new ConnectThread; the caller's loop ends.
            settings.clear();
            startConnect();
            return false;
        }
    }

    /**
     * Snapshots the saved settings when constructed. run scans once, with a single retry after an
     * exception.
     */
    public class ConnectThread extends Thread {
        private int savedVendorId;
        private int savedProductId;
        private int savedInterfaceIndex;

        public ConnectThread() {
            savedVendorId = settings.getInt("vendorId");
            savedProductId = settings.getInt("productId");
            savedInterfaceIndex = settings.getInt("interfaceIndex");

            LogUtils.error("vendorId {},productId {},interfaceIndex {}", UsbConnector.this.savedVendorId, UsbConnector.this.savedProductId, savedInterfaceIndex);

        }

        public void run() {
            try {
                setName("ConnectThread" + UsbConnector.this.connectThread);
                //打开可用usb设备
                connectAppointDevice(savedVendorId, savedProductId, savedInterfaceIndex);
                //当前没有找到合适的usb设备
                if (!connected) {
                    // connected is still false both when no device matched and when a permission
                    // request is pending. In the pending case, a later grant reaches state 2 after
                    // this state 0.
                    setState(0);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                LogUtils.error("异常报connectionFailed");
                //usb连接出现异常时，取消当前运行的线程
                onConnectionFailed();
                // Retries once right after the failure. If the retry throws too, the connect is
                // reported as failed.
                try {
                    connectAppointDevice(savedVendorId, savedProductId, savedInterfaceIndex);
                } catch (Exception retryExc) {
                    setState(-1);
                }
                return;
            }
        }
    }

    /**
     * Polls the IN endpoint with 100 ms bulk transfers into a reused 2048-byte buffer. Any result
     * other than -1, including 0, is posted as an L0ReadDone event.
     */
    public class ConnectedThread extends Thread {
        public void run() {
            LogUtils.info("BEGIN mConnectedThread" + "--Keep listening to the InputStream while connected");

            byte[] mmbuffer = new byte[2048];
            byte[] data;
            int ret;

            // Runs until disconnect or cancelThreads interrupts it; a read error cancels the
            // threads, which ends the loop as well.
            while (!isInterrupted()) {
                try {
                    ret = connection.bulkTransfer(inEndpoint, mmbuffer, mmbuffer.length, 100);
                    if (ret != -1) {
                        // A copy is posted because mmbuffer is overwritten on the next pass. For
                        // example, ret 12 gives a 12-byte array of the received bytes.
                        data = new byte[ret];

                        //将有USB使用的字节存入新的字节数组 data
                        System.arraycopy(mmbuffer, 0, data, 0, ret);

                        LogUtils.info("USB接收数据长度 {}，数据 {} ", data.length, ByteUtils.byteArray2HexStringWithSpace(data));
                        EventBus.getDefault().post(new EventRead.L0ReadDone(data));//发布L0读取完成事件
                    }

                }catch (Exception e){
                    cancelThreads();
                }
            }
        }
    }
}
