/*
 * Builds payload command packets under a fixed command head and reads their replies. A reply
 * counts only if it ends in the status word 90 00, which is then stripped.
 */
package com.b.a.a.messages;

import java.util.Arrays;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;

public class PayloadCommandMessage {
    private static final String TAG = "n";

    public static byte[] buildCommand(byte[] rc4Text) {
        return PacketCodec.buildPacket("7a050000",rc4Text);
    }

    public static String parseResponse(byte[] data) {
        String result = HexUtil.bytesToHex(data);
        Logger.d(TAG, result);
        // data must hold at least 2 bytes. Any other trailing pair returns null.
        if (!Arrays.equals(new byte[]{(byte) 0x90, 0x00}, ByteUtil.copyRange(data, data.length - 2, 2))) {
            return null;
        } else {
            return toHex(ByteUtil.copyRange(data,0,data.length-2));
        }
    }

    private static String toHex(final byte[] data) {
        return HexUtil.bytesToHex(data);
    }
}
