package com.cylalix.bluetooth2.util;

import com.cylalix.bluetooth.connection.BluetoothCommThread;

import java.util.concurrent.TimeUnit;

/**
 * CCID frames on the Bluetooth link: a 10-byte header (message type, data length little-endian in
 * bytes 1 to 4, slot, sequence, three parameter bytes) and then the data. The reader answers a
 * data block (0x80) or a slot status (0x81).
 */
public class CommandFrames {
    /** PC_to_RDR_Abort: stops the running command; the reader answers a slot status. */
    public static final byte[] FRAME_A = {0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** PC_to_RDR_IccPowerOn: the reader answers a data block. */
    public static final byte[] FRAME_B = {0x62, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** PC_to_RDR_GetSlotStatus. */
    public static final byte[] FRAME_C = {0x65, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** PC_to_RDR_IccPowerOff. */
    public static final byte[] FRAME_D = {0x63, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** PC_to_RDR_XfrBlock carrying the first len bytes of data. */
    public static byte[] buildFrame(byte[] data, int len) {
        byte[] frame = new byte[len + 10];
        frame[0] = 0x6F;
        for (int i = 0; i < 4; i++) {
            frame[1 + i] = (byte) (len >> (8 * i));
        }
        System.arraycopy(data, 0, frame, 10, len);
        return frame;
    }

    /**
     * Copies the next decoded answer of the link into data and returns its length; 0 while none
     * has come.
     */
    public static int parseLength(byte[] data) {
        byte[] answer;
        try {
            answer = BluetoothCommThread.decodedQueue.poll(10, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return 0;
        }
        if (answer == null) {
            return 0;
        }
        System.arraycopy(answer, 0, data, 0, Math.min(answer.length, data.length));
        return answer.length;
    }
}
