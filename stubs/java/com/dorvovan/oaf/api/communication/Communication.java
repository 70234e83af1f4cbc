package com.dorvovan.oaf.api.communication;

import android.content.Context;

import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.terminal.Terminal;

import org.scf4a.Event;

/**
 * Stand-in for the XGD SDK's entry interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (CommunicationImpl): the link to the reader and its
 * modules.
 */
public interface Communication {
    void open(Event.ConnectType type, Context context);

    void stopScanner();

    void startConnect(String macAddr, OnDeviceConnectListener listener);

    void disConnect(OnDeviceConnectListener listener);

    boolean getConnectionStatus();

    Display getDisplay();

    CardReader getCardReader();

    PinPad getPinPad();

    EmvHandler getEmvHandler();

    Terminal getTerminal();
}
