/*
 * Response holding one integer count alongside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class CountResponse extends ResultBase {

	public int count;
}
