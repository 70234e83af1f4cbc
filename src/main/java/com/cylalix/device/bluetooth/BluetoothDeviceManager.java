/*
 * Wraps a PinPadDriver set up for a TY_71142 terminal and turns short app-level calls into driver
 * calls. Several methods call a driver query and return one named entry from the map it gives
 * back. The constructor builds the command table before creating the driver and passes that table
 * to it. setCommandFormat edits this same table object, while every other method forwards to the
 * driver.
 */
package com.cylalix.device.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cylalix.e.device.DeviceType2;
import com.cylalix.e.device.PinPadDriver;
import com.cylalix.device.terminal.CommandFactory;
import com.cylalix.device.terminal.TerminalCommands;
import com.cylalix.device.terminal.TerminalModel;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothDeviceManager {

    private PinPadDriver commander;
    private Context context;
    private TerminalCommands terminal;

    public BluetoothDeviceManager(Context context) {
        this.context = context;
        // The factory fills the table for this model, and SWIPE_CARD is then set to F0F000000E,
        // which is the value the factory also gives TY_71142, before the table is passed to the
        // driver.
        terminal = CommandFactory.createCommandSet(TerminalModel.TY_71142);
        terminal.putCommand(TerminalCommands.SWIPE_CARD, "F0F000000E");
        commander = new PinPadDriver(terminal, this.context);
    }

    public String getTerminalInfo() {
        return commander.getTerminalInfo();
    }

    /**
     * Asks the driver for a result map using the given coding object and flow number with no extra
     * options, and returns the resultMac entry, or null when that key is absent.
     */
    public String getMac(Object lineCoding, byte flowNum) {
        HashMap<String, String> linesCoding = commander.fetchResult(lineCoding, flowNum, new Object[0]);
        return linesCoding.get("resultMac");
    }

    /**
     * Only the first vararg is used as the scan time, with 5000 as the default: scanDevices()
     * scans with 5000 and scanDevices(3000, 9000) scans with 3000.
     */
    public ArrayList<BluetoothDevice> scanDevices(Integer... times) {
        int time = 5000;
        if (times.length > 0) {
            time = times[0];
        }
        return commander.scanDevices(time);
    }

    /**
     * Passes cardDeviceType as the command key and dateTime as the response code, with the amount
     * byte fixed at 0x00 and the card-type byte fixed at 0x64; the installment argument is not
     * passed on.
     */
    public HashMap<String, String> sendCommand(String cardDeviceType, String dateTime, byte installment) {
        return commander.queryDeviceDefault(cardDeviceType, dateTime, (byte) 0x00, (byte) 0x64, new Object[0]);
    }

    public boolean connectWithCallback(DeviceType2 deviceType) {
        return commander.connectWithCallback(deviceType);
    }

    public boolean setCommandFormat(Object commandFormat) {
        return terminal.setCommandFormat(commandFormat);
    }

    public boolean openDevice(String mac) {
        return commander.connect(mac, true);
    }

    public boolean[] verifyData(String cardNo, String accountId, String extraData) {
        return commander.queryFlags(cardNo, accountId, extraData);
    }

    public boolean isAvailable() {
        return commander.isAvailable();
    }

    /**
     * A command counts as supported when the driver's lookup returns any non-null value for its
     * name.
     */
    public boolean isCommandSupported(String commandName) {
        return commander.lookupValue(commandName) != null;
    }

    public boolean[] getStatusFlags() {
        return commander.getStatusFlags();
    }

    public boolean isBusy() {
        return commander.isOpened();
    }

    public String getSerialNumber() {
        return commander.getName();
    }

    public String getKsn() {
        return commander.getTerminalId();
    }

    public HashMap<String, String> getDeviceInfo() {
        return commander.getDeviceInfo();
    }

    public boolean isConnected() {
        return commander.isConnected();
    }

    /**
     * Calls fetchResult with a null first argument, a zero byte and no options, then returns the
     * encPinblock entry of the map.
     */
    public String getEncryptedPinBlock() {
        HashMap<String, String> encPinblock = commander.fetchResult(null, (byte) 0, new Object[0]);
        return encPinblock.get("encPinblock");
    }


    /**
     * Calls checkStrings with an empty argument list, and the boolean it returns is boxed into a
     * Boolean.
     */
    public Boolean checkAll() {
        return commander.checkStrings();
    }


    /**
     * Turns the driver's integer battery level into a decimal string, so 85 becomes "85".
     */
    public String getPowerLevel() {
        return String.valueOf(commander.getBatteryLevel());
    }


}
