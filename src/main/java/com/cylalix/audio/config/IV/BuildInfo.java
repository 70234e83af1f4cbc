/*
 * Exposes the build identifier as one public string constant.
 */
package com.cylalix.audio.config.IV;

public class BuildInfo {
    public static final String BUILD_ID = "B1172";
}
