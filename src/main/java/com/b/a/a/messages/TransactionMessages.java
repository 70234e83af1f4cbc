/*
 * Builds the command that continues a card transaction with issuer data and decodes the reader's
 * result into an EmvTlvBuilder. buildTransaction hex-decodes three issuer strings into TLV under
 * tags 89, 8a and 91 behind header 72030000, and frames it with PacketCodec.buildFrame. parseEmv
 * checks the trailing 0x90 0x00 and unframes the rest. It records a two-byte body as an error code
 * in errorStatus and errorText, and otherwise maps the TLV tags to builder fields in
 * parseEmvFields. The error fields are static and shared by all callers.
 */
package com.b.a.a.messages;

import com.ixvonix.core.emv.model.EmvTlvBuilder;
import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

public class TransactionMessages {

    private static final String tag = "d";

    /**
     * <strong>错误状态</strong>
     */
    public static boolean errorStatus;

    public static String errorText;

    /**
     * <strong>获取卡交易结果</strong>
     */
    public static EmvTlvBuilder parseEmv(byte[] data) {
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
                // A body that fails to unframe also returns null without setting the error fields.
                if (null == body) {
                    return null;
                }
                if (body.length == 2) {
                    // Only set to true here, so a caller checking it after each call must clear it
                    // first.
                    errorStatus = true;
                    errorText = HexUtil.bytesToHex(body);
                    return null;
                }
                return parseEmvFields(body);
            }
        }
    }

    /**
     * <strong>开始交易</strong>
     */
    public static byte[] buildTransaction(String issuerCodeTableIndex,
                                          String issuerApplicationData,
                                          String issuerAuthenticationData) {

        HashMap<String, byte[]> tlv = new HashMap<>();

        // Each parameter is hex text decoded to the raw bytes of its tag.
        tlv.put("89", HexUtil.hexToBytes(issuerCodeTableIndex));
        tlv.put("8a", HexUtil.hexToBytes(issuerApplicationData));
        tlv.put("91", HexUtil.hexToBytes(issuerAuthenticationData));

        // Field order comes from this array, not from the map.
        String[] tags = {"89", "8a", "91"};

        byte[] fillData = TlvMapCodec.encodeTlv(tlv, tags);

        String cmd = "72030000" + HexUtil.bytesToHex(fillData);

        return PacketCodec.buildFrame(cmd);
    }

    private static EmvTlvBuilder parseEmvFields(byte[] response) {

        String msg = HexUtil.bytesToHex(response);

        // Parses the whole body from index 0, unlike CardVerifyMessages, which starts at index 1.
        HashMap<String, byte[]> tlvMap = TlvMapCodec.parseTlvRange(response, 0, response.length);
        // A reply with no parsable TLV returns null, not an empty builder.
        if (null == tlvMap || tlvMap.size() == 0) {
            return null;
        }
        EmvTlvBuilder emvCardInfo = new EmvTlvBuilder();
        // Each setter takes the hex of its tag's value, and tags missing from the map pass null to
        // bytesToHex. Unlike CardVerifyMessages, the values under 5a, 5f24 and 5f34 are stored
        // without trimming or padding.
        emvCardInfo.setTerminalVerificationResults(HexUtil.bytesToHex(tlvMap.get("95")));
        emvCardInfo.setApplicationInterchangeProfile(HexUtil.bytesToHex(tlvMap.get("82")));
        emvCardInfo.setApplicationTransactionCounter(HexUtil.bytesToHex(tlvMap.get("9f36")));
        emvCardInfo.setPan(HexUtil.bytesToHex(tlvMap.get("9f07")));
        emvCardInfo.setCvmResults(HexUtil.bytesToHex(tlvMap.get("9f34")));
        emvCardInfo.setInterfaceDeviceSerialNumber(HexUtil.bytesToHex(tlvMap.get("9f1e")));
        emvCardInfo.setTerminalCapabilities(HexUtil.bytesToHex(tlvMap.get("9f33")));
        emvCardInfo.setTerminalType(HexUtil.bytesToHex(tlvMap.get("9f35")));
        emvCardInfo.setUnpredictableNumber(HexUtil.bytesToHex(tlvMap.get("9f37")));
        emvCardInfo.setAmountAuthorized(HexUtil.bytesToHex(tlvMap.get("9f02")));
        emvCardInfo.setAmountOther(HexUtil.bytesToHex(tlvMap.get("9f03")));
        emvCardInfo.setIssuerCodeTableIndex(HexUtil.bytesToHex(tlvMap.get("5f24")));
        emvCardInfo.setTerminalFloorLimit(HexUtil.bytesToHex(tlvMap.get("5a")));
        emvCardInfo.setIssuerAuthenticationData(HexUtil.bytesToHex(tlvMap.get("5f34")));
        emvCardInfo.setAuthorizationResponseCode(HexUtil.bytesToHex(tlvMap.get("8a")));
        emvCardInfo.setAuthorizationCode(HexUtil.bytesToHex(tlvMap.get("89")));
        emvCardInfo.setIssuerScriptTemplateOne(HexUtil.bytesToHex(tlvMap.get("9f39")));
        emvCardInfo.setTerminalCountryCode(HexUtil.bytesToHex(tlvMap.get("9f1a")));
        emvCardInfo.setTransactionCurrencyCode(HexUtil.bytesToHex(tlvMap.get("5f2a")));
        emvCardInfo.setTransactionDate(HexUtil.bytesToHex(tlvMap.get("9a")));
        emvCardInfo.setExpiryDate(HexUtil.bytesToHex(tlvMap.get("9b")));
        emvCardInfo.setApplicationCryptogram(HexUtil.bytesToHex(tlvMap.get("9f26")));
        emvCardInfo.setCryptogramInformationData(HexUtil.bytesToHex(tlvMap.get("9f27")));
        emvCardInfo.setIssuerApplicationData(HexUtil.bytesToHex(tlvMap.get("9f10")));

        return emvCardInfo;
    }
}
