/*
 * Builds the card verification and encryption command and decodes the reader's reply into an
 * EmvTlvBuilder. buildVerifyCommand pads the amount and splits the date-time string. It packs
 * amount, date, time, a fixed other-amount and the transaction type as EMV-tagged TLV behind a
 * header carrying the channel digit. parseResponse checks the trailing 0x90 0x00 status, unframes
 * the body with PacketCodec.parseFrame and hands it to parseEmvFields, which reads TLV values by
 * tag and stores each as hex in the builder. Outcomes other than success are reported through the
 * static rejected, statusError and message fields, so callers must inspect them whenever null
 * comes back.
 */
package com.b.a.a.messages;

import com.ixvonix.core.emv.model.EmvTlvBuilder;
import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;
import java.util.Arrays;
import java.util.HashMap;

public class CardVerifyMessages {

    private static final String tag = "a";

    /**
     * Set to true when the reply is only a status word or the unframed body is empty; this class
     * never clears it.
     */
    public static boolean rejected;

    /**
     * Set to true on empty input, a bad trailing status or a two-byte unframed body; message then
     * carries the matching text or hex code.
     */
    public static boolean statusError;

    public static String message;

    /**
     * <strong>获取卡验证结果</strong>
     */
    public static EmvTlvBuilder parseResponse(byte[] data) {
        String dstData = HexUtil.bytesToHex(data);
        Logger.debug(tag, dstData);
        byte[] status;
        // Unlike the other parsers, empty input is flagged as an error with a fixed message.
        if (data.length == 0) {
            statusError = true;
            message = "校验失败";
            return null;
        } else {
            byte[] expect = {(byte) 0x90, (byte) 0x00};

            status = ByteUtil.subBytes(data, data.length - 2, 2);

            // For a bad status the if-branch falls through to the assignment after the else block,
            // so message becomes the trailing two bytes in hex and the method returns null; a
            // reply ending 0x6A 0x82 sets message to "6a82" in HexUtil's letter case.
            if (!Arrays.equals(expect, status)) {
                statusError = true;
                status = ByteUtil.subBytes(data, data.length - 2, 2);
            } else {
                // Exactly two bytes means the reply is just 0x90 0x00 with no body, which is read
                // as the user declining.
                if (data.length == 2) {
                    // 用户拒绝
                    rejected = true;
                    return null;
                }
                //  去头、去尾，获取中间报文
                byte[] body = ByteUtil.subBytes(data, 0, data.length - 2);
                // 去除帧长和校验码
                body = PacketCodec.parseFrame(body);
                // 帧错误
                if (null == body) {
                    // A null from parseFrame returns null without setting any flag, so all three
                    // fields keep their earlier values.
                    return null;
                }
                // 数据错误
                if (body.length == 2) {
                    statusError = true;
                    status = body;
                    message = HexUtil.bytesToHex(status);
                    return null;
                }
                // 用户拒绝
                if (body.length == 0) {
                    // An unframed body of zero length is also treated as a decline.
                    rejected = true;
                    return null;
                }
                return parseEmvFields(body);
            }
            /**
             * 非正确状态字情况
             * status就是报文尾部两个字节
             */
            message = HexUtil.bytesToHex(status);
        }
        return null;
    }

    /**
     * <strong>卡验证和加密</strong>
     *
     * @param channel  输出类型标志
     * @param amount   交易金额域
     * @param datetime 交易时间域
     * @param type     交易类型域
     */
    public static byte[] buildVerifyCommand(int channel, String amount, String datetime, byte type) {
        // A single-digit channel gives an eight-digit header, e.g. channel 1 gives "72010100".
        String cmd = "72010" + channel + "00";
        String PFX = "000000000000";
        // Left-pads amount with zeros to twelve characters, e.g. "1500" becomes "000000001500",
        // six bytes after hex decoding; an amount longer than twelve characters makes substring
        // throw.
        amount = PFX.substring(0, PFX.length() - amount.length()) + amount;

        String subTime;
        String subDate;
        // datetime must hold at least six characters: the first six go to tag 9a and the rest to
        // tag 9f21, so a twelve-character string gives three bytes for each.
        subTime = datetime.substring(6, datetime.length());
        subDate = datetime.substring(0, 6);

        // 订单金额
        byte[] transactionAmount = HexUtil.hexToBytes(amount);
        // 交易时间
        byte[] transactionTime = HexUtil.hexToBytes(subTime);
        // 交易日期
        byte[] transactionDate = HexUtil.hexToBytes(subDate);
        // Tag 9f03 always carries six zero bytes.
        byte[] dol = HexUtil.hexToBytes("000000000000");
        HashMap<String, byte[]> tlv = new HashMap<>();
        tlv.put("9f02", transactionAmount);
        tlv.put("9f21", transactionTime);
        tlv.put("9a", transactionDate);
        tlv.put("9f03", dol);
        // type is sent as one raw byte, not as decimal text as in the other builders.
        tlv.put("9c", new byte[]{type});

        // The order comes from this array, not from the map: 9a precedes 9f21 although it was put
        // after it.
        String[] tags = {"9f02", "9a", "9f21", "9f03", "9c"};
        byte[] fillData = TlvMapCodec.encodeTlv(tlv, tags);

        cmd += HexUtil.bytesToHex(fillData);

        byte[] data = PacketCodec.buildFrame(cmd);

        return data;
    }

    private static EmvTlvBuilder parseEmvFields(byte[] response) {
        // The range passed begins at index 1 rather than 0 as in the other parsers, so the body's
        // first byte is not read as part of a tag.
        int front = 1;
        int end = response.length - front;
        HashMap<String, byte[]> tlvMap = TlvMapCodec.parseTlvRange(response, front, end);
        // An unparsable or tagless body returns null without setting any status field.
        if (null == tlvMap || tlvMap.size() == 0) {
            return null;
        }
        EmvTlvBuilder emvCardInfo = new EmvTlvBuilder();
        // Each setter gets the hex of the value found under the tag beside it; a tag absent from
        // the map passes null to bytesToHex.
        emvCardInfo.setIssuerScriptTemplateOne(HexUtil.bytesToHex(tlvMap.get("9f39")));
        emvCardInfo.setIssuerScriptTemplateTwo(HexUtil.bytesToHex(tlvMap.get("41")));
        emvCardInfo.setPosEntryMode(HexUtil.bytesToHex(tlvMap.get("57")));
        emvCardInfo.setTransactionTime(HexUtil.bytesToHex(tlvMap.get("58")));

        String terminal = HexUtil.bytesToHex(tlvMap.get("5a"));
        // Drops every lowercase 'f' and 'd' from the hex text, e.g. "12d34f" becomes "1234"; null
        // stays null.
        terminal = null != terminal ? terminal.replace("f", "").replace("d", "") : terminal;
        emvCardInfo.setTerminalFloorLimit(terminal);

        String exp = HexUtil.bytesToHex(tlvMap.get("5f24"));
        // A six-character value keeps its first four characters, e.g. "123456" becomes "1234";
        // other lengths and null pass through unchanged.
        exp = null != exp && exp.length() == 6 ? exp.substring(0, 4) : exp;
        emvCardInfo.setIssuerCodeTableIndex(exp);

        String authenticationData = HexUtil.bytesToHex(tlvMap.get("5f34"));
        // Prefixes a single zero, e.g. "01" becomes "001"; null stays null.
        authenticationData = null != authenticationData ? "0" + authenticationData : authenticationData;
        emvCardInfo.setIssuerAuthenticationData(authenticationData);

        emvCardInfo.setApplicationCryptogram(HexUtil.bytesToHex(tlvMap.get("9f26")));
        emvCardInfo.setCryptogramInformationData(HexUtil.bytesToHex(tlvMap.get("9f27")));
        emvCardInfo.setIssuerApplicationData(HexUtil.bytesToHex(tlvMap.get("9f10")));
        emvCardInfo.setUnpredictableNumber(HexUtil.bytesToHex(tlvMap.get("9f37")));
        emvCardInfo.setApplicationTransactionCounter(HexUtil.bytesToHex(tlvMap.get("9f36")));
        emvCardInfo.setTerminalVerificationResults(HexUtil.bytesToHex(tlvMap.get("95")));
        emvCardInfo.setTransactionDate(HexUtil.bytesToHex(tlvMap.get("9a")));
        emvCardInfo.setTransactionStatusInformation(HexUtil.bytesToHex(tlvMap.get("9f21")));
        emvCardInfo.setTransactionType(HexUtil.bytesToHex(tlvMap.get("9c")));
        emvCardInfo.setAmountAuthorized(HexUtil.bytesToHex(tlvMap.get("9f02")));
        emvCardInfo.setTransactionCurrencyCode(HexUtil.bytesToHex(tlvMap.get("5f2a")));
        emvCardInfo.setApplicationInterchangeProfile(HexUtil.bytesToHex(tlvMap.get("8a")));
        emvCardInfo.setTerminalCountryCode(HexUtil.bytesToHex(tlvMap.get("9f1a")));
        emvCardInfo.setAmountOther(HexUtil.bytesToHex(tlvMap.get("9f03")));
        emvCardInfo.setTerminalCapabilities(HexUtil.bytesToHex(tlvMap.get("9f33")));
        emvCardInfo.setTerminalType(HexUtil.bytesToHex(tlvMap.get("9f35")));
        emvCardInfo.setInterfaceDeviceSerialNumber(HexUtil.bytesToHex(tlvMap.get("9f1e")));
        emvCardInfo.setDfName(HexUtil.bytesToHex(tlvMap.get("84")));
        emvCardInfo.setPan(HexUtil.bytesToHex(tlvMap.get("9f07")));
        emvCardInfo.setTransactionSequenceCounter(HexUtil.bytesToHex(tlvMap.get("9f41")));
        emvCardInfo.setCardProductIdentity(HexUtil.bytesToHex(tlvMap.get("9f63")));
        emvCardInfo.setApplicationLabel(HexUtil.bytesToHex(tlvMap.get("50")));
        emvCardInfo.setApplicationIdentifier(HexUtil.bytesToHex(tlvMap.get("9f12")));
        emvCardInfo.setCardholderName(HexUtil.bytesToHex(tlvMap.get("df31")));
        emvCardInfo.setTrackTwoEquivalentData(HexUtil.bytesToHex(tlvMap.get("5f20")));
        emvCardInfo.setSequenceNumber(HexUtil.bytesToHex(tlvMap.get("9f6c")));
        emvCardInfo.setMerchantCategoryCode(HexUtil.bytesToHex(tlvMap.get("91")));
        emvCardInfo.setApplicationVersion(HexUtil.bytesToHex(tlvMap.get("9f09")));

        return emvCardInfo;
    }
}
