package com.dorvovan.oaf.device;

/**
 * The reader's answer to the authentication: its first byte is 0 when the reader accepted it.
 */
public class AuthInfo {
    private final Status status;

    public AuthInfo(byte[] data) {
        status = data.length > 0 && data[0] == 0 ? Status.OK : Status.FAIL;
    }

    public Status getStatus() { return status; }
}
