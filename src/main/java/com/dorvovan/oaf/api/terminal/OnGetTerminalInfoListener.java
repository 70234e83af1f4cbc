package com.dorvovan.oaf.api.terminal;

public interface OnGetTerminalInfoListener {
    void onGetTerminalInfo(TerminalInfoEntity entity);

    void onGetTerminalTime(DateTimeEntity entity);

    /** false when the battery is low and wants charging. */
    void onReceiveBatteryState(boolean isNormal);
}
