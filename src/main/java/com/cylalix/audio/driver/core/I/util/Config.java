/*
 * Holds process-wide settings as static fields: error codes, the supported sample rates, the debug
 * file-save mode values and mutable flags that other classes read at run time.
 */
package com.cylalix.audio.driver.core.I.util;

public class Config {
    public static final int FLAG_A = 1;
    public static final int ERR_CHANGE_RATE = -4;
    public static final int ERR_NOT_INIT = -5;
    public static final int ERR_BAD_RATE = -6;
    public static final int ERR_NOT_READY = -9;
    public static final int SAMPLE_RATE_44100 = 44100;
    public static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_11025 = 11025;


    public static final long DEFAULT_TIMEOUT_MS = 3000;
    public static int DEBUG_MODE_LEFT = 1;
    public static int DEBUG_MODE_RIGHT = 2;
    public static int DEBUG_MODE_BOTH = 3;
    /**
     * Has no initializer, so it is 0. Because it is declared before fileSaveMode, fileSaveMode
     * also starts at 0, which matches none of the DEBUG_MODE values.
     */
    public static int modeDefault;
    //配置项
    public static boolean debugEnabled = true;
    public static int fileSaveMode = Config.modeDefault;
    public static boolean absZero = false;
    public static boolean flagQ = false;
    public static boolean fixWave = false;
    public static int minAvailableAmplitude = 3000;
    public static int timeout = 3000;
    public static int initBufferArgs = 4;

    public static int initTrackBufferArgs = 1;

    public static boolean cmdPrefix = true;

    public static int extraFlag = 0;
}
