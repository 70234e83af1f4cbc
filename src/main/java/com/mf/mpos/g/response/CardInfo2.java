/*
 * Result code plus track 2 and track 3 text values.
 */
package com.mf.mpos.g.response;

public class CardInfo2 extends ResultBase {
    public String track2;
    public String track3;
}
