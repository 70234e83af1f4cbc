/*
 * Manages one USB smart-card reader behind the UsbService interface and is reached through a
 * lazily created static instance. init stores the vendor and product ids and the listener, then
 * startListening builds a UsbHelper whose threads and broadcast receiver post events to the inner
 * UsbCallbacks handler. That handler drives the connection: an attach asks Android for permission,
 * a grant opens the device, and a detach closes it. Data calls go through the static helper, so
 * init must succeed first.
 */
package com.cylalix.usb.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.usb.UsbApi;
import com.cylalix.usb.ccid.ByteUtil;
import com.cylalix.usb.util.ReflectUtils;
import com.cylalix.usb.util.UsbDefaultListener;
import com.cylalix.usb.util.UsbEventHandler;
import com.cylalix.usb.util.UsbHelper;
import com.cylalix.usb.util.UsbStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * UsbController 类实现了 UsbService 接口，以管理 USB 设备。
 */
public class UsbController<T, V, D> implements UsbService<Boolean, Context, Object> {
    private static final String TAG = "USBManage";
    private static UsbService instance;
    public static UsbHelper helper;
    private Context context;
    private int[] vendorIds;
    private int[] productIds;
    private String dataDir = null;
    private UsbStatusListener listener;

    public static UsbService getInstance() {
        if (instance == null) {
            instance = new UsbController();
        }
        return instance;
    }

    /**
     * 写入文件到指定路径。
     *
     * @param path 文件路径
     * @param data 要写入的数据
     */
    private void writeFile(String path, byte[] data) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (file.exists()) {
            return;
        } else {
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
                for (int i = 0; i < 10; i++) {
                    fos.write(data);
                }
            } catch (Exception e) {
                Log.e(TAG, "create file error!" + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int exchangeData(byte[] sendData, int sendLen, byte[] recvData, long timeout) {
        long time1 = SystemClock.elapsedRealtime();
        if (vendorIds != null) {
            if (vendorIds[0] != 0xa625) {
                writeFile(dataDir, sendData);
            }
        }
        // Returns the helper's result, or -1 when no device is stored or Android has not granted
        // permission for it; the transfer holds UsbHelper.lock throughout.
        int ret = helper.transceive(sendData, sendLen, recvData, timeout, false);
        long time2 = SystemClock.elapsedRealtime();
        return ret;
    }

    @Override
    public Boolean init(Context context, Object... params) {
        Boolean ret = false;
        try {
            Log.d("usblistener", "start listen usb : initUSB");
            this.context = context;
            dataDir = "data/data/" + this.context.getPackageName();
            // params[1] and params[2] must be int arrays, and params[3] is read as the listener
            // only when exactly four params are given; params[0] is not read here. A missing or
            // mistyped entry throws, and init then returns false.
            vendorIds = (int[]) params[1];
            productIds = (int[]) params[2];
            listener = (params != null && params.length == 4) ? (UsbStatusListener) params[3] : new UsbDefaultListener();
            ret = startListening(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean startListening(Context context) {
        try {
            Log.d("usblistener", "start listen usb : listenUSBDevice");
            // Uses the Context saved by init, not the argument. UsbCallbacks uses Handler's
            // no-argument constructor, which binds it to the calling thread's Looper, so this must
            // run on a Looper thread; otherwise it throws and returns false.
            helper = new UsbHelper(this.context, new UsbCallbacks(), vendorIds, productIds);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean connect(Object object) {
        return helper.openDevice((UsbDevice) object);
    }

    @Override
    public Object call(Object[] params) {
        // In order, params holds the method name, the target object, class or class name, the
        // argument array and the parameter types; any other shape returns null.
        if (params != null && params.length == 4) {
            try {
                return ReflectUtils.invokeMethod((String) params[0], params[1],
                        (Object[]) params[2], (Class<?>[]) params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean disconnect() {
        boolean ret = false;
        // closeDevice also returns true when nothing was open, so onClosed fires in that case too.
        if (helper.closeDevice()) {
            listener.onClosed();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean cancel() {
        boolean ret = false;
        // Zeroes UsbApi.timeout, then busy-waits just over 1000 ms of elapsed real time on the
        // calling thread before sending the cancel transfer.
        UsbApi.timeout = 0L;
        long timestart = SystemClock.elapsedRealtime();
        while (true) {
            long now = SystemClock.elapsedRealtime();
            if (now - timestart > 1000) {
                break;
            }
        }
        byte[] recvData = new byte[300];
        int r = helper.transceive(null, 0, recvData, 3000, true);
        Log.d(TAG, "cancel return" + ByteUtil.toHexString(recvData, r));
        // Success needs exactly 10 reply bytes with the first shown as hex 81; a -1 result, for
        // example when no device is present, gives false.
        if ((r == 10) && (ByteUtil.toHexString(recvData, 1).equals("81"))) {
            ret = true;
        }
        return ret;
    }

    public boolean stopListening() {
        return helper.stopListening();
    }

    public boolean readResetInfo() {
        // Returns false at once until DeviceScanner has found a reader. Otherwise it runs readData
        // and then writeData, and returns true only when both give positive counts; the collected
        // hex is only logged.
        if (!UsbHelper.deviceFound) {
            return false;
        }
        String result = "";
        int r1 = 0, r2 = 0;
        boolean ret = false;
        try {
            byte[] recvData1 = new byte[300];
            byte[] recvData2 = new byte[300];
            r1 = helper.readData(recvData1, 3000);
            if (r1 > 0) {
                result = ByteUtil.toHexString(recvData1, r1);
                r2 = helper.writeData(recvData2, 3000);
                if (r2 > 0) {
                    ret = true;
                    result += ByteUtil.toHexString(recvData2, r2);
                }
            }
            Log.d(TAG, "复位信息：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * UsbCallbacks 类扩展了 UsbEventHandler 类，以处理各种 USB 事件回调。
     */
    class UsbCallbacks extends UsbEventHandler {

        @Override
        public void onPermissionGranted() {
            // UsbHelper.device was stored by requestPermission, so this opens the reader just
            // approved; setting permissionGranted afterwards lets PermissionWatcher start polling
            // it.
            boolean ret = connect(UsbHelper.device);
            if (ret) {
                listener.onConnected();
                UsbHelper.permissionGranted = true;
                Toast.makeText(context, "USB连接成功", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onAttached(UsbDevice device) {
            //请求android授权当前的usb设备供app使用
            helper.requestPermission(device);
        }

        @Override
        public void onPermissionDenied() {
            listener.onPermissionDenied();
            // Clearing deviceFound makes DeviceScanner enumerate devices again on its next pass.
            UsbHelper.deviceFound = false;
            UsbHelper.permissionGranted = false;
            Toast.makeText(context, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onDetached() {
            listener.onDisconnected();
            UsbHelper.deviceFound = false;
            UsbHelper.permissionGranted = true;
            Toast.makeText(context, "USB设备连接断开", Toast.LENGTH_LONG).show();
            // Closes the connection and then reports onClosed if the close succeeded.
            disconnect();
        }

        @Override
        public void onDataReady() {
            listener.onDataReady();
        }

        @Override
        public void onDataError() {
            listener.onDataError();
        }
    }
}
