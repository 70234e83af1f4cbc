/*
 * Static facade over DovilaApi: most public methods forward one setting to DovilaApi, catch any
 * exception, log the outcome through DovilaLog and report success as a boolean. Loading the class
 * turns logging on and initializes the driver once at baudrate code 3 and 44100 Hz. A headset
 * plug-in runs an auto check on a single-thread executor; the check switches baudrate codes, may
 * validate stored config, and sends a probe whose reply must end in 0x90 0x00. transCommand sends
 * a command and keeps requesting follow-up chunks while replies end in 0x88 0x81, gathering the
 * payload into the caller's buffer. Baudrate, samplerate and the check flags are static state
 * shared by all callers.
 */
package com.cylalix.audio.driver.dovila;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.mobile.DeviceConfig;
import com.cylalix.audio.config.mobile.DovilaConfig;
import com.cylalix.audio.driver.core.dovila.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSDKInterface {

	public static final String TAG = "DovilaSDKInterface";

	public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";

	public static final String STATE_KEY = "Dovila State";
	public static final String HEADSET_PLUG_STATE_KEY = "Headset Plug State";

	/**
	 * Negative codes that transCommand returns before anything is sent, so they can't be mistaken
	 * for a response length.
	 */
	public static final int ERR_CMD_NULL = -11;
	public static final int ERR_RES_NULL = -12;
	public static final int ERR_CMD_LEN = -13;
	public static final int ERR_CODE_14 = -14;
	public static final int ERR_CODE_15 = -15;
	public static final int RESULT_OK = 0;

	/**
	 * applyBaudrate accepts only this code and 0.
	 */
	public static final int BAUDRATE_14700 = 3;

	/**
	 * The three samplerates applySamplerate accepts; changeSampleRate passes any value through to
	 * the driver.
	 */
	public static final int SAMPLERATE_44100 = 44100;
	public static final int SAMPLERATE_22050 = 22050;
	public static final int SAMPLERATE_11025 = 11025;

	/**
	 * Outcome codes of runAutoCheck, autoCheckByConfig and checkResponse; AutoCheckTask maps only
	 * CHECK_SUCCESS to true.
	 */
	protected static final int CHECK_DISABLED = 1000;
	protected static final int CHECK_FAILED = 1001;
	protected static final int CHECK_SUCCESS = 1002;

	/**
	 * Last baudrate code and samplerate the driver accepted through this class; initSDK does not
	 * update them.
	 */
	private static int baudrate = BAUDRATE_14700;
	private static int samplerate = SAMPLERATE_44100;

	/**
	 * Only setAutoConfig and setAutoCheck change these; with autoCheckEnabled false both check
	 * methods return CHECK_DISABLED without touching the driver.
	 */
	private static boolean autoConfigEnabled = true;
	private static boolean autoCheckEnabled = true;

	public static int getBaudrate() {
		return baudrate;
	}

	/**
	 * True while a check is in progress and false once it finishes; setAutoCheck(false) also sets
	 * it true.
	 */
	private static boolean autoCheckRunning = false;

	/**
	 * Result of the latest check, readable by other classes in the package.
	 */
	protected static boolean checkPassed = false;
	private static int lastResult = RESULT_OK;

	/**
	 * Guards initDovilaSDK2 so the driver is initialized once per class load.
	 */
	private static boolean sdkInitialized = false;

	/**
	 * One worker thread, so auto checks submitted by handleHeadSet2 run one at a time; an unplug
	 * shuts it down and the next plug-in makes a new one.
	 */
	private static ExecutorService executor = Executors
			.newFixedThreadPool(1);

	static {
		// Static initializers run in textual order, so the fields above already hold their
		// defaults here; moving this block above them would let their initializers overwrite what
		// initDovilaSDK2 sets, sdkInitialized included.
		setLogEnabled(true);
		DovilaSDKInterface.initDovilaSDK2();
	}

	/**
	 * Probes first at baudrate code 3, then at code 0 if the reply is wrong, running autoConfig
	 * before each probe; the baudrate field ends at the code that answered. If switching to code 3
	 * fails, CHECK_FAILED is returned without trying code 0.
	 */
	static int runAutoCheck(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		if (!autoCheckEnabled) {
			return CHECK_DISABLED;
		}

		DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.autoCheck().");
		autoCheckRunning = true;
		// The probe goes straight to DovilaApi.transCommand, so a reply ending in 0x88 0x81 is not
		// followed up the way this class's transCommand does.
		byte[] cmd = new byte[] { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x04,
				0x00, 0x00, 0x00, 0x00 };
		byte[] res = new byte[260];

		int resLen = 0;

		if (applyBaudrate(BAUDRATE_14700)) {
			DovilaSDKInterface.autoConfig(BAUDRATE_14700, context);
			// Replaces whatever timeout the caller set, such as the 300 ms AutoCheckTask sets, for
			// this exchange.
			DovilaApi.setTimeout(2000);
			resLen = DovilaApi.transCommand(cmd, cmd.length, res);
			// A reply passes only with at least two bytes whose last two are 0x90 then 0x00; e.g.
			// resLen 3 with 0x01 0x90 0x00 passes, while resLen 1 fails before any index is read,
			// so res[-1] is never touched.
			if (resLen < 2 || (!(res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90))) {
				// Second attempt at code 0, with the same probe and the same trailer test.
				if (applyBaudrate(0)) {
					DovilaSDKInterface.autoConfig(0, context);
					DovilaApi.setTimeout(2000);
					resLen = DovilaApi.transCommand(cmd, cmd.length, res);
					if (resLen < 2 || (!(res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90))) {
						DovilaLog.logError(TAG, "autoCheck() failed. Current baudrate = 3675.");
						autoCheckRunning = false;
						checkPassed = false;
						return CHECK_FAILED;
					}
					DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 3675.");
					autoCheckRunning = false;
					checkPassed = true;
					baudrate = 0;
					return CHECK_SUCCESS;
				}
				// Switching to code 0 failed, so no second probe was sent.
				autoCheckRunning = false;
				checkPassed = false;
				return CHECK_FAILED;
			}
			DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 14700.");
			autoCheckRunning = false;
			checkPassed = true;
			baudrate = BAUDRATE_14700;
			return CHECK_SUCCESS;
		}
		autoCheckRunning = false;
		checkPassed = false;
		return CHECK_FAILED;
	}

	/**
	 * Sends one command through DovilaApi and applies the same trailer test as runAutoCheck,
	 * clearing autoCheckRunning and setting checkPassed either way; msg is logged only on success.
	 */
	protected static int checkResponse(byte[] cmd, byte[] res, String msg) {
		int resLen = 0;
		resLen = DovilaApi.transCommand(cmd, cmd.length, res);
		if (resLen < 2
				|| (!(res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90))) {
			autoCheckRunning = false;
			checkPassed = false;
			return CHECK_FAILED;
		}
		DovilaLog.logDebug(TAG, msg);
		autoCheckRunning = false;
		checkPassed = true;
		return CHECK_SUCCESS;
	}

	/**
	 * Hands the baudrate code to DovilaConfig.validateAutoConfig unless auto config is off; its
	 * I/O and XML parser exceptions propagate through the check to AutoCheckTask.
	 */
	private static void autoConfig(int argv, Context context) throws IOException,
			ParserConfigurationException, SAXException {
		if (!autoConfigEnabled) {
			return;
		}

		DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		DovilaConfig.validateAutoConfig(argv, context);
	}

	/**
	 * Sends in, then, while each reply ends in 0x88 0x81, sends a 5-byte follow-up, appending each
	 * reply's payload to out and returning the total bytes written. Bad arguments give
	 * ERR_CMD_NULL, ERR_RES_NULL or ERR_CMD_LEN before anything is sent.
	 */
	public static int transCommand(byte[] in, int inLen, byte[] out) {
		byte[] far = in, fas;
		int ferlen, outLen = 0;
		boolean queryToMore0 = false;
		DovilaLog.logDebug(TAG,
				"Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

		// A 5-byte command is the shortest accepted, the same length as the follow-up command
		// built below.
		if (in == null || in.length < 5) {
			DovilaLog.logError(TAG, "cmd is null, or too short.");
			return ERR_CMD_NULL;
		}
		// Replies are read into a separate 300-byte buffer and copied into out only up to
		// out.length, so out is never overrun.
		if (out == null || out.length < 250) {
			DovilaLog.logError(TAG, "res is null, or too short.");
			return ERR_RES_NULL;
		}

		if (inLen <= 0 || inLen > in.length) {
			DovilaLog.logError(TAG,
					"cmdLen is less than 0, or larger than length of cmd.");
			return ERR_CMD_LEN;
		}

		// Example with a 256-byte out: a 200-byte reply ending 0x00 0x40 0x88 0x81 copies 196
		// bytes and sends F0 80 00 00 40; a following 70-byte reply with no trailer copies min(70,
		// 60) = 60 bytes, and 256 is returned.
		while (true) {
			// A fresh buffer each round, so bytes left from an earlier, longer reply can't be read
			// as this reply's trailer.
			fas = new byte[300];
			ferlen = DovilaApi.transCommand(far, inLen, fas);
			Log.d(TAG, "complete Dovila Api transCommand...");

			// Zero or negative driver results are returned directly, in place of outLen.
			if (ferlen <= 0) {
				return ferlen;
			}

			// A response ending in 0x88 0x81 is partial; the two bytes before
			// that trailer are sent back in the follow-up command.
			if (ferlen > fas.length) {
				// Clamps a reported length above 300 so the trailer indexes stay inside fas.
				ferlen = fas.length;
			}
			// Without a 0x88 0x81 trailer, or with fewer than 4 bytes, the reply is final: it is
			// copied whole, its last bytes included, up to the room left in out, and the loop
			// ends.
			if (ferlen < 4 || (fas[ferlen - 2] != (byte) 0x88)
					|| (fas[ferlen - 1] != (byte) 0x81)) {
				int copyLen = Math.min(ferlen, out.length - outLen);
				System.arraycopy(fas, 0, out, outLen, copyLen);
				outLen += copyLen;
				break;
			}

			// The two bytes before the trailer form a big-endian length with an unmasked high
			// byte, so its sign carries: 0x00 0x40 gives 64, 0x00 0x00 gives 0, 0x80 0x00 gives
			// -32768.
			int newlength = (fas[ferlen - 4] << 8);
			int newlength1 = newlength | (fas[ferlen - 3] & 0xFF);
			// Positive asks for another round, zero marks this chunk as the last, negative sends
			// the same command again without copying anything.
			if (newlength1 > 0) {
				queryToMore0 = true;
			} else if (newlength1 == 0) {
				queryToMore0 = false;
			} else {
				continue;
			}
			// If this chunk's payload (the reply less its 4-byte length and trailer) would reach
			// or pass out.length, only what fits is copied and the loop ends.
			int newlength2 = ferlen - 4 + outLen;
			if (newlength2 - out.length >= 0) {
				newlength2 = ferlen - 4;
				newlength2 = Math.min(newlength2, out.length - outLen);
				System.arraycopy(fas, 0, out, outLen, newlength2);
				outLen += newlength2;
				break;
			}

			// Payload only: the length field and trailer stay out of out.
			System.arraycopy(fas, 0, out, outLen, ferlen - 4);

			byte[] nextCmd = new byte[5];
			outLen += ferlen - 4;
			if (!queryToMore0) {
				break;
			}

			// Follow-up is 0xF0 0x80 0x00 0x00 plus the length's low byte only, so a length of
			// 0x01 0x2C (300) is sent as 0x2C.
			nextCmd[0] = (byte) 240;
			nextCmd[1] = (byte) 128;
			nextCmd[2] = 0;
			nextCmd[3] = 0;
			nextCmd[4] = (byte) (newlength1 & 0xFF);
			far = nextCmd;
			inLen = nextCmd.length;
		}
		return outLen;
	}

	/**
	 * Forwards to DovilaApi.setStartTime with no exception handling here.
	 */
	public static void setWaitTime(long waitCount) {
		DovilaApi.setStartTime(waitCount);
	}

	/**
	 * Parses the config file for the given baudrate code through DovilaConfig; parser and I/O
	 * exceptions reach the caller.
	 */
	public static void setupConfig(String configFilePath, int baudrate, Context context) throws IOException,
			ParserConfigurationException, SAXException {
		DovilaConfig.parseConfig(configFilePath, baudrate, context);
	}

	public static void setDebugMode(boolean enable) {
		DovilaApi.setExtraFlag(enable);
	}

	public static void configureAudioIo(boolean isOutputEnable,
			boolean isOutputToFile, boolean isInputEnable,
			boolean isInputFromFile, String audioFilePath) {
		// Driver exceptions are printed and swallowed, so the caller gets no sign of failure.
		try {
			DovilaApi.setDebugModelWithPath(isOutputEnable, isOutputToFile,
					isInputEnable, isInputFromFile, audioFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void configureFlags(boolean isEncryptEnable,
			boolean isSaveDecrypt, boolean isSaveDirectly) {
		// Same swallow-on-failure handling as configureAudioIo.
		try {
			DovilaApi.setDebugModel(isEncryptEnable, isSaveDecrypt,
					isSaveDirectly);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when changeBaudrate accepts the baudrate without throwing; otherwise
	 * the stored baudrate is left as it was.
	 */
	public static boolean changeBaudrate(int baudrate) {
		// Unlike applyBaudrate, the value is not limited to codes 0 and 3 before it reaches the
		// driver.
		try {
			if (DovilaApi.changeBaudrate(baudrate)) {
				// The parameter shadows the field, so the class name is needed to store it.
				DovilaSDKInterface.baudrate = baudrate;
			} else {
				DovilaLog.logError(TAG,
						"Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success:change baudrate to "
				+ String.valueOf(baudrate));
		return true;
	}

	/**
	 * Same rule as changeBaudrate: true only when the driver accepts the samplerate without
	 * throwing.
	 */
	public static boolean changeSampleRate(int sampleRate) {
		// Any samplerate is passed on; only applySamplerate limits it to the three SAMPLERATE
		// constants.
		try {
			if (DovilaApi.changeSampleRate(sampleRate)) {
				DovilaSDKInterface.samplerate = sampleRate;
			} else {
				DovilaLog.logError(TAG,
						"Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success:change samplerate to "
				+ String.valueOf(sampleRate));
		return true;

	}

	/**
	 * Calls DovilaApi.initSdk directly: sdkInitialized and the stored baudrate and samplerate stay
	 * unchanged, so getBaudrate and getSampleRate may no longer match the driver.
	 */
	public static boolean initSDK(int baudrate, int sampleRate) {
		try {
			DovilaApi.initSdk(baudrate, sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: InitSDK Success, baudrate = "
				+ String.valueOf(baudrate) + ", samplerate = "
				+ String.valueOf(sampleRate));
		return true;
	}

	/**
	 * AutoCheckTask calls reset then resume, so each probe follows a stop and restart of audio.
	 */
	public static void resume() {
		DovilaApi.initAudio();
	}

	public static void reset() {
		DovilaApi.uninitAudio();
	}

	public static boolean setMinAvailableAmplitude(int minAvailableAmplitude) {
		try {
			DovilaApi.setMinAvailableAmplitude(minAvailableAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set MinAvailableAmplitude to "
				+ String.valueOf(minAvailableAmplitude));
		return true;
	}

	public static boolean setPreLength(int value) {
		try {
			DovilaApi.setPreLength(value);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set setPreLength to "
				+ String.valueOf(value));
		return true;
	}

	/**
	 * Maps to DovilaApi.setFixWave; unlike its neighbours it logs nothing either way.
	 */
	public static boolean setEchoEnabled(boolean enable) {
		try {
			DovilaApi.setFixWave(enable);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean setEndLength(int value) {
		try {
			DovilaApi.setEndLength(value);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set setEndLength to "
				+ String.valueOf(value));
		return true;
	}

	public static boolean setMaxAmplitude(int maxAmplitude) {
		try {
			DovilaApi.setMaxAmplitude(maxAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set MaxAmplitude to "
				+ String.valueOf(maxAmplitude));
		return true;
	}

	/**
	 * A timeout set here does not outlast an auto check: runAutoCheck sets 2000 ms per probe and
	 * AutoCheckTask ends by setting 3000 ms.
	 */
	public static boolean setTimeOut(int timeout) {
		try {
			DovilaApi.setTimeout(timeout);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog.logError(TAG,
					"Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set Timeout to " + String.valueOf(timeout));
		return true;
	}

	public static int getSampleRate() {
		return samplerate;
	}

	public static int getState() {
		return DovilaApi.getState();
	}

	/**
	 * Maps to DovilaApi.setAbsZero; failures are printed and dropped.
	 */
	public static void setStreamFlag(boolean isMoreToLess) {
		try {
			DovilaApi.setAbsZero(isMoreToLess);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * AutoCheckTask turns the prefix off for a probe and back on after it, so a value set here can
	 * be replaced.
	 */
	public static boolean setCmdPrefix(boolean enable) {
		try {
			DovilaApi.setCmdPrefix(enable);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: Set CmdPrefix to " + String.valueOf(enable));
		return true;
	}

	/**
	 * Sets the defaults (code 3, 44100 Hz), initializes the driver with them, turns the command
	 * prefix and output flag on and sets file save mode 0; later calls return at once.
	 */
	private static void initDovilaSDK2() {
		DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
		if (sdkInitialized) {
			return;
		}
		baudrate = BAUDRATE_14700;
		samplerate = SAMPLERATE_44100;
		DovilaApi.initSdk(baudrate, samplerate);
		DovilaApi.setCmdPrefix(true);
		// setLogEnabled and setPlayEnabled call this same DovilaApi.setOutputFlag, so all three
		// share one switch.
		DovilaApi.setOutputFlag(true);
		DovilaApi.setFileSaveMode(0);
		DovilaLog.logDebug(TAG, "initDovilaSDK() finished.");
		sdkInitialized = true;
	}

	public static boolean setFileSaveMode(int fileSaveMode) {
		try {
			DovilaApi.setFileSaveMode(fileSaveMode);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set FileSaveMode to "
				+ String.valueOf(fileSaveMode));
		return true;
	}

	/**
	 * Passes the value to DovilaApi.setBufferLimit.
	 */
	public static boolean setPlayDelay(int value) {
		try {
			DovilaApi.setBufferLimit(value);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set PlayDelay to "
				+ String.valueOf(value));
		return true;

	}

	/**
	 * Stores the record buffer size, then stops and restarts audio; setInitBufferArgs below stores
	 * the same value without the restart.
	 */
	public static boolean setAudioRecordBuffer(int value) {
		try {
			DovilaApi.setInitBufferArgs(value);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set AudioRecordBuffer to "
				+ String.valueOf(value));
		return true;

	}

	/**
	 * Track-buffer counterpart of setAudioRecordBuffer, with the same restart.
	 */
	public static boolean setAudioTrackBuffer(int value) {
		try {
			DovilaApi.setInitTrackBufferArgs(value);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: set AudioTrackBuffer to "
				+ String.valueOf(value));
		return true;

	}

	public static boolean setInitBufferArgs(int bufferSize) {
		try {
			DovilaApi.setInitBufferArgs(bufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: setInitBuffer ");
		return true;
	}

	public static boolean setInitTrackBufferArgs(int bufferSize) {
		try {
			DovilaApi.setInitTrackBufferArgs(bufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: setInitTrackBuffer ");
		return true;
	}


	/**
	 * Returns an empty string when the driver throws.
	 */
	public static String getSdkVersion() {
		try {
			return DovilaApi.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
			return "";
		}
	}

	/**
	 * On plug-in, raises music volume to maximum, runs AutoCheckTask on the executor and blocks
	 * until it returns; on unplug, stops audio, shuts the executor down and returns true.
	 * ExecutionException wraps any exception the check throws.
	 */
	public static boolean handleHeadSet2(Context context, boolean isIn)
			throws InterruptedException, ExecutionException {
		Boolean checkResult = false;
		DovilaLog.logDebug(TAG, "handleHeadSet to " + isIn);
		if (isIn) {
			AudioManager manager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Flag 0 applies the change without showing volume UI.
			manager.setStreamVolume(AudioManager.STREAM_MUSIC,
					manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			DovilaLog.logDebug(TAG, "Set music volumn to max.");
			// Needed after an unplug, because submit on a shut-down pool throws
			// RejectedExecutionException.
			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}

			// AutoCheckTask is constructed on this calling thread, so this thread gets a Looper if
			// it has none; the check itself runs on the worker thread.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			// get() blocks this thread for the whole check, at least the 1500 ms AutoCheckTask
			// sleeps; runCheck only ever returns a non-null Boolean, so the unboxing below can't
			// hit null.
			checkResult = (Boolean) executor.submit(new AutoCheckTask(context)).get();
			if (checkResult) {
				DovilaLog.logError(TAG, "handleHeadSet() success.");
				return true;
			} else {
				DovilaLog.logError(TAG, "handleHeadSet() failed.");
				return false;
			}
		} else {
			DovilaApi.uninitAudio();
			// shutdownNow interrupts a check still in progress; one that is sleeping then ends
			// with InterruptedException.
			executor.shutdownNow();
		}
		return true;
	}

	public static boolean registerFileUtils(Class FileUtilsClass) {
		try {
			DovilaApi.registerFileUtils(FileUtilsClass);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.logError(
							TAG,
							"Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		DovilaLog.logVerbose(TAG, "Success: RegisterFileUtils Success");
		return true;
	}

	/**
	 * Switches the driver output flag and DovilaLog together; class load calls it with true.
	 */
	public static void setLogEnabled(boolean enable) {
		if (enable) {
			DovilaApi.setOutputFlag(true);
			DovilaLog.enableLog();
		} else {
			DovilaApi.setOutputFlag(false);
			DovilaLog.disableLog();
		}
	}

	/**
	 * Sets only the driver output flag and leaves DovilaLog as it is.
	 */
	public static void setPlayEnabled(boolean enable) {
		try {
			DovilaApi.setOutputFlag(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disabling also marks a check as running, and enabling clears that mark; the check methods
	 * read only autoCheckEnabled to choose CHECK_DISABLED.
	 */
	private static void setAutoCheck(boolean enable) {
		if (enable) {
			DovilaLog.logDebug(TAG, "openAutoCheck");
			autoCheckEnabled = true;
			autoCheckRunning = false;
		} else {
			DovilaLog.logDebug(TAG, "closeAutoCheck");
			autoCheckEnabled = false;
			autoCheckRunning = true;
		}
	}

	private static void setAutoConfig(boolean enable) {
		if (enable) {
			DovilaLog.logDebug(TAG, "openAutoConfig");
			autoConfigEnabled = true;
		} else {
			DovilaLog.logDebug(TAG, "closeAutoConfig");
			autoConfigEnabled = false;
		}
	}

	/**
	 * Chooses the baudrate from stored config instead of trying both: loads configs for codes 0
	 * and 3, prefers code 3 when its config exists, switches to it, then sends one 5-byte probe
	 * with a 1000 ms timeout, judged by the same 0x90 0x00 trailer.
	 */
	static int autoCheckByConfig(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		if (!autoCheckEnabled) {
			return CHECK_DISABLED;
		}

		int resLen = 0;
		DeviceConfig baudrate_09600_config = DovilaConfig.loadConfig(
				0, context);
		DeviceConfig baudrate_14700_config = DovilaConfig.loadConfig(
				BAUDRATE_14700, context);
		// With neither config present it returns before any baudrate change or state update.
		if (baudrate_09600_config == null && baudrate_14700_config == null) {
			return CHECK_FAILED;
		}

		if (baudrate_14700_config != null) {
			if (!applyBaudrate(BAUDRATE_14700)) {
				autoCheckRunning = false;
				checkPassed = false;
				return CHECK_FAILED;
			}
			baudrate = BAUDRATE_14700;
		} else if (baudrate_09600_config != null) {
			if (!applyBaudrate(0)) {
				autoCheckRunning = false;
				checkPassed = false;
				return CHECK_FAILED;
			}
			baudrate = 0;
		}

		autoCheckRunning = true;
		byte[] cmd = new byte[] { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
		byte[] res = new byte[260];

		DovilaApi.setTimeout(1000);
		resLen = DovilaApi.transCommand(cmd, cmd.length, res);
		if (resLen < 2
				|| (!(res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90))) {
			return CHECK_FAILED;
		}

		String msg = "";
		// Only codes 0 and 3 can reach here, both set just above; the logged message depends on
		// which.
		if (baudrate == 0) {
			msg = "autoCheck() success. Current baudrate = 3675.";
			DovilaLog.logDebug(TAG, msg);
		} else if (baudrate == BAUDRATE_14700) {
			msg = "autoCheck() success. Current baudrate = 14700.";
			DovilaLog.logDebug(TAG, msg);
		}

		autoCheckRunning = false;
		checkPassed = true;
		return CHECK_SUCCESS;
	}

	/**
	 * Rejects any code but 0 and 3 before the driver is called, and stores the code only when
	 * DovilaApi.changeBaudrate returns true. Unlike changeBaudrate, a driver exception is not
	 * caught here and reaches the check methods.
	 */
	private static boolean applyBaudrate(int baudrate) {
		String msg = "";
		DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		if (baudrate != 0 && baudrate != BAUDRATE_14700) {
			msg = "Wrong baudrate.";
			DovilaLog.logError(TAG, msg);
			return false;
		}
		if (DovilaApi.changeBaudrate(baudrate)) {
			msg = "Change baudrate success.";
			DovilaLog.logDebug(TAG, msg);
			DovilaSDKInterface.baudrate = baudrate;
			return true;
		} else {
			msg = "Change baudrate failed.";
			DovilaLog.logError(TAG, msg);
			return false;
		}
	}

	/**
	 * Same pattern for samplerates: only 44100, 22050 and 11025 reach the driver.
	 */
	private static boolean applySamplerate(int samplerate) {
		String msg = "";
		DovilaLog
				.logDebug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
		if (samplerate != SAMPLERATE_44100 && samplerate != SAMPLERATE_22050
				&& samplerate != SAMPLERATE_11025) {
			msg = "Wrong samplerate.";
			DovilaLog.logError(TAG, msg);
			return false;
		}
		if (DovilaApi.changeSampleRate(samplerate)) {
			msg = "Change samplerate success.";
			DovilaLog.logDebug(TAG, msg);
			DovilaSDKInterface.samplerate = samplerate;
			return true;
		} else {
			msg = "Change samplerate failed.";
			DovilaLog.logError(TAG, msg);
			return false;
		}
	}

	/**
	 * Reads the config version through DovilaConfig; parser and I/O exceptions reach the caller.
	 */
	public static String getConfigVersion(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		return DovilaConfig.readConfigVersion(context);
	}
}
