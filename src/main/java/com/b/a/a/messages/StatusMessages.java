/*
 * Builds the request for the card reader's status and returns the reply body as hex once its
 * trailing 0x90 0x00 status is confirmed. Unlike most parsers here, it keeps no error fields.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import java.util.Arrays;

/**
 * <strong>获取终端状态</strong>
 */
public class StatusMessages {

    private static final String tag = "f";

    /**
     * <strong>解析终端状态</strong>
     */
    public static String parseText(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);

        byte[] status;

        // Empty input or any other trailing status gives null with no further detail.
        if (data.length == 0) {
            return null;
        } else {
            // status
            byte[] expect = {(byte) 0x90, (byte) 0x00};
            status = ByteUtil.subBytes(data, data.length - 2, 2);
            if (!Arrays.equals(expect, status)) {
                return null;
            } else {
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                return decode(body);
            }
        }
    }

    /**
     * <strong>获取CardReader状态</strong>
     */
    public static byte[] buildStatusRequest() {
        return PacketCodec.buildFrame("7a030000", null);
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }
}
