/*
 * Wraps a command for sending to the terminal. It appends a checksum, prefixes a two-byte length,
 * Base64-encodes the result and adds a fixed two-byte head and a one-byte tail.
 */
package com.b.a.a.messages;

import android.util.Base64;
import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;

/**
 * Note:
 * 该类用来对发送给终端的报文进行组帧、编码（Base64）
 */
public class FrameEncoder {

    private static final String tag = "e";

    /**
     * <strong>引入包头、包尾，对整帧报文进行编码</strong>
     *
     * @param cmd 命令报文
     * @return 发送给终端的报文
     */
    public static byte[] encodeFrame(byte[] cmd) {
        // 组帧
        byte[] p1 = ByteUtil.computeChecksum(cmd);
        byte[] p2 = ByteUtil.concat(cmd, p1);
        // The length prefix counts command plus checksum, and only the last two bytes of
        // intToBytes are kept, so that length must fit in 16 bits.
        byte[] data = ByteUtil.concat(ByteUtil.subBytes(ByteUtil.intToBytes(p2.length), ByteUtil.intToBytes(p2.length).length - 2, 2), p2);
        /**
         * 帧格式：0x06 0x09 + Base64(两字节长度 + 报文 + 校验码) + 0x0a
         */
        Logger.debug(tag, "unBaseed data :" + HexUtil.bytesToHex(data, data.length));
        // Base64编码
        final byte[] body = Base64.encode(data, Base64.NO_WRAP);
        String body1 = new String(body);
        Logger.debug(tag, "******" + body1);
        // 组帧
        Logger.debug(tag, "Baseed data: " + HexUtil.bytesToHex(body, body.length));
        byte[] head = {(byte) 0x06, (byte) 0x09};
        byte[] end = {(byte) 0x0a};

        return ByteUtil.concat(ByteUtil.concat(head, body), end);
    }
}
