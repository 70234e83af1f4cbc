package com.torrofen.devicelibrary.device;

import com.torrofen.devicelibrary.listener2.InnerJKPOSListener;

/**
 * The steps DeviceManager drives on a reader. Each reader overrides them under its own names, so
 * every step the manager calls (connect, readPosInfo, signIn, swipeCard, calMac, showQRCode,
 * cancelOperation, disconnect) hands on, by default, to the next name of the same step; a reader
 * overrides one name of each chain. The reader reports through listener, which it reads as
 * listener, eventHandler or callback.
 */
public abstract class AbstractDevice extends PosDevice {

    protected InnerJKPOSListener listener;
    protected InnerJKPOSListener eventHandler;
    protected InnerJKPOSListener callback;

    /** Amount and card-read arguments for a card read that carries no trade. */
    protected String defaultAmount = "100";
    protected String defaultRemark = "";
    protected String defaultCardMode = "60";

    void attach(android.content.Context context, InnerJKPOSListener listener) {
        this.context = context;
        this.listener = this.eventHandler = this.callback = listener;
    }

    protected void connect() { connectDevice(); }
    protected void connectDevice() {}

    protected void readPosInfo() { queryPosInfo(); }
    protected void queryPosInfo() { fetchDeviceInfo(); }
    protected void fetchDeviceInfo() { queryDeviceInfo(); }
    protected void queryDeviceInfo() { readDeviceInfo(); }
    protected void readDeviceInfo() {}

    /** keys: PIN key, MAC key and track key with their check values, 120 hex characters. */
    protected void signIn(String batchNo, String keys) { loadWorkKey(batchNo, keys); }
    protected void loadWorkKey(String batchNo, String keys) { updateWorkingKey(batchNo, keys); }
    protected void updateWorkingKey(String batchNo, String keys) { loadWorkingKeys(batchNo, keys); }
    protected void loadWorkingKeys(String batchNo, String keys) { loadKeys(batchNo, keys); }
    protected void loadKeys(String batchNo, String keys) {}

    protected void swipeCard(String amount, boolean needPin, String mode) { startCardRead(amount, needPin, mode); }
    protected void startCardRead(String amount, boolean needPin, String mode) { startTransaction(amount, needPin, mode); }
    protected void startTransaction(String amount, boolean needPin, String mode) {}

    protected void calMac(String macSource) { calcMac(macSource); }
    protected void calcMac(String macSource) { calculateMac(macSource); }
    protected void calculateMac(String macSource) {}

    protected void showQRCode(String content, String seconds) { generateQrCode(content, seconds); }
    protected void generateQrCode(String content, String seconds) { showQrCode(content, seconds); }
    protected void showQrCode(String content, String seconds) { displayQrCode(content, seconds); }
    protected void displayQrCode(String content, String seconds) {}

    protected void cancelOperation() {}

    protected abstract void disconnect();

    /** Steps that each reader names but that no caller starts. */
    protected void initSdk() {}
    protected void initDevice() {}
    protected void initReader() {}
    protected void initDriver() {}
    protected void waitForCard() {}
    protected void startSwipe() {}
    protected void readCard() {}
    protected void startReading() {}
    protected void swipeCardDefault() {}
    protected void startCardCheck() {}
    protected void getPinBlock(String cardNo, String posCode) {}
    protected void calcPinDes(String cardNo, String pin) {}
    protected void requestPin(String pinInfo, String cardNo) {}
    protected void calculatePinDes(String cardNo, String pin) {}
    protected void calcPinBlock(String pin, String cardNo) {}
    protected void onCardInfoReady(String cardNo, String pin) {}
    public String getPosCode() { return ""; }
    public String getTypeCode() { return ""; }
    public String getDeviceCode() { return ""; }
    public String getModelCode() { return ""; }
    public String getChannelCode() { return ""; }
}
