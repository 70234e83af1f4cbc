package com.cylalix.bluetooth3;

/**
 * 用于定义常量
 */
public class BleConstants {
    /**
     * version
     */
	public static final String VERSION = "V1.00.00.R3948";
}
