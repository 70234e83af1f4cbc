/*
 * Builds the command table for a terminal model by mapping TerminalCommands keys to ten-hex-digit
 * command strings. Each branch creates a new TerminalCommandSet and adds the commands for that
 * model. After the branches, six version and KSN queries are added for every model. Empty gets
 * only those six, TY_71143 gets three more, and TY_71142 gets a full set of key, transaction,
 * printer and query commands. In each string, hex characters 2 and 3 hold the second byte, which
 * TerminalCommandSet.setCommandFormat later rewrites for some of the commands.
 */
package com.cylalix.device.terminal;

public class CommandFactory {

    public static TerminalCommands createCommandSet(TerminalModel model) {
        // For a null model no branch matches, so this stays null and the shared puts below throw
        // NullPointerException.
        TerminalCommands commands = null;
        if ((model == TerminalModel.Empty)) {
            commands = new TerminalCommandSet();            //Используем TerminalCommandSet
        }
        //Если модель устройства TY_71142
        else if (model == TerminalModel.TY_71142) {
            // Each call returns a new table, so changes made to one table through putCommand or
            // setCommandFormat do not reach tables built by later calls.
            commands = new TerminalCommandSet();
            commands.putCommand(TerminalCommands.DISCONN_DEVICE, "F0CD000000");
            commands.putCommand(TerminalCommands.SET_DEVICENAME, "F0CE000000");
            commands.putCommand(TerminalCommands.SET_DEVICEMAC, "F0CE010006");
            commands.putCommand(TerminalCommands.QUERY_BATCHNUM_FLOWNUM, "F0A400FF00");
            commands.putCommand(TerminalCommands.QUERY_WORKKEYS_UPDATED, "F0FF000000");
            commands.putCommand(TerminalCommands.QUERY_MAINKEY_UPDATED, "F0FF000100");
            commands.putCommand(TerminalCommands.QUERY_DEVICESN, "FE01010600");
            commands.putCommand(TerminalCommands.QUERY_DEVICECSN, "F0B0000000");
            commands.putCommand(TerminalCommands.QUERY_DEVICESUBAPPPARAMS, "F08A010000");
            commands.putCommand(TerminalCommands.QUERY_MERNUM_TERNUM, "F0B0010000");
            commands.putCommand(TerminalCommands.QUERY_USERDEFINEDINFO, "F0EC000000");
            commands.putCommand(TerminalCommands.UPDATE_AID, "F0A3000000");
            commands.putCommand(TerminalCommands.UPDATE_RID, "F0A3010000");
            commands.putCommand(TerminalCommands.UPDATE_TERMERNUM, "F0F8000017");
            commands.putCommand(TerminalCommands.UPDATE_BATCHFLOWNUM, "F0A401FF06");
            commands.putCommand(TerminalCommands.UPDATE_USERDEFINEDINFO, "F0EC000100");
            commands.putCommand(TerminalCommands.UPDATE_DEVICESUBAPPPARAMS, "F08A000097");
            commands.putCommand(TerminalCommands.UPDATE_MAINKEY, "F0EB000014");
            commands.putCommand(TerminalCommands.UPDATE_TRANSKEY, "F0ED000010");
            commands.putCommand(TerminalCommands.UPDATE_TDK, "F0A5020014");
            commands.putCommand(TerminalCommands.UPDATE_PIK, "F0A5030014");
            commands.putCommand(TerminalCommands.UPDATE_MAK, "F0A5040014");
            commands.putCommand(TerminalCommands.CALCULATEMAC, "F0A6000000");
            commands.putCommand(TerminalCommands.TRADE_RESPONSE, "F0D300000E");
            commands.putCommand(TerminalCommands.SWIPE_CARD, "F0F000000E");
            commands.putCommand(TerminalCommands.QUERY_POWER, "F0A0000000");
            commands.putCommand(TerminalCommands.INPUT_PIN, "F0F1000000");
            commands.putCommand(TerminalCommands.GETPIN_WITHPINBLOCK, "F0F100FF00");
            commands.putCommand(TerminalCommands.INPUT_AUDIOPIN, "F0F5000108");
            commands.putCommand(TerminalCommands.CONFIRM_TRANSACTION, "F0D4000000");
            commands.putCommand(TerminalCommands.PRINT_SALES_SLIP, "F032000000");
            commands.putCommand(TerminalCommands.GET_AMOUNT_OF_UNPRINTED, "F036000000");
            commands.putCommand(TerminalCommands.REPRINT_SALES_SLIP, "F032000100");
            commands.putCommand(TerminalCommands.PRINT_CHARACTERIZED_SALES_SLIP, "F033000000");
            commands.putCommand(TerminalCommands.GET_PRINTER_PARAMS, "F034010000");
            commands.putCommand(TerminalCommands.SET_PRINTER_PARAMS, "F034000000");
            commands.putCommand(TerminalCommands.RESET_PRINTER_PARAMS, "F034000000");
            commands.putCommand(TerminalCommands.GET_DEVICE_INFO, "FE01010A00");
        } else if (model == TerminalModel.TY_71143) {
            commands = new TerminalCommandSet();
            // TY_71143 has its own codes for swipe, power and PIN, and no GETPIN_WITHPINBLOCK,
            // CALCULATEMAC or UPDATE_MAINKEY entry, so setCommandFormat on this table rewrites two
            // commands and then returns false.
            commands.putCommand(TerminalCommands.SWIPE_CARD, "F0E1000000");
            commands.putCommand(TerminalCommands.QUERY_POWER, "F0E2000000");
            commands.putCommand(TerminalCommands.INPUT_PIN, "F0E3000000");
        }
        // These run after the branch for every model; they would overwrite a same-key entry set in
        // a branch, but none of the branches use these six keys.
        commands.putCommand(TerminalCommands.QUERY_DEVICEPN, "FE01010300");
        commands.putCommand(TerminalCommands.QUERY_DEVICEVERSION, "FE01010400");
        commands.putCommand(TerminalCommands.QUERY_HARDWAREVERSION, "FE01010500");
        commands.putCommand(TerminalCommands.GET_KSN_INFO, "F06C000000");
        commands.putCommand(TerminalCommands.QUERY_DEVICEKSN, "FE01010900");
        commands.putCommand(TerminalCommands.QUERY_DEVICESUBVERSION, "F000010100");
        return commands;
    }
}
