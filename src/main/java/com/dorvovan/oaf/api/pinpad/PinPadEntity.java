package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.api.display.DisplayModeEnum;

/**
 * An entry on the reader's keypad: seconds to wait, the screen line and mode of the prompt, and
 * the PIN key type (0, the loaded PIN key).
 */
public class PinPadEntity {
    private final int timeOut;
    private final int lineNum;
    private final DisplayModeEnum displayModeEnum;
    private int tpkType;

    public PinPadEntity(int timeOut, int lineNum, DisplayModeEnum displayModeEnum) {
        this.timeOut = timeOut;
        this.lineNum = lineNum;
        this.displayModeEnum = displayModeEnum;
    }

    public int getTimeOut() { return timeOut; }

    public int getLineNum() { return lineNum; }

    public DisplayModeEnum getDisplayModeEnum() { return displayModeEnum; }

    public int getTpkType() { return tpkType; }
}
