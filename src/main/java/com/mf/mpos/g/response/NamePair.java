/*
 * Result code plus two string values, first and second.
 */
package com.mf.mpos.g.response;

public class NamePair extends ResultBase {
    public String first;
    public String second;
}
