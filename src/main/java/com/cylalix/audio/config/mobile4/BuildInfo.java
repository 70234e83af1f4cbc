/*
 * Holds the build identifier that DovilaConfig.getVersion appends to its fixed version prefix.
 */
package com.cylalix.audio.config.mobile4;

public class BuildInfo {
    public static final String BUILD_ID = "B1172";
}
