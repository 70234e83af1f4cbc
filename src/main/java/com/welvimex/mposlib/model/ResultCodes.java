/*
 * Success is the two-character status string "00", not an integer.
 */
package com.welvimex.mposlib.model;

public class ResultCodes {

	/**
	 * 成功码
	 */
	public static final String SUCCESS_CODE = "00";
}
