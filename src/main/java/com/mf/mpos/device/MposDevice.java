/*
 * Implements the device and key-operation interfaces by forwarding to PosController,
 * MessageChannel and one DeviceParamHelper. Parameter calls go to the helper, and key loading,
 * encryption, PIN and MAC calls each map to a single PosController request. Each reader request
 * gets a fresh CardReaderAdapter. The printer, PIN pad and display getters return null and
 * hasPrinter is false. setParameter and setParameters drop the helper's success result, so the
 * caller cannot see a failed write.
 */
package com.mf.mpos.device;

import android.util.Log;

import com.pos.device.api.CardReader;
import com.pos.device.api.DeviceParamKey;
import com.pos.device.api.Display;
import com.pos.device.api.KeyOperations;
import com.pos.device.api.KeyType;
import com.pos.device.api.PinPad;
import com.pos.device.api.PosDevice;
import com.pos.device.api.Printer;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.response.ByteResponse;
import com.mf.mpos.g.response.Payload;
import com.mf.mpos.g.response.Text;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MposDevice implements PosDevice, KeyOperations {
    private static String logTag = "MposDevicemf";
    String deviceName;
    /**
     * One helper per device; its slot layout is built when the helper is constructed.
     */
    DeviceParamHelper paramHelper = new DeviceParamHelper();
    public MposDevice( String deviceName)
    {
        this.deviceName = deviceName;
    }
    @Override
    public void setParameter(DeviceParamKey pName, String value){
        paramHelper.setParameter(pName,value);
    }
    @Override
    public void setParameters(Map<DeviceParamKey, String> Parameters) {
        paramHelper.setParameters(Parameters);
    }
    @Override
    public String getParameter(DeviceParamKey paramName) {
        return paramHelper.getParameter(paramName);
    }
    @Override
    public Map<DeviceParamKey, String> getParameters(List<DeviceParamKey> paramName) {
        return paramHelper.getParameters(paramName);
    }
    @Override
    public boolean loadMasterKey(byte[] data){
        // True only when the add request returns NOERROR.
        return  PosController.sendFileBlock(ProtocolConstants.ListOperation.ADD, data).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR);
    }
    @Override
    public  boolean loadWorkingKey(byte[] data, byte[] data2){
        return PosController.sendFileChunk(ProtocolConstants.RecordListOperation.ADD, data2).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR);
    }
    @Override
    public byte[] encryptData(byte[] data){
        // Sends the whole array with its length and returns the response's data field directly.
        return PosController.sendCardData(ProtocolConstants.MacAlgorithm.EBC, data,data.length).data;
    }
    @Override
    public boolean clearMasterKey(){
        return PosController.sendFileBlock(ProtocolConstants.ListOperation.CLEAR, null).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR);
    }
    @Override
    public boolean clearWorkingKey(byte[] data){
        return PosController.sendFileChunk(ProtocolConstants.RecordListOperation.CLEAR, null).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR);
    }
    @Override
    public void shutdown(){
        // The device is disconnected before the message channel is reset.
        PosController.disconnectDevice();
        PosController.resetMessageChannel();
    }
    @Override
    public void release(){
    }
    @Override
    public Date getDeviceDate(){
      // queryMacKey's text is parsed as yyyyMMddHHmmss in the default time zone. Text that does
      // not parse prints a stack trace and yields null.
      Text textRes =  PosController.queryMacKey();
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
      try {
           return format.parse(textRes.text);
      } catch (ParseException e) {
          e.printStackTrace();
      }
      return null;
    }
    @Override
    public String getDeviceId(){
        return PosController.getDeviceInfo().deviceId;
    }
    @Override
    public int nextFlowNo() {
      // Reads the stored flow number, adds one and writes it back; for example, "41" yields and
      // stores 42. The step from 999998 gives 999999, which becomes 0, so 999999 is never handed
      // out. If the read returns null or non-numeric text, parseInt throws and 0 is returned with
      // nothing written.
      String flowNo = paramHelper.getParameter( DeviceParamKey.DeviceParamFlowNo);
        int next=0;
        try {
            next = Integer.parseInt(flowNo) + 1;
            if (next==999999)next=0;
            paramHelper.setParameter(DeviceParamKey.DeviceParamFlowNo,String.valueOf(next));
        }
        catch(Exception ex)
        {
            // keep whatever value was computed before the failure
        }
        return next;
    }
    @Override
    public Printer getPrinter(){
        return null;
    }
    @Override
    public PinPad getPinPad(){
        return null;
    }
    @Override
    public CardReader createCardReader(){
        return new CardReaderAdapter();
    }
    @Override
    public Display getDisplay(){
        return null;
    }
    @Override
    public boolean hasPrinter(){
        return false;
    }
    @Override
    public boolean isMpDevice(){
        // A BLE connection always answers false; otherwise the answer depends only on whether the
        // device name starts with "MP".
        if (PosController.getConnectionType()== ProtocolConstants.ConnectionType.BLE){
            return false;
        }
       if (this.deviceName.startsWith("MP")) return true;
       return false;
    }
    @Override
    public boolean isMpDeviceConnected()
    {
        // Uses the same connection-type and name test as isMpDevice, not the link state that
        // isReady reports.
        if (PosController.getConnectionType()== ProtocolConstants.ConnectionType.BLE){
            return false;
        }
        if (this.deviceName.startsWith("MP")) return true;
        return false;
    }
    @Override
    public boolean isReady() {
        return PosController.isConnected();
    }
    @Override
    public byte[] decryptData(byte[] data) {
        // The first 16 bytes of data are split into two 8-byte halves, so shorter input throws.
        // The four amount bytes stay zero. The device's data is returned only on NOERROR,
        // otherwise null.
        byte[] PanData = new byte[8];
        byte[] PayPan = new byte[8];
        byte[] PayAmt4 = new byte[4];
        System.arraycopy(data,0,PanData,0,8);
        System.arraycopy(data,8,PayPan,0,8);
        Payload res = PosController.sendPinRequest(ProtocolConstants.KeyKind.KEK_FIXED, ProtocolConstants.KeyIndex.INDEX0,
                ProtocolConstants.SignalMode.DOUBLE, PanData,PayPan,PayAmt4);
        if(res.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)){
            return res.data;
        }
        return null;
    }

    @Override
    public boolean verifyData(byte[] data,byte[] ckvalue)  {
        // Same 16-byte split as decryptData; true needs both NOERROR and the response's success
        // flag.
        byte[] PanData = new byte[8];
        byte[] PayPan = new byte[8];
        System.arraycopy(data,0,PanData,0,8);
        System.arraycopy(data,8,PayPan,0,8);
        Payload res = PosController.sendOnlineCheck(ProtocolConstants.KeyKind.KEK_FIXED, ProtocolConstants.KeyIndex.INDEX0,
                ProtocolConstants.SignalMode.DOUBLE, PanData,PayPan,ckvalue);
        return  (res.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR) && res.success);
    }
    @Override
    public boolean signData(KeyType signKeyType,byte[] data,byte[] ckvalue) {
       // A MAC key selects mode 2 and every other key type selects mode 1; the same data array
       // fills both data arguments.
       byte mode =(byte)(signKeyType== KeyType.MAC_KEY?2:1);
        return PosController.sendFinishRequest(ProtocolConstants.KeyIndex.INDEX0,
                ProtocolConstants.MagSignalMode.SIGNALE, mode,data,data,ckvalue).success;
    }
    @Override
    public void setDeviceDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The date goes as 14-character yyyyMMddHHmmss text with a 5000 timeout; a failure is only
        // logged.
        ByteResponse res=PosController.verifyPasswordWithTimeout(format.format(date),5000);
        if(!res.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR))
        {
            Log.w(logTag,"setDeviceDate ="+res.resultCode.name());
        }
    }
    @Override
    public byte[] sendRawCommand(byte[] prefix,byte[] data) {
        // Sends prefix and data as two blocks. On NOERROR it returns what getBytes(8) yields from
        // the reply, otherwise null.
        Encoder req = new Encoder(0x1a25);
        req.putBlock(prefix);
        req.putBlock(data);
        ApduMessage res = MessageChannel.send(req);
        if (res.getResultCode() == ProtocolConstants.ErrorCode.NOERROR) {
            return res.getBytes(8);
        }
        return null;
    }
}
