package com.cylalix.audio.config.mobile2;

/** 版本信息
 */
public class ConfigConstants {
	/** version */
	public static final String VERSION = "B1172";
}
