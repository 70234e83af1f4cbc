package com.dorvovan.oaf.api.iccard;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The card's answer to an APDU: a state (0 success, 1 parameter error, 2 cancelled, 3 other
 * error) and the response, read as Result1LLVar.
 */
public class ApduResultEntity {
    private final Result1LLVar result;

    public ApduResultEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }

    public byte[] getRespondData() { return result.getData(); }
}
