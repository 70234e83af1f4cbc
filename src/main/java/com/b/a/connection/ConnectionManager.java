/*
 * Picks one communication channel when first built and forwards calls to it. The constructor makes
 * a BleClient, then, unless PREFIX matches the Bluetooth-only literal, builds a UsbCardReader and
 * keeps it if it reports available, stopping and dropping the other client. Most public methods
 * pass their arguments straight to the chosen Transport. The connection and readiness checks and
 * the device name and address go to the Bluetooth client when it was kept. One shared instance
 * comes from getInstance, and the nested callbacks carry results, scan hits and state changes
 * back.
 */
package com.b.a.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.b.a.ble.BleClient;
import com.b.a.socket.UsbCardReader;

import java.util.ArrayList;

/**
 * 连接管理器
 * 使用外观模式：统一管理不同通道(蓝牙/USB串口)的通信接口
 */
public class ConnectionManager {

    /**
     * Built once by getInstance and never cleared, so calling release or stop leaves the same
     * manager in place.
     */
    private static ConnectionManager instance;

    /**
     * Every facade method except getDeviceName and getDeviceAddress forwards to this one channel.
     */
    private Transport transport;
    /**
     * Non-null exactly when Bluetooth is the chosen transport; the status and device-info methods
     * test it to pick their source.
     */
    private BleClient bleClient;
    /**
     * Assigned only on the branch that probes USB and nulled again if the reader is unavailable,
     * so it is non-null only while USB is the transport.
     */
    private UsbCardReader serialClient;
    private final String tag = "ConnectionManager";

    // 传输协议接口
    public interface Transport {
        /**
         * The constructor assigns both BleClient and UsbCardReader to a field of this type, so
         * each must implement every method listed here.
         */
        void sendRequest(ResponseCallback callback, int ser);
        void send(int type, ResponseCallback callback);
        void sendWithKey(int ser, String cipher, String oldPin, byte newPin, ResponseCallback callback, int timeout);
        void sendWithTimeout(int type, ResponseCallback callback, int timeout);
        void sendBytes(int type, byte[] data, ResponseCallback callback, int timeout);
        void sendSecure(int ser, String keyIndex, String encData, String oldPin, ResponseCallback callback, int timeout);
        void startScan(DeviceScanCallback listener);
        void setStateListener(StateCallback listener);
        void sendToAddress(String address, ResponseCallback callback, int timeout);
        void connectDevice(String name, String address, String oldPin, ResponseCallback callback, int timeout);
        void setDeviceFlag(String deviceId, boolean isNew);
        void disconnect();
        void receiveData(int timeout, ResponseCallback callback);
        void cancelOperation();
        void sendResponse(int type, byte[] data, ResponseCallback callback, int timeout);
        void connectSecure(String name, String address, String keyIndex, String oldPin, int ser, ResponseCallback callback, int timeout);
        void readWithTimeout(ResponseCallback callback, int ser);
        boolean isOpen();
        void release();
        void resetState();
        void pause();
        void start();
        void stop();
    }

    // 响应回调接口
    public interface ResponseCallback {
        void onTimeout();
        boolean onReceive(byte[] data, String result);
        void onError(int errorCode);
        void onSuccess();
    }

    // 设备扫描回调接口
    public interface DeviceScanCallback {
        void onDevicesFound(ArrayList<BluetoothDevice> devices);
    }

    // 状态回调接口
    public interface StateCallback {
        void onStateChanged(int state);
    }

    public static final String PREFIX = "alphabank";
    public static final String DEFAULT_PIN = "111111111111111111111111";

    /**
     * The context is used only to build the USB reader; the Bluetooth-only path ignores it.
     */
    private ConnectionManager(Context context) {

        // 初始化蓝牙客户端
        bleClient = new BleClient();

        // PREFIX is a constant, so this choice is fixed at build time: only an equal value skips
        // the USB probe and uses Bluetooth outright.
        if (PREFIX.equals("betabank")) {
            this.transport = bleClient;
        } else {
            // 初始化USB串口客户端
            serialClient = new UsbCardReader(context);

            // 优先使用USB通道
            if (serialClient.isAvailable()) {
                this.transport = serialClient;
                // The unused client is stopped before its reference is dropped, leaving bleClient
                // null as the marker that USB is active.
                bleClient.stop();  // 关闭蓝牙
                bleClient = null;
            } else {
                this.transport = bleClient;
                // Here serialClient ends up null and bleClient stays set, the same end state as
                // the first branch.
                serialClient.stop();  // 关闭USB
                serialClient = null;
            }
        }
    }

    // 单例模式
    public static ConnectionManager getInstance(Context context) {
        // The first caller's context builds the manager; later calls return that manager and
        // ignore their own argument.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 发送数据(使用默认超时)
     */
    public void send(int type, ResponseCallback callback) {
        transport.send(type, callback);
    }

    /**
     * 发送数据(指定超时时间)
     */
    public void sendWithTimeout(int type, ResponseCallback callback, int timeout) {
        transport.sendWithTimeout(type, callback, timeout);
    }

    /**
     * 发送数据(使用密钥)
     */
    public void sendWithKey(int type, String data, String deviceId, byte priority, ResponseCallback callback, int timeout) {
        // Arguments are passed by position: type, data, deviceId and priority land in the
        // transport's ser, cipher, oldPin and newPin parameters.
        transport.sendWithKey(type, data, deviceId, priority, callback, timeout);
    }

    /**
     * 发送加密数据
     */
    public void sendSecure(int type, String data1, String data2, String data3, ResponseCallback callback, int timeout) {
        transport.sendSecure(type, data1, data2, data3, callback, timeout);
    }

    /**
     * 发送字节数据
     */
    public void sendBytes(int type, byte[] data, ResponseCallback callback, int timeout) {
        transport.sendBytes(type, data, callback, timeout);
    }

    /**
     * 发送请求
     */
    public void sendRequest(ResponseCallback callback, int type) {
        // The int, named type here, fills the transport's ser parameter.
        transport.sendRequest(callback, type);
    }

    /**
     * 开始扫描设备
     */
    public void startScan(DeviceScanCallback listener) {
        transport.startScan(listener);
    }

    /**
     * 设置状态监听器
     */
    public void setStateListener(StateCallback listener) {
        transport.setStateListener(listener);
    }

    /**
     * 发送到指定地址
     */
    public void sendToAddress(String data, ResponseCallback callback, int timeout) {
        // The single string is handed over as the transport's address argument.
        transport.sendToAddress(data, callback, timeout);
    }

    /**
     * 连接设备
     */
    public void connectDevice(String deviceId, String receiverId, String data, ResponseCallback callback, int timeout) {
        // deviceId, receiverId and data map by position to the transport's name, address and
        // oldPin.
        transport.connectDevice(deviceId, receiverId, data, callback, timeout);
    }

    /**
     * 连接安全设备
     */
    public void connectSecure(String deviceId, String receiverId, String data1, String data2, int type, ResponseCallback callback, int timeout) {
        // deviceId, receiverId, data1, data2 and type become name, address, keyIndex, oldPin and
        // ser, in that order.
        transport.connectSecure(deviceId, receiverId, data1, data2, type, callback, timeout);
    }

    /**
     * 设置设备标志
     */
    public void setDeviceFlag(String deviceId, boolean isNew) {
        transport.setDeviceFlag(deviceId, isNew);
    }

    /**
     * 检查是否已连接
     */
    public boolean isConnected() {
        // Reads the Bluetooth client when it is in use, otherwise the selected transport.
        return bleClient != null ? bleClient.isConnected() : transport.isOpen();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        transport.disconnect();
    }

    /**
     * 接收数据
     */
    public void receiveData(int timeout, ResponseCallback callback) {
        transport.receiveData(timeout, callback);
    }

    /**
     * 发送响应
     */
    public void sendResponse(int type, byte[] data, ResponseCallback callback, int timeout) {
        transport.sendResponse(type, data, callback, timeout);
    }

    /**
     * 带超时读取
     */
    public void readWithTimeout(ResponseCallback callback, int type) {
        // The int argument fills the transport's ser parameter.
        transport.readWithTimeout(callback, type);
    }

    /**
     * 检查是否就绪
     */
    public boolean isReady() {
        // Like isConnected, this goes to the Bluetooth client when present, else the transport.
        return bleClient != null ? bleClient.isReady() : transport.isOpen();
    }

    /**
     * 检查是否打开
     */
    public boolean isOpen() {
        // Unlike isConnected and isReady, this always asks the transport, even when Bluetooth is
        // in use.
        return transport.isOpen();
    }

    /**
     * 取消操作
     */
    public void cancelOperation() {
        transport.cancelOperation();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        transport.resetState();
    }

    /**
     * 暂停连接
     */
    public void pause() {
        transport.pause();
    }

    /**
     * 停止连接
     */
    public void stop() {
        transport.stop();
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName() {
        // Name and address come from the Bluetooth client, and are null when USB is in use.
        return bleClient != null ? bleClient.getDeviceName() : null;
    }

    /**
     * 获取设备地址
     */
    public String getDeviceAddress() {
        return bleClient != null ? bleClient.getDeviceAddress() : null;
    }

    /**
     * 启动连接
     */
    public void start() {
        // Restarts only the chosen channel; the client stopped in the constructor is not brought
        // back.
        transport.start();
    }

    /**
     * 释放资源
     */
    public void release() {
        // The transport is released, but the instance and transport fields keep their references,
        // so later getInstance calls return this manager with the released channel.
        transport.release();
    }
}
