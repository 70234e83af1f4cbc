package com.dorvovan.oaf.api.display;

/**
 * Where a line's text sits, with the reader's code for it.
 */
public enum DisplayDirectEnum {
    ALIGN_LEFT_DISPLAY(0), ALIGN_CENTER_DISPLAY(1), ALIGN_RIGHT_DISPLAY(2);

    private final int code;

    DisplayDirectEnum(int code) { this.code = code; }

    public int getCode() { return code; }
}
