/*
 * Callback for state changes, errors and completion, with fourteen int codes. Each CODE_n holds n
 * written in hex, from 0x29 (41) to 0x36 (54).
 */
package com.cylalix.e.errors;

public interface StateCallback
{
	void onStateChanged(int state);
	void onError(int code);
	void onComplete();
	public static int CODE_41 = 0x29;
	public static int CODE_42 = 0x2a;
	public static int CODE_43 = 0x2b;
	public static int CODE_44 = 0x2c;
	public static int CODE_45 = 0x2d;
	public static int CODE_46 = 0x2e;
	public static int CODE_47 = 0x2f;
	public static int CODE_48 = 0x30;
	public static int CODE_49 = 0x31;
	public static int CODE_50 = 0x32;
	public static int CODE_51 = 0x33;
	public static int CODE_52 = 0x34;
	public static int CODE_53 = 0x35;
	public static int CODE_54 = 0x36;
}
