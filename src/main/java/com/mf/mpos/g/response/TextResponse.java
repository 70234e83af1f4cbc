/*
 * Response carrying one text string beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class TextResponse extends ResultBase {

	public String text;
}
