/*
 * Mutable static settings and status constants shared across the driver; DriverLog reads
 * logEnabled on every call.
 */
package com.cylalix.audio.driver.core.dovila.util;

public class DriverConfig {
    /**
     * Same numbers as the statuses DovilaApi stores: 1 after a successful open, -4 after uninit,
     * -5 for a bad rate and mode, and -9 before init.
     */
    public static final int ERR_INIT = 1, ERR_TIMEOUT = -4, ERR_PARAM = -5, ERR_STATE = -6, ERR_DEVICE = -9;
    public static  int MODE_LEFT = 1, MODE_RIGHT = 2, MODE_BOTH = 3;
    public static final int SAMPLE_RATE_HIGH = 44100, SAMPLE_RATE_MID = 22050, SAMPLE_RATE_LOW = 11025;

    public static int debugFlags;
    /**
     * Copied from debugFlags during class setup, while debugFlags is still 0; later changes to
     * debugFlags do not reach it.
     */
    public static int fileSaveMode = debugFlags;

    public static final long DEFAULT_TIMEOUT = 3000;
    public static long timeoutMillis = 1500L;

    public static boolean enabled = true;
    public static boolean logEnabled = true;
    public static boolean absZero = false;
    public static boolean fixWave = false;
    public static boolean alternateMethod = false;
    public static int minAvailableAmplitude = 3000;
    public static int timeOut = 3000;
    public static int initBufferArgs = 4;
    public static int initTrackBufferArgs = 1;
    public static boolean cmdPrefix = true;

    public static int extraFlag = 0;
    public static int extraValue = 0;
    public static int bufferLimit = 250;
}
