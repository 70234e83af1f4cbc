/*
 * Parses a device information block from a byte array and re-encodes its fields as a
 * tag/length/value string. The constructor reads fixed-width ASCII model, type and version fields,
 * then three length-prefixed fields (serial, encrypted data, KSN), stopping at the first one that
 * does not fit and leaving the rest empty. Once all of them are read, it calls getField59TlvData,
 * which uses getChildFieldTlvData to lay out the child entries and wraps them in an outer A2
 * entry. The result is kept uppercased in field59Data, and getters expose each parsed value.
 */
package com.dorvovan.oaf.key;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

public class DeviceTwentyOne {

    /**
     * Every parsed value starts empty, so any field the constructor does not reach stays empty and
     * is left out of the TLV output.
     */
    private String deviceModel = "";
    private String deviceType = "";
    private String appVersion = "";
    private String deviceSerialNum = "";
    /**
     * Held as a hex string of the raw bytes; getChildFieldTlvData converts it back to bytes, so
     * the encoded entry carries the original bytes rather than the hex text.
     */
    private String deviceEncryptNum = "";
    private String deviceKsn = "";

    private String field59Data = "";

    /**
     * Two-character ASCII tags. The model tag opens the outer entry and the other five label child
     * entries, which are written in tag order 01 to 05 whatever order they were parsed in.
     */
    private String modelTag = "A2";
    private String typeTag = "01";
    private String serialTag = "02";
    private String ksnTag = "03";
    private String encryptTag = "04";
    private String versionTag = "05";

    /**
     * Scratch buffer overwritten by every entry written, so it only holds the three-digit length
     * of the last entry.
     */
    private byte[] lengthBytes = null;
    /**
     * Number of length digits copied per entry; lengths are zero-padded decimal, e.g. 8 becomes
     * "008".
     */
    private final int lengthFieldSize = 3;

    public DeviceTwentyOne(){

    }

    /**
     * Null or empty data leaves every field empty. Layout: bytes 0-5 are the model, 6-7 the type,
     * 8-15 the version, and byte 16 the serial length. Then come the serial, a length byte and the
     * encrypted data, and a length byte and the KSN.
     */
    public DeviceTwentyOne(byte[] data, int headlength){
        if(data != null && data.length > 0) {

            // Needs the 16 fixed bytes plus the serial length byte at index 16, hence 17.
            if (!hasBytes(data, 0, 17)) {
                LogUtils.debug("device data too short:{}", data.length);
                return;
            }

            byte[] deviceModelData = new byte[6];
            System.arraycopy(data, 0, deviceModelData, 0, 6);
            deviceModel = ByteUtils.asciiByteArray2String(deviceModelData);
            LogUtils.debug("deviceModel:{}",deviceModel);

            byte[] typeData = new byte[2];
            System.arraycopy(data, 6, typeData, 0, 2);
            deviceType = ByteUtils.asciiByteArray2String(typeData);
            LogUtils.debug("deviceType:{}",deviceType);


            byte[] appVersionData = new byte[8];
            System.arraycopy(data, 8, appVersionData, 0, 8);
            appVersion = ByteUtils.asciiByteArray2String(appVersionData);
            LogUtils.debug("appVersion:{}",appVersion);

            // count holds the offset of the next length byte.
            int count = 16;

            // Each length byte goes through bcdByteArray2Int with a zero leading byte, and the
            // resulting value is bounds-checked against what remains before any copy.
            int serialNumLength = ByteUtils.bcdByteArray2Int((byte)0,data[count]);
            LogUtils.debug("serialNumLength:{},count:{}",serialNumLength,count + 1);
            if (!hasBytes(data, count + 1, serialNumLength)) {
                LogUtils.debug("invalid serialNumLength:{},dataLength:{}", serialNumLength, data.length);
                return;
            }

            byte[] deviceSerialNumData = new byte[serialNumLength];
            System.arraycopy(data, count + 1, deviceSerialNumData, 0, serialNumLength);
            // Moves past the length byte and the value: with a 10-byte serial, count goes from 16
            // to 27, the index of the encrypted-data length byte.
            count = count + serialNumLength + 1;
            deviceSerialNum = (deviceSerialNumData != null && deviceSerialNumData.length > 0)? ByteUtils.asciiByteArray2String(deviceSerialNumData):"";
            LogUtils.debug("deviceSerialNum:{}",deviceSerialNum);

            // Each length byte is checked on its own, so data that ends right after a value stops
            // parsing here instead of indexing past the array.
            if (!hasBytes(data, count, 1)) {
                LogUtils.debug("missing encryptDataLength,count:{}", count);
                return;
            }
            int encryptDataLength = ByteUtils.bcdByteArray2Int((byte)0,data[count]);
            LogUtils.debug("encryptDataLength:{},count:{}",encryptDataLength,count + 1);
            if (!hasBytes(data, count + 1, encryptDataLength)) {
                LogUtils.debug("invalid encryptDataLength:{},dataLength:{}", encryptDataLength, data.length);
                return;
            }

            byte[] deviceEncryptNumData = new byte[encryptDataLength];
            System.arraycopy(data, count + 1, deviceEncryptNumData, 0, encryptDataLength);
            count = count + encryptDataLength + 1;
            // Kept as hex via byteArray2HexString, unlike the other fields, which are read as
            // ASCII text.
            deviceEncryptNum = (deviceEncryptNumData != null && deviceEncryptNumData.length > 0) ? ByteUtils.byteArray2HexString(deviceEncryptNumData) : "";
            LogUtils.debug("encryptData:{}",deviceEncryptNum);


            if (!hasBytes(data, count, 1)) {
                LogUtils.debug("missing ksnDataLength,count:{}", count);
                return;
            }
            int ksnDataLength = ByteUtils.bcdByteArray2Int((byte)0,data[count]);
            LogUtils.debug("ksnDataLength:{},count:{}",ksnDataLength,count + 1);
            if (!hasBytes(data, count + 1, ksnDataLength)) {
                LogUtils.debug("invalid ksnDataLength:{},dataLength:{}", ksnDataLength, data.length);
                return;
            }

            byte[] deviceKsnData = new byte[ksnDataLength];
            System.arraycopy(data, count + 1, deviceKsnData, 0, ksnDataLength);
            count = count + ksnDataLength + 1;
            deviceKsn =  (deviceKsnData != null && deviceKsnData.length > 0) ? ByteUtils.asciiByteArray2String(deviceKsnData) : "";
            LogUtils.debug("deviceKsn:{}",deviceKsn);

            // Built only once all three variable fields have parsed; any earlier return leaves
            // field59Data empty. Only this stored copy is uppercased, while getField59TlvData
            // returns the text as built.
            field59Data = getField59TlvData().toUpperCase();
            LogUtils.debug("field59Data:{}",field59Data.toUpperCase());
        }
    }

    /**
     * Compares offset with data.length - length instead of adding the two, so a large length
     * cannot overflow. With a 20-byte array, offset 17 and length 3 pass because 17 <= 17, while
     * length 4 fails.
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return offset >= 0 && length >= 0 && offset <= data.length - length;
    }


    /**
     * Returns "" when every child field is empty. Otherwise it returns "A2", the child block
     * length as three digits, then the child block, as an ISO-8859-1 string with one char per
     * byte. A 45-byte block gives "A2045" followed by those 45 bytes.
     */
    public String getField59TlvData(){
        byte[] childField = new byte[1024];
        int lengthNow = getChildFieldTlvData(childField, 0);
        byte[] finalChildField = new byte[lengthNow];
        System.arraycopy(childField, 0, finalChildField, 0, lengthNow);

        // The child bytes are turned into a String and back with ISO-8859-1, which maps each byte to
        // one char, so the outer length counts the same bytes as lengthNow.
        String childFieldText = (finalChildField == null ? "" : new String(finalChildField, StandardCharsets.ISO_8859_1));

        LogUtils.debug("childField:{}",childFieldText);

        String field59Str = "";

        if(!TextUtils.isEmpty(childFieldText)) {
            byte[] field59 = new byte[1024];
            int field59Count = 0;

            byte[] modelNameData = modelTag.getBytes();
            byte[] childFieldData = childFieldText.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(modelNameData, 0, field59, 0, modelNameData.length);
            field59Count += modelNameData.length;
            // %3d pads with spaces, which replace turns into zeros: 45 gives " 45" and then "045".
            lengthBytes = String.format("%3d", childFieldData.length).replace(" ", "0").getBytes();
            System.arraycopy(lengthBytes,0,field59,field59Count,lengthFieldSize);
            field59Count += lengthFieldSize;
            System.arraycopy(childFieldData, 0, field59, field59Count, childFieldData.length);
            field59Count += childFieldData.length;
            byte[] finalField59Data = new byte[field59Count];
            System.arraycopy(field59, 0, finalField59Data, 0, field59Count);
            field59Str = (finalField59Data == null ? "" : new String(finalField59Data, StandardCharsets.ISO_8859_1));
            LogUtils.debug("filed59:{}",field59Str);
        }
        return field59Str;
    }

    /**
     * Appends each non-empty field as tag, three-digit length and value, starting at offset count
     * in the caller's buffer, and returns the offset after the last byte written. The buffer must
     * be large enough for every entry; getField59TlvData passes 1024 bytes. Lengths count encoded
     * bytes: a type of "01" writes "01", "002", "01" and advances count by 7.
     */
    public int getChildFieldTlvData(byte[] field59,int count){

        //deviceType (01)
        if(!TextUtils.isEmpty(deviceType)){
            byte[] deviceTypeTagData = typeTag.getBytes();
            byte[] deviceTypeData = deviceType.getBytes();
            System.arraycopy(deviceTypeTagData,0,field59,count,deviceTypeTagData.length);
            count += deviceTypeTagData.length;
            lengthBytes = String.format("%3d",deviceTypeData.length).replace(" ","0").getBytes();
            System.arraycopy(lengthBytes,0,field59,count,lengthFieldSize);
            count += lengthFieldSize;
            System.arraycopy(deviceTypeData,0,field59,count,deviceTypeData.length);
            count += deviceTypeData.length;
        }

        //deviceSerialNum (02)
        if(!TextUtils.isEmpty(deviceSerialNum)){
            byte[] deviceSerialNumTagData = serialTag.getBytes();
            byte[] deviceSerialNumData = deviceSerialNum.getBytes();
            System.arraycopy(deviceSerialNumTagData,0,field59,count,deviceSerialNumTagData.length);
            count += deviceSerialNumTagData.length;
            lengthBytes = String.format("%3d",deviceSerialNumData.length).replace(" ","0").getBytes();
            System.arraycopy(lengthBytes,0,field59,count,lengthFieldSize);
            count += lengthFieldSize;
            System.arraycopy(deviceSerialNumData,0,field59,count,deviceSerialNumData.length);
            count += deviceSerialNumData.length;
        }

        //deviceKsn (03)
        if(!TextUtils.isEmpty(deviceKsn)){
            byte[] deviceKsnTagData = ksnTag.getBytes();
            byte[] deviceKsnData = deviceKsn.getBytes();
            System.arraycopy(deviceKsnTagData,0,field59,count,deviceKsnTagData.length);
            count += deviceKsnTagData.length;
            lengthBytes = String.format("%3d",deviceKsnData.length).replace(" ","0").getBytes();
            System.arraycopy(lengthBytes,0,field59,count,lengthFieldSize);
            count += lengthFieldSize;
            System.arraycopy(deviceKsnData,0,field59,count,deviceKsnData.length);
            count += deviceKsnData.length;
        }

        //deviceEncrypt (04)
        if(!TextUtils.isEmpty(deviceEncryptNum)){
            byte[] deviceEncryptNumTagData = encryptTag.getBytes();
            // Turns the stored hex back into raw bytes, so the length counts bytes, not hex
            // digits: "A1B2" gives length 002.
            byte[] deviceEncryptNumData = ByteUtils.hexString2ByteArray(deviceEncryptNum);
            System.arraycopy(deviceEncryptNumTagData,0,field59,count,deviceEncryptNumTagData.length);
            count += deviceEncryptNumTagData.length;
            lengthBytes = String.format("%3d",deviceEncryptNumData.length).replace(" ","0").getBytes();
            System.arraycopy(lengthBytes,0,field59,count,lengthFieldSize);
            count += lengthFieldSize;
            System.arraycopy(deviceEncryptNumData,0,field59,count,deviceEncryptNumData.length);
            count += deviceEncryptNumData.length;
        }

        //appVersion (05)
        if(!TextUtils.isEmpty(appVersion)){
            byte[] appVersionTagData = versionTag.getBytes();
            byte[] appVersionData = appVersion.getBytes();
            System.arraycopy(appVersionTagData,0,field59,count,appVersionTagData.length);
            count += appVersionTagData.length;
            lengthBytes = String.format("%3d",appVersionData.length).replace(" ","0").getBytes();
            System.arraycopy(lengthBytes,0,field59,count,lengthFieldSize);
            count += lengthFieldSize;
            System.arraycopy(appVersionData,0,field59,count,appVersionData.length);
            count += appVersionData.length;
        }
        // The returned offset is the exact length of the child block when the caller starts at 0.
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
