package com.dorvovan.oaf.api.pinpad;

/**
 * A working key's use, with the reader's code for it.
 */
public enum WorkKeyTypeEnum {
    PINKEY(1), MACKEY(2), TDKEY(3);

    private final int code;

    WorkKeyTypeEnum(int code) { this.code = code; }

    public int getCode() { return code; }
}
