package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

/**
 * Stand-in for the older XGD SDK API's PIN and amount entry callback (com.dorvovan.oaf.apiv2, not
 * in the tree).
 */
public interface CallBackPeripheralInterface {
    void onReceiveAppointInputAmount(ResultInputAmount result);

    void onReceiveAppointInputPIN(ResultInputPIN result);
}
