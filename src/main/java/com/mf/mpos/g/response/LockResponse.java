/*
 * Response reporting one boolean locked state beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class LockResponse extends ResultBase {

	public boolean locked;
}
