/*
 * Callbacks for reader results: info read, connect, sign-in, disconnect, card data, card number,
 * MAC, PIN, errors, timeouts, and IC card and QR-code events, each without device context.
 */
package com.torrofen.devicelibrary.listener2;

import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;

public interface InnerJKPOSListener {
    void onReadPosInfo(boolean isSuccess);

    void onPosConnect(boolean isSuccess);

    void onPosSignIn(boolean isSuccess);

    void onPosDisConnected();

    void onSwipeCardInfo(CardInfo2 cardResult);

    void onReadCardNumber(String cardNumber);

    void onCalMac(String mac);

    void onCalPinDes(String pin);

    void onError(String error);

    void onTimeout(OperationType type);

    void onIcCard();

    void onDisplayQRCode();
}
