/*
 * Holds shared static settings and error-code constants that other SDK code reads and writes
 * directly. Most fields are mutable, so a change affects every reader at once. The save-mode
 * values are bit flags, with MODE_BOTH being the OR of left and right.
 */
package com.cylalix.audio.driver.core.util2;

/**
 * 音频架构sdk所用的参数设置
 */
public class SdkConfig {


	public static final int MODE_DEFAULT = 1;
	public static final int ERR_INVALID_PARAM = -5; // 参数错误
	public static final int ERR_NO_DEVICE = -6;
	public static final int ERR_NOT_INITIALIZED = -4; // 错误码:未初始化
	public static final int ERR_UNKNOWN = -9;

	/**
	 * Never assigned, so it stays 0 and gives saveMode an initial value that matches none of the
	 * mode bits.
	 */
	public static int modeNone;
	public static int MODE_LEFT = MODE_DEFAULT << 0; // 1 0001
	public static int MODE_RIGHT = MODE_DEFAULT << 1; // 2 0010
	public static int MODE_BOTH = MODE_LEFT | MODE_RIGHT; // 3 0011
	public static final int SAMPLE_RATE_44100 = 44100; //采样率 44100
	public static final int SAMPLE_RATE_22050 = 22050; //采样率22050
	public static final int SAMPLE_RATE_11025 = 11025; //采样率11025
	public static final long DEFAULT_TIMEOUT = 3000L;//默认传送命令超时时长
	/**
	 * Logging is on until a caller turns it off, because Logger checks this flag on every call.
	 */
	public static boolean debugEnabled = true; //开启调试日志
	public static boolean absZero;
	public static boolean flagReserved;
	public static boolean fixWave;
	public static int minAvailableAmplitude = 3000; //最小可用幅值
	public static int timeoutMs = 3000; //数据传送超时 ms
	public static int initBufferArgs = 4;
	public static int initTrackBufferArgs = 1;
	public static boolean cmdPrefixEnabled = true; //启用命令前缀
	public static int reserved;
	public static int saveMode = modeNone; //数据保存模式 0
}
