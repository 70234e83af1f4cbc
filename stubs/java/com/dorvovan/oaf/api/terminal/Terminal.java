package com.dorvovan.oaf.api.terminal;

/**
 * Stand-in for the XGD SDK's terminal interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (TerminalImpl): terminal info, time, reset and upgrades.
 */
public interface Terminal {
    void getTerminalInfo(OnGetTerminalInfoListener listener);

    void getBatteryState(OnGetTerminalInfoListener listener);

    void setTerminalTime(DateTimeEntity entity);

    void getTerminalTime(OnGetTerminalInfoListener listener);

    void resetTerminal();

    void setTerminalTradeInfo(TerminalTradeEntity info, OnTerminalTradeListener listener);

    void getTerminalTradeInfo(OnTerminalTradeListener listener);

    void updateTerminalFirmware(String filePath, OnUpdateFirmwareListener listener);

    void updateTerminalCore(String filePath, OnUpdateFirmwareListener listener);
}
