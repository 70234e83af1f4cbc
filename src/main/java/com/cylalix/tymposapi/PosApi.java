/*
 * Declares the operations a POS card-reader client offers: connecting to and disconnecting from a
 * device, reading cards and running transactions, handling keys and MACs, printing, displaying,
 * and querying status. Card and transaction results come back as untyped HashMap values.
 * setCallback registers a PosListener, which receives events as they arrive.
 */
package com.cylalix.tymposapi;

import com.cylalix.e.device.DeviceInfo2;
import com.cylalix.e.errors.StateCallback;

import java.util.HashMap;

/**
 * PosApi 接口定义了与 Pos 设备交互的方法。
 */
public interface PosApi {
    boolean cancel();

    void disconnect();

    void setDebug(boolean isDebug);

    void setCallback(PosListener cb);

    HashMap readCardNumber(byte timeout);

    HashMap getBatchFlowNum();

    HashMap getResult();

    HashMap getExtra();

    HashMap getDeviceInfo();

    /**
     * The trailing Object varargs let an implementation accept extra arguments without changing
     * this signature, so callers must pass them in the order the implementing class reads them.
     */
    HashMap executeTransaction(String amount, String dateTime, byte tradeType,
                               byte timeout, String countryCode, String account,
                               Object... args);

    HashMap swipeCard(String amount, String dateTime, byte tradeType,
                      byte timeout, boolean needPin, Object... args);

    HashMap getEncPinblock(String pin, byte mode, Object... args);

    int exchange(byte[] sendData, int sendLen, byte[] recvData, int timeout);

    int exchangeSecure(byte[] sendData, int sendLen, byte[] recvData, int timeout);

    boolean updateMerchantTerminalNum(String merchantAndTerminal);

    boolean setPrinterParam(byte parameter, Object value);

    boolean updateMainKey(byte[] mainKey);

    boolean connectDevice(String address);

    /**
     * confirmTransaction and sendTradeResponse are each declared twice, so every implementation
     * must provide both overloads.
     */
    boolean confirmTransaction(String message);

    boolean isOpen();

    boolean confirmTransaction();

    boolean isPrinting();

    boolean isSignedIn();

    boolean initDevice(String deviceType);

    boolean isMatch(String value);

    boolean hasRecord();

    String getCardNo();

    String getCardNumber();

    int getUnprintedCount();

    boolean setDeviceMac(String macAddressHex);

    boolean setDeviceName(String deviceName);

    boolean updateBatchFlowNum(String batchAndFlowHex);

    String calculateMac(int t, byte[] data);

    String sendTradeResponse(String statusCode, String tlv);

    /**
     * These return a boxed Boolean, so a result can also be null.
     */
    Boolean displayQRCode(String codeType, String code, int seconds);

    Boolean displayText(String text, int seconds);

    boolean printSignature(byte[] data, StateCallback callback);

    boolean[] getFlags();

    String getPowerState();

    boolean printSalesSlip(DeviceInfo2 info, HashMap lines, byte copies);

    boolean isStatusOk(Byte status);

    boolean isErrorCode(Byte code);

    boolean isCommandOk(Byte code);

    String sendTradeResponse(String responseHex);

    boolean[] updateWorkingKey(String trackKey, String pinKey, String macKey);

    String getSdkVersion();

    boolean isConnected();

    String getDeviceInfoAscii();

    String getBatchNo();

    String getMerchantTerminalNum();

    String getDeviceInfoTlv();

    String getDeviceSn();
}
