/*
 * Returns the string it is given unchanged, as the same reference.
 */
package com.lorritor;

public class DeviceEventHandler {

	public static String identity(String data){
		return data;
	}

}
