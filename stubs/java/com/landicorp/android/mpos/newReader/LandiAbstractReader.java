package com.landicorp.android.mpos.newReader;

import android.content.Context;

import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * Stand-in for the Landi SDK's reader base (not in the tree), which LandiJKReader extends. No
 * Landi reader is reachable in this build: connecting fails, nothing reads a card, and the key,
 * PIN and MAC calls fail as on a reader that is not connected.
 */
public abstract class LandiAbstractReader {

    protected LandiAbstractReader(Context context) {
        createReaderImpl(context);
    }

    protected abstract void createReaderImpl(Context context);

    protected abstract BasicReader getReaderImpl();

    public String getLibVersion() {
        return "";
    }

    public void setLogCtrl(boolean log) {
        getReaderImpl().setLogCtrl(log);
    }

    public boolean isConnect() {
        return false;
    }

    public void connectDeviceWithBluetooth(String address, PublicInterface.ConnectDeviceListener listener) {
        listener.connectFailed("no reader answered at " + address);
    }

    public void disconnectLink() {
    }

    public void closeDevice() {
    }

    public MposDeviceInfo getDeviceInfo() {
        return null;
    }

    public boolean loadKey(PublicInterface.KeyType type, byte[] key, byte[] checkValue) {
        return false;
    }

    public void readCard(PublicInterface.TradeType tradeType, long amount, int overTime, String extraServerCode,
            boolean isMsCard, boolean isCheckIcCard, boolean needPinAndTusn, PublicInterface.ReadCardListener listener) {
        listener.failReadCard();
    }

    protected void getTusnStep(MposCardInfo cardInfo) {
    }

    public byte[] calMac(byte[] data) {
        throw new IllegalStateException("设备未连接");
    }

    public String encClearPin(String pin, String cardNo) {
        throw new IllegalStateException("设备未连接");
    }

    public void displayQrcode(String code, byte size, BasicReaderListeners.CreateQrCodeImageListener listener) {
        listener.onError(-1, "设备未连接");
    }
}
