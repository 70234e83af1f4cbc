/*
 * Declares the callbacks through which device events reach the caller: state changes take no
 * arguments, while error, frame, response and record callbacks carry the arriving data, with
 * onRecord passing parsed fields as separate arguments alongside the raw tranHeader, response and
 * control byte arrays.
 */
package com.elvotro.cswiper;

/**
 * 设备事件监听回调
 */
public interface DeviceListener {

/*- 状态类回调 ----------------------*/
    void onIdle();

/*- 数据到达类回调 ----------------------*/
    /** 错误回调 */
    void onError(int idx, String msg);
    /** 收到协议帧 */
    void onFrame(int cmdId, byte[] header, byte[] payload);
    /**
     * Unlike onFrame, which hands over raw header and payload bytes, this callback receives an
     * already decoded DecodeResult.
     */
    void onResponse(DecodeResult res);
    /** 录入数据到达 */
    void onRecord(String meterType,
                  String soldMeterAdf, String useMeterAdf,
                  int amount, int force, int reduce,
                  String meterSn, String meterModel,
                  String signData, String time2,
                  String id1, String mac,
                  int status,
                  byte[] tranHeader, byte[] response, byte[] control);

/*- 其他状态回调 ----------------------*/
    void onRecording();
    /**
     * These callbacks carry no data, so an implementer learns only which event occurred and must
     * track any related state itself.
     */
    void onDecoding();
    void onComplete();
    void onClosed();
    void onTimeout();
    void onReset();
    void onProgress();
    void onReady();
    void onRetry();
}
