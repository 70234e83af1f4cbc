/*
 * Holds the build identifier that DovilaConfig.getVersion appends to its version string.
 */
package com.cylalix.audio.config.mobile3;

public class BuildInfo {
	public static final String BUILD_ID = "B1172";
}
