/*
 * Result code plus a single string value.
 */
package com.mf.mpos.g.response;

public class Text extends ResultBase {
    public String text;
}
