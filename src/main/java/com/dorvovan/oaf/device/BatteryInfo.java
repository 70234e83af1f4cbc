package com.dorvovan.oaf.device;

/**
 * The reader's battery: its voltage in millivolts and its state, 0 when the charge is sufficient.
 */
public class BatteryInfo {
    private int mV;
    private int state;

    public void setmV(int mV) { this.mV = mV; }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }
}
