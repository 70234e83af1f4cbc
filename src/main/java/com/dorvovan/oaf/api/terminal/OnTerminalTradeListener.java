package com.dorvovan.oaf.api.terminal;

public interface OnTerminalTradeListener {
    void onReceiveSetTerminalInfo(SetTerminalResultEnum result);

    void onReceiveGetTerminalInfo(TerminalTradeEntity info);
}
