package com.dorvovan.oaf.apiv2;

/**
 * Stand-in for the older XGD SDK API's PIN and amount entry interface (com.dorvovan.oaf.apiv2, not
 * in the tree), which com.dorvovan.oaf.mpos.PeripheralAPI implements.
 */
public interface RequestPeripheralInterface {
    void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, String pan);

    void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, String pan, int cipherMode);

    void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, byte[] pan);

    void requestAppointInputAmount(int timeout, int dot, int keyyear, int type, int amount);
}
