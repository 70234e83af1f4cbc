package com.cylalix.tymposapi;

import com.cylalix.e.device.DeviceInfo2;
import com.cylalix.e.errors.StateCallback;

import java.util.HashMap;

/**
 * PosApi 接口定义了与 Pos 设备交互的方法。
 */
public interface PosApi {
    boolean isReady();

    void reset();

    void setDebug(boolean isDebug);

    void setCallback(PosListener cb);

    HashMap queryStatus(byte arg);

    HashMap getDetails();

    HashMap getResult();

    HashMap getExtra();

    HashMap getRaw();

    HashMap executeTransaction(String tran_tp, String tran_amt, byte card_temp,
                               byte card_id, String title, String keyword,
                               Object... args);

    HashMap executeAdvanced(String tran_tp, String tran_amt, byte card_temp,
                            byte card_id, boolean force_data, Object... args);

    HashMap execCommand(String func, byte param, Object... args);

    int exchange(byte[] sendData, int sendLen, byte[] recvData, int timeout);

    int exchangeSecure(byte[] sendData, int sendLen, byte[] recvData, int timeout);

    boolean isAllowed(String encoding);

    boolean checkResult(byte status, Object data);

    boolean checkData(byte[] data);

    boolean isEmpty(String value);

    boolean isNumeric(String value);

    boolean isOpen();

    boolean isBusy();

    boolean isPrinting();

    boolean isSignedIn();

    boolean isValid(String value);

    boolean isMatch(String value);

    boolean hasRecord();

    String getCardNo();

    String getTrack();

    int getCount();

    boolean isValidAmount(String amount);

    boolean isSupported(String format);

    boolean needsUpdate(String value);

    String decodeField(int t, byte[] data);

    String formatValue(String value, String key);

    Boolean verify(String amount, String terminal, int flag);

    Boolean checkLength(String amount, int n);

    boolean verifySignature(byte[] data, StateCallback callback);

    boolean[] getFlags();

    String getStatus();

    boolean processResponse(DeviceInfo2 info, HashMap kvs, byte flag);

    boolean isStatusOk(Byte status);

    boolean isErrorCode(Byte code);

    boolean isCommandOk(Byte code);

    String getInfo(String key);

    boolean[] parseFlags(String secData, String cvm, String pid);

    String getDeviceId();

    boolean isConnected();

    String getMerchantId();

    String getBatchNo();

    String getMessage();

    String getTerminalId();

    String getVersion();
}
