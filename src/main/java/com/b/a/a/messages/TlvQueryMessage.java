/*
 * Sends a query packet with no body and turns a successful reply into a tag-to-bytes map. Replies
 * are accepted only when they end in 90 00, which is removed before TlvMapCodec.parseFixedTlvMap
 * reads the rest.
 */
package com.b.a.a.messages;

import java.util.Arrays;
import java.util.HashMap;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;

public class TlvQueryMessage {

    private static final String TAG = "m";

    public static HashMap<String, byte[]> parseTlvResponse(byte[] data) {
        String result = HexUtil.bytesToHex(data);
        Logger.d(TAG, result);
        // An empty reply returns null before the status word is read.
        if (data.length == 0) {
            return null;
        }
        if (!Arrays.equals(new byte[]{(byte) 0x90, 0x00}, ByteUtil.copyRange(data, data.length - 2, 2))) {
            return null;
        } else {

            return parsePayload(ByteUtil.copyRange(data,0,data.length-2));
        }
    }

    public static byte[] buildRequest() {
        return PacketCodec.buildPacket("7e100000",null);
    }

    /**
     * Passes the whole remaining length, so the codec reads every byte before the status word.
     */
    private static HashMap<String,byte[]> parsePayload(byte[] data) {
        Logger.d(TAG, HexUtil.bytesToHex(data));

        return TlvMapCodec.parseFixedTlvMap(data, data.length);
    }
}
