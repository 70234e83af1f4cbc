/*
 * Holds the audio configuration build code; DovilaConfig.getVersion repeats it as a literal.
 */
package com.cylalix.audio.config.dovila;

public class BuildInfo {
	/**
	 * AudioConfig组包版本
	 */
	public static final String BUILD_CODE = "B1172";
}
