package com.dorvovan.oaf.api.emv;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;

/**
 * The settings of an EMV transaction, sent to the reader as TLV: the amount (9F02, 12 digits) and
 * the transaction type (9C), then the reader's own tags for forced online (DF7C), the flow (DF7D),
 * the longest PIN (DF7E) and whether a PIN is asked for (DF7F).
 */
public class EmvAttributeEntity {
    private boolean isRf;
    private boolean forceOnLine;
    private TradeTypeEnum tradeType = TradeTypeEnum.CONSUME;
    private EmvTransFlowEnum emvProcess = EmvTransFlowEnum.FULL;
    private String authAccount = "000000000000";
    private int maxPinCodeLength = 6;
    private boolean needInputPin = true;
    private String tek2Text = "";

    public boolean isRf() { return isRf; }

    public void setIsRf(boolean isRf) { this.isRf = isRf; }

    public void setForceOnLine(boolean forceOnLine) { this.forceOnLine = forceOnLine; }

    public void setTradeType(TradeTypeEnum tradeType) { this.tradeType = tradeType; }

    public void setEmvProcess(EmvTransFlowEnum emvProcess) { this.emvProcess = emvProcess; }

    public void setAuthAccount(String authAccount) { this.authAccount = authAccount; }

    public void setMaxPinCodeLength(int maxPinCodeLength) { this.maxPinCodeLength = maxPinCodeLength; }

    public void setNeedInputPin(boolean needInputPin) { this.needInputPin = needInputPin; }

    /** The track key text for the phone's kernel; none is set. */
    public String getTEK2_TEXT() { return tek2Text; }

    public byte[] getTlv() {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        TlvUtils.getTLVData(buffer, "9F02", ByteUtils.hexString2ByteArray(authAccount));
        TlvUtils.getTLVData(buffer, "9C", new byte[]{(byte) tradeType.getCode()});
        TlvUtils.getTLVData(buffer, "DF7C", new byte[]{(byte) (forceOnLine ? 1 : 0)});
        TlvUtils.getTLVData(buffer, "DF7D", new byte[]{(byte) emvProcess.getCode()});
        TlvUtils.getTLVData(buffer, "DF7E", new byte[]{(byte) maxPinCodeLength});
        TlvUtils.getTLVData(buffer, "DF7F", new byte[]{(byte) (needInputPin ? 1 : 0)});
        return buffer.toByteArray();
    }
}
