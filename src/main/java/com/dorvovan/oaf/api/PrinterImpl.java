/*
 * Sends printer commands over the default EventBus as RequestData posts and turns most of them
 * into blocking calls that return the printer's reported state. Each blocking method builds a
 * command ID and payload, puts a fresh one-count latch in the shared static field, posts the
 * request, waits on the latch, clears it and returns printState. onEventMainThread stores
 * printState from a PrinterResultEntity before it releases the latch. feedPaper posts without
 * waiting. Results arrive on the main thread, so the blocking methods must be called from another
 * thread, and only one call should wait at a time because the latch is shared.
 */
package com.dorvovan.oaf.api;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.printer.Printer;
import com.dorvovan.oaf.api.printer.PrinterResultEntity;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CountDownLatch;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class PrinterImpl implements Printer {

    /**
     * Static, so every instance shares it. It is non-null only while a blocking call is waiting,
     * which is how onEventMainThread tells a wanted result from a stray one.
     */
    private static CountDownLatch latch;
    /**
     * Starts at -1 and keeps the last reported state; an interrupted wait returns whatever value
     * it holds at that moment.
     */
    private int printState = -1;

    public PrinterImpl() {
        LogUtils.debug("PrinterImpl().");
        // This instance is registered so that its onEventMainThread receives the results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only posts the request; whatever subscribes to RequestData does the sending, and the reply
     * comes back as a PrinterResultEntity.
     */
    private void sendCommand(byte[] cmdID, byte[] data) {
        RequestData rd = new RequestData(cmdID, data);
        EventBus.getDefault().post(rd);
    }

    @Override
    public int initPrinter() {
        byte[] cmd = PackageUtils.CMD_PRINT_INIT;
        byte[] data = new byte[1];
        data[0] = 0x30;
        // Created before posting so that a reply arriving quickly already finds a latch to count
        // down.
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared after the wait so that results arriving with no call pending are dropped.
        latch = null;
        return printState;
    }

    @Override
    public int setLetterSpacing(int leftSpacing) {
        byte[] cmd = PackageUtils.CMD_PRINT_SET_SPACE_LINE;
        byte[] data = new byte[2];
        data[0] = 0x45;
        data[1] = (byte) leftSpacing;
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return printState;
    }

    @Override
    public int setConcentration(int value) {
        byte[] cmd = PackageUtils.CMD_PRINT_SET_CONCENTRATION;
        byte[] data = new byte[2];
        data[0] = 0x42;
        data[1] = (byte) value;
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return printState;
    }

    @Override
    public int startPrint() {
        byte[] cmd = PackageUtils.CMD_PRINT_INFO;
        byte[] data = new byte[0];
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return printState;
    }

    @Override
    public int getStatus() {
        byte[] cmd = PackageUtils.CMD_PRINT_GET_STATE;
        byte[] data = new byte[1];
        data[0] = 0x53;
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return printState;
    }

    @Override
    public int appendPrnStr(String text) {
        // Null or empty text returns -1 without sending anything.
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        byte[] cmd = PackageUtils.CMD_PRINT_WRITE_CONTENT;

        // The text is read as hex. The payload is the first two bytes of the BCD-encoded byte
        // count followed by those bytes, so "414243" gives 3 bytes and a 5-byte payload.
        byte[] src = ByteUtils.hexString2ByteArray(text);
        int len = src.length;
        byte[] bcd = ByteUtils.int2BCDByteArray(len);
        byte[] data = new byte[src.length + 2];
        data[0] = bcd[0];
        data[1] = bcd[1];
        System.arraycopy(src, 0, data, 2, len);
        latch = new CountDownLatch(1);
        sendCommand(cmd, data);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return printState;
    }

    /**
     * Each value is truncated to one byte. No latch is set, so the method returns at once, and
     * printState is not updated for this command unless another call happens to be waiting.
     */
    @Override
    public void feedPaper(int n, int m) {
        byte[] cmd = PackageUtils.CMD_PRINT_MOVING_PAPER;
        byte[] data = new byte[2];
        data[0] = (byte) n;
        data[1] = (byte) m;
        sendCommand(cmd, data);
    }

    /**
     * Called by EventBus on the main thread. The state is stored before countDown so the waiting
     * thread reads the new value once it is released.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PrinterResultEntity entity) {
        if (entity == null) { return; }
        if (latch == null) { return; }
        printState = entity.getState();
        latch.countDown();
        LogUtils.debug("onReceive print state:{}", printState);
    }
}
