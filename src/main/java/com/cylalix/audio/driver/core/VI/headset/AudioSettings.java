/*
 * Holds constant and mutable static settings shared across the headset package. Of these, Logger
 * reads debugEnabled to decide whether to write to the Android log at all.
 */
package com.cylalix.audio.driver.core.VI.headset;

/**
 * 音频相关常量
 *
 */
public class AudioSettings
{
    public static int initialIndex = 0;
    public static int stateIdle = 1;
    public static int stateActive = 2;
    public static int stateDone = 3;

    public static final int modeIdle = 1;

    public static final int errorCodeIo = -5;
    public static final int errorCodeBusy = -6;
    public static final int errorCodeTimeout = -4;
    public static final int errorCodeAbort = -9;

    public static final int sampleRateHigh = 44100;
    public static final int sampleRateMid = 22050;
    public static final int sampleRateLow = 11025;

    public static final long defaultTimeout = 3000;
    public static int readTimeout = 3000;
    public static int writeTimeout = 3000;
    public static int retryCount = 4;
    public static int channelCount = 1;

    public static boolean verboseLog = true;

    public static boolean debugEnabled = true;
    public static boolean streaming = false;
    public static boolean paused = false;

    public static boolean autoCheckPassed = false;

    public static int counter = 0;
    /**
     * Copied from initialIndex once when the class loads, so later assignments to initialIndex do
     * not change currentIndex.
     */
    public static int currentIndex = initialIndex;
}
