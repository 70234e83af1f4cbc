/*
 * Declares a terminal's lifecycle: start, query by card number, activate with a verify code,
 * register, connect, read a card, log, stop and disconnect. The Listener has paired success and
 * error callbacks for start, ready and idle. Card reads arrive as a CardInfo2 with its PosDevice.
 */
package com.jalberen.jft.presenter;

import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

public interface TerminalPresenter {
    interface Listener {
        void onTerminalStarted();

        void onTerminalError(String message);

        void onTerminalEvent(CardInfo2 event, PosDevice device);

        void onTerminalConnected(PosDevice device);

        void onTerminalStopped();

        void onTerminalFailed(String message);

        void onTerminalDisconnected(PosDevice device);

        void onTerminalReady();

        void onTerminalReadyError(String message);

        void onTerminalIdle();

        void onTerminalIdleError(String message);
    }

    void startTerminal();

    void queryTerminal(String cardNo);

    /**
     * Activation takes the phone number, business and user types, and the verify code.
     */
    void activateTerminal(String phoneNo, String busiType, String userType, String verifyCode);

    /**
     * Seven String parameters, including the card back photo and ID card photo as Strings, so
     * argument order is unchecked by the compiler.
     */
    void registerTerminal(String bankNum, String phoneNum, String name, String idCardNum, String cardBackPhoto, String terminalId, String idCardPhotoStr);

    void connectTerminal(PosDevice device);

    /**
     * Reads a card on a connected reader; the card arrives through onTerminalEvent.
     */
    void startSwipeCard(PosDevice device);

    void stopTerminal();

    void logTerminal(String phoneNum);

    void disconnectTerminal(PosDevice device);
}
