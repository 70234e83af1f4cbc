/*
 * Callbacks BluetoothSwiperController uses to report scanning, connection and card results; most
 * arrive on the main thread through its handler.
 */
package com.mf.mpos.bluetooth4;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SwiperListener {

    /**
     * Receives the controller's whole accumulated list, deduplicated by address, not only the
     * newest device.
     */
    public void onDevicesFound(List<BluetoothDevice> foundDevices);
    /**
     * 连接成功~可以读卡了..
     */
    public void onConnected();

    /**
     * 连接失败..
     */
    public void onConnectFailed();

    /**
     * 断开链接或者掉线..
     */
    public void onDisconnected();

    /**
     * 刷卡结果含卡号、encSn 及响应报文.
     */
    public void onResult(String pan,String encSn, String dzbw);


    /**
     *用户选择不刷卡
     */
    public void onNoCard();
    /**
     * 返回失败错误字串
     * 
     */
    public void onError(int error,String error_msg);

    /**
     *用户刷卡成功
     */
    public  void onData(String pan);


    /**
     * 扫描结束
     */
    public  void onScanFinished();
}
