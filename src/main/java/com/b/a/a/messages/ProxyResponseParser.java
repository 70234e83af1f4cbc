/*
 * Checks reply frames from a reader proxy chosen by a type string, and pulls a name out of the
 * reply text into static fields. checkResponse sends "UsbProxy" frames to parseResponse and
 * "OTGProxy" or "BluetoothProxy" frames to parseProxyResponse; any other type gives false. Both
 * parsers need the 0x90 0x00 status word before they read any text, and they share string,
 * string1, name and isParsed. These fields are static and are not cleared in this class, so values
 * persist between calls.
 */
package com.b.a.a.messages;

import android.util.Log;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;

public class ProxyResponseParser {

    private static final String TAG = "k";
    public static StringBuffer sb;
    public static boolean isOk;
    public static final String tagName = "AT+READIC\n";
    public static String value;
    public static String name;
    public static String string;
    public static boolean isParsed;
    public static String string1;
    public static String content;
    public static String text;


    /**
     * The local isOk hides the static field of the same name, so the static isOk changes only
     * inside the parsers. A null proxyType makes the string switch throw NullPointerException.
     */
    public static boolean checkResponse(final byte[] data, String proxyType) {

        boolean isOk;

        switch (proxyType) {
            case "UsbProxy":
                isOk = parseResponse(data);
                break;
            case "OTGProxy":
                isOk = parseProxyResponse(data);

                break;
            case "BluetoothProxy":
                isOk = parseProxyResponse(data);

                break;
            default:
                isOk = false;
                break;
        }
        return isOk;
    }

    /**
     * Joins fixed strings into a comma-separated payload; the taxNumber argument is not read.
     */
    public static byte[] buildInitPacket(final int taxNumber) {
        byte[] data = new byte[0];
        // A null frame asks PacketCodec for a packet with no payload.
        final byte[] header = wrapHeader(null);
        final byte[] size = "150".getBytes();

        final byte[] date = "141203162255".getBytes();
        final byte[] dateSize = ByteUtil.concat(new byte[]{','}, date);
        final byte[] taxNumber2 = "abcd".getBytes();
        final byte[] taxtNumberSize = "3".getBytes();
        final byte[] taxtNumberS = ByteUtil.concat(taxNumber2, ByteUtil.concat(new byte[]{','}, taxtNumberSize));
        final byte[] beforeTail = ByteUtil.concat(new byte[]{','}, taxtNumberS);
        data = ByteUtil.concat(data,size);
        data = ByteUtil.concat(data,dateSize);
        data = ByteUtil.concat(data,beforeTail);

        // The payload is assembled but only the header packet is returned.
        HexUtil.bytesToHex(data);
        new String(data);
        return header;
    }


    public static byte[] wrapHeader(byte[] frame) {

        byte[] header = PacketCodec.buildPacket("7a020000", frame);

        Logger.d(TAG, "header with loader" + HexUtil.bytesToHex(header, header.length));

        return header;
    }


    /**
     * Takes a raw frame whose last two bytes are the status word, so data needs at least two bytes
     * or the index throws.
     */
    private static boolean parseResponse(byte[] data) {
        boolean success = false;
        final String result = HexUtil.bytesToHex(data);
        Logger.d(TAG, result);
        final byte[] last = new byte[]{data[data.length - 2], data[data.length - 1]};
        if (ByteUtil.equalsFirst(last, new byte[]{(byte) 0x90, 0x00}, 2)) {
            success = true;
            isOk = true;
            // A 13-byte reply is taken as status only: it returns before parsing, so string,
            // string1 and name keep their earlier values.
            if (data.length==13) return success;
              final String resString = new String(data);
            Logger.d(TAG,resString);
            if (resString.contains(";")){
                 // Takes text from the first ';' (kept) up to the next '?', so "x;01AB=5?" gives
                 // ";01AB=5".
                 final int end = resString.indexOf("?", resString.indexOf(";"));
                 if (end >= 0) string = resString.substring(resString.indexOf(";"), end);
            }
            if (resString.contains("+")){
                // Runs from the first '+' to the last '?'; with no '?' after the '+', substring
                // throws.
                string1 = resString.substring(resString.indexOf("+"),resString.lastIndexOf("?"));
            }
            // string is checked first, so a string left over from an earlier call wins over a
            // fresh string1.
            if (string !=null&&string.contains("=")) {

                // Skips the ';' and the next two characters: ";01AB=5" gives "AB".
                name = string.substring(3, string.indexOf("="));
                isParsed = true;
            }else if(string1!=null&&string1.contains("=")){
                name = string1.substring(0,string1.indexOf("=") );
                isParsed = true;
            }
        }
        return success;
    }

    /**
     * Takes a framed reply: the checksum must validate, byte 1 must be 0x5b, and the status word
     * sits fourth and third from the end.
     */
    private static boolean parseProxyResponse(byte[] data) {
        boolean success = false;
        if (PacketCodec.validateChecksum(data) == null) {
            return success;
        }
        if (data[1]!=0x5b){
            return success;
        }
        final byte[] last = new byte[]{data[data.length - 4], data[data.length - 3]};
        if (ByteUtil.equalsFirst(last, new byte[]{(byte) 0x90, 0x00}, 2)) {
            success = true;
            isOk = true;
            final byte alen = data[3];
            final byte aala = ByteUtil.copyRange(ByteUtil.intToBytes(alen & 0xf), 3, 1)[0];
            // Builds a length from the low four bits of data[3] and data[2]; a value of 5 is taken
            // as a status-only reply.
            if (ByteUtil.bytesToInt(new byte[]{aala, data[2]})==5){
                return success;
            }
            // The text lies between the four leading header bytes and the four trailing bytes,
            // which include the status word.
            final byte[] copyRange = ByteUtil.copyRange(data, 4, data.length - 8);
            final String resString = new String(copyRange);
            if (resString.contains(";")){
                final int end = resString.indexOf("?", resString.indexOf(";"));
                if (end >= 0) string = resString.substring(resString.indexOf(";"), end);
            }
            if (resString.contains("+")){
                string1 = resString.substring(resString.indexOf("+"),resString.lastIndexOf("?"));
            }
            if (string !=null&&string.contains("=")) {

                name = string.substring(3, string.indexOf("="));
                isParsed = true;
            }else if(string1!=null&&string1.contains("=")){
                name = string1.substring(0,string1.indexOf("=") );
                isParsed = true;
            }

            Log.v("test",resString);
        }
        return success;
    }
}
