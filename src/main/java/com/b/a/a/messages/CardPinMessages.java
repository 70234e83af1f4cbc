/*
 * Builds the command that asks the reader for a PIN and reads back the result as hex.
 * buildPinRequest puts card number, card number flag, PIN, key index and type into a TLV block
 * under tags 07 to 0B, prefixes header 72070000 and frames it with PacketCodec.buildFrame.
 * parseText checks the trailing 0x90 0x00, strips it and unframes the rest with
 * PacketCodec.parseFrame. It treats a two-byte result as an error code stored in the static
 * errorStatus and errorText fields, which callers read after the call.
 */
package com.b.a.a.messages;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

public class CardPinMessages {

    private static final String tag = "c";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    public static String errorText;

    /**
     * <strong>PINBLOCK</strong>
     */
    public static String parseText(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);

        byte[] status;

        // Empty input and a bad trailing status both return null without touching the error
        // fields.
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
                    // errorStatus is only ever set to true in this class, so it stays true across
                    // later calls until a caller resets it.
                    errorStatus = true;
                    // For example, an unframed body of the two bytes 0x63 0x00 gives errorText
                    // "6300", in whatever letter case HexUtil produces.
                    errorText = HexUtil.bytesToHex(body);
                    return null;
                }
                return decode(body);
            }
        }
    }

    /**
     * <strong>获取PIN</strong>
     *
     * @param cardNo     卡号
     * @param cardNoFlag 卡号标志
     * @param pinRequest PIN
     * @param keyIndex   其他参数
     * @param type       类型
     */
    public static byte[] buildPinRequest(String cardNo, String cardNoFlag,
                                         String pinRequest, String keyIndex, int type) {

        // The PIN, card number and keyIndex are masked in the log.
        Logger.debug(tag,
                "cardNo: ***" +
                        "\ncardNoFlag: " + cardNoFlag +
                        "\npin: ***" +
                        "\notherParams: ***");

        HashMap<String, byte[]> tlv = new HashMap<>();

        // Each string is sent as getBytes() text in the platform default charset, not decoded from
        // hex.
        tlv.put("07", cardNo.getBytes());
        tlv.put("08", cardNoFlag.getBytes());
        tlv.put("09", pinRequest.getBytes());
        tlv.put("0A", keyIndex.getBytes());
        // type becomes its decimal digits as text, e.g. 3 becomes the single character '3'.
        tlv.put("0B", ("" + type).getBytes());

        // The tags array fixes the field order, since HashMap iteration order is unspecified.
        String[] tags = {"07", "08", "09", "0A", "0B"};

        byte[] fillData = TlvMapCodec.encodeTlv(tlv, tags);

        String cmd = "72070000" + HexUtil.bytesToHex(fillData);

        return PacketCodec.buildFrame(cmd);
    }

    private static String decode(byte[] source) {
        return HexUtil.bytesToHex(source);
    }
}
