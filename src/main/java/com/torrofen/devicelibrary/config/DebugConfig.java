/*
 * Constant debug flag; being static final, callers inline it at compile time.
 */
package com.torrofen.devicelibrary.config;

public class DebugConfig {
    public static final boolean DEBUG = false;
}
