package com.jalberen.jft.presenter;

import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

/**
 * Terminal contract covering start, events, connection, readiness and idle, each with its own
 * error callback.
 */
public interface TerminalPresenter {
    interface Listener {
        void onTerminalStarted();

        void onTerminalError(String message);

        /**
         * Card events come with the device that raised them.
         */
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

    void queryTerminal(String level);

    /**
     * Activation takes the level plus province, city and district codes.
     */
    void activateTerminal(String level, String provinceCode, String cityCode, String districtCode);

    /**
     * Seven String parameters for registration; the order must match callers.
     */
    void registerTerminal(String livingAddress, String businessScope, String companyName, String certId, String certType, String certValidDate, String certAddress);

    void connectTerminal(PosDevice device);

    /**
     * Reads a card on a connected reader; the card arrives through onTerminalEvent.
     */
    void startSwipeCard(PosDevice device);

    void stopTerminal();

    void logTerminal(String command);

    void disconnectTerminal(PosDevice device);
}
