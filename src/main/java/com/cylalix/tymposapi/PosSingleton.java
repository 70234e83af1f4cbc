/*
 * Supplies one shared PinPadDriver, built on the TY_71142 command set when getInstance is first
 * called.
 */
package com.cylalix.tymposapi;

import android.content.Context;

import com.cylalix.e.device.PinPadDriver;
import com.cylalix.device.terminal.CommandFactory;
import com.cylalix.device.terminal.TerminalCommands;
import com.cylalix.device.terminal.TerminalModel;

/**
 * PosSingleton 类继承 PinPadDriver，并采用单例模式。
 */
public class PosSingleton extends PinPadDriver {
    private static PosSingleton instance;
    private static TerminalCommands device;

    public PosSingleton(TerminalCommands commands, Context context) {
        super(commands, context);
    }

    /**
     * Creates the command set and the instance lazily, once each; a Context passed on later calls
     * is ignored, so the first caller's Context is kept.
     */
    public static PosSingleton getInstance(Context context) {
        if (device == null) {
            device = CommandFactory.createCommandSet(TerminalModel.TY_71142);
        }
        if (instance == null) {
            instance = new PosSingleton(device, context);
        }
        return instance;
    }

    /**
     * Delegates to the shared command set, so getInstance must run first, since device is assigned
     * only there.
     */
    public boolean isDeviceSupported(Object mode) {
        return device.setCommandFormat(mode);
    }
}
