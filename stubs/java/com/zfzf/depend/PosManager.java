package com.zfzf.depend;

import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.InputInfoEntity;

/**
 * Stand-in for the zfzf reader SDK's interface (com.zfzf.depend, not in the tree): the calls the
 * HZR device makes; every result comes back through the PosManagerDelegate.
 */
public interface PosManager {
    boolean isConnected();

    void connectBluetoothDevice(String address);

    void disconnectDevice();

    void getDeviceInfo();

    void updateWorkingKey(String key);

    void checkEmvParam();

    void readCard(CardReadEntity cardReadEntity);

    void getCardNumber(int timeoutSeconds);

    void getInputInfoFromKB(InputInfoEntity inputInfoEntity);

    void calculateMac(String data);

    void cancelTrade();

    void generateQRCode(int timeoutSeconds, String qrCode);
}
