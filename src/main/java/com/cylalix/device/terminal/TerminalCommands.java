/*
 * Declares the command table contract: string keys, each equal to its own name, plus methods to
 * read, write and reformat entries. CommandFactory fills implementations using these keys, and
 * TerminalCommandSet reads them back when it applies a command format.
 */
package com.cylalix.device.terminal;

public interface TerminalCommands {
    /**
     * These constants are only keys; CommandFactory sets the command string for each key per
     * model, and a key with no entry maps to nothing.
     */
    String DISCONN_DEVICE = "DISCONN_DEVICE";
    String QUERY_DEVICEPN = "QUERY_DEVICEPN";
    String QUERY_DEVICEVERSION = "QUERY_DEVICEVERSION";
    String QUERY_HARDWAREVERSION = "QUERY_HARDWAREVERSION";
    String CONFIRM_TRANSACTION = "CONFIRM_TRANSACTION";
    String GETPIN_WITHPINBLOCK = "GETPIN_WITHPINBLOCK";
    String INPUT_AUDIOPIN = "INPUT_AUDIOPIN";
    String PRINT_SALES_SLIP = "PRINT_SALES_SLIP";
    String GET_AMOUNT_OF_UNPRINTED = "GET_AMOUNT_OF_UNPRINTED";
    String REPRINT_SALES_SLIP = "REPRINT_SALES_SLIP";
    String PRINT_CHARACTERIZED_SALES_SLIP = "PRINT_CHARACTERIZED_SALES_SLIP";
    String GET_PRINTER_PARAMS = "GET_PRINTER_PARAMS";
    String SET_PRINTER_PARAMS = "SET_PRINTER_PARAMS";
    String RESET_PRINTER_PARAMS = "RESET_PRINTER_PARAMS";
    String GET_DEVICE_INFO = "GET_DEVICE_INFO";
    String GET_KSN_INFO = "GET_KSN_INFO";
    String QUERY_DEVICEKSN = "QUERY_DEVICEKSN";
    String QUERY_DEVICESUBVERSION = "QUERY_DEVICESUBVERSION";
    String SET_DEVICENAME = "SET_DEVICENAME";
    String SET_DEVICEMAC = "SET_DEVICEMAC";
    String QUERY_BATCHNUM_FLOWNUM = "QUERY_BATCHNUM_FLOWNUM";
    String QUERY_USERDEFINEDINFO = "QUERY_USERDEFINEDINFO";
    String QUERY_WORKKEYS_UPDATED = "QUERY_WORKKEYS_UPDATED";
    String QUERY_MAINKEY_UPDATED = "QUERY_MAINKEY_UPDATED";
    String QUERY_DEVICESUBAPPPARAMS = "QUERY_DEVICESUBAPPPARAMS";
    String QUERY_DEVICESN = "QUERY_DEVICESN";
    String QUERY_DEVICECSN = "QUERY_DEVICECSN";
    String QUERY_MERNUM_TERNUM = "QUERY_MERNUM_TERNUM";
    String UPDATE_AID = "UPDATE_AID";
    String UPDATE_RID = "UPDATE_RID";
    String UPDATE_TERMERNUM = "UPDATE_TERMERNUM";
    String UPDATE_BATCHFLOWNUM = "UPDATE_BATCHFLOWNUM";
    String UPDATE_USERDEFINEDINFO = "UPDATE_USERDEFINEDINFO";
    String UPDATE_DEVICESUBAPPPARAMS = "UPDATE_DEVICESUBAPPPARAMS";
    String UPDATE_MAINKEY = "UPDATE_MAINKEY";
    String UPDATE_TRANSKEY = "UPDATE_TRANSKEY";
    String UPDATE_TDK = "UPDATE_TDK";
    String UPDATE_PIK = "UPDATE_PIK";
    String UPDATE_MAK = "UPDATE_MAK";
    String CALCULATEMAC = "CALCULATEMAC";
    String TRADE_RESPONSE = "TRADE_RESPONSE";
    String SWIPE_CARD = "SWIPE_CARD";
    String QUERY_POWER = "QUERY_POWER";
    String INPUT_PIN = "INPUT_PIN";
     /**
      * Returns true only when the whole format was applied; TerminalCommandSet accepts a
      * 24-character hex string or a 12-byte array.
      */
     boolean setCommandFormat(Object param);
    /**
     * Returns the stored command string, or null when the key has no entry for this model.
     */
    String getCommand(String commandKey);
    /**
     * Adds the command string under the key, replacing any string already stored there.
     */
    void putCommand(String commandKey, String commandValue);
}
