/*
 * Parses a device-information reply into printable fields and rebuilds them as a nested tag,
 * length and value string. The byte-array constructor reads fixed-width ASCII fields and then
 * length-prefixed fields in sequence, stopping quietly at the first field that does not fit. Only
 * when every field has been read does it call getField59TlvData. That method has
 * getChildFieldTlvData write one entry per non-empty field into a scratch buffer, then wraps the
 * result under the A2 tag. Each entry is a two-character tag, a three-digit zero-padded decimal
 * length and the data bytes.
 */
package com.dorvovan.oaf.api.pinpad;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import java.nio.charset.StandardCharsets;

public class DeviceTwentyOneEntity {

    /**
     * Scratch holder for the most recent length prefix. It is overwritten by every entry that is
     * built, so it carries no state between calls.
     */
    private byte[] lengthBytes;
    /**
     * Width of every length prefix: String.format("%3d", 8) gives "  8", and replacing spaces
     * gives "008". Three digits cover lengths 0 to 999.
     */
    private final int fieldLenWidth = 3;


    /**
     * 设备型号
     */
    private String deviceModel = "";
    /**
     * 设备类型
     */
    private String deviceType = "";
    /**
     * 应用版本
     */
    private String appVersion = "";

    /**
     * 设备序列号
     */
    private String deviceSerialNum = "";

    /**
     * 设备加密数据
     */
    private String deviceEncryptNum = "";

    /**
     * KSN数据
     */
    private String deviceKsn = "";


    /**
     * field59域数据
     */
    private String field59Data = "";


    /**
     * Each tag is two ASCII characters and is written verbatim ahead of its length prefix.
     */
    private String field59Tag = "A2";
    private String deviceTypeTag = "01";
    private String serialNumTag = "02";
    private String ksnTag = "03";
    private String encryptNumTag = "04";
    private String appVersionTag = "05";


    /**
     * Layout: bytes 0-5 model, 6-7 type, 8-15 version, byte 16 serial length, then serial, a
     * one-byte encrypt length, encrypt data, a one-byte KSN length and KSN. The offset argument is
     * not read, so parsing always starts at index 0.
     */
    public DeviceTwentyOneEntity(byte[] buffer, int offset) {
        if (buffer != null && buffer.length > 0) {
            // 17 bytes cover the 16 fixed bytes plus the serial length byte; anything shorter
            // leaves every field as an empty string.
            if (buffer.length < 17) {
                return;
            }
            byte[] tempBuf = new byte[6];
            System.arraycopy(buffer, 0, tempBuf, 0, 6);
            deviceModel = ByteUtils.asciiByteArray2String(tempBuf);
            LogUtils.debug("deviceModel:{}", deviceModel);

            tempBuf = new byte[2];
            System.arraycopy(buffer, 6, tempBuf, 0, 2);
            deviceType = ByteUtils.asciiByteArray2String(tempBuf);
            LogUtils.debug("deviceType:{}", deviceType);

            tempBuf = new byte[8];
            System.arraycopy(buffer, 8, tempBuf, 0, 8);
            appVersion = ByteUtils.asciiByteArray2String(tempBuf);
            LogUtils.debug("appVersion:{}", appVersion);

            // The single length byte is passed to bcdByteArray2Int with a zero high byte, giving a
            // two-byte value whose upper byte is zero.
            int serialNumLength = ByteUtils.bcdByteArray2Int((byte) 0x00, buffer[16]);
            int count = 17;

            LogUtils.debug("serialNumLength:{},count:{}", serialNumLength, count);

            // The length must fit in the bytes left after index 17. For example, with a 25-byte
            // buffer the serial may take at most 8 bytes.
            if (serialNumLength < 0 || serialNumLength > buffer.length - count) {
                return;
            }
            tempBuf = new byte[serialNumLength];
            System.arraycopy(buffer, count, tempBuf, 0, serialNumLength);
            count += serialNumLength;
            deviceSerialNum = tempBuf == null || tempBuf.length <= 0 ? "" : ByteUtils.asciiByteArray2String(tempBuf);
            LogUtils.debug("deviceSerialNum:{}", deviceSerialNum);

            // No byte is left for the next length prefix, so parsing ends here and field59Data
            // stays empty.
            if (count >= buffer.length) {
                return;
            }
            int encryptDataLength = ByteUtils.bcdByteArray2Int((byte) 0x00, buffer[count]);
            count += 1;
            LogUtils.debug("encryptDataLength:{},count:{}", encryptDataLength, count);

            if (encryptDataLength < 0 || encryptDataLength > buffer.length - count) {
                return;
            }
            tempBuf = new byte[encryptDataLength];
            System.arraycopy(buffer, count, tempBuf, 0, encryptDataLength);
            count += encryptDataLength;
            // The encrypted data is kept as a hex string rather than ASCII. getChildFieldTlvData
            // converts it back to raw bytes.
            deviceEncryptNum = tempBuf == null || tempBuf.length <= 0 ? "" : ByteUtils.byteArray2HexString(tempBuf);
            LogUtils.debug("encryptData:{}", deviceEncryptNum);

            if (count >= buffer.length) {
                return;
            }
            int ksnDataLength = ByteUtils.bcdByteArray2Int((byte) 0x00, buffer[count]);
            count += 1;
            LogUtils.debug("ksnDataLength:{},count:{}", ksnDataLength, count);

            if (ksnDataLength < 0 || ksnDataLength > buffer.length - count) {
                return;
            }
            tempBuf = new byte[ksnDataLength];
            System.arraycopy(buffer, count, tempBuf, 0, ksnDataLength);
            // The KSN is the last field, so count is not advanced past it.
            deviceKsn = tempBuf == null || tempBuf.length <= 0 ? "" : ByteUtils.asciiByteArray2String(tempBuf);
            LogUtils.debug("deviceKsn:{}", deviceKsn);


            // This line is reached only when all length-prefixed fields parsed. Every early return
            // above skips it.
            field59Data = getField59TlvData().toUpperCase();
            LogUtils.debug("field59Data:{}", field59Data.toUpperCase());
        }

    }

    public DeviceTwentyOneEntity() {

    }

    /**
     * Returns an empty string when no child field is non-empty. Otherwise it returns "A2", the
     * three-digit total child length and the child bytes, as one char per byte.
     */
    public String getField59TlvData() {
        String field59 = "";
        // Child entries must fit in 1024 bytes; System.arraycopy throws IndexOutOfBoundsException
        // if they run past it.
        byte[] destData = new byte[1024];

        //获取子域
        int tlvSize = getChildFieldTlvData(destData, 0);
        byte[] childField = new byte[tlvSize];
        System.arraycopy(destData, 0, childField, 0, tlvSize);
        // Decodes with the platform default charset, used here only to test for emptiness.
        String baseString = childField == null ? "" : new String(childField);
        LogUtils.debug("childField:{}", baseString);

        if (!TextUtils.isEmpty(baseString)) {
            int count = 0;
            byte[] bufChild = new byte[1024];
            byte[] tempChildTag = field59Tag.getBytes();
            byte[] tempChildTagData = childField;

            System.arraycopy(tempChildTag, 0, bufChild, count, tempChildTag.length);
            count += tempChildTag.length;

            // With two children of 7 and 13 bytes, the wrapper is "A2" + "020" + those 20 bytes,
            // 25 bytes in all.
            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, bufChild, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, bufChild, count, tempChildTagData.length);
            count += tempChildTagData.length;

            byte[] tempData = new byte[count];
            System.arraycopy(bufChild, 0, tempData, 0, count);

            // ISO_8859_1 maps each byte to one char, so the binary encrypted bytes survive as
            // chars 0-255.
            String filed59 = tempData == null ? "" : new String(tempData, StandardCharsets.ISO_8859_1);

            LogUtils.debug("filed59:{}", filed59);
            field59 = filed59;
        }

        return field59;
    }

    /**
     * Appends child entries to destData starting at index tlvSize and returns the index just past
     * the last byte written. An empty field writes nothing. Entry order is type, serial, KSN,
     * encrypt, version, which differs from the order of the input.
     */
    public int getChildFieldTlvData(byte[] destData, int tlvSize) {

        int count = tlvSize;

        // A two-byte type such as "AB" becomes "01" + "002" + "AB", 7 bytes.
        if (!TextUtils.isEmpty(deviceType)) {
            byte[] tempChildTag = deviceTypeTag.getBytes();
            byte[] tempChildTagData = deviceType.getBytes();

            System.arraycopy(tempChildTag, 0, destData, count, tempChildTag.length);
            count += tempChildTag.length;

            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, destData, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, destData, count, tempChildTagData.length);
            count += tempChildTagData.length;

        }

        if (!TextUtils.isEmpty(deviceSerialNum)) {
            byte[] tempChildTag = serialNumTag.getBytes();
            byte[] tempChildTagData = deviceSerialNum.getBytes();

            System.arraycopy(tempChildTag, 0, destData, count, tempChildTag.length);
            count += tempChildTag.length;

            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, destData, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, destData, count, tempChildTagData.length);
            count += tempChildTagData.length;

        }

        if (!TextUtils.isEmpty(deviceKsn)) {
            byte[] tempChildTag = ksnTag.getBytes();
            byte[] tempChildTagData = deviceKsn.getBytes();

            System.arraycopy(tempChildTag, 0, destData, count, tempChildTag.length);
            count += tempChildTag.length;

            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, destData, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, destData, count, tempChildTagData.length);
            count += tempChildTagData.length;

        }

        if (!TextUtils.isEmpty(deviceEncryptNum)) {
            byte[] tempChildTag = encryptNumTag.getBytes();
            // The stored hex is decoded back to raw bytes, so the length prefix counts bytes, not
            // hex characters. "0A1B" yields length "002".
            byte[] tempChildTagData = ByteUtils.hexString2ByteArray(deviceEncryptNum);

            System.arraycopy(tempChildTag, 0, destData, count, tempChildTag.length);
            count += tempChildTag.length;

            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, destData, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, destData, count, tempChildTagData.length);
            count += tempChildTagData.length;

        }


        if (!TextUtils.isEmpty(appVersion)) {
            byte[] tempChildTag = appVersionTag.getBytes();
            byte[] tempChildTagData = appVersion.getBytes();

            System.arraycopy(tempChildTag, 0, destData, count, tempChildTag.length);
            count += tempChildTag.length;

            lengthBytes = String.format("%" + fieldLenWidth + "d", tempChildTagData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes, 0, destData, count, fieldLenWidth);
            count += fieldLenWidth;
            System.arraycopy(tempChildTagData, 0, destData, count, tempChildTagData.length);
            count += tempChildTagData.length;

        }

        // Equals tlvSize plus the total bytes written, so a caller can chain further writes at
        // this index.
        return count;
    }


    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public String getDeviceEncryptNum() {
        return deviceEncryptNum;
    }

    public String getDeviceKsn() {
        return deviceKsn;
    }

    public String getField59Data() {
        return field59Data;
    }
}
