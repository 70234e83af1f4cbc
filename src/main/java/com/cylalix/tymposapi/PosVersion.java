/*
 * Holds the POS API module's version string as a compile-time constant.
 */
package com.cylalix.tymposapi;

public class PosVersion {
    public static final String VERSION = "V1.00.00.R6439";
}
