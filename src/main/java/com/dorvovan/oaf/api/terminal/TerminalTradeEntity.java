package com.dorvovan.oaf.api.terminal;

import com.dorvovan.common.ByteUtils;

/**
 * The merchant number (15), terminal id (8) and merchant name kept on the reader; its answer
 * carries them as the set command sends them: ASCII, the name after its two-byte BCD length.
 */
public class TerminalTradeEntity {
    private String merchantNum = "";
    private String terminalId = "";
    private String merchantName = "";

    public TerminalTradeEntity(byte[] data) {
        if (data.length < 25) {
            return;
        }
        merchantNum = new String(data, 0, 15);
        terminalId = new String(data, 15, 8);
        int nameLength = ByteUtils.bcdByteArray2Int(data[23], data[24]);
        if (nameLength >= 0 && nameLength <= data.length - 25) {
            merchantName = new String(data, 25, nameLength);
        }
    }

    public String getMerchantNum() { return merchantNum; }

    public String getTerminalId() { return terminalId; }

    public String getMerchantName() { return merchantName; }
}
