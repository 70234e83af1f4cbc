/*
 * Declares the card and progress events a listener receives; every method is abstract, so an
 * implementer must provide all eleven.
 */
package com.elvotro.bluetooth2;

public interface CardEventListener {
    void onStatus(int type, String status);

    void onMessage(String message);

    void onProgress(int progress, String message);

    void onWarning(int code, String message);

    void onInfo(int code, String message);

    void onCardInserted();

    void onCardRemoved();

    void onCardReady();

    void onCardError();

    void onFinish();

    void onCancel();
}
