/*
 * Builds a command packet whose body is an int code followed by data, and checks replies for a
 * trailing 90 00.
 */
package com.b.a.a.messages;

import java.util.Arrays;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;

public class ResponseParser {

    private static final String TAG = "o";

    public static boolean success;
    public static String string1;

    /**
     * An empty array returns null. Otherwise the bytes before the status word are returned as hex,
     * and any non-90 00 ending gives null.
     */
    public static String parseResponse(byte[] data) {
        String result = HexUtil.bytesToHex(data);
        Logger.d(TAG, result);
        if (data.length == 0) {
            return null;
        }
        if (!Arrays.equals(new byte[]{(byte) 0x90, 0x00}, ByteUtil.copyRange(data, data.length - 2, 2))) {
            return null;
        } else {

            return toHex(ByteUtil.copyRange(data,0,data.length-2));
        }
    }

    /**
     * The body is ByteUtil.intToBytes(taxCommand) followed by taxData, framed by buildPacket under
     * a fixed command head.
     */
    public static byte[] buildCommand(int taxCommand, byte[] taxData) {
        final byte[] taxCommands = ByteUtil.intToBytes(taxCommand);
        HexUtil.bytesToHex(taxData);
        final byte[] data = ByteUtil.concat(taxCommands, taxData);
        HexUtil.bytesToHex(data);
        return PacketCodec.buildPacket("7a0b0202",data);
    }

    private static String toHex(final byte[] data) {
        return HexUtil.bytesToHex(data);
    }
}
