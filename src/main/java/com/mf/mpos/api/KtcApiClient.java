/*
 * Implements ApiService by building one TlvRequest per operation, with the operation id under tag
 * 0 and the arguments as tagged hex, text or integer values. It sends the request with a timeout
 * of 10000, or 15000 for getDeviceInfo. Each reply becomes an ApiResponse, and some methods copy
 * named hex fields out of it before returning its result map. One shared instance is kept, built
 * from the application context.
 */
package com.mf.mpos.api;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;

import java.util.HashMap;
import java.util.Map;

public class KtcApiClient implements ApiService{
    private static final String TAG = "KtcApi";
    /**
     * Created on the first getInstance call and reused afterwards, so contexts passed to later
     * calls are ignored.
     */
    public static ApiService instance;
    Context context;
    public KtcApiClient(Context context) {
        this.context = context;
    }
    public static ApiService getInstance(Context context){
        if(instance==null){
            instance=new KtcApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every operation except getDeviceInfo goes through here with a timeout of 10000.
     */
    public ApiResponse executeDefault(TlvRequest req){
        return execute(req,10000);
    }

    /**
     * Uses the same framing as ApiExecutor.execute. The request bytes follow the fixed service
     * type, and the reply is wrapped whatever its error code.
     */
    public ApiResponse execute(TlvRequest request, int timeout){
        Log.d(TAG, new Exception().getStackTrace()[1].getMethodName());
        Map<String, String> m = new HashMap<String, String>();
        // service type of api requests
        Encoder enc = new Encoder(36880);
        enc.append(request.getData(), request.getLength());
        ApduMessage rsp = MessageChannel.send(enc, timeout);
        return new ApiResponse(rsp);
    }

    @Override
    public Map<String, Object> initialize(String userKey) {
        TlvRequest t=new TlvRequest(0);
        t.appendHex(1,userKey);
        ApiResponse p=executeDefault(t);
        // The constructor already stores tag 0 when present.
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> signData(String hash256, String terminalSN) {
        TlvRequest t=new TlvRequest(1);
        // The two strings are joined before hex decoding, so the device gets a single tag-1 value:
        // the hash bytes followed by the serial's bytes.
        t.appendHex(1,hash256+terminalSN);

        ApiResponse p=executeDefault(t);

        return p.getResultMap();
    }

    @Override
    public Map<String, Object> updateKey(String ucpSrcHash, String ucpSrcKsn, String ucpSrcIpek) {
        TlvRequest t=new TlvRequest(2);
        t.appendHex(1,ucpSrcHash);
        t.appendHex(2,ucpSrcKsn);
        // Tag 3 carries the KSN's byte count, half its hex length, so 20 hex characters give 10.
        t.appendInt(3,ucpSrcKsn.length()/2);
        t.appendHex(4,ucpSrcIpek);

        ApiResponse p=executeDefault(t);
        // Tags 1 to 4 of the reply are copied as hex strings; on a failed reply these calls add
        // nothing.
        p.putHex(1,"ucpDestHash");
        p.putHex(2,"ucpDestKsn");
        p.putHex(3,"ucpDestIpekLen");
        p.putHex(4,"ucpDestIpekData");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> updateKey(String ucpDestHash, String ucpDestKsn) {
        TlvRequest t=new TlvRequest(3);
        t.appendHex(1,ucpDestHash);
        t.appendHex(2,ucpDestKsn);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> loadCardInfo(String header, String trailer) {
        TlvRequest t=new TlvRequest(4);
        // Header and trailer are sent as the strings' own bytes, not decoded from hex.
        t.appendText(1,header);
        t.appendText(2,trailer);
        ApiResponse p=executeDefault(t);

        p.putHex(1,"ucpDestCardInfo");
        // Besides the return value stored from tag 0, only ucpDestCardInfo is added to respData.
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> encryptData(String data) {
        TlvRequest t=new TlvRequest(5);
        t.appendText(1,data);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getKeyStatus() {
        // Requests with no arguments carry only the tag-0 id.
        TlvRequest t=new TlvRequest(6);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> decryptData(String userKey) {
        TlvRequest t=new TlvRequest(7);
        t.appendHex(1,userKey);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getAhsData() {
        TlvRequest t=new TlvRequest(8);

        ApiResponse p=executeDefault(t);
        p.putHex(1,"ucpDestAhsData");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> loadMasterKey(String ucpSrcMasterKey) {
        TlvRequest t=new TlvRequest(9);
        t.appendHex(1,ucpSrcMasterKey);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getStatus() {
        TlvRequest t=new TlvRequest(10);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> checkMac(String userKey) {
        TlvRequest t=new TlvRequest(11);
        t.appendHex(1,userKey);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getPkPv() {
        TlvRequest t=new TlvRequest(12);
        ApiResponse p=executeDefault(t);
        p.putHex(1,"ucpDestPk");
        p.putHex(2,"ucpDestPv");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> encryptPin(String userKey) {
        TlvRequest t=new TlvRequest(13);
        t.appendHex(1,userKey);
        // Tag 2 holds the key length in bytes, half the hex string's length.
        t.appendInt(2,userKey.length()/2);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getFkByIndex(int index) {
        TlvRequest t=new TlvRequest(14);
        // The index is sent as a four-byte little-endian integer, so 3 becomes 03 00 00 00.
        t.appendInt(1,index);

        ApiResponse p=executeDefault(t);
        p.putHex(1,"ucpDestFk");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> calcMac(String userKey) {
        TlvRequest t=new TlvRequest(15);
        t.appendHex(1,userKey);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getKekKey() {
        TlvRequest t=new TlvRequest(16);
        ApiResponse p=executeDefault(t);
        p.putHex(1,"ucpDestKek");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> hashSha256(String msg) {
        TlvRequest t=new TlvRequest(17);
        t.appendHex(1,msg);
        // The decoded message's byte count goes under tag 3, not tag 2, so "616263" gives 3.
        t.appendInt(3,msg.length()/2);

        ApiResponse p=executeDefault(t);
        p.putHex(1,"sha256");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> getDeviceInfo() {
        TlvRequest t=new TlvRequest(18);
        // Uses the longer timeout of 15000 instead of the default.
        ApiResponse p=execute(t,15000);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> queryStatus(String hash256) {
        TlvRequest t=new TlvRequest(19);
        // The hash goes as text bytes here, unlike signData, which decodes it from hex.
        t.appendText(1,hash256);
        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> setParam(String paraName, String paraValue) {
        TlvRequest t=new TlvRequest(20);
        t.appendText(1,paraName);
        t.appendText(2,paraValue);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> generateRandomKey(String random, String len) {
        TlvRequest t=new TlvRequest(21);
        // Both arguments go as text, so len is sent as its characters, not as an integer.
        t.appendText(1,random);
        t.appendText(2,len);
        ApiResponse p= executeDefault(t);
        p.putHex(1, "RandomKey");
        return p.getResultMap();
    }

    @Override
    public Map<String, Object> verifyData(String hash256, String sign) {
        TlvRequest t=new TlvRequest(22);
        // Hash and signature are both sent as text bytes.
        t.appendText(1,hash256);
        t.appendText(2,sign);

        ApiResponse p=executeDefault(t);
        return p.getResultMap();
    }
}
