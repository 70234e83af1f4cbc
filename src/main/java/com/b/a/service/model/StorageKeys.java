/*
 * Holds fixed preference key names plus mutable static fields that act as process-wide state for
 * merchant, terminal, session and peripheral identity.
 */
package com.b.a.service.model;

/**
 * 存储键及全局参数
 */
public class StorageKeys {

    // 存储键常量
    public static final String MAC_KEY = "mac_key";
    public static final String PUB_KEY = "pubKey";
    public static String RANDOM_1 = "random1";
    public static String RANDOM_2 = "random2";
    public static final String CIPHER_KEY = "cipher_key";
    public static String merchantNo;
    public static String VERSION = "1.9.4";
    public static final String PERIPHERAL_SP = "peripheral_sp";
    public static String sessionId;
    public static String terminalNo;
    public static final String LAST_DEVICE = "last_device";
    /**
     * Non-final, so code can change this 4000 ms (4 second) default at runtime for every reader.
     */
    public static int TIMEOUT_MS = 4000;
    public static boolean debugEnabled;
    public static final String USER_KEY = "userKey";
    public static String peripheralAddress;
    public static String peripheralName;
    public static final String SERIAL = "serial";
}
