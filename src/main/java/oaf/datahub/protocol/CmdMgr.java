/*
 * Turns each device request into a two-byte command code plus a body and posts the pair as a
 * RequestData event on the default EventBus, so framing and sending happen in whichever subscriber
 * handles RequestData. One eagerly created instance is shared through getInstance. Firmware
 * updates skip the bus and go straight to OtaUpdater.
 */
package oaf.datahub.protocol;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import oaf.datahub.channel.OtaUpdater;

public class CmdMgr {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static CmdMgr instance = new CmdMgr();

    private CmdMgr() {
    }

    public static CmdMgr getInstance() {
        return instance;
    }

    /**
     * Every request passes through here; nothing is sent unless a RequestData subscriber is
     * registered on the default bus when the event is posted.
     */
    private void sendCommand(byte[] cmd, byte[] body) {
        EventBus.getDefault().post(new RequestData(cmd, body));
    }

    /**
     * IC卡下电
     */
    public void powerOffIC() {
        sendCommand(
                PackageUtils.CMD_ICC_POWER_OFF,
                new byte[]{0}
        );
    }

    /**
     * 获取设备信息
     */
    public void getDevInfo() {
        sendCommand(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]);
    }

    public void getHWVer() {
        sendCommand(PackageUtils.CMD_GET_HW_VER, new byte[0]);
    }

    public void getBat() {
        sendCommand(PackageUtils.CMD_GET_BAT,new byte[0]);
    }

    /**
     * The serial number goes out as the platform-default encoding of the string, with no length
     * prefix.
     */
    public void setSN( String serialNo) {
        sendCommand(PackageUtils.CMD_SET_SN,serialNo.getBytes());
    }

    public void echo(byte[] body) {
        sendCommand(PackageUtils.CMD_ECHO, body);
    }

    public void getDeviceTime(){
        sendCommand(PackageUtils.CMD_GET_DEVICE_TIME, new byte[0]);
    }

    /**
     * Body is 7 bytes: the open flag, then 6 address bytes. For "AA:BB:CC:DD:EE:FF" the colons are
     * dropped and the 12 hex digits become 6 bytes copied into body[1..6]. An address that yields
     * fewer than 6 bytes makes arraycopy throw.
     */
    public void opBT(boolean open, String mac) {
        byte[] cmd = PackageUtils.CMD_OP_BT;

        byte[] body = new byte[7];
        body[0] = (byte) (open ? 0x01 : 0x00);
        System.arraycopy(
                ByteUtils.hexString2ByteArray(mac.replace(":", "")),
                0, body, 1, 6
        );

        sendCommand(cmd, body);
    }

    public void auth(String appInfo) {
        byte[] cmd = PackageUtils.CMD_AUTH;

        byte[] body = ByteUtils.string2ASCIIByteArray("XGDPOS-K100");
        LogUtils.error("Auth:{}", ByteUtils.byteArray2HexStringWithSpace(body));

        sendCommand(cmd, body);
    }

    public void onUpdateCore(String firmwareFilePath) {
        OtaUpdater.getInstance().startOta(firmwareFilePath);
    }

    public void get_psamNo() {
        sendCommand(PackageUtils.CMD_GET_SN ,  new byte[0] );
    }

    /**
     * A null body returns without sending. Otherwise the body is prefixed with the first two bytes
     * of ByteUtils.int2BCDByteArray(body.length). For example, a 16-byte body becomes an 18-byte
     * request, with the body starting at index 2.
     */
    public void get_calMac(byte[] body){
        if(body == null)return;
        LogUtils.debug("data length {}"   , body.length);
        byte[] cmd =  PackageUtils.CMD_SET_MAC;
        byte[] real_body =  new byte[ body.length + 2];
        byte[] dataLengthArray =  ByteUtils.int2BCDByteArray(body.length);
        real_body[0] = dataLengthArray[0];
        real_body[1] = dataLengthArray[1];

        LogUtils.debug("buffer[0] , buffer[1] {},{}" , real_body[0] ,  real_body[1]);

        System.arraycopy(body, 0, real_body, 2, body.length);
        LogUtils.debug("buffer length {}" , real_body.length);
        sendCommand( cmd ,  real_body);
    }


}
