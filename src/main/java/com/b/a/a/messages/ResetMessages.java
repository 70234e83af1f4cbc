/*
 * Builds the reset command carrying a heartbeat interval and reads the reply, flagging success in
 * a static field when the trailing status is 0x90 0x00.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import java.util.Arrays;

public class ResetMessages {

    private static final String tag = "g";

    /**
     * <strong>重置结果</strong>
     */
    public static boolean success;

    /**
     * <strong>重置</strong>
     */
    public static String parseText(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);

        byte[] status;

        if (data.length == 0) {
            return null;
        } else {
            byte[] expect = {(byte) 0x90, (byte) 0x00};
            status = ByteUtil.subBytes(data, data.length - 2, 2);
            if (!Arrays.equals(expect, status)) {
                return null;
            } else {
                // success is set before the body is converted and is never reset here, so one good
                // reply leaves it true for later failed calls.
                success = true;
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                return decode(body);
            }
        }
    }

    /**
     * <strong>重置终端</strong>
     *
     * @param heartBeatInterval 16进制字符串
     */
    public static byte[] buildReset(String heartBeatInterval) {
        // heartBeatInterval is decoded from hex and passed as the second buildFrame argument, not
        // as TLV.
        return PacketCodec.buildFrame("74010000", HexUtil.hexToBytes(heartBeatInterval));
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }
}
