package com.dorvovan.oaf.device;

import com.dorvovan.common.ByteUtils;

/**
 * The reader's answer to one packet of an application or firmware upgrade: the packet type it
 * took (1 first, 2 middle, 3 last) and its answer code ("00" accepted; "01", "02", "04" refused).
 * An empty answer has state 0 and code "".
 */
public class ResultUpdateAppFirmware {
    private final int respondState;
    private final String respondCode;

    public ResultUpdateAppFirmware(byte[] data) {
        respondState = data.length > 0 ? data[0] : 0;
        respondCode = data.length > 1 ? ByteUtils.getHexString(data, 1, 2) : "";
    }

    public int getRespondState() { return respondState; }

    public String getRespondCode() { return respondCode; }
}
