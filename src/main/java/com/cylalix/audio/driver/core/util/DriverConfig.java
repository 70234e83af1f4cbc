/*
 * Holds class-wide driver settings: fixed result codes, of which CODE_OK is the only positive one,
 * the three supported sample rates and a default timeout. It also holds mutable flags and tuning
 * values that other classes read and write directly. debugEnabled starts true and gates
 * DriverLogger output, and fileMode starts at FILE_MODE_NONE.
 */
package com.cylalix.audio.driver.core.util;

public class DriverConfig {
    public final static int CODE_OK           = 1;
    public final static int CODE_FAILED 	  = -4;
    public final static int CODE_INVALID_PARAM= -5;
    public final static int CODE_BUSY 	      = -6;
    public final static int CODE_NOT_INIT	  = -9;

    public static final int SAMPLE_RATE_44100 = 44100;
    public static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_11025 = 11025;
    public static final long DEFAULT_TIMEOUT = 3000L;


    public static boolean debugEnabled = true;
    public static boolean absZero = false;
    public static boolean extraFlag = false;
    public static boolean fixWave = false;
    public static int minAvailableAmplitude = 3000;
    public static int timeOut = 3000;
    public static int initBufferArgs = 4;
    public static int initTrackBufferArgs = 1;
    public static boolean cmdPrefix = true;
    public static int extraValue = 0;

    public static int FILE_MODE_NONE = 0;
    public static int FILE_MODE_FIRST = 1;
    public static int FILE_MODE_SECOND = 2;
    public static int FILE_MODE_BOTH = 3;

    public static int fileMode = FILE_MODE_NONE;
}
