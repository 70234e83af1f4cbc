/*
 * Stores terminal command strings in a map keyed by TerminalCommands names and can adjust them
 * from a 12-byte command format. setCommandFormat adds logging and delegates to
 * applyCommandFormat, which accepts the format as 24 hex characters or as 12 bytes. Format bytes 0
 * to 3 replace the second byte of the swipe, PIN, PIN-block, MAC and main-key commands. Bytes 4 to
 * 11 are parsed and handed to static DeviceSettings setters. The map is edited in place, so later
 * getCommand calls return the rewritten strings.
 */
package com.cylalix.device.terminal;

import com.cylalix.e.device.DeviceSettings;
import com.cylalix.apdu.AppLog;
import com.cylalix.apdu.HexUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TerminalCommandSet implements TerminalCommands {
    private String tag = TerminalCommandSet.class.getSimpleName();
    /**
     * Holds one command string per key: putCommand replaces any existing entry, and getCommand
     * returns null for a key that was never put.
     */
    protected final Map<String, String> commandMap = new HashMap<String, String>();

    /**
     * Returns true only when every step succeeds; an early return or an exception gives false, but
     * commands and settings already written before that point stay changed, because nothing is
     * rolled back.
     */
    private boolean applyCommandFormat(Object param) {
        boolean flag = false;
        try {
            String cmdFormat = null;
            if (param == null) {
                AppLog.warn(tag, "command format is null");
                return flag;
            }
            if (param instanceof String) {
                String cmdFormat_tmp = (String) param;
                // A string must have a trimmed length of 24, which is two hex digits for each of
                // the 12 format bytes.
                if (cmdFormat_tmp.trim().length() == 12 * 2) {
                    cmdFormat = cmdFormat_tmp;
                } else {
                    AppLog.warn(tag, "length of the input string is not 24");
                    return flag;
                }
            } else if (param instanceof byte[]) {
                // A byte array must hold exactly 12 bytes and is turned into hex text, so both
                // input forms go through the same parsing below.
                byte[] bCmdFormat = (byte[]) param;
                if (bCmdFormat.length == 12) {
                    cmdFormat = HexUtil.bytesToHex(bCmdFormat);
                } else {
                    AppLog.warn(tag, "length of the input bytes is not 12");
                    return flag;
                }
            } else {
                AppLog.warn(tag, "input command type is not string or bytes");
                return flag;
            }

            // Upper-casing keeps the copied hex digits in the same case as the upper-case command
            // strings the factory stores.
            cmdFormat = cmdFormat.toUpperCase(Locale.getDefault());

            // All five original commands are read before any rewrite, and the checks then run in
            // order; on a TY_71143 table, SWIPE_CARD and INPUT_PIN are rewritten before the
            // missing GETPIN_WITHPINBLOCK returns false.
            String oriSwipeCmd = getCommand(TerminalCommands.SWIPE_CARD);
            String oriInputPinCmd = getCommand(TerminalCommands.INPUT_PIN);
            String oriGetPinWPBCmd = getCommand(TerminalCommands.GETPIN_WITHPINBLOCK);
            String oriCalculateMacCmd = getCommand(TerminalCommands.CALCULATEMAC);
            String oriUpdateMainkeyCmd = getCommand(TerminalCommands.UPDATE_MAINKEY);
            if (oriSwipeCmd == null) {
                AppLog.debug(tag, "swipe command not exists,can not set command format");
                return flag;
            }

            // A command needs at least 10 characters, and only characters 2 and 3 are replaced, so
            // F0F000000E with a format starting AB becomes F0AB00000E.
            if (oriSwipeCmd.trim().length() >= 10) {
                String swipeCmd = oriSwipeCmd.substring(0, 2) + cmdFormat.substring(0, 2) + oriSwipeCmd.substring(4);
                putCommand(TerminalCommands.SWIPE_CARD, swipeCmd);
            } else {
                AppLog.debug(tag, "current swipe command wrong,can not set command format");
                return flag;
            }

            if (oriInputPinCmd == null) {
                AppLog.debug(tag, "input pin command not exists,can not set commond format");
                return flag;
            }

            if (oriInputPinCmd.trim().length() >= 10) {
                // Format byte 1, at characters 2 to 4, becomes the second byte of INPUT_PIN and,
                // below, of GETPIN_WITHPINBLOCK.
                String inputPinCmd = oriInputPinCmd.substring(0, 2) + cmdFormat.substring(2, 4) + oriInputPinCmd.substring(4);
                putCommand(TerminalCommands.INPUT_PIN, inputPinCmd);
            } else {
                AppLog.debug(tag, "current input pin command wrong,can not set command format");
                return flag;
            }

            if (oriGetPinWPBCmd == null) {
                AppLog.debug(tag, "input pin command not exists,can not set commond format");
                return flag;
            }

            if (oriGetPinWPBCmd.trim().length() >= 10) {
                String getPinWPBCmd = oriGetPinWPBCmd.substring(0, 2) + cmdFormat.substring(2, 4) + oriGetPinWPBCmd.substring(4);
                putCommand(TerminalCommands.GETPIN_WITHPINBLOCK, getPinWPBCmd);
            } else {
                AppLog.debug(tag, "current input pin command wrong,can not set command format");
                return flag;
            }

            if (oriCalculateMacCmd == null) {
                AppLog.debug(tag, "current calculate mac command not exists,can not set command format");
                return flag;
            }

            if (oriCalculateMacCmd.trim().length() >= 10) {
                // Format byte 2 goes into CALCULATEMAC here, and byte 3 goes into UPDATE_MAINKEY
                // below.
                String calculateMacCmd = oriCalculateMacCmd.substring(0, 2) + cmdFormat.substring(4, 6) + oriCalculateMacCmd.substring(4);
                putCommand(TerminalCommands.CALCULATEMAC, calculateMacCmd);
            } else {
                AppLog.debug(tag, "current calculate mac command wrong,can not set command format");
                return flag;
            }

            if (oriUpdateMainkeyCmd == null) {
                AppLog.debug(tag, "current update main key command not exists,can not set command format");
                return flag;
            }

            if (oriUpdateMainkeyCmd.trim().length() >= 10) {
                String updateMainkeyCmd = oriUpdateMainkeyCmd.substring(0, 2) + cmdFormat.substring(6, 8) + oriUpdateMainkeyCmd.substring(4);
                putCommand(TerminalCommands.UPDATE_MAINKEY, updateMainkeyCmd);
            } else {
                AppLog.debug(tag, "current update main key command wrong,can not set command format");
                return flag;
            }

            // format bytes 4..11 are parsed and stored one after another
            byte formatByte4 = (byte) (int) Integer.valueOf(cmdFormat.substring(8, 10), 16);
            DeviceSettings.setSwipeCardP2(formatByte4);
            // Each pair of hex digits is parsed in base 16 to a value from 0 to 255 and then
            // narrowed to a byte, so "FF" gives -1; a non-hex pair throws NumberFormatException,
            // caught below, after the earlier setters have already run.
            byte formatByte5 = (byte) (int)Integer.valueOf(cmdFormat.substring(10, 12), 16);
            DeviceSettings.setSwipeRandomLength(formatByte5);
            byte formatByte6 = (byte) (int)Integer.valueOf(cmdFormat.substring(12, 14), 16);
            DeviceSettings.setPinRandomLength(formatByte6);
            byte formatByte7 = (byte) (int)Integer.valueOf(cmdFormat.substring(14, 16), 16);
            DeviceSettings.setPinTimeoutLength(formatByte7);
            byte formatByte8 = (byte)(int) Integer.valueOf(cmdFormat.substring(16, 18), 16);
            DeviceSettings.setDowngradeFlagLength(formatByte8);
            byte formatByte9 = (byte)( int)Integer.valueOf(cmdFormat.substring(18, 20), 16);
            DeviceSettings.setFormatByte9(formatByte9);
            byte formatByte10 = (byte)(int) Integer.valueOf(cmdFormat.substring(20, 22), 16);
            DeviceSettings.setBatchFlowNumTag(formatByte10);
            byte formatByte11 = (byte) (int)Integer.valueOf(cmdFormat.substring(22, 24), 16);
            DeviceSettings.setTrackFormat(formatByte11);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Returns null for a key absent from the map, and applyCommandFormat treats that as a failure
     * for the five commands it rewrites.
     */
    public String getCommand(String commandKey) {
        return commandMap.get(commandKey);
    }

    public void putCommand(String commandKey, String commandValue) {
        commandMap.put(commandKey, commandValue);
    }

    /**
     * Public entry point that adds info and debug logs around applyCommandFormat and returns its
     * result unchanged.
     */
    @Override
    public boolean setCommandFormat(Object param) {
        AppLog.info(tag, "setCommandFormat invoked");
        boolean flag = applyCommandFormat(param);
        AppLog.debug(tag, "result:" + flag);
        AppLog.info(tag, "setCommandFormat invoked over");
        return flag;
    }
}
