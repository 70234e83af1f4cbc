/*
 * Builds a command that sends a message with a mode to the reader and parses the reply. buildText
 * packs mode as decimal text under tag 05 and the raw message bytes under 06 behind header
 * 72060000, then frames it. parseText checks 0x90 0x00, unframes with PacketCodec.parseFrame, and
 * stores a two-byte body as an error code in the static fields.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

public class TextMessages {

    private static final String tag = "b";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    public static String errorText;

    /**
     * <strong>解析返回报文</strong>
     */
    public static String parseText(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);

        byte[] status;

        // Empty input and a bad trailing status return null with the error fields unchanged.
        if (data.length == 0) {
            return null;
        } else {
            byte[] expect = {(byte) 0x90, (byte) 0x00};
            status = ByteUtil.subBytes(data, data.length - 2, 2);
            if (!Arrays.equals(expect, status)) {
                return null;
            } else {
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                // 去除帧长和校验码
                body = PacketCodec.parseFrame(body);

                if (null == body) {
                    return null;
                }

                // 两字节为错误状态字
                if (body.length == 2) {
                    // Only ever set to true and never cleared here.
                    errorStatus = true;
                    errorText = HexUtil.bytesToHex(body);
                    return null;
                }
                return decode(body);
            }
        }
    }

    /**
     * <strong>组装报文命令</strong>
     *
     * @param mode    模式
     * @param message 报文内容
     */
    public static byte[] buildText(int mode,byte[] message) {

        // message must not be null, since its length is read while logging; its content is logged
        // in full as hex.
        Logger.debug(tag, "message: " + HexUtil.bytesToHex(message) + "\nmessage.Length: " + message.length);

        HashMap<String, byte[]> tlv = new HashMap<>();

        tlv.put("05", ("" + mode).getBytes());
        // The message bytes go in unchanged, unlike mode, which is converted to text.
        tlv.put("06", message);

        // This array fixes the field order, since HashMap iteration order is unspecified.
        String[] tags = {"05","06"};

        byte[] fillData = TlvMapCodec.encodeTlv(tlv, tags);

        String cmd = "72060000" + HexUtil.bytesToHex(fillData);

        return PacketCodec.buildFrame(cmd);
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }

}
