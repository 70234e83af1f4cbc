/*
 * Result code paired with a boolean flag and a text value.
 */
package com.mf.mpos.g.response;

public class FlaggedText extends ResultBase {
    public boolean flag;
    public String text;
}
