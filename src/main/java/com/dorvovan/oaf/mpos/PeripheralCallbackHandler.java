/*
 * Relays amount-entry and PIN-entry results from the event bus to the application's
 * CallBackPeripheralInterface on the main thread.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

public class PeripheralCallbackHandler {

    /**
     * Each setter call replaces it; results that arrive before the first call are only logged,
     * then discarded.
     */
    private CallBackPeripheralInterface callBackPeripheralInterface;//外围接口回调引用

    public void setCallBackPeripheralInterface(CallBackPeripheralInterface callBackPeripheralInterface){
        this.callBackPeripheralInterface = callBackPeripheralInterface;//接口回调
    }

    public void onEventMainThread(ResultInputAmount resultInputAmount) {
        LogUtils.info("msg receive-- onEvent MoneyBack");
        if(callBackPeripheralInterface != null) {
            callBackPeripheralInterface.onReceiveAppointInputAmount(resultInputAmount);//回调
        }
    }

    public void onEventMainThread(ResultInputPIN resultInputPIN) {
        LogUtils.info("msg receive-- onEvent PinBack");
        if(callBackPeripheralInterface != null) {
            callBackPeripheralInterface.onReceiveAppointInputPIN(resultInputPIN);//回调
        }
    }

}
