package com.dorvovan.oaf.api.display;

/**
 * Stand-in for the XGD SDK's display interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (DisplayImpl).
 */
public interface Display {
    void displayOnMultiLine(DisPlayContentList disPlayContentList);

    void displayQRCodeOnTerminal(QRCodeEntity qrCodeEntity, OnDisplayQRCodeListener listener);
}
