package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.device.AuthInfo;
import com.dorvovan.oaf.device.Status;

/**
 * The reader's answer to the authentication, read as AuthInfo reads it.
 */
public class AuthInfoEntity {
    private final Status status;

    public AuthInfoEntity(byte[] data) {
        status = new AuthInfo(data).getStatus();
    }

    public Status getStatus() { return status; }
}
