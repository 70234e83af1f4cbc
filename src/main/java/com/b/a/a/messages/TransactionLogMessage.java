/*
 * Requests one transaction-log slot and maps the reply onto an EmvTlvBuilder. A failure status
 * puts its hex into the static string field, and an empty log puts a fixed message there, and both
 * return null. Otherwise the TLV bytes become a tag map, and selected tags are copied into the
 * builder.
 */
package com.b.a.a.messages;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import com.ixvonix.core.emv.model.EmvTlvBuilder;
import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.a.util.TlvMapCodec;

public class TransactionLogMessage {

    private static final String TAG = "l";
    public static String string;

    public static EmvTlvBuilder parseStatus(byte[] data) {
        String result = HexUtil.bytesToHex(data);
        Logger.d(TAG, result);
        if (data.length == 0) {
            return null;
        }
        if (!Arrays.equals(new byte[]{(byte) 0x90, 0x00}, ByteUtil.copyRange(data, data.length - 2, 2))) {
            // Callers read string after a null return to tell a bad status, stored here as hex,
            // from an empty log.
            string = HexUtil.bytesToHex(ByteUtil.copyRange(data, data.length - 2, 2));
            return null;
        } else {
            // Four hex characters means the reply is just the status word. Otherwise the first
            // byte and the status word are dropped before parsing.
            if (result.length()!=4) {
                return parseEmvTlv(ByteUtil.copyRange(data,1,data.length-3));
            }
            string = "暂无日志";
            return null;
        }
    }

    public static byte[] buildRequest(int slot) {
        // The slot becomes two lowercase hex digits in the third byte of the command head, so slot
        // 3 gives "72040300".
        return PacketCodec.buildPacket("7204" + String.format("%02x", slot) + "00", null);
    }

    private static EmvTlvBuilder parseEmvTlv(byte[] hexString) {
        final String s = HexUtil.bytesToHex(hexString);
        final HashMap<String, byte[]> stringHashMap = TlvMapCodec.parseTagMapWithLength(hexString);
        // A missing or empty tag map returns null instead of an empty builder.
        if (stringHashMap == null || stringHashMap.size() == 0) {
            return null;
        }
        EmvTlvBuilder emvTlvBuilder = new EmvTlvBuilder();




        emvTlvBuilder.setTransactionDate(HexUtil.bytesToHex(stringHashMap.get("9a")));

        emvTlvBuilder.setTransactionStatusInformation(HexUtil.bytesToHex(stringHashMap.get("9f21")));


        emvTlvBuilder.setAmountAuthorized(HexUtil.bytesToHex(stringHashMap.get("9f02")));

        emvTlvBuilder.setAmountOther(HexUtil.bytesToHex(stringHashMap.get("9f03")));

        emvTlvBuilder.setTerminalCountryCode(HexUtil.bytesToHex(stringHashMap.get("9f1a")));

        emvTlvBuilder.setTransactionCurrencyCode(HexUtil.bytesToHex(stringHashMap.get("5f2a")));

        try {
            byte[] terminalIdentifier = stringHashMap.get("9f4e");
            // Only the terminal identifier is decoded as GBK text, and only when the tag is
            // present. An encoding failure leaves it unset.
            if (terminalIdentifier != null) {
                emvTlvBuilder.setTerminalIdentifier(new String(terminalIdentifier,"gbk"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        emvTlvBuilder.setTransactionType(HexUtil.bytesToHex(stringHashMap.get("9c")));

        emvTlvBuilder.setApplicationTransactionCounter(HexUtil.bytesToHex(stringHashMap.get("9f36")));

        return emvTlvBuilder;
    }
}
