/*
 * Builds the query for the reader's transaction result and decodes the reply into an
 * EmvTlvBuilder. buildQuery frames the bare header 72020000 with PacketCodec.buildFrame. parseEmv
 * checks the trailing 0x90 0x00 and unframes the rest with PacketCodec.parseFrame. It records a
 * two-byte body as an error code in errorStatus and errorText, and otherwise passes the body to
 * parseEmvFields, which fills eight builder fields from TLV tags.
 */
package com.b.a.a.messages;

import com.ixvonix.core.emv.model.EmvTlvBuilder;
import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <strong>查询终端交易结果</strong>
 */
public class QueryMessages {

    private static final String tag = "h";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    /**
     * 错误信息
     */
    public static String errorText;

    /**
     * <strong>查询</strong>
     */
    public static EmvTlvBuilder parseEmv(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);
        byte[] status;

        // Empty input or a bad status returns null without setting the error fields, so a caller
        // can't tell these apart from a frame error.
        if (data.length == 0) {
            return null;
        } else {
            // state
            byte[] expect = {(byte) 0x90, (byte) 0x00};
            status = ByteUtil.subBytes(data, data.length - 2, 2);
            if (!Arrays.equals(expect, status)) {
                return null;
            } else {
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                // 去除帧长和校验码
                body = PacketCodec.parseFrame(body);
                // 帧错误
                if (null == body) {
                    return null;
                }
                if (body.length == 2) {
                    // Only set to true here and never cleared by this class.
                    errorStatus = true;
                    errorText = HexUtil.bytesToHex(body);
                    return null;
                }
                return parseEmvFields(body);
            }
        }
    }

    /**
     * <strong>查询</strong>
     */
    public static byte[] buildQuery() {
        byte[] data = PacketCodec.buildFrame("72020000");

        return data;
    }

    private static EmvTlvBuilder parseEmvFields(byte[] response) {
        String msg = HexUtil.bytesToHex(response);
        // Parses the whole body from index 0, unlike the verification parser, which starts at
        // index 1.
        HashMap<String, byte[]> tlvMap = TlvMapCodec.parseTlvRange(response, 0, response.length);
        // A null or empty map gives null rather than an empty builder.
        if (null == tlvMap || tlvMap.size() == 0) {
            return null;
        }
        EmvTlvBuilder emvCardInfo = new EmvTlvBuilder();
        // Tags the reply lacks reach bytesToHex as null, since HashMap.get returns null for a
        // missing key.
        emvCardInfo.setApplicationCryptogram(HexUtil.bytesToHex(tlvMap.get("9f26")));
        emvCardInfo.setCryptogramInformationData(HexUtil.bytesToHex(tlvMap.get("9f27")));
        emvCardInfo.setIssuerApplicationData(HexUtil.bytesToHex(tlvMap.get("9f10")));
        emvCardInfo.setApplicationTransactionCounter(HexUtil.bytesToHex(tlvMap.get("9f36")));
        emvCardInfo.setTerminalVerificationResults(HexUtil.bytesToHex(tlvMap.get("95")));
        emvCardInfo.setCvmResults(HexUtil.bytesToHex(tlvMap.get("9f34")));
        emvCardInfo.setExpiryDate(HexUtil.bytesToHex(tlvMap.get("9b")));
        emvCardInfo.setMerchantIdentifier(HexUtil.bytesToHex(tlvMap.get("99")));

        return emvCardInfo;
    }
}
