package com.dorvovan.oaf.apiv2;

/**
 * Stand-in for the older XGD SDK API's file-download callback (com.dorvovan.oaf.apiv2, not in the
 * tree).
 */
public interface CallBackOtherInterface {
    void onReceiveDownloadFile(int result);
}
