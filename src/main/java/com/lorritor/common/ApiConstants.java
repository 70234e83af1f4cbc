package com.lorritor.common;

import com.lorritor.config.AuthBuilder;

/**
 * Where the SDK's requests go: the server named by the "jft.baseUrl" system property (the app's own
 * server setting), else the SDK's service.
 */
public class ApiConstants {

    public static final String SERVER_SETTING = "jft.baseUrl";

    public static final String SDK_SERVER = "https://api.lorritor.example";

    /**
     * The path under the server, keyed by the merchant's public key.
     */
    public static String buildSdkPubKeyUrl(String path) {
        return System.getProperty(SERVER_SETTING, SDK_SERVER) + "/" + path + "/pub_key/" + AuthBuilder.appKey;
    }
}
