package com.welvimex.mposlib.impl;

import android.content.Context;

import com.zfzf.depend.PosManager;
import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.InputInfoEntity;

/**
 * Stand-in for the HZR reader SDK's manager (com.welvimex.mposlib.impl, not in the tree) and the
 * reader behind it. No HZR reader is reachable in this build: connecting reports that no reader
 * answered, and every other call reports the reader as not connected (code 4).
 */
public class NpPosManager implements PosManager {
    private static NpPosManager instance;
    private final PosManagerDelegate delegate;

    private NpPosManager(PosManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public static synchronized NpPosManager sharedInstance(Context context, PosManagerDelegate delegate) {
        if (instance == null) {
            instance = new NpPosManager(delegate);
        }
        return instance;
    }

    private void notConnected() {
        delegate.onReceiveErrorCode(4, "设备未连接");
    }

    public boolean isConnected() { return false; }
    public void connectBluetoothDevice(String address) { delegate.onReceiveErrorCode(1, "未找到设备 " + address); }
    public void disconnectDevice() { delegate.onDeviceDisConnected(); }
    public void getDeviceInfo() { notConnected(); }
    public void updateWorkingKey(String key) { notConnected(); }
    public void checkEmvParam() { notConnected(); }
    public void readCard(CardReadEntity cardReadEntity) { notConnected(); }
    public void getCardNumber(int timeoutSeconds) { notConnected(); }
    public void getInputInfoFromKB(InputInfoEntity inputInfoEntity) { notConnected(); }
    public void calculateMac(String data) { notConnected(); }
    public void cancelTrade() { }
    public void generateQRCode(int timeoutSeconds, String qrCode) { notConnected(); }
}
