/*
 * Standalone status holder with an ok flag, a numeric code and a message.
 */
package com.mf.mpos.g.response;

public class Status2
{
	public boolean ok;
	public int code;
	public String message;

}
