/*
 * Base class for every request model. Each instance gets a Settings object that is filled from the
 * static AuthBuilder fields, so every subclass sends the same identifiers next to its own payload
 * object.
 */
package com.lorritor.model;

import com.lorritor.config.AuthBuilder;

import java.io.Serializable;

public class BaseRequest implements Serializable {
    Settings settings = new Settings();

    /**
     * The values are copied when the request is built. A later reassignment of an AuthBuilder
     * field does not reach requests that already exist. Note that callbackUrl takes
     * AuthBuilder.notifyUrl.
     */
    public BaseRequest() {
        this.settings.merchantKey = AuthBuilder.merchantKey;
        this.settings.extraParam = AuthBuilder.extraParam;
        this.settings.partnerOrderNo = AuthBuilder.partnerOrderNo;
        this.settings.bizId = AuthBuilder.bizId;
        this.settings.callbackUrl = AuthBuilder.notifyUrl;
        this.settings.requestId = AuthBuilder.requestId;
    }

    public static class Settings {
        public String requestId;
        public String merchantKey;
        public String extraParam;
        public String partnerOrderNo;
        public String bizId;
        public String callbackUrl;
    }
}
