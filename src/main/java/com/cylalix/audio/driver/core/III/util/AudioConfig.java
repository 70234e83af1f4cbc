/*
 * Holds process-wide constants and mutable static settings: result codes, the three supported
 * sample rates, mode bit flags and tuning values. Because the settings are plain static fields, a
 * change made by any caller is seen by all.
 */
package com.cylalix.audio.driver.core.III.util;

public class AudioConfig {
	/*
	 * API返回的错误值
	 */
	public static final int RESULT_OK = 1;
	public static final int ERR_BAD_PARAM = -5;
	public static final int ERR_FAILED = -4;
	// 初始化
	public static final int ERR_INIT = -9;
	public static final int ERR_DEVICE = -6;

	/*
	 * 默认的采样频率
	 */
	public static final int SAMPLE_RATE_44K = 44100;
	/**
	 * Integer division of 44100 is exact here, giving 22050 and then 11025.
	 */
	public static final int SAMPLE_RATE_22K = SAMPLE_RATE_44K / 2;
	public static final int SAMPLE_RATE_11K = SAMPLE_RATE_44K / 4;

	/**
	 * 超时时间
	 */
	public static final long DEFAULT_TIMEOUT = 3000;
	
	public static int MODE_FLAG1 = 0x1;
	public static int MODE_FLAG2 = 0x2;
	/**
	 * Bitwise OR of the two flags, which is 0x3.
	 */
	public static int MODE_FLAG_BOTH = MODE_FLAG1 | MODE_FLAG2;

	/**
	 * 启用日志信息
	 */
	public static boolean logEnabled = true;

	public static boolean fixWave = false;
	public static boolean absZero = false;
	public static boolean cancelRequested = false;
	// 最低识别波形振幅
	public static int minAvailableAmplitude = 3000;
	// 超时时长
	public static int timeOut = 3000;

	public static int initBufferArgs = 4;

	public static int initTrackBufferArgs = 1;

	public static int extra = 0;

	public static boolean cmdPrefix = true;
	//默认保存方法
	public static int defaultSaveMode;

	/**
	 * Copied once at class load from defaultSaveMode, which is 0 at that point. Later changes to
	 * defaultSaveMode do not update saveMode.
	 */
	public static int saveMode = defaultSaveMode;
}
