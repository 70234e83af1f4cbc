/*
 * Response with one boolean ready flag on top of ResultBase.
 */
package com.mf.mpos.g.response;

public class ReadyResponse extends ResultBase {

	public boolean ready;
}
