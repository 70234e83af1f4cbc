/*
 * Holds the build tag that DovilaConfig.getVersion appends to its version string.
 */
package com.cylalix.audio.config.VI;

public class BuildInfo {
    public static final String BUILD_TAG = "B1172";

    public BuildInfo() {
    }
}
