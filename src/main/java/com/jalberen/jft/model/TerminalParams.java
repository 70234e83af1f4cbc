package com.jalberen.jft.model;

/**
 * 终端交易参数：批次号与流水号，按终端号保存在 SpManager
 */
public class TerminalParams {
    private String terminalNo;
    /**
     * "000000" until the terminal has signed in.
     */
    private String batNo = "000000";
    private String flowNo = "000001";
    /** The signature id of the terminal's trade; "" when none was kept. */
    private String signatureUUID = "";

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getBatNo() {
        return batNo;
    }

    public void setBatNo(String batNo) {
        this.batNo = batNo;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public String getSignatureUUID() {
        return signatureUUID;
    }

    @Override
    public String toString() {
        return "TerminalParams{terminalNo=" + terminalNo + ", batNo=" + batNo + ", flowNo=" + flowNo + "}";
    }
}
