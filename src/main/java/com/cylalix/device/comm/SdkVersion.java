/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.cylalix.device.comm;

public class SdkVersion {
    public static final String VERSION = "V1.00.00.R6381";
}
