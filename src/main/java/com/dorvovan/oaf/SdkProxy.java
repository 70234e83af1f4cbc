package com.dorvovan.oaf;

import com.dorvovan.oaf.api.CommunicationImpl;
import com.dorvovan.oaf.api.communication.Communication;

/**
 * The XGD SDK's entry point: one Communication, the SDK's CommunicationImpl, for the whole app.
 */
public class SdkProxy {
    private static Communication communication;

    public static synchronized Communication getCommunication() {
        if (communication == null) {
            communication = new CommunicationImpl();
        }
        return communication;
    }
}
