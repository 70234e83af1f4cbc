/*
 * Response carrying one byte level value beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class LevelResponse extends ResultBase {

	public byte level;
}
