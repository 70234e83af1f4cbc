/*
 * Device operations that return result maps; KtcApiClient builds each one from an ApiResponse,
 * giving respCode and respDesc plus respData when fields were decoded.
 */
package com.mf.mpos.api;

import java.util.Map;

public interface ApiService {


    Map<String, Object> initialize(String userKey);


    Map<String, Object> signData(String hash256,String terminalSN);


    /**
     * The two updateKey overloads differ only in arity; KtcApiClient sends them as different
     * request ids, 2 and 3.
     */
    Map<String, Object> updateKey(String ucpSrcHash,String ucpSrcKsn,String ucpSrcIpek);


    Map<String, Object> updateKey(String ucpDestHash,String ucpDestKsn);


    Map<String, Object> loadCardInfo(String header,String trailer);


    Map<String, Object> encryptData(String data);


    Map<String, Object> getKeyStatus();


    Map<String, Object> decryptData(String userKey);


    Map<String, Object> getAhsData();


    Map<String, Object> loadMasterKey(String ucpSrcMasterKey);


    Map<String, Object> getStatus();


    Map<String, Object> checkMac(String userKey);


    Map<String, Object> getPkPv();


    Map<String, Object> encryptPin(String userKey);


    Map<String, Object> getFkByIndex(int index);


    Map<String, Object> calcMac(String userKey);


    Map<String, Object> getKekKey();


    Map<String, Object> hashSha256(String msg);


    Map<String, Object> getDeviceInfo();



    Map<String, Object> queryStatus(String hash256);


    Map<String, Object> setParam(String paraName,String paraValue);


    Map<String, Object> generateRandomKey(String random,String len);


    Map<String, Object> verifyData(String hash256,String sign);
}
