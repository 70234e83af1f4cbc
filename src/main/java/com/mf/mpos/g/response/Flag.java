/*
 * Result code plus a single enabled flag.
 */
package com.mf.mpos.g.response;

public class Flag extends ResultBase {
    public boolean enabled;
}
