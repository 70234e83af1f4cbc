/*
 * Holds a single fixed key string as a public constant for the package.
 */
package com.lorritor.common;

public class AppKeyHolder {
    public static final String appKey = "****0908********";
}
