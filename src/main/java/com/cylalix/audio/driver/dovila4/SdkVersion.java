package com.cylalix.audio.driver.dovila4;

/**
 * Holds the same version string as VersionInfo, so both must be updated together.
 */
public class SdkVersion {
    // The version of the Dovila SDK
    public final static String VERSION = "V1.00.00.R3430";
}
