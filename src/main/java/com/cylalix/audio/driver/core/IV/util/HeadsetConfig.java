/*
 * Holds process-wide settings and status codes as static fields that other classes read and write
 * directly. Only the status codes, sample rates and timeout constant are final; the save-mode
 * values can be reassigned. fileSaveMode copies defaultSaveMode once, when the class initializes,
 * so later writes to defaultSaveMode never reach it.
 */
package com.cylalix.audio.driver.core.IV.util;

public class HeadsetConfig {
    public static int defaultSaveMode;
    public static final int STATUS_OK = 1;
    public static final int ERR_INVALID_ARGS = -5;
    public static final int ERR_IO = -6;
    public static final int ERR_SAMPLE_RATE = -4;
    public static final int ERR_NOT_INITIALIZED = -9;
    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;
    public static int MODE_BOTH = 3;
    public static final int SAMPLE_RATE_HIGH = 44100;
    public static final int SAMPLE_RATE_MID = 22050;
    public static final int SAMPLE_RATE_LOW = 11025;
    public static final long DEFAULT_TIMEOUT_MS = 3000;
    public static boolean debugEnabled = true;
    public static boolean absZero = false;
    public static boolean reserved = false;
    public static boolean fixWave = false;
    public static int minAvailableAmplitude = 3000;
    public static int timeOutMs = 3000;
    public static int initBufferArgs = 4;
    public static int initTrackBufferArgs = 1;
    public static boolean cmdPrefix = true;
    public static int spare = 0;
    public static int fileSaveMode = HeadsetConfig.defaultSaveMode;
}
