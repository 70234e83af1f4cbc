/*
 * Holds the SDK version string as a single compile-time constant.
 */
package com.cylalix.audio.driver.dovila2;

public class DovilaVersion {

    public static final String VERSION = "V1.00.00.R3430";

}
