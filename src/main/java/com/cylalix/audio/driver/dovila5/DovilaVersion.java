package com.cylalix.audio.driver.dovila5;

/**
 * DovilaSDKLib版本号<BR>
 * 
 */
public class DovilaVersion
{
	/** 供UI提示、制品跟踪、程序问题跟踪，提供SDK库版本号<BR> */
	public static final String VERSION = "V1.00.00.R3430";
	
}
