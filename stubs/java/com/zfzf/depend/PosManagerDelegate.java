package com.zfzf.depend;

import android.bluetooth.BluetoothDevice;

import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;

/**
 * Stand-in for the zfzf reader SDK's callback interface (com.zfzf.depend, not in the tree).
 */
public interface PosManagerDelegate {
    void onScannerResult(BluetoothDevice bluetoothDevice);

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onGetDeviceInfo(DeviceInfoEntity deviceInfoEntity);

    void onUpdateWorkingKeySuccess();

    void onUpdateMasterKeySuccess();

    void onAddAidSuccess();

    void onAddRidSuccess();

    void onGetCardNumber(String cardNumber);

    void onGetReadCardInfo(CardInfoEntity cardInfoEntity);

    void onGetReadInputInfo(String pinDESString);

    void onGetCalcMacResult(String calcMacResult);

    void onEmvParamSuccess(boolean aidSuccess, boolean ridSuccess);

    void onDetachedIC();

    void onUpdateFirmwareSuccess();

    void onUpdateFirmwareProcess(float progress);

    void onGetDeviceBattery(boolean result);

    void onGenerateQRCodeSuccess();

    /** Code 4: the reader is not connected. */
    void onReceiveErrorCode(int code, String msgString);

    void onDisplayTextOnScreenSuccess();

    void onGetICCardWriteback(boolean result);

    void onGetTransactionInfoSuccess(String transactionInfo);

    void onSetTransactionInfoSuccess();

    void onGetTransportSessionKey(String sessionKey);

    void onCancelReadCard();
}
