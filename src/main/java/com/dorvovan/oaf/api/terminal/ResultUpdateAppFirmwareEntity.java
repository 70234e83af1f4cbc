package com.dorvovan.oaf.api.terminal;

import com.dorvovan.oaf.device.ResultUpdateAppFirmware;

/**
 * The reader's answer to one upgrade packet, read as ResultUpdateAppFirmware reads it.
 */
public class ResultUpdateAppFirmwareEntity {
    private final ResultUpdateAppFirmware result;

    public ResultUpdateAppFirmwareEntity(byte[] data) {
        result = new ResultUpdateAppFirmware(data);
    }

    public int getRespondState() { return result.getRespondState(); }

    public String getRespondCode() { return result.getRespondCode(); }
}
