package com.dorvovan.oaf.api.common;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to a key or EMV parameter command, tagged with the command it answers: a
 * state (0 success) and the data (read as Result1LLVar).
 */
public class APIResultEntity {
    public enum InstructionEmum {
        SET_PUBLIC_KEY, SET_AID, UPDATE_MASTER_KEY, UPDATE_ENC_MASTER_KEY, UPDATE_WORKING_KEY, DEVICE_DESBYTMSKEY,
        GET_TERMINAL_ATTRIBUTE, DATA_ENCRY_AND_DECRYPT
    }

    private final Result1LLVar result;
    private final InstructionEmum instruction;

    public APIResultEntity(byte[] data, int length, InstructionEmum instruction) {
        this.result = new Result1LLVar(data, length, null);
        this.instruction = instruction;
    }

    public InstructionEmum getInstruction() { return instruction; }

    public int getState() { return result.getState(); }

    public byte[] getData() { return result.getData(); }
}
