package com.dorvovan.oaf.api.emv;

/**
 * Stand-in for the XGD SDK's EMV interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (EmvHandlerImpl).
 */
public interface EmvHandler {
    void loadPublicKey(OperateCodeEnum operateCodeEnum, byte[] data, OnLoadEmvAttributeListener listener);

    void loadAID(OperateCodeEnum operateCodeEnum, byte[] data, OnLoadEmvAttributeListener listener);

    void setTlv(byte[] tag, byte[] data, OnLoadEmvAttributeListener listener);

    void getTlv(byte[] tag, OnLoadEmvAttributeListener listener);

    void startEmvProcess(EmvAttributeEntity emvAttributeParam, OnEmvProcessListener listener);

    void onICCardWriteback(EmvOnlineEntity emvOnlineEntity, OnCardWritebackListener listener);
}
