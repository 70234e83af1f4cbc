package com.cylalix.bluetooth3.config;

/**
 * Timeouts of the BLE reader, in milliseconds, and whether its errors are logged.
 */
public class ReaderConfig {
    private static long exchangeTimeout = 3000;
    private static long connectTimeout = 10000;
    private static boolean debug;

    public static long getExchangeTimeout() { return exchangeTimeout; }
    public static void setExchangeTimeout(long timeout) { exchangeTimeout = timeout; }
    public static long getConnectTimeout() { return connectTimeout; }
    public static void setConnectTimeout(long timeout) { connectTimeout = timeout; }
    public static boolean isDebug() { return debug; }
    public static void setDebug(boolean on) { debug = on; }
}
