/*
 * Maps each parameter key to a fixed-length slot in one contiguous parameter block on the device,
 * and reads or writes slots with two device commands: one writes bytes at an offset and one reads
 * a range. The constructor lays the slots out back to back in call order, so each slot's offset is
 * the sum of the earlier lengths and nextOffset ends as the total size, 299 bytes for this layout.
 * Single-key calls touch only their own slot. setParameters reads the whole block, edits it in
 * memory and writes it back. getParameters reads the block once and answers keys without a slot
 * through separate device queries.
 */
package com.mf.mpos.device;

import android.util.Log;

import com.pos.device.api.DeviceParamKey;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.response.FlaggedText;
import com.mf.mpos.g.response.ReadyResponse;
import com.mf.mpos.g.response.Text;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParamHelper {
    private static String logTag = "DeviceParamterHelper";
    /**
     * Each value is {length, offset, kind}. Kind 0 is text, 1 a byte, 2 a short and 4 an int; the
     * constructor uses only 0 and 4.
     */
    HashMap<DeviceParamKey,int[]> paramLayouts = new HashMap<>();
    /**
     * Running end of the layout; after the constructor it equals the block size.
     */
    int nextOffset = 0;
    public DeviceParamHelper()
    {
        // The call order fixes every offset and must match the device's block layout. For example,
        // the terminal number sits at 0 with length 8, the merchant number at 8 with 15, and the
        // batch number at 23. Inserting or reordering a call shifts every later slot.
        define(DeviceParamKey.DeviceParamTrmnlNo, 8);
        define(DeviceParamKey.DeviceParamMerchNo, 15);

        define(DeviceParamKey.DeviceParamBatchNo, 6);
        define(DeviceParamKey.DeviceParamFlowNo, 6);
        define(DeviceParamKey.DeviceParamSignFlag, 1);
        define(DeviceParamKey.DeviceParamSettleFlag, 1);
        define(DeviceParamKey.DeviceParamParamterVersion, 16);
        define(DeviceParamKey.DeviceParamParamterTaskId, 8);
        define(DeviceParamKey.DeviceParamSoftVersion, 11);
        define(DeviceParamKey.DeviceParamSoftTaskId, 8);
        define(DeviceParamKey.DeviceParamMerchNm, 60);
        // These four slots and UnconfirmRecord hold 4-byte integers instead of text.
        defineWithType(DeviceParamKey.DeviceParamDebitTotalAmount, 4,4);
        defineWithType(DeviceParamKey.DeviceParamDebitTotalCount, 4,4);
        defineWithType(DeviceParamKey.DeviceParamCreditTotalAmount, 4,4);
        defineWithType(DeviceParamKey.DeviceParamCreditTotalCount, 4,4);

        define(DeviceParamKey.DeviceParamSignedDate, 14);
        define(DeviceParamKey.DeviceParamLastOrderPrintStatus, 1); 
        define(DeviceParamKey.DeviceParamMerchCode, 11); 
        define(DeviceParamKey.DeviceParamPosYear, 4);
        define(DeviceParamKey.DeviceParamUpadteUrl, 64);
        define(DeviceParamKey.DeviceParamPosDate, 14);
        defineWithType(DeviceParamKey.DeviceParamUnconfirmRecord, 4,4);
        define(DeviceParamKey.DeviceParamTmsFlag, 1);
        define(DeviceParamKey.DeviceParamPosSN, 30);
    }
    void defineWithType(DeviceParamKey param, int length, int flag)
    {
        // layout: {length, offset in the parameter block, value kind}
        int[] ele = new int[]{length, nextOffset, flag};
        // Defining the same key again replaces its entry, but nextOffset still advances past the
        // old slot.
        this.paramLayouts.put(param,ele);
        this.nextOffset += length;
    }
    void define(DeviceParamKey param, int length)
    {
        defineWithType(param,length,0);
    }
    boolean sendWriteBlock(int offset, byte[] buf)
    {
        // The request is a zero byte, a 16-bit offset and then the data. The result is true only
        // when the transport reports NOERROR and the device status is 0.
        Encoder req = new Encoder(0x8002);
        req.putByte((byte)0);
        req.putShort((short)offset);
        req.putBytes(buf);
        ApduMessage res = MessageChannel.send(req);
        ReadyResponse resp = new ReadyResponse();
        resp.resultCode = res.getResultCode();
        if (resp.resultCode == ProtocolConstants.ErrorCode.NOERROR)
        {
            return res.getStatus() == 0;
        }
        return false;
    }
    /**
     * Reads size bytes from offset; returns null on a transport error or a device status
     * failure.
     */
    byte[] readBlock(int offset, int size)
    {
        // Offset and size travel as 16-bit values.
        Encoder req = new Encoder(0x8003);
        req.putShort((short)offset);
        req.putShort((short)size);
        ApduMessage res = MessageChannel.send(req);
        FlaggedText resp = new FlaggedText();
        resp.resultCode = res.getResultCode();
        if (resp.resultCode == ProtocolConstants.ErrorCode.NOERROR)
        {
            resp.success = res.getStatus() == 0;
            if (!resp.success) {
                return null;
            }
            byte[] buf = res.getData();
            // A short reply is zero-padded to the requested size so callers can index any slot;
            // for example, 250 bytes returned for a 299-byte request leaves the last 49 bytes
            // zero. A longer reply is returned unchanged.
            if (buf.length < size) {
                byte[] padded = new byte[size];
                System.arraycopy(buf,0,padded,0,buf.length);
                return padded;
            }
            return buf;
        }
        else {
            return null;
        }
    }

    /**
     * Up to three attempts; only a null (transport or status failure) triggers another try.
     */
    byte[] readBlockWithRetry(int offset,int size){
        int retry = 3;
        byte[] buf =null;
        // Stops at the first non-null result. After three null reads, null is returned.
        while (retry>0 && buf==null)
        {
            buf = readBlock(offset,size);
            --retry;
        }
        return buf;
    }
    void writeValue(byte[] buf, int offset, DeviceParamKey p,String val)
    {
        // The key must have a layout, or the lookup gives null and the array access throws; every
        // caller checks containsKey first.
        int[] layout = this.paramLayouts.get(p);
        int sizeValue = layout[0];
        int kindValue = 0;
        if (layout.length > 2) kindValue = layout[2];
        switch (kindValue)
        {
            case 0:
                //String kind
                byte[] text = ByteUtils2.toBytes(val);
                if (text != null) {
                    byte[] field = new byte[sizeValue];
                    int cnt = Math.min(text.length, sizeValue);
                    System.arraycopy(text, 0, field, 0, cnt);
                    System.arraycopy(field, 0, buf, offset, sizeValue);
                }
                break;
            case 1:
                //byte
                buf[offset] = Byte.parseByte(val);
                break;
            case 2:
                //Short
                ByteUtils2.writeNumber(Short.parseShort(val), buf, offset, 2);
                break;
            case 4:
                //Integer
                ByteUtils2.writeNumber(Integer.parseInt(val), buf, offset, 4);
                break;
        }
    }
    void writeField(byte[] buf, DeviceParamKey p, String val)
    {
        int[] layout = this.paramLayouts.get(p);
        int offset = layout[1];
        writeValue(buf, offset,p,val);
    }
    String readValue(byte[] buf, int offset, DeviceParamKey p)
    {
        int[] layout = this.paramLayouts.get(p);
        int size = layout[0];
        int kind = 0;
        if (layout.length > 2) kind = layout[2];
        String value = null;
        switch (kind)
        {
            case 0:
                value = ByteUtils2.toText(buf, offset, size);
                break;
            case 1:
                value = String.valueOf(buf[offset]);
                break;
            case 2:
                value = String.valueOf(ByteUtils2.readNumber(buf, offset,2));
                break;
            case 4:
                value = String.valueOf(ByteUtils2.readNumber(buf, offset, 4));
                break;
        }
        return value;
    }
    String readField(byte[] buf, DeviceParamKey p)
    {
        int[] layout = this.paramLayouts.get(p);
        int offset = layout[1];
        return readValue(buf, offset,p);
    }
    byte[] readAllParams()
    {
        // Reads from offset 0 through one byte past the layout end, which is 300 bytes for the
        // current layout.
        return this.readBlockWithRetry(0, nextOffset+1);
    }
    public boolean setParameter(DeviceParamKey pName, String value){
        // A key without a slot is logged and rejected with no device traffic.
        if (!this.paramLayouts.containsKey(pName))
        {
            Log.e(logTag, "addParameter " + pName.name());
            return false;
        }
        int[] layout = this.paramLayouts.get(pName);
        int size = layout[0];
        int offset = layout[1];
        // Only this slot's bytes are sent, at its own offset, so neighbouring slots keep their
        // device values.
        byte[]field = new byte[size];
        writeValue(field,0,pName,value);
        return this.sendWriteBlock(offset, field);
    }
    public String getParameter(DeviceParamKey pName){
        if (!this.paramLayouts.containsKey(pName))
        {
            // For keys without a slot: the serial number comes from the version field of
            // loadDeviceInfo, the date from queryMacKey's text, and the year from the first four
            // characters of that same yyyyMMddHHmmss text.
            if (pName == DeviceParamKey.DeviceParamPosSN){
                VersionResponse macRes= PosController.loadDeviceInfo();
                if(macRes.resultCode==ProtocolConstants.ErrorCode.NOERROR)
                    return macRes.version;
            }else if (pName == DeviceParamKey.DeviceParamPosDate){
               Text textRes = PosController.queryMacKey();
                    if(textRes.resultCode==ProtocolConstants.ErrorCode.NOERROR)
                    return textRes.text;
            }
            else if (pName == DeviceParamKey.DeviceParamPosYear){
                Text textRes = PosController.queryMacKey();
                if(textRes.resultCode==ProtocolConstants.ErrorCode.NOERROR)
                    return textRes.text.substring(0,4);
            }
            // Reached for any other slotless key, or when a query fails; null is then returned.
            Log.e(logTag, "getParameter error " + pName.name());
        }
        else {
            int[] layout = this.paramLayouts.get(pName);
            int size = layout[0];
            int offset = layout[1];
            // A failed read leaves block null, and null is returned.
            byte[] block = readBlockWithRetry(offset, size);
            if (block == null) {
                return null;
            }
            // The read started at the slot's own offset, so the value is decoded from position 0.
            return readValue(block, 0, pName);
        }
        return null;
    }
    /**
     * Read-modify-write of the whole block so fields not in the map keep their current values;
     * unknown keys are ignored; returns 0 on success and -1 when the read or write fails.
     */
    public int setParameters(Map<DeviceParamKey, String> Parameters){
        // If the read fails block is null and nothing is written.
        byte[] block = this.readAllParams();
        if (block == null) {
            return -1;
        }
        // Keys without a slot are skipped silently. A value that fails to parse throws before
        // anything is written, which leaves the device block unchanged.
        for (Map.Entry<DeviceParamKey, String> e : Parameters.entrySet())
        {
            DeviceParamKey p = e.getKey();
            String val = e.getValue();
            if (this.paramLayouts.containsKey(p)) {
                this.writeField(block, p, val);
            }
        }
        // The whole block goes back from offset 0, including the extra trailing byte that was
        // read.
        return this.sendWriteBlock(0, block) ? 0 : -1;
    }
    public Map<DeviceParamKey, String> getParameters(List<DeviceParamKey> paramName)
    {
        Map<DeviceParamKey, String> other = new HashMap<DeviceParamKey, String>();
        // An empty list returns an empty map with no device traffic.
        if (paramName.size()==0)
        {
            return other;
        }
        // One block read serves every key that has a slot. If that read fails, those keys map to
        // null, while slotless keys are still queried one by one.
        byte[] block = this.readAllParams();
        for (DeviceParamKey p : paramName)
        {
            if (this.paramLayouts.containsKey(p)) {
                other.put(p, block == null ? null : this.readField(block,p));
            }else{
                String val = getParameter(p);
                other.put(p,val);
            }
        }
        return other;
    }
}
