/*
 * Static entry point that sets up a UartDriver for command transfer and writes settings into
 * shared static config (FrameConfig, SdkConfig, HexUtils). An init method must succeed first,
 * since command calls need lastResult to be 1. They also need a valid sample-rate and baud-mode
 * pairing before the command reaches driver.transCommand. After init, repeated init calls only
 * switch baud mode, and sample rate in the two-argument form, through the driver. uninitAudio and
 * initAudio stop and start audio through SdkHelper and move lastResult between -4 and 1, leaving
 * initialized set. Errors come back as negative codes held in lastResult.
 */
package com.cylalix.audio.driver.core.sdk;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.VI.audio.SdkHelper;
import com.cylalix.audio.driver.core.VI.driver.FrameConfig;
import com.cylalix.audio.driver.core.VI.driver.UartDriver;
import com.cylalix.audio.driver.core.VI.input.CommandConfig;
import com.cylalix.audio.driver.core.VI.reflect.FileUtilsRegistry;
import com.cylalix.audio.driver.core.VI.util.HexUtils;
import com.cylalix.audio.driver.core.VI.util.Logger;
import com.cylalix.audio.driver.core.VI.util.SdkConfig;

/**
 * sdk对外接口
 */
public class DovilaSdk {

	/**
	 * initStarted is reset after each attempt, so initSdkWithLengths can retry a failed init.
	 */
	private static boolean initialized = false; //是否初始化
	private static boolean initStarted = false; //是否开始初始化
	/**
	 * Baud mode, 0 or 3. It starts at 0 and is read by setPreLength and setEndLength to pick the
	 * points-per-unit factor.
	 */
	private static int baudrate; //波特率
	/**
	 * Used by initSdk(int) when no rate has been set yet.
	 */
	private static int sampleRate = 44100;
	private static UartDriver driver;
	/**
	 * Result of the last driver init or sample-rate change. Only 1 lets commands through; any
	 * other value is returned as the error code, so it is -9 before any init.
	 */
	private static int lastResult = -9;

	private final static String LOG_TAG = "DovilaApi";

	/**
	 * 初始化sdk并按长度设置帧参数
	 */
	public static void initSdkWithLengths(int theSampleRate, int besselLength_cmd, int baudrate) {
		// Once initialized, only a baud change is applied; the sample rate is never changed here.
		// Frame sizes are written into FrameConfig before driver.init runs.
		Logger.debug(LOG_TAG, " call initSDK(" + theSampleRate + "," + besselLength_cmd
				+ ", " + baudrate + ") ");

		if (!initialized) {
			if (!initStarted) {
				initStarted = true;
				sampleRate = theSampleRate; //采样率
				if (driver == null) {
					driver = new UartDriver(sampleRate);
				}
				DovilaSdk.baudrate = baudrate;
				applyFrameLengths(besselLength_cmd, baudrate);

				lastResult = driver.init(baudrate, theSampleRate);

				if (lastResult == 1) {
					initialized = true;
				}
				initStarted = false;
				Logger.debug(LOG_TAG, "init:" + initialized);
			}

		} else {
			if (DovilaSdk.baudrate != baudrate) {
				changeBaudrate(baudrate);
			}
		}


	}

	/**
	 * 根据波特率模式(0或3)设置帧长度及前后点数
	 */
	private static void applyFrameLengths(int besselLength_cmd, int baudrate) {
		// Example with besselLength_cmd 40, which gives besselLength 20. Baud 0 gives a short
		// frame of 184 - 20 + 18 = 182 and a long frame of 182 * 14700 / 3675 = 728. Baud 3 gives
		// a long frame of 735 - 20 + 73 = 788 and a short frame of 197. Any other baud value
		// leaves FrameConfig as it was.
		int besselLength = besselLength_cmd / 2;

		if (baudrate == 0) {
			FrameConfig.shortFrameLength = 184 - besselLength + 18;
			FrameConfig.longFrameLength = FrameConfig.shortFrameLength * 14700 / 3675;

			FrameConfig.prePoints = FrameConfig.shortFrameLength;
			FrameConfig.endPoints = 184;

		} else if (baudrate == 3) {
			FrameConfig.longFrameLength = 735 - besselLength + 73;
			FrameConfig.shortFrameLength = FrameConfig.longFrameLength * 3675 / 14700;

			FrameConfig.prePoints = FrameConfig.longFrameLength;
			FrameConfig.endPoints = 735;

		}
	}

	public static void uninitAudio() {
		Logger.debug(LOG_TAG, " call uninitAudio()");

		// Does nothing before a successful init. initialized stays true, so initAudio can restart
		// audio, but commands return -4 until initAudio or changeSampleRate sets lastResult back
		// to 1.
		if (initialized) {
			Logger.debug(LOG_TAG, "Do uninitSDK!");
			SdkHelper.stopAudio();
			driver.state = 0; // 改变音频模块状态
			// Set to the current elapsed time minus timeoutMs.
			SdkHelper.lastStopTime = SystemClock.elapsedRealtime() - SdkConfig.timeoutMs;
			lastResult = -4; // 未初始化
		}
	}

	/**
	 * Stops audio first. The stored rate is updated even when the driver rejects it, and
	 * lastResult becomes 1 or -4 from the driver's answer. Without a driver it returns false and
	 * leaves the rate alone.
	 */
	public static synchronized boolean changeSampleRate(int sampleRate) {
		Logger.debug(LOG_TAG, " call changeSampleRate(" + sampleRate + ")");
		uninitAudio();
		if (driver != null) {
			DovilaSdk.sampleRate = sampleRate;

			if (driver.changeSampleRate(baudrate, DovilaSdk.sampleRate) == 1) {
				lastResult = 1;
				return true;
			} else {
				lastResult = -4;
				return false;
			}
		}
		return false;
	}

	public static void initAudio() {
		Logger.debug(LOG_TAG, " call initAudio()");
		// Sets lastResult to 1 after starting audio, which lets commands through again.
		if (initialized) {
			Logger.debug(LOG_TAG, "Do initSDK!");
			SdkHelper.startAudio();
			lastResult = 1;
		}
	}

	/**
	 * 发送命令
	 *
	 * @param cmd       命令内容
	 * @param cmdLength 命令长度
	 * @param result    接收返回数据
	 * @return 返回数据长度或错误码
	 */
	public static int transCommand(byte[] cmd, int cmdLength, byte[] result) {
		Logger.debug(LOG_TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
		// Uses the stored baud mode and a fixed 3000 ms timeout. transCommandAtBaud lets a caller
		// pick the mode per call without changing the stored one.
		return doTransCommand(cmd, cmdLength, result, DovilaSdk.baudrate, 3000L);
	}

	public static int transCommandAtBaud(byte[] cmd, int cmdLength, byte[] result,
										 int baudrate) {
		return doTransCommand(cmd, cmdLength, result, baudrate, 3000L);
	}

	/**
	 * 执行命令传输, 使用指定的波特率模式和超时
	 */
	private static synchronized int doTransCommand(byte[] cmd, int cmdLength, byte[] result, int baudrate, long timeout) {
		// Synchronized, so only one command is in flight at a time. Example: after uninitAudio it
		// returns -4, and with rate 22050 and baud 3 it returns -5. Otherwise the driver's return
		// value is used as the response length for the hex log.
		Logger.debug(LOG_TAG, " call transCommand(byte[] cmd, int cmdLen,"
				+ "byte[] resBuf, int baudrate, long timeout)");

		if (!isInitialized()) {
			return lastResult;
		} else if (!isValidConfig(sampleRate, baudrate)) {
			return -5;
		}
		int i = 0;

		Logger.debug(LOG_TAG,
				("send->" + HexUtils.toHexString(cmd, cmd.length)));

		// The timeout is narrowed to int for the driver.
		i = driver.transCommand(cmd, cmdLength, result, baudrate, (int) timeout);

		Logger.debug(LOG_TAG,
				("receive->" + HexUtils.toHexString(result, i)));
		return i;
	}

	/**
	 * 以波特率模式和采样率初始化sdk
	 */
	public static void initSdk(int baudrate, int sampleRate) {
		// Waits 100 ms before anything else. After init, a baud change is applied before a rate
		// change.
		Logger.debug(LOG_TAG, " call initSDK(" + baudrate + "," + sampleRate + ") ");
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!initialized) {
			// Must be set before setEncodePreLength, because setPreLength and setEndLength read
			// this static field to scale the point counts.
			DovilaSdk.baudrate = baudrate;
			setEncodePreLength(baudrate);
			DovilaSdk.sampleRate = sampleRate;

			if (driver == null) {
				driver = new UartDriver(DovilaSdk.sampleRate); //音频驱动
			}

			lastResult = driver.init(baudrate, sampleRate); //执行初始化

			if (lastResult == 1) {
				initialized = true;
			}
			Logger.debug(LOG_TAG, "init:" + initialized);

		} else {
			if (DovilaSdk.baudrate != baudrate) {
				changeBaudrate(baudrate);
			}

			if (DovilaSdk.sampleRate != sampleRate) {
				changeSampleRate(sampleRate);
			}
		}
	}

	/**
	 * 以波特率模式和当前采样率初始化sdk
	 */
	public static void initSdk(int baudrate) {
		// Keeps the current sample rate, 44100 unless set earlier.
		Logger.debug(LOG_TAG, " call initSDK(" + baudrate + ") ");
		if (!initialized) {
			DovilaSdk.baudrate = baudrate;
			setEncodePreLength(baudrate);

			if (driver == null) {
				driver = new UartDriver(sampleRate);
			}

			lastResult = driver.init(baudrate, sampleRate);

			if (lastResult == 1) {
				initialized = true;
			}
			Logger.debug(LOG_TAG, "init:" + initialized);

		} else {
			if (DovilaSdk.baudrate != baudrate) {
				changeBaudrate(baudrate);
			}
		}
	}

	public static void setCmdPrefix(boolean enabled) {
		Logger.debug(LOG_TAG, " call setCmdPrefix(" + enabled + ") ");
		SdkConfig.cmdPrefixEnabled = enabled;
	}

	// 获取版本号
	public static String getVersion() {
		return "V3.00.00.R3430";
	}

	public static void setDebug(boolean debug) {
		SdkConfig.debugEnabled = debug;
	}

	/**
	 * Tests lastResult rather than initialized, so uninitAudio blocks commands even though
	 * initialized stays true.
	 */
	private static boolean isInitialized() {
		return lastResult == 1; // 状态为1(已初始化)
	}

	/**
	 * Reapplies the stored preLength and endLength, so prePoints and endPoints are recomputed for
	 * the current static baudrate.
	 */
	private static void setEncodePreLength(int baudrate) {
		Logger.debug(LOG_TAG, " call setEncodePreLength(" + baudrate + ") ");
		setPreLength(FrameConfig.preLength);
		setEndLength(FrameConfig.endLength);
	}

	/**
	 * 以文件作为输入传输命令, 期间临时关闭命令前缀
	 */
	public static int transCommandWithPrefix(String filePath, byte[] result) {
		// Points CommandConfig at the file and sets its mode to 1, then sends a single zero byte
		// through transCommand. The prefix is switched off during the call and turned back on only
		// if it was on before. The mode is set to 0 afterwards, whatever it was before.
		byte[] cmd = new byte[1];
		boolean orig = SdkConfig.cmdPrefixEnabled;

		if (SdkConfig.cmdPrefixEnabled) {
			SdkConfig.cmdPrefixEnabled = false;
			orig = true;
		}

		CommandConfig.setFilePath(filePath);
		CommandConfig.setMode(1);

		int ret = transCommand(cmd, 1, result);

		if (orig) {
			SdkConfig.cmdPrefixEnabled = true;
		}
		CommandConfig.setMode(0);
		return ret;
	}

	/**
	 * The stored baud mode and point counts change only when the driver accepts the change; it
	 * returns false when there is no driver.
	 */
	public static synchronized boolean changeBaudrate(int baudrate) {
		Logger.debug(LOG_TAG, " call changeBaudrate(" + baudrate + ")");
		if (driver != null) {
			boolean ret = driver.changeBaudrate(baudrate, DovilaSdk.sampleRate);

			if (ret) {
				DovilaSdk.baudrate = baudrate;
				setEncodePreLength(baudrate);
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Scales by points per unit for the mode. Baud 0 gives length * 184 / 100, so 50 becomes 92;
	 * baud 3 gives length * 735 / 100, so 50 becomes 367. Other modes store the length but leave
	 * prePoints unchanged.
	 */
	public static void setPreLength(int length) {
		Logger.debug(LOG_TAG, " call setPreLength(" + length + ") ");
		FrameConfig.preLength = length;

		if (baudrate == 0) {
			FrameConfig.prePoints = length * 184 / 100;

		} else if (baudrate == 3) {
			FrameConfig.prePoints = length * 735 / 100;
		}
	}

	/**
	 * Same scaling as setPreLength: a length of 100 becomes 184 end points at baud 0 or 735 at
	 * baud 3.
	 */
	public static void setEndLength(int length) {
		Logger.debug(LOG_TAG, " call setEndLength(" + length + ") ");
		FrameConfig.endLength = length; // 尾点数

		if (baudrate == 0) {
			FrameConfig.endPoints = length * 184 / 100;

		} else if (baudrate == 3) {
			FrameConfig.endPoints = length * 735 / 100;
		}
	}

	public static void setTimeOut(int timeout) {
		Logger.debug(LOG_TAG, " call setTimeOut(" + timeout + ")");
		SdkConfig.timeoutMs = timeout;
	}

	public static void setReserved(int reserved) {
		SdkConfig.reserved = reserved;
	}

	public static void setMaxAmplitude(int maxAmplitude) {
		 Logger.debug(LOG_TAG, " call setMaxAmplitude(" + maxAmplitude + ") ");
		// Sets a range symmetric around zero. The short cast wraps values above 32767, so 40000
		// becomes -25536.
		FrameConfig.setMaxAmplitude(((short) maxAmplitude));
		FrameConfig.setMinAmplitude(((short) -maxAmplitude));
	}

	public static void setMinAvailableAmplitude(int minAvailableAmplitude) {
		Logger.debug(LOG_TAG, " call setMinAvailableAmplitude(" + minAvailableAmplitude + ") ");
		SdkConfig.minAvailableAmplitude = minAvailableAmplitude;
	}

	public static void setAbsZero(boolean enabled) {
		Logger.debug(LOG_TAG, " call setAbsZero(" + enabled + ") ");
		SdkConfig.absZero = enabled;
	}

	public static void setFixWave(boolean enabled) {
		Logger.debug(LOG_TAG, " call fixWave(" + enabled + ") ");
		SdkConfig.fixWave = enabled;
	}

	public static void setInitBufferArgs(int initBufferArgs) {
		Logger.debug(LOG_TAG, " call setInitBufferArgs(" + initBufferArgs + ") ");
		SdkConfig.initBufferArgs = initBufferArgs;
	}

	public static void setInitTrackBufferArgs(int initTrackBufferArgs) {
		Logger.debug(LOG_TAG, " call setInitTrackBufferArgs("
				+ initTrackBufferArgs + ") ");
		SdkConfig.initTrackBufferArgs = initTrackBufferArgs;
	}

	public static void setFileSaveMode(int saveMode) {
		Logger.debug(LOG_TAG, " call setFileSaveMode("+saveMode+")");

		SdkConfig.saveMode = saveMode;
	}

	public static void setDebugModel(boolean enabled, boolean isSaveTXT,
									 boolean isStoreTXT) {
		Logger.debug(LOG_TAG, " call debugModel(" + enabled + "," + isSaveTXT
				+ "," + isStoreTXT + ") ");

		SdkConfig.debugEnabled = enabled;

		// When both flags are false, saveMode is left as it was.
		if (isSaveTXT && isStoreTXT) {
			SdkConfig.saveMode = SdkConfig.MODE_BOTH;
		} else if (isSaveTXT) {
			SdkConfig.saveMode = SdkConfig.MODE_LEFT;
		} else if (isStoreTXT) {
			SdkConfig.saveMode = SdkConfig.MODE_RIGHT;
		}
	}

	public static void setDebugModelWithPath(boolean logEnabled,
											 boolean txtEnabled, boolean storeEnabled, boolean isUseApi,
											 String savePath) {
		Logger.debug(LOG_TAG, " call debugModel(" + logEnabled + ","
				+ txtEnabled + "," + storeEnabled + "," + isUseApi + ","
				+ savePath + ") ");

		SdkConfig.debugEnabled = logEnabled;

		// As in setDebugModel, saveMode keeps its previous value when neither txtEnabled nor
		// storeEnabled is set.
		if (txtEnabled && storeEnabled) {
			SdkConfig.saveMode = SdkConfig.MODE_BOTH;
		} else if (txtEnabled) {
			SdkConfig.saveMode = SdkConfig.MODE_LEFT;
		} else if (storeEnabled) {
			SdkConfig.saveMode = SdkConfig.MODE_RIGHT;
		}
		HexUtils.savePath = savePath;
	}

	public static void registerFileUtils(Class<?> fileUtils) {
		Logger.debug(LOG_TAG, " call registerFileUtils(" + fileUtils + ")");
		FileUtilsRegistry.registerUtilsClass(fileUtils);
	}

	/**
	 * Accepts baud 0 with 44100, 22050 or 11025 Hz, and baud 3 only with 44100 Hz. So (11025, 0)
	 * passes and (22050, 3) fails.
	 */
	private static boolean isValidConfig(int sampleRate, int baudrate) {
		if ((baudrate != 3)
				&& (baudrate != 0)) {
			return false;
		}

		if ((sampleRate != 44100)
				&& (sampleRate != 22050)
				&& (sampleRate != 11025)) {
			return false;
		}

		// 波特率模式3只支持44100采样率
		if ((sampleRate != 44100)
				&& (baudrate == 3)) {
			return false;
		}

		return true;
	}
}
