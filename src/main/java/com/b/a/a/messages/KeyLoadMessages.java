/*
 * Builds the key-loading command and parses its reply. buildKeyLoad decodes three hex key strings
 * to bytes and packs them with the key type as TLV under tags 01 to 04, behind header 72050000,
 * then frames it with PacketCodec.buildFrame. parseText follows the same steps as the other framed
 * parsers: check 0x90 0x00, strip it, unframe, and treat a two-byte body as an error code in the
 * static fields.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

public class KeyLoadMessages {

    private static final String tag = "i";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    public static String errorText;

    /**
     * <strong>加载密钥</strong>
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

                if (body.length == 2) {
                    // errorStatus is only set to true here, so it stays true across later calls
                    // until a caller clears it.
                    errorStatus = true;
                    errorText = HexUtil.bytesToHex(body);
                    return null;
                }

                return decode(body);
            }
        }
    }

    /**
     * <strong>加载密钥</strong>
     *
     * @param keyType 密钥类型
     * @param tdk     TDK
     * @param pik     PIK
     * @param mak     MAK
     */
    public static byte[] buildKeyLoad(int keyType, String tdk, String pik, String mak) {

        // The key values are kept out of the log; only placeholders are written.
        Logger.debug(tag, "tdk : ***\npik : ***\n mak : ***");

        HashMap<String, byte[]> tlv = new HashMap<>();

        // keyType is sent as decimal text, e.g. 2 becomes "2", whereas pik, mak and tdk are hex
        // strings decoded to raw bytes.
        tlv.put("01", ("" + keyType).getBytes());
        // The tags run pik, mak, tdk, which differs from the parameter order tdk, pik, mak.
        tlv.put("02", HexUtil.hexToBytes(pik));
        tlv.put("03", HexUtil.hexToBytes(mak));
        tlv.put("04", HexUtil.hexToBytes(tdk));

        String[] tags = {"01", "02", "03", "04"};

        byte[] fillData = TlvMapCodec.encodeTlv(tlv, tags);

        String cmd = "72050000" + HexUtil.bytesToHex(fillData);

        return PacketCodec.buildFrame(cmd);
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }
}
