package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

import java.util.Arrays;

/**
 * The reader's answer to a key or parameter command: a state byte (0 success, 1 to 3 the failures,
 * signed, so 0xFF reads -1), then the data with its two-byte BCD length. An empty answer, sent
 * when the reader did not answer, reads as state 3, other error.
 */
public class Result1LLVar {
    public enum INSTRUCTION {
        SET_PUBLIC_KEY, SET_AID, UPDATE_MASTER_KEY, UPDATE_ENC_MASTER_KEY, UPDATE_WORKING_KEY, DEVICE_CHECK_MAC,
        SET_PK_CERTIFICATE, DEVICE_DESBYTMSKEY, TERMINAL_SET_ATTRIBUTE, DATA_ENCRY_AND_DECRYPT
    }

    private final INSTRUCTION instruction;
    private int state = 3;
    private byte[] data = new byte[0];

    public Result1LLVar(byte[] answer, int length, INSTRUCTION instruction) {
        this.instruction = instruction;
        if (length < 1) {
            return;
        }
        state = answer[0];
        if (length >= 3) {
            int dataLength = ByteUtils.bcdByteArray2Int(answer[1], answer[2]);
            if (dataLength > 0 && dataLength <= length - 3) {
                data = Arrays.copyOfRange(answer, 3, 3 + dataLength);
            }
        }
    }

    public int getState() { return state; }

    public byte[] getData() { return data; }
}
