package com.dorvovan.oaf.api.iccard;

/**
 * Stand-in for the XGD SDK's IC and SAM card interface (com.dorvovan.oaf.api, not in the tree);
 * the SDK implements it in com.dorvovan.oaf.api (ICCardImpl).
 */
public interface ICCardHandler {
    void getICCardState(OnGetICCardStateListener listener);

    void powerOnIcc(CardSlotTypeEnum cardSlotTypeEnum, CardTypeEnum cardTypeEnum, OnPowerOnListener listener);

    void powerOffIcc(CardSlotTypeEnum cardSlotTypeEnum);

    void sendApdu(CardSlotTypeEnum cardSlotTypeEnum, byte[] apdu, int apduLen, OnSendApduListener listener);
}
