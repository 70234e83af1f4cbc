/*
 * Turns a device reply into a result map holding a response code, a description and, on success,
 * fields decoded from the TLV payload. The constructor sets the code from the message error code.
 * putInt and putHex then look tags up with findTlv and add them to the data map, which
 * getResultMap attaches under respData.
 */
package com.mf.mpos.api;

import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.util.ByteUtils2;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse {
    ApduMessage message;
    public static final String KEY_CODE="respCode";
    public static final String KEY_DESC="respDesc";
    public static final String KEY_DATA="respData";

    public static final String CODE_SUCCESS="000000";
    public static final String CODE_FAIL="999999";
    public static final String CODE_UNKNOWN="100001";

    Map<String, Object> result =new HashMap<String,Object>();
    Map<String, String> dataMap =new HashMap<String,String>();


    byte []data;

    /**
     * Returns the same map object on every call; respData is added only once at least one field
     * has been stored.
     */
    public Map<String, Object> getResultMap(){

        if(dataMap.size()>0) {
            result.put(KEY_DATA, dataMap);
        }

        return result;
    }
    public ApiResponse(ApduMessage message){
        this.message=message;
        // On failure data stays null, so the put methods add nothing, and the description is the
        // error code's enum name.
        if(message.getErrorCode() == ProtocolConstants.ErrorCode.NOERROR){

            data=message.getData();
            if(findTlv(0)!=null) {
                saveReturnValue();
            }
            result.put(KEY_CODE,CODE_SUCCESS);
            result.put(KEY_DESC,"execute successful");
        } else{
            result.put(KEY_CODE,CODE_FAIL);
            result.put(KEY_DESC,message.getErrorCode().name());
        }
    }

    /**
     * Reads the first four value bytes as little-endian, so 01 02 00 00 gives 513; the tag must
     * exist with at least four bytes.
     */
    public int getInt(int tag){
        byte []v=findTlv(tag);
        return (v[0] & 0xff)|((v[1]&0xff)<<8)|
                ((v[2]&0xff)<<16)|
                ((v[3]&0xff)<<24);
    }
    /**
     * Big-endian read of n bytes starting at pos; null data yields 0.
     */
    static int bytesToInt(byte[] data, int pos, int n) {
        int ret = 0;
        if (data != null) {
            for (int i = 0; i < n; i++) {
                ret = ret * 256 + (data[pos + i] & 0x00ff);
            }
        }
        return ret;
    }
    /**
     * Scans records of two-byte big-endian tag and length; 00 01 00 02 AA BB is tag 1 with value
     * AA BB. Returns a copy of the first match, or null. A declared length running past the end
     * stops the scan.
     */
    public byte[] findTlv(int tag){
        int i=0;

        while(i + 4 <= data.length){
            int t=bytesToInt(data, i, 2);
            i+=2;
            int len=bytesToInt(data, i, 2);
            i+=2;
            if(len > data.length - i){
                break;
            }
            if(t==tag){
                byte []v=new byte[len];
                ByteUtils2.copyBytes(v,0,data,i,len);
                return v;
            }
            i+=len;
        }
        return null;
    }
    public void saveReturnValue(){
        putInt(0,"return");
    }
    public void putInt(int tag,String name){
        // a failed request carries no payload
        if(data==null) {
            return;
        }
        int value=getInt(tag);
        dataMap.put(name,Integer.toString(value));
    }
    public void putHex(int tag,String name){
        // a failed request carries no payload
        if(data==null) {
            return;
        }
        byte []v=findTlv(tag);
        dataMap.put(name,ByteUtils2.toHexString(v));
    }
}
