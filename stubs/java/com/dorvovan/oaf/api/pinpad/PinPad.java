package com.dorvovan.oaf.api.pinpad;

import java.util.List;

/**
 * Stand-in for the XGD SDK's PIN pad interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (PinPadImpl): keys, MAC, PIN and amount entry.
 */
public interface PinPad {
    void loadMasterKey(int keyIndex, int keyAlgorithmFlag, byte[] masterKey, OnPinPadListener listener);

    void loadEncMasterKey(MasterKeyEntity mKey, OnPinPadListener listener);

    void loadWorkingKey(int masterKeyIndex, List<WorkingKeyEntity> listWorkKey, OnPinPadListener listener);

    void encryptByMKey(EncryptionEntity encryptInfo, OnEncryptionListener listener);

    void desByWKey(EncryptionEntity encryInfo, OnEncryptionListener listener);

    void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] macData, OnCalculatMACListener listener);

    void inputPin(PinPadEntity entity, int type, String encryCardNo, OnInputPinListener listener);

    void inputAmount(PinPadEntity entity, int decimal, OnInputAmountListener listener);

    void inputText(PinPadEntity entity, OnInputTextListener listener);

    void getDeviceTwentyOneInfo(String ksnNum, OnGetDeviceKSNListener listener);

    void deviceAuth(String signature);
}
