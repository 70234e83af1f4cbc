/*
 * Offers one facade over two reader back ends. The constructor picks a handler once from the mode,
 * and every later call checks the same mode to forward its arguments unchanged and return that
 * handler's ApduResponse. Only the handler for the chosen mode is created and the other field
 * stays null, so the mode must not change after construction. Device opening, closing and scanning
 * act only on the primary reader and do nothing otherwise, while writeData and deactivate act only
 * on the secondary one.
 */
package com.elvotro.bluetooth2;

import android.content.Context;

import com.elvotro.bluetooth.DeviceScanListener;

/**
 * Forwards each call to the reader chosen by the mode given at construction:
 * MODE_PRIMARY uses BluetoothReader, any other mode uses TerminalSdk.
 */
public class CardReader2 {
    private static final String TAG = "b";
    public static final int MODE_SECONDARY = 0;
    public static final int MODE_PRIMARY = 1;

    /**
     * Kept so that getListener can return it; the handler received the listener passed to the
     * constructor.
     */
    private CardListener listener;
    private BluetoothReader contactHandler;
    /**
     * Exactly one of this and contactHandler is set, matching mode; calling through the other one
     * would throw NullPointerException.
     */
    private TerminalSdk radioHandler;
    /**
     * The initial value is always replaced by the constructor's type argument.
     */
    private int mode = MODE_PRIMARY;

    /**
     * Ignores the data in primary mode; in any other mode it hands the data to
     * radioHandler.setKey.
     */
    public void writeData(byte[] data) {
        if(mode == MODE_PRIMARY) {
            return;
        }

        radioHandler.setKey(data);
    }

    /**
     * Assigns mode first so that every dispatching method follows the same branch that created the
     * handler.
     */
    public CardReader2(Context context, CardListener listener, int type) {
        mode = type;
        this.listener = listener;

        if(type == MODE_PRIMARY) {
            this.contactHandler = BluetoothReader.getInstance(context, listener);
        } else {
            radioHandler = TerminalSdk.getInstance(context, listener);
        }
    }

    /**
     * Only replaces the stored reference; it does not pass the new listener on to the handler
     * chosen in the constructor.
     */
    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the primary handler's readKsn result or the secondary handler's getSerialNo result,
     * whichever the mode selects.
     */
    public ApduResponse fetchResponse() {

        if (mode == MODE_PRIMARY) {
            return contactHandler.readKsn();
        } else {
            return radioHandler.getSerialNo();
        }
    }

    /**
     * Passes all nine arguments through in the same order; neither branch checks or changes them.
     */
    public ApduResponse transmitApdu(
            int cla,
            int ins,
            int p1,
            int p2,
            byte p3,
            byte[] data,
            byte[] le,
            byte[] pinType,
            int pinKeyNum
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.transmitApdu(cla, ins, p1, p2, p3, data, le, pinType, pinKeyNum);
        } else {
            return radioHandler.sendFullCommand(cla, ins, p1, p2, p3, data, le, pinType, pinKeyNum);
        }
    }

    public ApduResponse executeCommand(
            int para1,
            String[] para2,
            int para3
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendSegmented(para1, para2, para3);
        } else {
            return radioHandler.sendSplitData(para1, para2, para3);
        }
    }

    /**
     * The four send methods below share one signature and differ only in which handler method each
     * mode reaches.
     */
    public ApduResponse sendCommand(
            int n1,
            int n2,
            byte[] n3,
            byte[] n4
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendRaw(n1, n2, n3, n4);
        } else {
            return radioHandler.getMac(n1, n2, n3, n4);
        }
    }

    public ApduResponse sendSecureCommand(
            int n1,
            int n2,
            byte[] n3,
            byte[] n4
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendSecure(n1, n2, n3, n4);
        } else {
            return radioHandler.checkMac(n1, n2, n3, n4);
        }
    }

    public ApduResponse sendCommandVariant(
            int n1,
            int n2,
            byte[] n3,
            byte[] n4
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendVariant(n1, n2, n3, n4);
        } else {
            return radioHandler.sendEncrypted(n1, n2, n3, n4);
        }
    }

    public ApduResponse sendWithLength(
            int n1,
            int n2,
            byte[] n3,
            int n4
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendLength(n1, n2, n3, n4);
        } else {
            return radioHandler.passThrough(n1, n2, n3, n4);
        }
    }

    public ApduResponse sendWithLengthAlt(
            int n1,
            int n2,
            byte[] n3,
            int n4
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendLengthAlt(n1, n2, n3, n4);
        } else {
            return radioHandler.sendWithKey(n1, n2, n3, n4);
        }
    }

    public ApduResponse sendEncrypted(
            byte[] n1,
            byte[] n2,
            byte[] n3
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendBlock(n1, n2, n3);
        } else {
            return radioHandler.sendWithMac(n1, n2, n3);
        }
    }

    public ApduResponse sendFull(
            int n1,
            int n2,
            byte[] n3,
            byte[] n4,
            byte[] n5,
            int n6
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendFull(n1, n2, n3, n4, n5, n6);
        } else {
            return radioHandler.encryptData(n1, n2, n3, n4, n5, n6);
        }
    }

    /**
     * Only supported by the primary reader; returns -1 otherwise.
     */
    public int openDevice(
            String n1
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.openDevice(n1);
        } else {
            return -1;
        }
    }

    /**
     * Does nothing in secondary mode, so callers need no mode check before closing.
     */
    public void closeDevice() {
        if (mode == MODE_PRIMARY) {
            contactHandler.closeDevice();
        }
    }

    /**
     * Scanning runs only on the primary reader; in secondary mode this method never hands the
     * callback to anything.
     */
    public void searchDevices(DeviceScanListener callback) {
        if (mode == MODE_PRIMARY) {
            contactHandler.searchDevices(callback);
        }
    }

    public void stopSearch() {
        if (mode == MODE_PRIMARY) {
            contactHandler.stopSearch();
        }
    }

    /**
     * The int argument is forwarded unchanged to whichever handler is active.
     */
    public ApduResponse readRecord(
            int price
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.readTimed(price);
        } else {
            return radioHandler.readBalance(price);
        }
    }

    public CardListener getListener() {
        return listener;
    }

    public ApduResponse readFileData(
            int block
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.readByIndex(block);
        } else {
            return radioHandler.getTerminalInfo(block);
        }
    }

    public ApduResponse sendWithLengthCheck(
            byte[] n1,
            byte[] n2
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.sendKeyed(n1, n2);
        } else {
            return radioHandler.sendPair(n1, n2);
        }
    }

    /**
     * Releases only the primary reader; the secondary reader is released through deactivate
     * instead.
     */
    public void close() {
        if (mode == MODE_PRIMARY) {
            contactHandler.closeResource();
        }
    }

    /**
     * The mirror of close: it acts only in secondary mode.
     */
    public void deactivate() {
        if (mode == MODE_PRIMARY) {
            return;
        } else {
            radioHandler.release();
        }
    }

    /**
     * The only teardown call that does work in both modes, forwarding cancellation to whichever
     * handler is active.
     */
    public void terminate() {
        if (mode == MODE_PRIMARY) {
            contactHandler.cancelCommand();
        } else {
            radioHandler.revokeCommand();
        }
    }

    public ApduResponse readBlock() {
        if (mode == MODE_PRIMARY) {
            return contactHandler.getKeyInfo();
        } else {
            return radioHandler.testDevice();
        }
    }

    public ApduResponse readInfo() {
        if (mode == MODE_PRIMARY) {
            return contactHandler.getDeviceInfo();
        } else {
            return radioHandler.readCard();
        }
    }

    public ApduResponse readFile(
            int timeout
    ) {
        if (mode == MODE_PRIMARY) {
            return contactHandler.readFile(timeout);
        } else {
            return radioHandler.getCardNo(timeout);
        }
    }
}
