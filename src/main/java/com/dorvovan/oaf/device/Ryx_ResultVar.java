package com.dorvovan.oaf.device;

/**
 * The reader's answer to a PSAM card command: its number or a MAC.
 */
public class Ryx_ResultVar {
    public enum INSTRUCTION {GET_PSAMNO, GETMAC}

    private final byte[] data;
    private final INSTRUCTION instruction;

    public Ryx_ResultVar(byte[] data, INSTRUCTION instruction) {
        this.data = data;
        this.instruction = instruction;
    }
}
