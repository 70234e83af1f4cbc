package com.lorritor;

import com.lorritor.common.Md5Util;

import java.util.UUID;

/**
 * Session helpers of the SDK's log reports.
 */
public class SdkUtils {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getSdkToken() {
        return Md5Util.sdkToken;
    }
}
