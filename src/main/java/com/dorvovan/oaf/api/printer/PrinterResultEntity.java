package com.dorvovan.oaf.api.printer;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The printer's answer to a command, tagged with the command: its state, read as Result1LLVar.
 */
public class PrinterResultEntity {
    public enum INSTRUCTION {
        CMD_PRINT_INIT, CMD_PRINT_INFO, CMD_PRINT_GET_STATE, CMD_PRINT_WRITE_CONTENT, CMD_PRINT_SET_SPACE_LINE,
        CMD_PRINT_SET_CONCENTRATION
    }

    private final Result1LLVar result;
    private final INSTRUCTION instruction;

    public PrinterResultEntity(byte[] data, int length, INSTRUCTION instruction) {
        this.result = new Result1LLVar(data, length, null);
        this.instruction = instruction;
    }

    public int getState() { return result.getState(); }
}
