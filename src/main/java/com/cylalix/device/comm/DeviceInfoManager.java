/*
 * Collects diagnostics from a connected device through a DeviceProxy and turns them into an error
 * report. Each device query sends a fixed hex command through transceive, accepts the reply only
 * if it ends in the ISO 7816 success status 90 00, and strips those two bytes; most queries then
 * take one TLV tag value from what remains. handleResponse and reportErrorAndUpload share the
 * uploadInfo buffer. Each resets it, then, for a reportable status, appends the error code, app
 * and phone details, the SDK version, the fields read by readTradeInfo and the text from
 * loadDeviceInfo, in that order. reportErrorAndUpload also encrypts the report with
 * buildUploadInfo and passes it to an UploadThread.
 */
package com.cylalix.device.comm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.e.adapter.DeviceProxy;
import com.cylalix.apdu.AppLog;
import com.cylalix.apdu.AppLogger;
import com.cylalix.apdu.HexUtil;
import com.cylalix.h.a.tlv.TlvParser;
import com.cylalix.bluetooth.util.ByteUtils2;

import java.net.Socket;
import java.util.Arrays;
import java.util.Locale;

public class DeviceInfoManager {
    private Context context;
    private DeviceProxy transceiver;
    private String tag = DeviceInfoManager.class.getSimpleName();
    /**
     * Must be non-null, because handleResponse, reportErrorAndUpload and queryStatus unbox it with
     * the ! operator.
     */
    private Boolean enabled;
    private String cmdStatus = "F066000000";
    private String cmdInit="F066010000"; // cmdInit:info init command;
    /**
     * loadDeviceInfo rewrites the fourth byte of this command on every round.
     */
    private String cmdChallenge = "F066020000";

    /**
     * Each reply carries one TLV tag (06 for SN, 03 for PN, 04 for firmware, 07 for hardware); the
     * params reply is returned without TLV parsing.
     */
    private String cmdSn = "FE01010600";
    private String cmdPn = "FE01010300";
    private String cmdVersion = "FE01010400";
    private String cmdHardVersion = "FE01010700";
    private String cmdParams = "F08A010000";

    /**
     * Stays null until handleResponse or reportErrorAndUpload creates it, so appendAppInfo,
     * setSdkVersion and getUploadInfo can only run after one of those has started.
     */
    private StringBuffer uploadInfo;
    /**
     * Fixed key that buildUploadInfo encrypts the diversification factor under to get the
     * per-device session key.
     */
    private static final String sessionKeyHex = "776874792E6C6F672E7365727665722E";
    private String appName;

    /**
     * These hold hex strings from the last readTradeInfo; getUploadInfo later rewrites
     * firmwareVersion as plain text.
     */
    private String deviceSn;
    private String devicePn;
    private String hardwareVersion;
    private String firmwareVersion;
    private String sdkVersion;

    /**
     * Set only when loadDeviceInfo finds a terminator, so it keeps its previous value across
     * reports until a new terminator is found.
     */
    private String tradeInfo;
    private String deviceParams;
    /**
     * Assigned by UploadThread on its own thread.
     */
    Socket socket;

    public DeviceInfoManager(Context context, DeviceProxy transceiver, Boolean enabled) {
        this.context = context;
        this.transceiver = transceiver;
        this.enabled = enabled;
    }

    /**
     * Needs hardwareVersion and devicePn to be non-null, which means readTradeInfo must have
     * succeeded first. The output is the hardware id in clear, then a check value, then the
     * ciphertext of the padded report, so the receiver can derive the same session key from that
     * leading id.
     */
    private String buildUploadInfo(String toUpload)
    {
        AppLogger.log("e",tag, "uploadInfo: " + toUpload);
        String hardwareSn =  hardwareVersion.toUpperCase();
        // The diversification factor is the hardware id followed by HexUtil.complement of it.
        String disFactorString = hardwareSn + HexUtil.complement(hardwareSn);
        AppLogger.log("e",tag, "disFactorString: " + disFactorString );
        String sessionKey = HexUtil.encrypt(sessionKeyHex,disFactorString,0);
        AppLogger.log("e",tag, "sessionKey derived");
        String iv000 = "0000000000000000";
        // The check value is the first 8 hex characters (4 bytes) of eight zero bytes encrypted
        // under the session key.
        String cv = HexUtil.encrypt(sessionKey,iv000,0).substring(0,8);
        AppLogger.log("e",tag, "cv: " + cv);
        String dirName = devicePn.toUpperCase();
        AppLogger.log("e","01", "dirName: " + dirName);
        // A byte count, not a character count: a PN of 20 hex characters gives 10, written as
        // "0A".
        String dirNameLenString = HexUtil.intToHex(dirName.length()/2,2).toUpperCase();
        AppLogger.log("e","01", "dirNameLenString: " + dirNameLenString);
        // The plaintext layout is 01, then the PN length byte, then the PN, then the report text
        // converted to hex.
        String uploadInfo = "01" + dirNameLenString + dirName + HexUtil.stringToHex(toUpload);
        AppLogger.log("e","01", "uploadInfo: " + uploadInfo);
        String uploadInfo_add = HexUtil.padZeros(uploadInfo);
        AppLogger.log("e","01", "uploadInfo padding00: " + uploadInfo_add);
        String encryptData = HexUtil.encrypt(sessionKey,uploadInfo_add,0);
        AppLogger.log("e","01", "encryptData: " + encryptData);
        String encryptUploadInfo = hardwareSn + cv + encryptData;
        AppLogger.log("e","01", "encryptUploadInfo: " + encryptUploadInfo);
        return encryptUploadInfo;


    }

    /**
     * Reads text from the device in pieces by sending the challenge command for indexes 00 to 0F.
     * It accumulates each successful payload and stops once the hex so far contains FF. The hex
     * before FF is decoded into tradeInfo. Failed or timed-out rounds are skipped and the loop
     * moves to the next index.
     */
    private void loadDeviceInfo()
    {
        String dynaCmdChallenge = cmdChallenge;
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0 ; i < 16 ; i ++)
        {
            // For i = 5: "F06602" + "05" + "00" gives "F066020500".
            dynaCmdChallenge = dynaCmdChallenge.substring(0,6) + HexUtil.bytesToHex(new byte[] {(byte)i}) + dynaCmdChallenge.substring(8,10);
            byte mcommand[] = HexUtil.hexToBytes(dynaCmdChallenge);
            byte rapdu[] = new byte[300];
            // Uses a 300-byte buffer and a 3000 timeout; a result of 0 or less is treated as a
            // timeout.
            int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
            if (rapduLen > 0) {
                rapdu = Arrays.copyOf(rapdu, rapduLen);
                if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                    AppLog.debug(tag, "operation success");
                    AppLogger.log("d",tag, "operation success");
                    String cmdResultString = HexUtil.bytesToHex(rapdu);
                    String cmdResultStringRemoveSW = cmdResultString.substring(0, cmdResultString.length() - 4);
                    stringBuffer.append(cmdResultStringRemoveSW);
                    // The whole accumulated text is searched, so the terminator may arrive in any
                    // round.
                    String str = stringBuffer.toString();
                    if(str.toUpperCase(Locale.getDefault()).contains("FF"))
                    {
                        String result = str.substring(0,str.toUpperCase(Locale.getDefault()).indexOf("FF"));
                        tradeInfo = new String(HexUtil.hexToBytes(result));
                        break;
                    }
                }
                else {
                    AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
                }
            }
            else {
                AppLog.debug(tag, "command interaction timeout!");
                AppLogger.log("d",tag, "command interaction timeout!");
            }
        }
    }

    /**
     * Returns true only for a 90 00 reply. Both callers ignore the result and carry on either way.
     */
    private Boolean sendInitCommand()
    {

        byte mcommand[] = HexUtil.hexToBytes(cmdInit);
        byte rapdu[] = new byte[300];
        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);
            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                AppLogger.log("d",tag, "operation success");
                return true;
            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return false;
    }
    /**
     * Sends the first commandLen bytes of command and returns the number of reply bytes written
     * into response. Every caller treats a result of 0 or less as a timeout.
     */
    public int transceive(byte[] command, int commandLen, byte[] response, int timeOut) {

        AppLogger.log("d", tag, "transcommand cmd is "+HexUtil.bytesToHex(command));
        AppLog.trace(tag, "transcommand invoked");
        int ret = transceiver.exchangeData(command, commandLen, response, timeOut);
        AppLog.trace(tag, "transcommand invoked over");
        return ret;
    }

    /**
     * Appends one labelled line for each non-null field and returns the whole buffer, which
     * includes the error code and app details added earlier. The flag decides whether the PN
     * appears and whether the parameters appear in full.
     */
    public String getUploadInfo(Boolean bUploadSensitiveInfo)
    {
        if(devicePn!=null && bUploadSensitiveInfo)
        {
            uploadInfo.append("\r\n设备pn:" + HexUtil.hexToString(devicePn));
        }
        if(deviceSn!=null)
        {
            uploadInfo.append("\r\n设备sn:"+ deviceSn);
        }
        if(firmwareVersion!=null)
        {
            // Turns the hex into characters one byte at a time and stores the result back in the
            // field, so the field holds text until readTradeInfo runs again.
            byte[] temp = HexUtil.hexToBytes(firmwareVersion);
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < temp.length; i++) {
                sb.append( (char) temp[i]);
            }
            firmwareVersion= sb.toString();
            uploadInfo.append("\r\n固件版本:"+ firmwareVersion);
        }

        if(hardwareVersion!=null)
        {
            uploadInfo.append("\r\n硬件序列号:"+ hardwareVersion);
        }

        if(deviceParams!=null){
            if(bUploadSensitiveInfo){
                uploadInfo.append("\r\n设备参数配置:"+ deviceParams);
            }
            else {
                // Keeps only the last 4 hex characters: "...A1B2C3" becomes "B2C3". The parameter
                // string needs at least 4 characters.
                uploadInfo.append("\r\n设备参数配置:"+ deviceParams.substring(deviceParams.length()-4));
            }

        }

        if(tradeInfo!=null)
        {
            uploadInfo.append("\r\n交易信息:"+ tradeInfo);
        }
        Log.i("hu", "mUploadInfo = " + uploadInfo.toString());
        return uploadInfo.toString();
    }


    /**
     * Builds the report text locally without sensitive fields and returns it, or returns null. The
     * buffer is reset before the enabled check, so getUploadInfo still finds a fresh buffer even
     * when reporting is disabled.
     */
    public String handleResponse(String sdkVersion, String srcSW, String dstSW)
    {
        uploadInfo = new StringBuffer();
        if(!enabled)
            return null;
        // Unlike reportErrorAndUpload, the init command is skipped here when srcSW is 0010, 0011
        // or 0016.
        if(dstSW.equals("9000") && !srcSW.equals("0010") && !srcSW.equals("0011") && !srcSW.equals("0016"))
        { //链接正常，发送连接初始化命令
            sendInitCommand();
        }

        // A report is built only for codes outside this list. 0016 is excluded separately just
        // below.
        if( !srcSW.equals("9000") && !srcSW.equals("0010") && !srcSW.equals("8005") && !srcSW.equals("8004") && !srcSW.equals("0011") && !srcSW.equals("0015") )
        { // status codes listed above need no error report
            if(srcSW.equals("0016"))
                return null;

            uploadInfo.append("错误码："+srcSW);
            appendAppInfo();
            setSdkVersion(sdkVersion);
            readTradeInfo();
            loadDeviceInfo();
            return getUploadInfo(false);
        }
        else
        {
            return null;
        }


    }
    /**
     * If the package lookup fails, appName keeps whatever it held before, which is null on the
     * first call.
     */
    public void appendAppInfo()
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String info = "\r\n应用名称:"+ appName
                + "\r\n手机型号:" + android.os.Build.MODEL
                + "\r\n系统版本:" + android.os.Build.VERSION.RELEASE
                + "\r\n手机品牌:" + android.os.Build.MANUFACTURER;
        uploadInfo.append(info);

    }
    public void setSdkVersion(String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
        if(this.sdkVersion!=null)
        {
            uploadInfo.append("\r\nsdkVersion:"+ this.sdkVersion);
        }
    }
    /**
     * Reads the device on the caller's thread, includes the PN and the full parameters, encrypts
     * the text and sends it from a new thread. The init command is sent whenever dstSW is 9000,
     * whatever srcSW is.
     */
    public void reportErrorAndUpload(String sdkVersion, String srcSW, String dstSW, String serverIp, int serverPort) {
        uploadInfo = new StringBuffer();
        if(!enabled)
            return;
        if(dstSW.equals("9000"))
        { //链接正常，发送连接初始化命令
            sendInitCommand();
        }

        if( !srcSW.equals("9000") && !srcSW.equals("0010") && !srcSW.equals("8005") && !srcSW.equals("8004") && !srcSW.equals("0011") && !srcSW.equals("0015") )
        { // status codes listed above need no error report
            if(srcSW.equals("0016"))
                return;
            uploadInfo.append("错误码："+srcSW);
            appendAppInfo();
            setSdkVersion(sdkVersion);
            readTradeInfo();
            loadDeviceInfo();
            String mTemp = getUploadInfo(true);
            mTemp = buildUploadInfo(mTemp);
            new UploadThread(this, serverIp, serverPort, mTemp).start();
        }
    }
    /**
     * Returns "9000" on success, the two status bytes as hex (such as "6A82") on failure, and null
     * on timeout or when disabled.
     */
    public String queryStatus()
    {
        if(!enabled)
            return null;



        byte mcommand[] = HexUtil.hexToBytes(cmdStatus);
        byte rapdu[] = new byte[300];
        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                AppLogger.log("d",tag, "operation success");
                return "9000";
            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
                return HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]});
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
            return null;
        }

    }

    /**
     * Returns the TLV value as hex, not as text; getUploadInfo decodes it with hexToString.
     */
    public String getDevicePn()
    {
        byte mcommand[] = HexUtil.hexToBytes(cmdPn);
        byte rapdu[] = new byte[300];

        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                String temp = ByteUtils2.toHexString(rapdu , rapduLen-2);
                TlvParser parser = new TlvParser(new String[]{"03"});
                String tmnStatusString = HexUtil.bytesToHex(parser.parse(HexUtil.hexToBytes(temp))[0].getValue());
                AppLogger.log("d",tag, "device pn is " + tmnStatusString);
                Log.i("hu", "device pn is " + tmnStatusString+ "pn = " + HexUtil.hexToString(tmnStatusString));
                return tmnStatusString;

            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return null;
    }

    public String getDeviceSn()
    {
        byte mcommand[] = HexUtil.hexToBytes(cmdSn);
        Log.i("hu" , "aa" + mcommand);
        byte rapdu[] = new byte[300];

        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                String temp = ByteUtils2.toHexString(rapdu , rapduLen-2);
                TlvParser parser = new TlvParser(new String[]{"06"});
                String devSnString = HexUtil.bytesToHex(parser.parse(HexUtil.hexToBytes(temp))[0].getValue());
                AppLogger.log("d",tag, "success device sn is " + devSnString);
                Log.i("hu", "success device sn is " + devSnString+ "sn = " + HexUtil.hexToString(devSnString));
                // Upper-cased here, unlike the other queries.
                return devSnString.toUpperCase();

            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return null;
    }

    public String getFirmwareVersion()
    {
        byte mcommand[] = HexUtil.hexToBytes(cmdVersion);
        byte rapdu[] = new byte[300];

        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                String temp = ByteUtils2.toHexString(rapdu , rapduLen-2);
                TlvParser parser = new TlvParser(new String[]{"04"});
                String devSnString = HexUtil.bytesToHex(parser.parse(HexUtil.hexToBytes(temp))[0].getValue());
                AppLogger.log("d",tag, "device version is " + devSnString);
                Log.i("hu", "device version is " + devSnString+ "version = " + HexUtil.hexToString(devSnString));
                return devSnString;

            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return null;
    }

    /**
     * Returns the whole payload without status as hex, with no TLV parsing.
     */
    public String getDeviceParameters()
    {
        byte mcommand[] = HexUtil.hexToBytes(cmdParams);
        byte rapdu[] = new byte[300];

        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                String temp = ByteUtils2.toHexString(rapdu , rapduLen-2);
                AppLogger.log("d",tag, "device version is " + temp);
                Log.i("hu", "device Parameter is " + temp);
                return temp;

            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return null;
    }

    /**
     * This value seeds the session key in buildUploadInfo.
     */
    public String getHardwareVersion()
    {
        byte mcommand[] = HexUtil.hexToBytes(cmdHardVersion);
        byte rapdu[] = new byte[300];

        int rapduLen = transceive(mcommand, mcommand.length, rapdu, 3000);
        if (rapduLen > 0) {
            rapdu = Arrays.copyOf(rapdu, rapduLen);

            if (rapdu[rapduLen - 2] == (byte) 0x90 && rapdu[rapduLen - 1] == (byte) 0) {
                AppLog.debug(tag, "operation success");
                String temp = ByteUtils2.toHexString(rapdu , rapduLen-2);
                TlvParser parser = new TlvParser(new String[]{"07"});
                String devSnString = HexUtil.bytesToHex(parser.parse(HexUtil.hexToBytes(temp))[0].getValue());
                AppLogger.log("d",tag, "hard version is " + devSnString);
                Log.i("hu", "hard version is " + devSnString + "version = " + HexUtil.hexToString(devSnString));
                return devSnString;

            }
            else {
                AppLogger.log("d", tag, "operation failed error code is " + HexUtil.bytesToHex(new byte[]{rapdu[rapduLen - 2], rapdu[rapduLen - 1]}));
            }
        }
        else {
            AppLog.debug(tag, "command interaction timeout!");
            AppLogger.log("d",tag, "command interaction timeout!");
        }
        return null;
    }
    /**
     * Runs five exchanges in sequence and overwrites every field, setting a field to null when its
     * exchange fails.
     */
    public void readTradeInfo()
    {
        devicePn = getDevicePn();
        deviceSn = getDeviceSn();
        firmwareVersion = getFirmwareVersion();
        hardwareVersion = getHardwareVersion();
        deviceParams = getDeviceParameters();
    }
}
