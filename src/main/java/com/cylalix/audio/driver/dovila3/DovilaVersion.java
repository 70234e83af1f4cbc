/*
 * Holds the SDK version string as one compile-time constant.
 */
package com.cylalix.audio.driver.dovila3;

/**
 * DovilaVersion记录了SDK的版本</br>
 */
public class DovilaVersion {
	public final static String VERSION = "V1.00.00" + ".R" + 3430; 
	
}
