/*
 * Converts between hex text and byte arrays, XORs 8-byte blocks for PIN handling, packs digit
 * strings into fixed 8-byte fields, and maps device numbers to a DeviceType2 by prefix. bytesToHex
 * and bytesToHexAscii write uppercase hex, two characters per byte, and hexToBytes and
 * asciiHexToBytes read two characters per byte back. xorPinWithPan decodes both inputs with
 * hexToBytes, XORs them byte by byte and renders the result with bytesToHex. xorBlocks folds
 * blocks through xorBytes and then calls bytesToHexAscii. Every member is static, and the only
 * state is constant strings.
 */
package com.torrofen.devicelibrary.utils;

import android.text.TextUtils;

import com.torrofen.devicelibrary.model.DeviceType2;

public class HexUtils {
    // 厂商标识.
    private final static String PREFIX_4254 = "MPOS4254";
    private final static String PREFIX_4255 = "MPOS4255";
    private final static String PREFIX_4274 = "MPOS4274";
    private final static String PREFIX_4275 = "MPOS4275";
    private final static String PREFIX_6688 = "MPOS6688";
    private final static String PREFIX_TY = "MPOSTY";

    /**
     * Each of these prefixes is tested with startsWith in detectDeviceType and selects one
     * DeviceType2 group there.
     */
    private final static String PREFIX_4375 = "MPOS4375";
    private final static String PREFIX_4297 = "MPOS4297";
    private final static String PREFIX_4314 = "MPOS4314";
    private final static String PREFIX_4382 = "MPOS4382";
    private final static String PREFIX_4395 = "MPOS4395";
    private final static String PREFIX_4454 = "MPOS4454";
    private final static String PREFIX_4895 = "MPOS4895";
    private final static String PREFIX_4494 = "MPOS4494";
    private final static String PREFIX_2730 = "MPOS2730";
    private final static String PREFIX_4795 = "MPOS4795";
    private final static String PREFIX_5079 = "MPOS5079";
    private final static String PREFIX_5056 = "MPOS5056";
    private final static String PREFIX_4935 = "MPOS4935";
    private final static String PREFIX_5383 = "MPOS5383";

    /**
     * Odd-length input gets a trailing 0, so ABC decodes as AB C0. A pair that Integer.decode
     * rejects is logged, leaves that byte 0, and does not stop the loop.
     */
    public static byte[] asciiHexToBytes(String hexString) {
        byte[] result;
        int i;
        int len = hexString.length();
        if (len % 2 == 1) {
            hexString += "0";
            len++;
        }
        result = new byte[len / 2];
        for (i = 0; i < len; i += 2) {
            try {
                result[i / 2] = Integer.decode("0x" + hexString.substring(i, i + 2)).byteValue();
            } catch (Exception e) {
                LogUtils2.info("asc2hex error");
            }
        }
        return result;
    }

    public static byte[] hexToBytes(String hexString) {
        // Integer division drops a trailing odd digit; unlike asciiHexToBytes, a bad digit throws
        // NumberFormatException out of combineHexPair.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = combineHexPair(hexString.substring(i * 2, i * 2 + 1), hexString.substring(i * 2 + 1, i * 2 + 2));
        return result;
    }

    private static byte combineHexPair(String msb, String lsb) {
        byte msb_byte = Byte.decode("0x" + msb);
        byte lsb_byte = Byte.decode("0x" + lsb);
        // The shift happens in int, so A and 5 give 160 | 5 = 165, which casts to the byte 0xA5
        // (-91).
        return (byte) ((msb_byte << 4) | lsb_byte);
    }

    public static DeviceType2 detectDeviceType(String deviceNo) {
        // Null or empty numbers are UNKNOWN; otherwise the prefixes are tried in this order and
        // the first match decides.
        if (!TextUtils.isEmpty(deviceNo)) {
            if (deviceNo.startsWith(PREFIX_4254) || deviceNo.startsWith(PREFIX_4255)
                    || deviceNo.startsWith(PREFIX_4274) || deviceNo.startsWith(PREFIX_4275)) {
                return DeviceType2.LANDIPOS;
            } else if (deviceNo.startsWith(PREFIX_6688)) {
                // 6688 前缀不对应任何设备类型
                return DeviceType2.UNKNOWN;
            } else if (deviceNo.startsWith(PREFIX_TY)) {
                return DeviceType2.TYPOS;
            } else if (deviceNo.startsWith(PREFIX_4375) || deviceNo.startsWith(PREFIX_4297)
                    || deviceNo.startsWith(PREFIX_4314) || deviceNo.startsWith(PREFIX_4382)
                    || deviceNo.startsWith(PREFIX_4395)) {
                return DeviceType2.NewLandPos;
            } else if (deviceNo.startsWith(PREFIX_4454) || deviceNo.startsWith(PREFIX_4895)
                    || deviceNo.startsWith(PREFIX_4494) || deviceNo.startsWith(PREFIX_2730)) {
                return DeviceType2.HZRPOS;
            } else if (deviceNo.startsWith(PREFIX_4795) || deviceNo.startsWith(PREFIX_5079)
                    || deviceNo.startsWith(PREFIX_5056)) {
                return DeviceType2.XGDPOS;
            } else if (deviceNo.startsWith(PREFIX_5383) || deviceNo.startsWith(PREFIX_4935)) {
                return DeviceType2.MFPOS;
            } else {
                return DeviceType2.UNKNOWN;
            }
        } else {
            return DeviceType2.UNKNOWN;
        }
    }

    final static String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Convert byte array to hex string
     *
     * @param bytes byte array to be converted
     * @return String representation of input array
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        // Masking with 0xf0 before the shift drops the sign extension of negative bytes, so (byte)
        // 0xA5 indexes A and then 5 instead of a negative position.
        StringBuilder ret = new StringBuilder(2 * bytes.length);
        for (byte aByte : bytes) {
            ret.append(HEX_DIGITS.charAt((aByte & 0xf0) >> 4));
            ret.append(HEX_DIGITS.charAt((aByte & 0x0f)));
        }
        return ret.toString();
    }

    /**
     * Uses the same nibble split as bytesToHex but emits ASCII codes: adding 0x30 maps 0-9 to the
     * digit characters, and adding 0x37 maps 10-15 to A-F (10 + 0x37 = 0x41). For example, 0x3C
     * becomes the bytes 0x33, 0x43.
     */
    public static byte[] bytesToHexAscii(byte[] src) {
        byte[] dst = new byte[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            if (((src[i] & 0xf0) >> 4) <= 9)
                dst[i * 2] = (byte) (((src[i] & 0xf0) >> 4) + 0x30);
            else
                dst[i * 2] = (byte) (((src[i] & 0xf0) >> 4) + 0x37);

            if ((src[i] & 0x0f) <= 9)
                dst[i * 2 + 1] = (byte) ((src[i] & 0x0f) + 0x30);
            else
                dst[i * 2 + 1] = (byte) ((src[i] & 0x0f) + 0x37);
        }
        return dst;
    }

    public static byte[] xorBytes(byte[] a1, byte[] a2) {
        // The result is always 8 bytes and reads only the first 8 of each input, so both inputs
        // must hold at least 8 bytes.
        byte[] out = new byte[8];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (a1[i] ^ a2[i]);
        return out;
    }

    public static byte[] xorBlocks(byte[] pinblock) {
        byte[] t1 = new byte[8];
        byte[] t2 = new byte[8];
        // XORs every full 8-byte block into t1, starting from zeros, and zero-pads a trailing
        // partial block to 8 bytes before its XOR. With 12 input bytes, bytes 0-7 are XORed with
        // bytes 8-11 followed by four zeros. The 8-byte result is returned as 16 ASCII hex bytes.
        for (int i = 0; i < pinblock.length / 8; i++) {
            t2 = new byte[8];
            System.arraycopy(pinblock, i * 8, t2, 0, t2.length);
            t1 = xorBytes(t1, t2);
        }
        if (pinblock.length % 8 != 0) {
            t2 = new byte[8];
            System.arraycopy(pinblock, pinblock.length / 8 * 8, t2, 0, pinblock.length - pinblock.length / 8 * 8);
            t1 = xorBytes(t1, t2);
        }
        return bytesToHexAscii(t1);
    }

    public static String xorPinWithPan(String pin, String pan) {
        byte[] pinBytes = hexToBytes(pin);
        byte[] out = new byte[8];

        // A trailing F pad is removed before the length checks below.
        if (pan.endsWith("F")) {
            pan = pan.substring(0, pan.length() - 1);
        }

        // Lengths 11 and 12 are left-padded to 13 so the substring below can take 12 digits; the
        // PAN must have at least 11 characters once the F is gone.
        if (pan.length() == 11)
            pan = "00" + pan;
        else if (pan.length() == 12)
            pan = "0" + pan;

        // Takes the 12 digits before the last one and prefixes four zeros to make 16 hex digits (8
        // bytes). For example, 1234567890123 gives 0000123456789012, and 234567890123 is first
        // padded to 0234567890123 and gives 0000023456789012.
        byte[] panBytes = hexToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));

        // pin must decode to at least 8 bytes, i.e. 16 hex digits; the method returns 16 uppercase
        // hex characters.
        for (int i = 0; i < panBytes.length; i++)
            out[i] = (byte) (pinBytes[i] ^ panBytes[i]);

        return bytesToHex(out);
    }

    /**
     * 将字符串按两位十六进制一组打包成8个字节，首字节为字符串长度，
     * 奇数长度时最后一位补F，剩余字节填充FF.
     *
     * @return packets
     */
    public static byte[] packToEightBytes(String input) {
        int length = input.length();
        byte[] packets = new byte[8];

        try {
            // Byte 0 holds the character count itself, because parsing its decimal text gives the
            // same number back, not a hex digit pair.
            packets[0] = (byte) Integer.parseInt(new Integer(length).toString(), 10);
            if (length % 2 != 0) {        // 奇数长度，最后一位补F
                // For 12345, byte 0 is 5 and the pair 12 fills byte 1. At i == length - 3, the
                // last digit 5 plus F fills byte 2 as 0x5F and bytes 3-7 become FF, giving 05 12
                // 5F FF FF FF FF FF. A one-character input never enters this loop, so bytes 1-7
                // stay zero.
                int j = 1;
                for (int i = 0; i < length - 1; i = i + 2) {
                    packets[j] = (byte) Integer.parseInt(input.substring(i, i + 2), 16);
                    if (i == length - 3) {
                        // Overwriting input here ends the loop, because the next i equals length -
                        // 1.
                        input = input.substring(length - 1) + "F";
                        packets[j + 1] = (byte) Integer.parseInt(input, 16);
                        if (j + 1 < 7) {
                            for (int ii = j + 2; ii < 8; ii++) {
                                packets[ii] = (byte) 0xFF;
                            }
                        }
                    }
                    j++;
                }
            } else {                      // 偶数长度
                // For 1234 this gives 04 12 34 FF FF FF FF FF; an empty string leaves all eight
                // bytes 0.
                int j = 1;
                for (int i = 0; i < length; i = i + 2) {
                    packets[j] = (byte) Integer.parseInt(input.substring(i, i + 2), 16);
                    if (i == length - 2) {
                        if (j < 7) {
                            for (int ii = j + 1; ii < 8; ii++) {
                                packets[ii] = (byte) 0xFF;
                            }
                        }
                    }
                    j++;
                }
            }
        } catch (Exception ex) {
            // Input over 14 characters writes past byte 7, and non-hex text fails parseInt; either
            // exception is printed here and the partly filled array is still returned.
            ex.printStackTrace();
        }

        return packets;
    }

    static public void logStackTrace(Class object) {
        // The first frame is logStackTrace itself, followed by its caller and so on up the stack;
        // each frame is logged as its own debug line in the form Class.method(File:line).
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        StringBuffer log = new StringBuffer();
        LogUtils2.debug("printStackTrace", "Stack for " + object.getName() + ":");
        for (int i = 0; i < stackTraceElements.length; i++) {
            LogUtils2.debug("printStackTrace for:", "   "
                    + stackTraceElements[i].getClassName() + "."
                    + stackTraceElements[i].getMethodName() + "("
                    + stackTraceElements[i].getFileName() + ":"
                    + stackTraceElements[i].getLineNumber() + ")");
        }
    }
}
