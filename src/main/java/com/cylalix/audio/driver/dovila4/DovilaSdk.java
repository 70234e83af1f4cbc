/*
 * Static facade over the DovilaApi audio core. A class initializer sets high baud and sample rate,
 * logging and the command prefix. Most methods forward one setting to the core, catching and
 * logging exceptions; the probes (autoCheck4, autoCheckWithConfig) switch baud rate, may apply a
 * stored configuration and send a fixed five-byte command with a 1000 ms timeout. A reply whose
 * last two bytes are 0x90 then 0x00 counts as success, updating the shared static flags checking
 * and connected and the cached baudrate. handleHeadSet drives the probe from plug events through a
 * single-thread executor, and transCommand sends caller commands while following split-packet
 * replies.
 */
package com.cylalix.audio.driver.dovila4;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.IV.DeviceConfig;
import com.cylalix.audio.config.IV.DovilaConfig;
import com.cylalix.audio.driver.core.IV.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSdk {
	/**
	 * Codes returned by transCommand for bad arguments: -11 for a null command or one shorter than
	 * five bytes, -12 for a null response buffer or one under 250 bytes, and -13 for a command
	 * length outside 1..cmdBuffer.length.
	 */
	public static final int ERROR_CMD_NULL = -11;
	public static final int ERROR_RES_NULL = -12;
	public static final int ERROR_CMD_LEN = -13;
	public static final int ERROR_CODE_14 = -14;
	public static final int ERROR_CODE_15 = -15;

	public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";

	public static final String STATE_KEY = "Dovila State";
	public static final String HEADSET_PLUG_KEY = "Headset Plug State";

	/**
	 * Baud selectors accepted by changeBaudrate; the Javadoc of autoCheck4 and the log messages
	 * pair 0 with 3675 and 3 with 14700.
	 */
	public static final int BAUD_LOW = 0;

	public static final int BAUD_HIGH = 3;
	/**
	 * The three sample rates accepted by changeSamplerate, each half the one above.
	 */
	public static final int SAMPLE_RATE_HIGH = 44100;
	public static final int SAMPLE_RATE_MID = 22050;
	public static final int SAMPLE_RATE_LOW = 11025;

	/**
	 * Probe results returned by autoCheck4, autoCheckWithConfig and checkResponse, turned into a
	 * boolean by AutoCheckTask.
	 */
	protected static final int RESULT_SUCCESS = 1002;
	protected static final int RESULT_FAILED = 1001;
	protected static final int RESULT_DISABLED = 1000;

	public static final String TAG = "DovilaSDKInterface";

	/**
	 * checking is true while a probe runs and while auto-check is off through setAutoCheck;
	 * connected is set true on each probe success; the two enabled flags gate the probes and
	 * autoConfig.
	 */
	private static boolean initialized = false;
	private static boolean checking = false;
	protected static boolean connected = false;
	private static boolean autoConfigEnabled = true;
	private static boolean autoCheckEnabled = true;

	/**
	 * Cached copies of the last rate the core accepted; getBaudrate and getSampleRate read these,
	 * not the core.
	 */
	private static int sampleRate;
	private static int baudrate;
	private static int mode;

	/**
	 * Single-thread pool on which handleHeadSet runs AutoCheckTask; it is replaced after an unplug
	 * event shuts it down.
	 */
	private static ExecutorService executor;
	static {
		// Runs once when the class is first used, so any first call, even setTimeOut, first
		// initialises the core at high baud and 44100 Hz; setDebug runs before initDovilaSDK3, so
		// core logging is on while the SDK initialises.
		baudrate = BAUD_HIGH;
		sampleRate = SAMPLE_RATE_HIGH;
		executor = Executors.newFixedThreadPool(1);
		setDebug(true);
		initDovilaSDK3();
	}

	private static void initDovilaSDK3() {
		Logger.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
		baudrate = BAUD_HIGH;
		sampleRate = SAMPLE_RATE_HIGH;
		// Pushes the defaults to the core, then enables the command prefix and logging and sets
		// file save mode 0; initialized is set only after all these calls return.
		DovilaApi.initSdk(baudrate, sampleRate);
		DovilaApi.setCmdPrefix6(true);
		DovilaApi.setLogEnabled(true);
		DovilaApi.setFileSaveMode6(0);
		Logger.debug(TAG, "initDovilaSDK() finished.");
		initialized = true;
	}

	/**
	 * 低速闪付： baudrate 0; 3675
	 * 高速闪付： baudrate 3; 14700
	 * 返回1002为认证成功，返回1001为认证失败,返回1000为认证关闭.
	 */
	static int autoCheck4(Context context) throws IOException, ParserConfigurationException, SAXException {

		// With auto-check disabled the probe is skipped entirely, leaving checking and connected
		// unchanged.
		if (!autoCheckEnabled) {
			return RESULT_DISABLED;
		}

		Logger.debug(TAG, "Call DovilaSDKInterface.autoCheck().");

		checking = true;

		// 先试高速
		byte[] cmdBuffer = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
		// The 260-byte reply buffer is read only at the length transCommand9 reports.
		byte[] resBuffer = new byte[256 + 4];
		// The high-speed try runs only if the core accepts the baud change; if that switch fails,
		// the low-speed try is skipped too and the method falls through to RESULT_FAILED.
		if (changeBaudrate(BAUD_HIGH)) {
			autoConfig(BAUD_HIGH, context);
			// Set after autoConfig, so 1000 ms is the value in force when the probe command is
			// sent.
			DovilaApi.setTimeOut5(1000);

			int state = DovilaApi.transCommand9(cmdBuffer, cmdBuffer.length, resBuffer);
			// Needs at least two reply bytes ending 0x90 then 0x00; a length-2 reply 0x90 0x00
			// passes, while a length of 0 or a negative error code fails the first test before any
			// index is read.
			if (state >= 2 && (resBuffer[state - 1] & 0xff) == 0x00 && (resBuffer[state - 2] & 0xff) == 0x90) {
				Logger.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
				checking = false;
				connected = true;
				baudrate = BAUD_HIGH;
				return RESULT_SUCCESS;
			}
			// 如果高速没测到，就转去测低速
			if (changeBaudrate(BAUD_LOW)) {
				autoConfig(BAUD_LOW, context);
				DovilaApi.setTimeOut5(1000);

				state = DovilaApi.transCommand9(cmdBuffer, cmdBuffer.length, resBuffer);
				if (state >= 2 && (resBuffer[state - 1] & 0xff) == 0x00 && (resBuffer[state - 2] & 0xff) == 0x90) {
					Logger.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
					checking = false;
					connected = true;
					baudrate = BAUD_LOW;
					return RESULT_SUCCESS;
				}
				Logger.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
			}
		}

		// Common failure exit for a rejected baud change or a failed low-speed reply.
		checking = false;
		connected = false;
		return RESULT_FAILED;

	}

	/**
	 * 发送命令并读取应答；应答以88H 81H结尾时表示分包，继续读取后续数据包.
	 */
	public static int transCommand(byte[] cmdBuffer, int cmdLength, byte[] resBuffer) {
		Logger.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

		// Checks run in this order, so a call with both a null command and a null buffer reports
		// ERROR_CMD_NULL.
		if (cmdBuffer == null || cmdBuffer.length < 5) {
			Logger.error(TAG, "cmd is null, or too short.");
			return ERROR_CMD_NULL;
		}

		if (resBuffer == null || resBuffer.length < 250) {
			Logger.error(TAG, "res is null, or too short.");
			return ERROR_RES_NULL;
		}

		if (cmdLength <= 0 || cmdLength > cmdBuffer.length) {
			Logger.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
			return ERROR_CMD_LEN;
		}

		// total_len counts payload bytes already stored in resBuffer across packets; each pass
		// sends one command into a fresh 300-byte buffer.
		int total_len = 0;
		while (true) {
			byte[] tempRes = new byte[300];
			int state = DovilaApi.transCommand9(cmdBuffer, cmdLength, tempRes);
			Log.d(TAG, "complete Dovila Api transCommand...");
			// A zero or negative core result is returned as-is even after earlier packets were
			// stored, so the caller sees only the error.
			if (state <= 0) { // 异常直接返回
				return state;
			}
			// Clamps the reported length to the temporary buffer so the trailer indices below stay
			// inside it.
			if (state > tempRes.length) {
				state = tempRes.length;
			}

			// A reply shorter than four bytes, or not ending in 0x88 0x81, is final and is
			// appended as far as space allows: a first 12-byte reply returns 12, while with 255
			// bytes already stored in a 260-byte buffer only 5 more are copied and 260 is
			// returned.
			if (state < 4 || !(tempRes[state - 2] == (byte) 0x88 && tempRes[state - 1] == (byte) 0x81)) {
				// 不是分包读取情况，直接返回结果
				int copyLen = Math.min(state, resBuffer.length - total_len);
				System.arraycopy(tempRes, 0, resBuffer, total_len, copyLen);
				return total_len + copyLen;
			}

			// 确定分包读取的数据包长度len_of_package
			int len_of_package = (tempRes[state - 4] << 8) | (tempRes[state - 3] & 0xff);

			// The two bytes before the trailer form a big-endian length, e.g. 0x00 0x40 gives 64;
			// a positive value means more packets follow, and the four trailer bytes are stripped
			// before copying.
			if (len_of_package > 0) {
				// 当前数据包还有数据
				state -= 4;
				total_len += state;
				// If this packet reaches or passes the end of resBuffer, only the bytes that fit
				// are copied and the buffer length is returned; e.g. 250 stored plus 16 new in a
				// 260-byte buffer copies 10 and returns 260.
				if (total_len - resBuffer.length >= 0) {
					// 数据太长，已装不满resBuffer
					System.arraycopy(tempRes, 0, resBuffer, total_len - state, resBuffer.length - (total_len - state));
					return resBuffer.length;
				}
				System.arraycopy(tempRes, 0, resBuffer, total_len - state, state);

				// 读取下一个数据包
				byte[] readCmdBuffer = { (byte) 0xF0, (byte) 0x80, 0x00, 0x00, (byte) len_of_package };
				// The next pass sends a read command whose last byte is the low eight bits of the
				// length, so 64 is sent as 0x40 and 300 as 0x2C.
				cmdBuffer = readCmdBuffer;
				cmdLength = readCmdBuffer.length;

			} else if (len_of_package == 0) {

				// A zero length marks the last packet: its payload is copied under the same
				// overflow rule, then the loop ends and the summed payload length is returned.
				state -= 4;
				total_len += state;
				if (total_len - resBuffer.length >= 0) {
					// 数据太长，已装不满resBuffer
					System.arraycopy(tempRes, 0, resBuffer, total_len - state, resBuffer.length - (total_len - state));
					return resBuffer.length;
				}
				// 所有数据读取完成
				System.arraycopy(tempRes, 0, resBuffer, total_len - state, state);
				break;
			}
		}
		return total_len;
	}

	/**
	 * Sends req whole and applies the same 0x90 0x00 test as the probes, updating checking and
	 * connected either way; res is indexed at the length the core reports.
	 */
	protected static int checkResponse(byte[] req, byte[] res, String successMsg) {
		int result;
		result = DovilaApi.transCommand9(req, req.length, res);
		if (result >= 2 && (res[result - 1] & 0xff) == 0x00 && (res[result - 2] & 0xff) == 0x90) {
			Logger.debug(TAG, successMsg);
			checking = false;
			connected = true;
			return RESULT_SUCCESS;
		}

		checking = false;
		connected = false;
		return RESULT_FAILED;
	}

	/**
	 * Only BAUD_HIGH or BAUD_LOW reach the core; the cached baudrate changes only when the core
	 * reports success.
	 */
	private static boolean changeBaudrate(int baudrate) {

		Logger.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		if (baudrate == BAUD_HIGH || baudrate == BAUD_LOW) {
			if (DovilaApi.changeBaudrate6(baudrate)) {
				Logger.debug(TAG, "Change baudrate success.");
				DovilaSdk.baudrate = baudrate;
				return true;
			} else {
				Logger.error(TAG, "Change baudrate failed.");
				return false;
			}
		} else {
			Logger.error(TAG, "Wrong baudrate.");
			return false;
		}
	}

	/**
	 * Same pattern for sample rate: only the three listed rates reach the core, and the cache
	 * follows a successful change.
	 */
	private static boolean changeSamplerate(int sampleRate) {

		Logger.debug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
		if (sampleRate == SAMPLE_RATE_HIGH || sampleRate == SAMPLE_RATE_MID || sampleRate == SAMPLE_RATE_LOW) {
			if (DovilaApi.changeSampleRate6(sampleRate)) {
				Logger.debug(TAG, "Change samplerate success.");
				DovilaSdk.sampleRate = sampleRate;
				return true;
			} else {
				Logger.error(TAG, "Change samplerate failed.");
				return false;
			}
		} else {
			Logger.error(TAG, "Wrong samplerate.");
			return false;
		}
	}

	private static void autoConfig(int baudrate, Context context) throws IOException, ParserConfigurationException,
			SAXException {

		// With auto-configuration off the probe runs on whatever settings the core already has.
		if (!autoConfigEnabled) {
			return;
		}

		Logger.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		// Its I/O and XML parsing exceptions propagate through the probe to its caller.
		DovilaConfig.applyConfig(baudrate, context);
	}

	/**
	 * 关闭音频
	 */
	public static void stopCore() {
		DovilaApi.uninitAudio6();
	}

	/**
	 * 初始化音频
	 */
	public static void startCore() {
		DovilaApi.initAudio6();
	}

	public static void setAudioEnabled(boolean enabled) {
		// Exceptions are printed and swallowed, so the caller gets no sign of failure.
		try {
			DovilaApi.setAbsZero6(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCoreLogEnabled(boolean enabled) {
		try {
			DovilaApi.setLogEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置是否打印日志，true打印，false不打印。
	public static void setDebug(boolean debug) {
		// One flag drives both the core's logging and this package's Logger.
		if (debug) {
			DovilaApi.setLogEnabled(true);
			Logger.enable();
		} else {
			DovilaApi.setLogEnabled(false);
			Logger.disable();
		}
	}

	public static void configureCore(boolean isHwCode, boolean cmdPrefix, boolean insertDecoding) {
		try {
			DovilaApi.setDebugModel(isHwCode, cmdPrefix, insertDecoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void configureCoreExt(boolean isHwCode, boolean cmdPrefix, boolean insertDecoding,
			boolean isHardwareCode, String playDevice) {
		try {
			DovilaApi.setDebugModelExtended(isHwCode, cmdPrefix, insertDecoding, isHardwareCode, playDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when the core throws.
	 */
	public static boolean setCoreFlag(boolean coreFlag) {
		try {
			DovilaApi.setFixWave(coreFlag);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Does not update the cached baudrate or sampleRate, so getBaudrate and getSampleRate keep
	 * their earlier values.
	 */
	public static boolean initSdk(int baudrate, int sampleRate) {
		try {
			DovilaApi.initSdk(baudrate, sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		Logger.verbose(TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = "
				+ String.valueOf(sampleRate));
		return true;
	}

	// 设置码率
	public static boolean setBaudrate(int baudrate) {
		// Unlike changeBaudrate there is no range check: any value reaches the core and is cached
		// if accepted.
		try {
			// A false result from changeBaudrate6 or an exception gives false and keeps the cached
			// value.
			if (DovilaApi.changeBaudrate6(baudrate)) {
				DovilaSdk.baudrate = baudrate;
			} else {
				Logger.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		Logger.verbose(TAG, "Success:change baudrate to " + String.valueOf(baudrate));
		return true;
	}

	public static int getBaudrate() {
		return baudrate;
	};

	// 设置采样率
	public static boolean setSampleRate(int sampleRate) {
		try {
			// Like setBaudrate, a false result from the core returns false.
			if (DovilaApi.changeSampleRate6(sampleRate)) {
				DovilaSdk.sampleRate = sampleRate;
			} else {
				Logger.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		Logger.verbose(TAG, "Success:change samplerate to " + String.valueOf(sampleRate));
		return true;
	}

	public static int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Like most setters below: forward the value, return false after logging if the core throws,
	 * otherwise log at verbose level and return true; the value is not cached here.
	 */
	public static boolean setTimeOut(int timeout) {
		try {
			DovilaApi.setTimeOut5(timeout);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set Timeout to " + String.valueOf(timeout));
		return true;
	}

	public static boolean setEndLength(int endLength) {
		try {
			DovilaApi.setEndLength6(endLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set setEndLength to " + String.valueOf(endLength));
		return true;
	}

	public static boolean setPreLength(int preLength) {
		try {
			DovilaApi.setPreLength6(preLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set setPreLength to " + String.valueOf(preLength));
		return true;
	}

	public static boolean setMaxAmplitude(int maxAmplitude) {
		try {
			DovilaApi.setMaxAmplitude6(maxAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set MaxAmplitude to " + String.valueOf(maxAmplitude));
		return true;
	}

	public static boolean setMinAvailableAmplitude(int minAvailableAmplitude) {
		try {
			DovilaApi.setMinAvailableAmplitude6(minAvailableAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(minAvailableAmplitude));
		return true;
	}

	public static boolean setInitBufferArgs(int recordbufferSize) {
		try {
			DovilaApi.setInitBufferArgs6(recordbufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: setInitBuffer ");
		return true;
	}

	public static boolean setInitTrackBufferArgs(int trackbufferSize) {
		try {
			DovilaApi.setInitTrackBufferArgs6(trackbufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: setInitTrackBuffer ");
		return true;
	}

	/**
	 * The delay is passed to the core's setExtra call.
	 */
	public static boolean setPlayDelay(int playDelay) {
		try {
			DovilaApi.setExtra(playDelay);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set PlayDelay to " + String.valueOf(playDelay));
		return true;
	}

	// 设置AudioTrack缓冲区并重启音频
	public static boolean setAudioTrackBuffer(int audioTrack) {
		// The buffer size is stored before the audio is uninitialised and initialised again; if
		// any step throws, later steps are skipped and false is returned.
		try {
			DovilaApi.setInitTrackBufferArgs6(audioTrack);
			DovilaApi.uninitAudio6();
			DovilaApi.initAudio6();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(audioTrack));
		return true;

	}

	// 设置AudioRecord缓冲区并重启音频
	public static boolean setAudioRecordBuffer(int audioRecord) {
		// Same restart sequence as setAudioTrackBuffer, for the record buffer size.
		try {
			DovilaApi.setInitBufferArgs6(audioRecord);
			DovilaApi.uninitAudio6();
			DovilaApi.initAudio6();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(audioRecord));
		return true;
	}

	public static boolean registerFileUtils(Class clazz) {
		try {
			DovilaApi.registerFileUtils6(clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		Logger.verbose(TAG, "Success: RegisterFileUtils Success");
		return true;
	}

	public static boolean setFileSaveMode(int mode) {
		try {
			DovilaApi.setFileSaveMode6(mode);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: set FileSaveMode to " + String.valueOf(mode));
		return true;
	}

	public static String getSdkVersion() {
		try {
			// An empty string is returned when reading the version throws.
			return DovilaApi.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
			return "";
		}
	}

	public static boolean setCmdPrefix(boolean needCmdPrefix) {
		try {
			DovilaApi.setCmdPrefix6(needCmdPrefix);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		Logger.verbose(TAG, "Success: Set CmdPrefix to " + String.valueOf(needCmdPrefix));
		return true;
	}

	public static String readConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
		return DovilaConfig.readConfigVersion(context);
	}

	//重新装载配置文件
	public static void applyConfig(String filePath, int baudrate,Context context) throws IOException,
			ParserConfigurationException, SAXException {
		DovilaConfig.loadConfigFromString(filePath,baudrate,context);
	}

	private static void setAutoCheck(boolean check) {
		// Disabling sets checking true and enabling clears it, so checking stays true while
		// auto-check is off.
		if (check) {
			Logger.debug(TAG, "openAutoCheck");
			autoCheckEnabled = true;
			checking = false;
		} else {
			Logger.debug(TAG, "closeAutoCheck");
			autoCheckEnabled = false;
			checking = true;
		}
	}

	private static void setAutoConfig(boolean config) {
		if (config) {
			Logger.debug(TAG, "openAutoConfig");
			autoConfigEnabled = true;
		} else {
			Logger.debug(TAG, "closeAutoConfig");
			autoConfigEnabled = false;
		}
	}

	static int autoCheckWithConfig(Context context) throws IOException, ParserConfigurationException, SAXException {

		if (!autoCheckEnabled) {
			return RESULT_DISABLED;
		}

		// Both stored configurations are loaded first; with neither present the probe fails
		// without touching the core or the flags.
		DeviceConfig config_421 = DovilaConfig.loadConfig(BAUD_LOW, context);
		DeviceConfig config_875 = DovilaConfig.loadConfig(BAUD_HIGH, context);

		if (config_421 == null && config_875 == null) {
			return RESULT_FAILED;
		}

		// A high-speed configuration takes priority and only one baud rate is tried; unlike
		// autoCheck4, no configuration is applied and there is no low-speed fallback.
		if (config_875 != null) {
			if (changeBaudrate(BAUD_HIGH)) {
				baudrate = BAUD_HIGH;
			} else {
				checking = false;
				connected = false;
				return RESULT_FAILED;
			}
		} else if (config_421 != null) {
			if (changeBaudrate(BAUD_LOW)) {
				baudrate = BAUD_LOW;
			} else {
				checking = false;
				connected = false;
				return RESULT_FAILED;
			}
		}

		checking = true;

		byte[] cmdBuffer = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
		byte[] resBuffer = new byte[256 + 4];
		// Same fixed command, 1000 ms timeout and 0x90 0x00 reply test as autoCheck4.
		DovilaApi.setTimeOut5(1000);
		int state = DovilaApi.transCommand9(cmdBuffer, cmdBuffer.length, resBuffer);
		if (state >= 2 && (resBuffer[state - 1] & 0xff) == 0x00 && (resBuffer[state - 2] & 0xff) == 0x90) {
			if (baudrate == 3) {
				Logger.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
			} else if (baudrate == 0) {
				Logger.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
			}
			checking = false;
			connected = true;
			return RESULT_SUCCESS;
		}
		return RESULT_FAILED;
	}

	// 耳机插入时将音量调到最大并在线程池中自动认证，拔出时关闭音频
	public static boolean handleHeadSet(Context context,boolean plugged) throws InterruptedException,
			ExecutionException {
		Logger.debug(TAG, "handleHeadSet to " + plugged);
		// On plug-in the music stream is set to its maximum volume before the probe is queued.
		if(plugged){
			((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
					((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			Logger.debug(TAG, "Set music volumn to max.");
			// An earlier unplug shuts the pool down, and a shut-down pool rejects new tasks, so a
			// new single-thread pool is created.
			if(executor.isShutdown()){
				executor = Executors.newFixedThreadPool(1);
			}
			// Looper.prepare throws if the thread already has a Looper, so it runs only when the
			// calling thread has none.
			if(Looper.myLooper() == null) {
	            Looper.prepare();
            }
			AutoCheckTask autoCheckTask = new AutoCheckTask(context);
			// future.get blocks the caller for at least the task's 1500 ms sleep plus the probe;
			// exceptions from the task arrive wrapped in ExecutionException.
			Future<Boolean> future = executor.submit(autoCheckTask);
			if(future.get()){
				Logger.error(TAG, "handleHeadSet() success.");
				return true;
			}
			Logger.error(TAG, "handleHeadSet() failed.");
			return false;
		}else{
			// shutdownNow interrupts a running check (a sleeping task gets InterruptedException),
			// then the audio core is uninitialised; this branch returns true.
			executor.shutdownNow();
			DovilaApi.uninitAudio6();
			return true;
		}
	}
}
