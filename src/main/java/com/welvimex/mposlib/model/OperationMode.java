/*
 * Three integer mode constants, 1 to 3, with no instance state.
 */
package com.welvimex.mposlib.model;

public class OperationMode {

	public static final int MODE_1 = 1;

	public static final int MODE_2 = 2;

	public static final int MODE_3 = 3;

}
