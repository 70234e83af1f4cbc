/*
 * Response holding a single boolean success flag alongside ResultBase fields.
 */
package com.mf.mpos.g.response;

public class FlagResponse extends ResultBase {

	public boolean success;
}
