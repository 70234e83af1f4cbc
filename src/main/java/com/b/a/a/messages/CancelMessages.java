/*
 * Builds the request that cancels the previous transaction and turns the reader's reply into hex
 * text. A reply must end in the two status bytes 0x90 0x00, and everything before them is returned
 * as hex.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import java.util.Arrays;

/**
 * <strong>取消交易</strong>
 */
public class CancelMessages {

    private static final String tag = "j";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    public static String errorText;

    /**
     * <strong>取消</strong>
     */
    public static String parseText(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);

        byte[] status;

        // Empty input gives null; a null argument fails at data.length.
        if (data.length == 0) {
            return null;
        } else {
            // status
            byte[] expect = {(byte) 0x90, (byte) 0x00};
            status = ByteUtil.subBytes(data, data.length - 2, 2);
            if (!Arrays.equals(expect, status)) {
                // Any other trailing pair also gives null, and the error fields of this class are
                // left untouched.
                return null;
            } else {
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                // The body is not run through PacketCodec.parseFrame here, unlike the PIN, key and
                // text parsers, so the hex covers every byte before the status word.
                return decode(body);
            }
        }
    }

    /**
     * <strong>取消上一笔交易</strong>
     */
    public static byte[] buildCancel() {
        return PacketCodec.buildFrame("7a090000", null);
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }
}
