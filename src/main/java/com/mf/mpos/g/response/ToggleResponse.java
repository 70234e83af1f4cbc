/*
 * Response carrying one boolean enabled flag beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class ToggleResponse extends ResultBase {

	public boolean enabled;
}
