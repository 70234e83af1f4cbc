/*
 * Drives a card terminal plugged into the phone's headset jack, talking to it through the
 * AudioModem singleton. Each public command configures the audio path, connects the modem with
 * per-model phone parameters, sends one frame (with a MAC appended when a key is set) and waits
 * for a reply. The reply is parsed at fixed offsets: bytes 2 to 5 hold status, a two-byte command
 * code and a result byte, bytes 6 and 7 give the data length, and data starts at byte 8. Some
 * commands first wait for an acknowledgement frame, resending once on a negative one, and then
 * wait for the final reply. A headset broadcast receiver keeps a plug state that detectDevice
 * polls, and most commands leave their parsed reply in the shared result field.
 */
package com.elvotro.bluetooth2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.elvotro.cswiper.AudioModem;
import com.elvotro.database.DatabaseManager;
import com.elvotro.database.PhoneParameter;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.fsk.FskInputStream.ReadAbortedException;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;
import com.elvotro.prefs.SettingsStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Only one instance exists at a time, handed out by getInstance. release clears it, so the next
 * getInstance call builds a new one: it re-reads the phone parameters from the database and
 * registers the headset receiver again.
 */
public class TerminalSdk {

	/**
	 * Outcome of waiting for an acknowledgement frame, as built by receiveAck. data holds the raw
	 * frame when one arrived, so callers can parse a negative acknowledgement as an ordinary error
	 * reply.
	 */
	public class Response {
		/**
		 * Starts as ACK_FALSE, so a Response that is never updated reads as a negative
		 * acknowledgement.
		 */
		int status = ACK_FALSE;
		byte[] data;
	}

	/**
	 * Output of packTextLines, read back by displayText straight afterwards. Each block begins
	 * with a count byte followed by the encoded lines. These fields are static, so every instance
	 * shares them.
	 */
	private static byte[] firstBlock;
	private static byte[] secondBlock;
	/**
	 * Total encoded text length divided by 400, taken after the last line: 0 means only firstBlock
	 * is sent and 1 means secondBlock follows it.
	 */
	private static int extraBlockCount;
	/**
	 * Display mode saved by packTextLines and passed on to every text block that displayText
	 * sends.
	 */
	private static int textMode;

	private static final int RETRY_COUNT = 5;

	/**
	 * When non-null, sendPacket appends a MAC computed with this key to each outgoing packet, and
	 * parseFrame checks the MAC on each reply frame.
	 */
	public byte[] key = null;

	private Logger log = Logger.getInstance(TerminalSdk.class);

	/**
	 * deviceState is 0 until the first headset broadcast arrives. The receiver only ever sets
	 * STATE_REMOVED or STATE_PLUGGED_WITH_MIC, and detectDevice acts on just these two.
	 */
	private static int STATE_REMOVED = 1;
	private static int STATE_CONNECTING = 2;
	private static int STATE_UNKNOWN = 3;
	private static int STATE_PLUGGED_WITH_MIC = 4;

	/**
	 * Written by HeadsetReceiver on the broadcast thread and polled by detectDevice; release puts
	 * it back to 0.
	 */
	private int deviceState = 0;
	private static TerminalSdk instance;

	/**
	 * Used as the connect timeout in sendParameters and as the receive wait for single-stage
	 * commands and acknowledgements.
	 */
	private static int DEFAULT_TIMEOUT_MS = 5000;


	/**
	 * Local codes written into ApduResponse.resultCode when no usable reply arrives. They sit next
	 * to the terminal's own result byte, and parseFrame also uses -2 to mark a reply whose MAC
	 * does not match.
	 */
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CHECK_ERROR = -1;
	private static byte RESULT_USER_EXIT = 10;
	private static byte RESULT_LENGTH_ERROR = -9;

	/**
	 * Internal acknowledgement states, used only in Response.status and never returned to callers
	 * directly.
	 */
	private static int ACK_FALSE = 2;
	private static int ACK_OK = 1;
	private static int ACK_USER_EXIT = 3;
	private static int ACK_TIMEOUT = 4;

	private String version = "sdk ver 3.11";

	/**
	 * Parses whole reply frames for the IC-card commands (downloadIcParams, writeIcCard,
	 * icTransaction), which do not use parseFrame.
	 */
	ResponseParser responseParser;
	private PhoneParameter phoneConfig;


	/**
	 * Maps headset plug broadcasts onto deviceState and the listener's plug-in and plug-out
	 * callbacks.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The "state" and "microphone" extras are the ones carried by the platform's
				// ACTION_HEADSET_PLUG broadcast.
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");

				log.error("----state:" + state + "microphone" + microphone);
				// State 0 is an unplug. Any state value other than 0 or 1 leaves deviceState and
				// the listener untouched.
				if (state == 0) {
					deviceState = STATE_REMOVED;
					log.error("耳机拔出" + deviceState);
					listener.onDevicePlugOut();
				} else if (state == 1) {
					// A headset without a microphone cannot carry the terminal's return signal, so
					// it is reported exactly like an unplug.
					if (microphone == 1) {
						deviceState = STATE_PLUGGED_WITH_MIC;
						log.error("DeviceDetectState :" + deviceState);
						listener.onDevicePlugIn();
					} else {
						deviceState = STATE_REMOVED;
						listener.onDevicePlugOut();
						log.error("无麦克风的耳机插入" + deviceState);
					}
				}
			}

		}

	}

	/**
	 * Reply of the most recent command. Most command methods replace it, and the getLastResponse
	 * overloads return it. readFile, downloadIcParams, writeIcCard and icTransaction build a local
	 * ApduResponse instead, so they leave this field unchanged.
	 */
	public ApduResponse result;
	/**
	 * Shared audio modem. sendParameters configures and connects it before every command, and its
	 * input stream is switched on and off around reads.
	 */
	AudioModem reader = AudioModem.getInstance();
	/**
	 * Raw bytes from the latest receiveData call, kept even when they are null.
	 */
	private byte[] lastResponse = null;
	private boolean connected = false;
	private AudioManager audioManager;
	private DeviceCallback listener;
	private Context context;
	private HeadsetReceiver headsetReceiver;

	private FrameBuilder commandBuilder = new FrameBuilder();
	/**
	 * Private so that construction goes through getInstance. Phone parameters must be settled
	 * before applyAudioConfig runs, and the receiver is registered first so plug events are
	 * tracked from the start.
	 */
	private TerminalSdk(Context context, DeviceCallback listener) {

		this.context = context;
		this.listener = listener;
		log.debug("SDK ver: " + version);
		registerReceiver();



		// Must be set before queryConfig runs; queryConfig fetches the same DatabaseManager again.
		database = DatabaseManager.getInstance(context);
		phoneConfig = queryConfig(AudioModem.getDeviceName());

		// Copies the database row for this handset model into the lighter parameter object that
		// the modem's configure and connect calls take.
		if (phoneConfig != null) {
			phoneParameter = new PhoneParameterLite();
			phoneParameter.setHeadlength(phoneConfig.getHeadlength());
			phoneParameter.setInSampleF(phoneConfig.getInSampleF());
			phoneParameter.setIsSoundeffect(phoneConfig.getIsSoundeffect());
			phoneParameter.setLastreading(phoneConfig.getLastreading());
			phoneParameter.setModelnumber(phoneConfig.getModelnumber());
			phoneParameter.setOsName(phoneConfig.getModelnumber());
			phoneParameter.setOutSampleF(phoneConfig.getOutSampleF());
			phoneParameter.setPausestype(phoneConfig.getPausestype());
			phoneParameter.setSendspeed(phoneConfig.getSendspeed());
			phoneParameter.setDecodeprm(phoneConfig.getDecodeprm());
			phoneParameter.setPlaytime(phoneConfig.getPlaytime());
			phoneParameter.setStreamVolumeflags(phoneConfig
					.getStreamVolumeflags());
		}

		// Reached only when the database has no row for this model. Every setting then gets a
		// built-in default, including Lastreading "0", which makes the input stream switch on only
		// around reads.
		if (phoneParameter == null) {
			phoneParameter = new PhoneParameterLite();
			log.debug("null");

			phoneParameter.setHeadlength("500");
			phoneParameter.setInSampleF("8000");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setModelnumber("unknow");
			phoneParameter.setOsName("unknow");
			phoneParameter.setOutSampleF("8000");
			phoneParameter.setPausestype("1");
			phoneParameter.setSendspeed("1");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setPlaytime("0");
			phoneParameter.setStreamVolumeflags("4");
		}
		// Runs after phoneParameter is set, because applyAudioConfig uses it together with
		// phoneConfig to pick the output volume.
		applyAudioConfig();
		responseParser = new ResponseParser(null);
	}
	DatabaseManager database;
	private PhoneParameterLite phoneParameter;


	/**
	 * The context and listener are used only on the first call after startup or after release;
	 * later calls return the existing instance and ignore both arguments.
	 */
	public static TerminalSdk getInstance(Context context, DeviceCallback listener) {
		if (instance == null) {

			instance = new TerminalSdk(context, listener);
			Log.i("Temp", "次初始化了。。。。。。。。。。。。。");
		} else {
			Log.i("Temp", "未再次初始化");
		}
		return instance;
	}

	/**
	 * Returns the first parameter row whose model number matches, or null when there is none.
	 */
	private PhoneParameter queryConfig(String modelnumber) {

		Map<String, String> queryCriteria = new HashMap<String, String>();
		queryCriteria.put("modelnumber=", modelnumber);
		log.debug("手机型号:" + modelnumber);
		database = DatabaseManager.getInstance(context);
		// Reads every row first only to learn whether the table holds anything. When it is empty,
		// the tables are created before the filtered query runs.
		List<PhoneParameter> sumList = database.queryParameters(null);
		log.debug("数据库总记录数"+sumList.size());
		if(sumList.size()==0)
		{
			database.createAllTables();
		}
		List<PhoneParameter> paramList = null;
		// The map key carries the comparison operator along with the column name, as the
		// DatabaseManager query expects; a null result is handled the same as an empty one.
		paramList = database.queryParameters(queryCriteria);

		if (null != paramList && paramList.size() > 0) {
			return paramList.get(0);

		}
		return null;

	}

	public DeviceCallback getListener() {
		return listener;
	}

	/**
	 * The stored array is used by reference; later changes to it affect MAC creation and checking.
	 */
	public void setKey(byte[] KSN) {
		this.key = KSN;
	}

	/**
	 * Tears down the session: disconnects the modem, drops the headset receiver and clears the
	 * singleton. A disconnect failure is only printed, and the rest of the teardown still runs.
	 */
	public void release() {
		try {
			log.error("RELEASE DEVICE");
			reader.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		unregisterReceiver();

		// Back to "no broadcast yet", so a detectDevice call on this object waits for a new plug
		// event.
		deviceState = 0;

		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Runs at the start of every command: it applies the phone parameters to the modem and
	 * connects with a five-second timeout.
	 */
	private void sendParameters() {
		try {
			log.debug("phoneParameter is" + phoneParameter);
			reader.configure(phoneParameter);

			reader.connect(DEFAULT_TIMEOUT_MS, true, phoneParameter);
			// In Lastreading "0" mode the input stream is switched on once the connection is up.
			if (phoneParameter.getLastreading().equals("0")) {
				reader.input.setEnabled(true);
			}
			
		} catch (IOException e) {
			
			// A failed connection is only reported through onConnectError; the calling command
			// still goes on to send and receive.
			listener.onConnectError();
			e.printStackTrace();
		}

	}

	/**
	 * Sends one frame to the terminal, switching input on first in Lastreading "0" mode so the
	 * reply can be captured.
	 */
	private void sendPacket(byte[] packet) {

		if (phoneParameter.getLastreading().equals("0")) {
			log.debug("command: " + reader);
			log.debug("command.in: " + reader.input);
			if (reader.input != null) {
				reader.input.setEnabled(true);
			}

		}

		// With a key set, DesCrypto appends a MAC before sending. If that throws, nothing is sent
		// and only onKeyError is raised, so the caller's receive then ends as a timeout or a null
		// reply.
		if (key != null) {
			try {
				packet = DesCrypto.computeMacAppend(packet, key);
				reader.send(packet);
			} catch (Exception e) {
				listener.onKeyError();
				log.error("input key error");
			}

		} else {
			reader.send(packet);
		}
	}

	/**
	 * Blocks up to timeoutMs for one reply frame. A timeout or an aborted read surfaces as an
	 * exception from reader.receive, which the callers map to result codes.
	 */
	private byte[] receiveData(int timeoutMs) throws IOException {
		if (phoneParameter.getLastreading().equals("0")
				&& reader.input != null) {
			reader.input.setEnabled(true);
		}
		// Stored in lastResponse before returning, whether or not the read produced data.
		lastResponse = reader.receive(timeoutMs);

		// In Lastreading "0" mode input is switched off after every read, so audio between
		// commands is not decoded.
		if (phoneParameter.getLastreading().equals("0")) {
			if (reader.input != null) {
				reader.input.setEnabled(false);
			}
		}
		return lastResponse;
	}


	/**
	 * Waits the default five seconds for an acknowledgement frame and classifies it.
	 * ReadAbortedException is caught first and gives ACK_USER_EXIT; an IOException gives
	 * ACK_TIMEOUT.
	 */
	private Response receiveAck() {
		byte[] data;
		Response response = new Response();
		try {
			data = receiveData(DEFAULT_TIMEOUT_MS);
			response.data = data;
			// No frame at all counts as a negative acknowledgement with null data, which callers
			// report as a checksum error.
			if (data == null) {
				log.error("recv ack null");
				response.status = ACK_FALSE;
				return response;
			}
			// An acknowledgement is positive only when byte 5 of the frame is 0x80; any other
			// value is negative, and the frame is kept so callers can read its result byte.
			if (getResultCode(data) == ((byte) 0x80)) {
				log.error("recv ack ok");
				response.status = ACK_OK;
				return response;
			}
			log.error("recv ack false");
			response.status = ACK_FALSE;
			return response;
		} catch (ReadAbortedException e) {
			response.status = ACK_USER_EXIT;
			return response;
		} catch (IOException e) {
			response.status = ACK_TIMEOUT;
			return response;
		}
	}

	/**
	 * Does nothing when result is null. Otherwise it sets RESULT_CHECK_ERROR (-1) and raises
	 * onChecksumError. Callers use it when receiveData returns null.
	 */
	private void setCheckError(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_CHECK_ERROR;
			listener.onChecksumError();
			log.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			log.error("校验和错误");
		}
	}

	/**
	 * Sets RESULT_TIMEOUT (1) and raises onTimeout; does nothing when result is null.
	 */
	private void setTimeoutResult(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_TIMEOUT;
			listener.onTimeout();
			log.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			log.error("命令处理超时");
		}
	}

	/**
	 * Sets RESULT_USER_EXIT (10). Unlike the other two helpers it raises no listener callback.
	 */
	private void setUserExit(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_USER_EXIT;

			log.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			log.error("用户退出");
		}
	}


	/**
	 * Sends the fixed PSAM number command and fills psamNo and terminalSerialNo from the reply
	 * through parseCardInfo. It runs even when the result byte is non-zero, as long as data is
	 * present.
	 */
	public ApduResponse getPsamNo() {

		log.debug("Get_PsamNo");
		// Applies the audio settings again before this command, so the ringer mode and music
		// volume are set for this exchange.
		applyAudioConfig();
		sendParameters();
		sendPacket(FrameBuilder.PSAM_NO_COMMAND);
		result = new ApduResponse();
		int timeout = DEFAULT_TIMEOUT_MS;
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			// Input is also switched off here, right after the read, because receiveData has
			// already done the same in this mode.
			if (phoneParameter.getLastreading().equals("0")) {
				reader.input.setEnabled(false);
			}

			// A null reply is reported as a checksum error, not as a timeout; a real timeout
			// arrives as an IOException.
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null) {
					parseCardInfo(result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;

	}

	/**
	 * Sends the frame built from timeoutSeconds and stores the reply data as result.random, but
	 * only when the terminal reports result 0. The receive itself still waits the default five
	 * seconds.
	 */
	public ApduResponse getTerminalInfo(int timeoutSeconds) {
		sendParameters();
		sendPacket(commandBuilder.buildVersionRequest(timeoutSeconds));
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				// A mismatched MAC sets resultCode to -2 in parseFrame, so data from such a reply
				// is not copied into random.
				if (result.data != null && result.resultCode == 0) {
					setRandom(result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}


	/**
	 * Reads from the terminal using the two string arguments the frame builder takes. The parsed
	 * frame is returned without any further field extraction.
	 */
	public ApduResponse readFile(String Addr, String Length) {

		sendParameters();
		sendPacket(commandBuilder.buildNamedPrefixFrame(Addr, Length));
		ApduResponse result = new ApduResponse();
		byte[] recv;

		try {
			recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {

				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);

			} else {
				// Unlike most commands, a null reply here counts as a timeout rather than a
				// checksum error.
				setTimeoutResult(result);
			}

		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}

		return result;
	}

	/**
	 * Sends a control frame and waits for its reply, storing the reply data as result.pin when the
	 * result is 0.
	 */
	public ApduResponse sendFullCommand(int index, int blockId, byte[] rawFrame, byte[] rawFrame2, byte[] rawFrame3, int length)
	{
		sendParameters();
		sendPacket(commandBuilder.buildControlFrame(index, blockId, rawFrame, rawFrame2, rawFrame3, length));
		// Raised before the wait so the caller can prompt the user while the terminal collects
		// input.
		listener.onWaitingForPin();
		result = new ApduResponse();
		// length also sets the wait: for example, length 30 gives (30 + 3) * 1000 = 33000 ms.
		int timeout = (length + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null && result.resultCode == 0) {
					setPin(result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Asks the terminal for a MAC over the supplied data and stores the reply data as result.mac
	 * when the result is 0.
	 */
	public ApduResponse getMac(int index, int blockId, byte[] rawFrame, byte[] rawFrame2) {
		log.debug("getMAC()");
		applyAudioConfig();
		sendParameters();
		sendPacket(FrameBuilder.buildMacFrame(index, blockId, rawFrame, rawFrame2));
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null && result.resultCode == 0) {
					setMac(result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Sends data together with a MAC for the terminal to check. Only the parsed frame is returned;
	 * its result byte carries the outcome.
	 */
	public ApduResponse checkMac(int index, int blockId, byte[] rawFrame, byte[] rawFrame2) {
		log.debug("CheckMAC()");
		applyAudioConfig();
		sendParameters();
		sendPacket(commandBuilder.buildCheckMacFrame(index, blockId, rawFrame, rawFrame2));
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回的结果：" + result.resultCode);
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Sends data for encryption and stores the reply data as encryptedData when the result is 0.
	 */
	public ApduResponse encryptData(int index, int blockId, byte[] rawFrame, byte[] rawFrame2) {
		sendParameters();
		sendPacket(commandBuilder.buildEncryptFrame(index, blockId, rawFrame, rawFrame2));
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null && result.resultCode == 0) {
					setEncryptedData(result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Keeps a reference to result.data rather than a copy.
	 */
	private void setEncryptedData(ApduResponse result) {
		if (result.data != null) {
			result.encryptedData = result.data;
			log.debug("返回的DataEnc:" + HexUtil.toHexString(result.encryptedData, 0, result.encryptedData.length));
		}
	}

	/**
	 * Starts a card swipe and waits maxRecvTime plus three seconds. On result 0 the reply is split
	 * into the encrypted track and the PAN by setCardData.
	 */
	public ApduResponse swipeCard(int index, int blockId, byte[] rawFrame, int maxRecvTime) {
		applyAudioConfig();
		sendParameters();
		sendPacket(commandBuilder.buildSwipeFrame(index, blockId, rawFrame, maxRecvTime));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		// For example, maxRecvTime 60 gives a 63000 ms wait, which leaves the terminal time to
		// time out and reply first.
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					setCardData(result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Single-stage card read with PIN entry; a reply with result 0 is split into fields by
	 * parseResponse under the isEnc layout.
	 */
	public ApduResponse readCardWithPin(int isEnc, byte[] rawFrame, byte[] rawFrame2, byte[] rawFrame3, int maxRecvTime) {
		sendParameters();
		sendPacket(commandBuilder.buildCardPinFrame(isEnc, rawFrame, rawFrame2, rawFrame3, maxRecvTime));
		listener.onWaitingForOperation();
		result = new ApduResponse();
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					parseResponse(isEnc, result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Splits the data of a card-with-PIN reply. isEnc 2 or 3 puts a length-prefixed card number
	 * first. Next come a length-prefixed track ciphertext, then for any non-zero isEnc a PIN
	 * taking all bytes except the final 26, then an 8-byte PSAM number, a 10-byte terminal serial
	 * and an 8-byte MAC. The method stops quietly at the first field that does not fit, keeping
	 * the fields it has already filled.
	 */
	private void parseResponse(int isEnc, byte[] bytes,ApduResponse result) {
		if (bytes == null) {
			return;
		}
		
		
		int dataLen = bytes.length;
        int index =0;
		int cardNoLen;
		int tag9FLen;
		int pwdLen;
		// Only these two modes carry a card number in front.
		if(isEnc == 0x02 || isEnc == 0x03)
		{
			cardNoLen = HexUtil.toUnsigned(bytes[index]);
			index += 1;
			// Uses >= so the card number may not run to the very end: at least one more byte must
			// remain for the track length.
			if( cardNoLen + index >= dataLen)
				return;
			
			if(cardNoLen != 0)
			{
				result.cardNo = new byte[cardNoLen];
				System.arraycopy(bytes, index, result.cardNo, 0, cardNoLen);
				index += cardNoLen;
				log.debug("输入卡号长度：" + cardNoLen);
			}
		}
		

		// Covers both data with no card-number prefix and data that ends right after the card
		// number.
		if (index >= dataLen)
			return;

		tag9FLen = HexUtil.toUnsigned(bytes[index]);
		index += 1;
		// Unlike the card-number check, here the track may end exactly at the buffer's end.
		if( tag9FLen + index > dataLen)
			return;
		
		if(tag9FLen != 0)
		{
			result.encryptedTrack = new byte[tag9FLen];
			System.arraycopy(bytes, index, result.encryptedTrack, 0, tag9FLen);
			index += tag9FLen;
			log.debug("磁道密文长度：" + tag9FLen);
		}
		
		// isEnc 0 means no PIN; any other value, including 1, takes the PIN block.
		if(isEnc != 0x00)
		{
			// The trailing 26 bytes are 8 PSAM + 10 serial + 8 MAC. For example, 60 data bytes
			// with index 20 after the track give a 14-byte PIN; a negative or zero length skips
			// the PIN.
			pwdLen = dataLen - index - 26;
			if( pwdLen + index > dataLen)
				return;
			
			if (pwdLen > 0)
			{
				result.pin = new byte[pwdLen];
				System.arraycopy(bytes, index, result.pin, 0, pwdLen);
				index += pwdLen;
				log.debug("密码长度：" + pwdLen);
			}
		}

		// PSAM number, terminal serial and MAC are fixed-size, with no length prefix; each is
		// taken only if enough bytes remain.
		if( 8 + index > dataLen)
			return;

		result.psamNo = new byte[8];
		System.arraycopy(bytes, index, result.psamNo, 0, 8);
		index += 8;
		log.debug("PSAM卡号：" + HexUtil.toHexString(result.psamNo, 0,8));
		
		if( 10 + index > dataLen)
			return;

		result.terminalSerialNo = new byte[10];
		System.arraycopy(bytes, index, result.terminalSerialNo, 0, 10);
		index += 10;
		log.debug("终端序列号：" + HexUtil.toHexString(result.terminalSerialNo, 0,10));

		if( 8 + index > dataLen)
			return;

		result.mac = new byte[8];
		System.arraycopy(bytes, index, result.mac, 0, 8);
		log.debug("MAC长度：" + result.mac.length);
	}


	/**
	 * Sends the fixed terminal-info command and fills psamNo, terminalSerialNo and versionInfo
	 * through parsePsamInfo whenever data is present, whatever the result byte.
	 */
	public  ApduResponse getSerialNo()
	{
		sendParameters();
		sendPacket(FrameBuilder.TERMINAL_INFO_COMMAND);
		result = new ApduResponse();
		byte[] recv;
		try {
			recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null) {
					parsePsamInfo(result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}


	/**
	 * Returns the first of the four type bytes as a signed int, or -1 when the result byte is
	 * non-zero or no type bytes were found. sendParameters runs once here and once more inside
	 * getTerminalTypeResponse.
	 */
	public int getTerminalType() {
		log.debug("获取终端类型");
		sendParameters();

		TransactionRecord rsp = getTerminalTypeResponse();
		byte ackResult = rsp.getLastCode();
		log.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			byte[] fileBytes = rsp.getFileBytes();
			if (fileBytes == null) {
				return -1;
			}
			log.debug("成功：" + ackResult);
			// Java bytes are signed, so a type byte of 0x80 or higher comes back as a negative
			// number.
			return fileBytes[0];
		} else {
			log.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	/**
	 * Unlike other commands, this one has no retries and no result codes. On a failed or empty
	 * read it returns an empty TransactionRecord whose last code is whatever TransactionRecord
	 * starts with.
	 */
	private TransactionRecord getTerminalTypeResponse() {
		log.debug("getTerminalTypeRe");
		TransactionRecord transactionRecord = new TransactionRecord();

		sendParameters();
		sendPacket(FrameBuilder.TERMINAL_TYPE_COMMAND);
		byte[] data = null;
		// Only IOException is caught; the failure is printed and data stays null.
		try {
			data = receiveData(DEFAULT_TIMEOUT_MS);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (data != null) {
			log.debug("receiveData: " + HexUtil.toHexString(data, 0, data.length));
			transactionRecord = parseTerminalType(data);

		} else {
			log.debug("获取数据异常");

		}

		return transactionRecord;
	}

	/**
	 * Keeps the raw frame, takes byte 5 as the result code and, on success, copies bytes 8 to 11
	 * as the type bytes. A frame shorter than six bytes is indexed anyway.
	 */
	private TransactionRecord parseTerminalType(byte[] rec) {
		TransactionRecord terminalTypeRecord = new TransactionRecord();
		terminalTypeRecord.setRecordBytes(rec);
		byte[] t = new byte[4];
		terminalTypeRecord.setLastCode(rec[5]);
		if (rec[5] == 0) {
			// A successful frame shorter than 12 bytes leaves the type bytes unset, and
			// getTerminalType then returns -1.
			if (rec.length >= 12) {
				System.arraycopy(rec, 8, t, 0, 4);
				terminalTypeRecord.setFileBytes(t);
			}

		}
		return terminalTypeRecord;

	}


	/**
	 * Sends IC-card parameters and returns the ResponseParser's reading of the reply in place of
	 * the locally built result.
	 */
	public ApduResponse downloadIcParams(int index, int blockId, byte[] AID) {
		log.debug("IC卡参数下载命令");
		sendParameters();
		ApduResponse result = new ApduResponse();
		sendPacket(commandBuilder.buildDataFrame(index, blockId, AID));
		byte[] recv = null;
		// An IOException is only printed, so a failed read falls through to the timeout result
		// below.
		try {
			recv = receiveData(DEFAULT_TIMEOUT_MS);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (recv != null) {
			result = responseParser.parse(recv);

		} else {
			setTimeoutResult(result);
		}
		return result;
	}


	/**
	 * Sends write-back data for an IC card. When the reply's result code is 0, it passes the reply
	 * through parseWriteResult as well.
	 */
	public ApduResponse writeIcCard(String data, byte[] cardNo) {
		log.debug("IC卡回写命令");
		sendParameters();

		ApduResponse result = new ApduResponse();

		sendPacket(commandBuilder.buildStringFrame(data, cardNo));
		byte[] recv = null;

		try {
			recv = receiveData(DEFAULT_TIMEOUT_MS);

		} catch (IOException e) {

			e.printStackTrace();
		}

		if (recv != null) {
			result = responseParser.parse(recv);
			// parseWriteResult gets both the raw frame and the first parsed result, and its return
			// value replaces that result.
			if (result.resultCode == 0) {
				log.debug("解析返回数据");
				result = responseParser.parseWriteResult(recv, result);

			}

		} else {

			setTimeoutResult(result);
		}

		return result;
	}


	/**
	 * Two-stage IC-card transaction. First it gets an acknowledgement (with one resend on a
	 * negative one), then it waits maxSendTimes + 3 seconds for the card result. A -124 result
	 * means a further wait, and a -122 result is returned as-is. A successful final reply is
	 * decoded by parseTransaction according to cardType.
	 */
	public ApduResponse icTransaction(int cardType, int tranType, int slot,
			int iccFlag, byte[] commandArea, byte[] responseArea,
			String userAmount, byte[] psamNo, int maxSendTimes , TransactionHeader transactionHeader) {
		log.debug("IC卡交易命令");
		sendParameters();

		ApduResponse result = new ApduResponse();

		byte[] frame = commandBuilder.buildCardRequestFrame((byte)cardType, tranType, slot,
				iccFlag, commandArea, responseArea, userAmount, psamNo, transactionHeader,maxSendTimes);
		// The acknowledgement results below end the call early. Only a positive acknowledgement
		// gets through to the wait for the card result.
		Response response = sendAndReceive(frame);
		if (response.status == ACK_TIMEOUT) {
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("用户退出");
			return result;
		}
		// A negative acknowledgement with no frame, even after the resend, is a checksum error.
		// One with a frame is parsed and returned so the caller sees the terminal's own result
		// code.
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onError(-1, "应答信息校验和错误");
				log.error("应答信息校验和错误");
				return result;
			} else {
				// The parsed acknowledgement replaces the local result entirely, including
				// whatever resultCode the terminal put in it.
				ApduResponse ackResult = responseParser.parse(response.data);

				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(ackResult.resultCode));
				return ackResult;
			}

		}
		// Raised only after a positive acknowledgement, as the terminal is now waiting for the
		// card.
		listener.onWaitingForIcCard();
		byte[] recv=null;
		// maxSendTimes sets the wait here; for example, 30 gives 33000 ms for each of up to two
		// reads.
		int timeout=(maxSendTimes+3)* 1000;
		try {
			recv = receiveData(timeout);

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (recv != null) {
			ApduResponse firstResult = responseParser.parse(recv);

			// -124 (0x84 as a signed byte) means the exchange goes on: the listener is told and a
			// second frame is read, and that frame replaces the first. -122 (0x86) returns the
			// first parse directly. Any other code is parsed again from the same bytes below.
			if(firstResult.resultCode==-124)
			{
				listener.onIcCardContinue();
				try {
					recv = receiveData(timeout);

				} catch (ReadAbortedException e) {
					setUserExit(result);
					return result;
				} catch (IOException e) {
					e.printStackTrace();
					setTimeoutResult(result);
					return result;
				}
			}
			else if(firstResult.resultCode==-122)
			{
				log.debug("IC卡操作失败");
				return firstResult;
			}
			
			// recv is either the single frame or the second frame read after a -124.
			result = responseParser.parse(recv);

			if (result.data != null && result.resultCode == 0) {
				result = responseParser.parseTransaction(cardType, result.data, result);

			}

		} else {
			setTimeoutResult(result);
		}

		return result;

	}

	/**
	 * Sends the frame and waits for an acknowledgement, resending exactly once only when the first
	 * acknowledgement is negative. A timeout or user exit is returned without a resend.
	 */
	private Response sendAndReceive(byte[] frame) {
		Response response = new Response();
		sendPacket(frame);
		response = receiveAck();
		if (response.status == ACK_FALSE) {
			log.error("send again");
			sendPacket(frame);
			response = receiveAck();
		}
		return response;
	}

	/**
	 * Two-stage send with MAC: acknowledgement first, then the final reply within maxRecvTime + 3
	 * seconds, split by parseResponse using isEnc. Every exit path switches the input stream off.
	 */
	public ApduResponse sendTransfer(int isEnc, byte[] taglist, byte[] fieldlist1, byte[] tlvlist2, int maxRecvTime)
	{
		sendParameters();
		byte[] frame = commandBuilder.buildTlvMacFrame(isEnc, taglist, fieldlist1,
				tlvlist2, maxRecvTime);

		result = new ApduResponse();
		Response response = sendAndReceive(frame);
		if (response.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			// Input is switched off directly here, whatever the Lastreading mode, because this
			// early return ends the exchange.
			reader.input.setEnabled(false);
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("用户退出");
			reader.input.setEnabled(false);
			return result;
		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				reader.input.setEnabled(false);
				return result;
			} else {
				// A negative acknowledgement frame is parsed through parseFrame into the shared
				// result, so its MAC is checked as well.
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				reader.input.setEnabled(false);
				return result;
			}

		}

		log.error("收到了应答");
		// Raised once the terminal has acknowledged, just before the long wait.
		listener.onWaitingForOperation();
		int timeout=(maxRecvTime+3)*1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					parseResponse(isEnc, result.data,result);
				}
			} else {
				setCheckError(result);
				reader.input.setEnabled(false);
			}

		} catch (ReadAbortedException e) {

			setUserExit(result);
			reader.input.setEnabled(false);
		} catch (IOException e) {
			
			setTimeoutResult(result);
			
			reader.input.setEnabled(false);
			
		}
		
		return result;
	}

	/**
	 * Forwards a raw frame to the terminal and waits exactly timeoutSeconds, without the three
	 * extra seconds other commands add.
	 */
	public ApduResponse passThrough(int index, int blockId, byte[] rawFrame, int timeoutSeconds) {
		log.debug("透传指令");
		sendParameters();
		sendPacket(commandBuilder.buildPassThroughFrame(index, blockId, rawFrame, timeoutSeconds));
		result = new ApduResponse();
		// For example, timeoutSeconds 10 waits 10000 ms; 0 waits 0 ms, and what that means is up
		// to reader.receive.
		int timeout = timeoutSeconds * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				// Also accepts -2, the code parseFrame sets on a MAC mismatch, so the data of such
				// a reply is still split into status and payload.
				if ((result.resultCode != 0 && result.resultCode != -2) || result.data == null) {
					log.debug("返回错误");
				} else {
					setPassThroughData(result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * The first data byte becomes passThroughStatus and the rest is copied into passThroughData.
	 * One data byte gives an empty payload; getDataField never returns an empty array, so at least
	 * one byte is present.
	 */
	private void setPassThroughData(byte[] bytes, ApduResponse result) {
		log.debug("data" + HexUtil.toHexString(bytes, 0, bytes.length));
		result.passThroughStatus = bytes[0];
		result.passThroughData = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, result.passThroughData, 0, bytes.length - 1);
	}

	/**
	 * Two-stage extended card read: acknowledgement, then a reply within maxRecvTime + 3 seconds.
	 * A result-0 reply is decoded by parseExtended with index as the mode.
	 */
	public ApduResponse readCardExtended(int index, int blockId, int slot, int flag, byte mode,
			byte[] rawFrame, byte[] rawFrame2, byte[] rawFrame3, int maxRecvTime)
	{
		sendParameters();
		byte[] frame = commandBuilder.buildExtendedCardFrame(index, blockId, slot, flag, mode,
				rawFrame, rawFrame2, rawFrame3, maxRecvTime);
		result = new ApduResponse();
		Response response = sendAndReceive(frame);
		
		if (response.status == ACK_TIMEOUT) {
			
			listener.onNoAck();
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			reader.input.setEnabled(false);
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("用户退出");
			reader.input.setEnabled(false);
			return result;
		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				reader.input.setEnabled(false);
				return result;
			} else {
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				reader.input.setEnabled(false);
				return result;
			}
			
		}
		
		listener.onWaitingForOperation();
		int timeout=((maxRecvTime+3)*1000);
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {

				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {

					// index decides whether a card number and a PIN are expected in the reply
					// data.
					parseExtended(index, result.data,result);

				}

			} else {
				setCheckError(result);
				
			}

			// Input goes off after every completed read, whatever the Lastreading mode.
			reader.input.setEnabled(false);

		} catch (ReadAbortedException e) {


			setUserExit(result);
			reader.input.setEnabled(false);


		} catch (IOException e) {

			setTimeoutResult(result);

			reader.input.setEnabled(false);

		}
		return result;
		
	}
	


	/**
	 * Same as sendWithMacIndex with MAC index 0.
	 */
	public  ApduResponse sendWithMac( byte[] taglist,  byte[] fieldlist1,  byte[] tlvlist2)
	{
		return this.sendWithMacIndex(0, taglist, fieldlist1, tlvlist2);
	}
	
	/**
	 * Single-stage send of tag and TLV lists with the given MAC index; the parsed frame is
	 * returned with no extra field extraction.
	 */
	public  ApduResponse sendWithMacIndex( int MacIndex,  byte[] taglist,  byte[] fieldlist1,  byte[] tlvlist2)	{
			
			sendParameters();
			byte[] frame = null;
			
			frame = commandBuilder.buildTagFrame(MacIndex, taglist, fieldlist1,
					tlvlist2);
			sendPacket(frame);
			
			result = new ApduResponse();
			try
			{
				
				byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
				if (recv != null) {
					parseFrame(recv, result);
					log.debug("返回结果：" + result.resultCode);
					
				} else {
					setCheckError(result);
					
				}
				
			}
			catch (ReadAbortedException e) {
				setUserExit(result);
			} 
			catch (IOException e) {
				
				setTimeoutResult(result);
			}
        	
			return result;
		}



	/**
	 * Single-stage command; index, rawFrame and length go into the frame builder, and the receive
	 * still waits the default five seconds.
	 */
	public ApduResponse sendWithLength(int index, byte[] rawFrame,
			int length) {

		sendParameters();

		sendPacket(commandBuilder.buildAddressedFrame(index, rawFrame,length));
		result = new ApduResponse();
		try {

			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);

			} else {
				setCheckError(result);

			}

		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);

		}
		return result;
	}
	
	/**
	 * Single-stage command built from two raw frames; the result byte of the parsed reply is the
	 * outcome.
	 */
	public  ApduResponse sendPair( byte[] rawFrame,  byte[] rawFrame2)
	{
		
		sendParameters();

		sendPacket(commandBuilder.buildPairFrame(rawFrame,rawFrame2));
		result = new ApduResponse();
		try {

			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);

			} else {
				setCheckError(result);

			}

		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);

		}
		return result;
	}
	
	
	/**
	 * Sends the fixed vendor command and, on result 0, reads the vendor and terminal ID fields
	 * with parseVendor.
	 */
	public ApduResponse readCard() {
		sendParameters();

		sendPacket(FrameBuilder.VENDOR_INFO_COMMAND);
		result = new ApduResponse();
		try {

			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);
				if (result.data != null && result.resultCode == 0) {
					parseVendor(result.data, result);
				}
			} else {
				setCheckError(result);

			}
		} catch (ReadAbortedException e) {

			setUserExit(result);

		} catch (IOException e) {

			setTimeoutResult(result);

		}
		return result;
	}

	/**
	 * Asks the terminal for a card number and waits maxRecvTime + 3 seconds; on result 0 the whole
	 * data field becomes cardNo.
	 */
	public ApduResponse getCardNo(int maxRecvTime) {
		sendParameters();
		sendPacket(commandBuilder.buildCardNoRequest(maxRecvTime));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					setCardNo(result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Keeps a reference to result.data rather than a copy.
	 */
	private void setCardNo(ApduResponse result) {
		if (result.data != null) {
			result.cardNo = result.data;
			log.debug("card no=" + HexUtil.toHexString(result.cardNo, 0, result.cardNo.length));
		}
	}

	/**
	 * Asks the terminal for track data and waits maxRecvTime + 3 seconds; on result 0 the data is
	 * split by parseTrackData.
	 */
	public ApduResponse readTrack(int maxRecvTime) {
		sendParameters();
		sendPacket(commandBuilder.buildTrackRequest(maxRecvTime));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					parseTrackData(result.data, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Cancels any pending read, then sends the fixed test command. The result byte shows whether
	 * the terminal answered correctly.
	 */
	public ApduResponse testDevice() {
		// Clears a read that may still be blocked from an earlier command, so the test reply is
		// not lost to it.
		revokeCommand();
		sendParameters();
		sendPacket(FrameBuilder.TEST_COMMAND);
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (recv != null) {
				parseFrame(recv, result);
			} else {
				setCheckError(result);
			}
			reader.input.setEnabled(false);
		} catch (ReadAbortedException e) {
			setUserExit(result);
			reader.input.setEnabled(false);
		} catch (IOException e) {
			setTimeoutResult(result);
			log.error("time out ");
			reader.input.setEnabled(false);
		}
		return result;
	}

	/**
	 * Sends the fixed check-value command. data and checkValue are filled by parseFrame, and this
	 * method only logs them.
	 */
	public ApduResponse getDataWithCheckValue() {
		sendParameters();
		sendPacket(FrameBuilder.CHECK_VALUE_COMMAND);
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				// checkValue is null unless a key is set, so without a key nothing is logged even
				// on success.
				if (result.resultCode == 0 && result.data != null && result.checkValue != null) {
					log.debug("get data=" + HexUtil.toHexString(result.data, 0, result.data.length)
							+ "   get checkvalue="
							+ HexUtil.toHexString(result.checkValue, 0, result.checkValue.length));
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * The reply carries the command code of the earlier command, which dispatchLastResult uses to
	 * pick a parser. isEnc is needed only when that code names one of the card-with-PIN, transfer
	 * or extended-card layouts.
	 */
	public ApduResponse requestLastResult(int isEnc) {
		sendParameters();
		sendPacket(FrameBuilder.LAST_RESULT_COMMAND);
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
				// Unlike the original commands, the field parsers run whatever the result byte is,
				// as long as data is present.
				if (result.data != null) {
					dispatchLastResult(isEnc, result);
				}
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	// Parses the returned data according to the command code of the repeated response.
	private void dispatchLastResult(int isEnc, ApduResponse result) {
		// Compared by content with Arrays.equals, since the command code is a fresh two-byte
		// array.
		byte[] command = result.commandCode;
		if (result.data != null) {
			if (Arrays.equals(command, FrameBuilder.CommandCode.PSAM_NO)) {
				parseCardInfo(result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.RANDOM)) {
				setRandom(result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.PIN)) {
				setPin(result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.MAC)) {
				setMac(result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.SWIPE)) {
				setCardData(result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.CARD_WITH_PIN)) {
				parseResponse(isEnc, result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.TERMINAL_INFO)) {
				parsePsamInfo(result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.TRANSFER)) {
				parseResponse(isEnc, result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.VENDOR)) {
				parseVendor(result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.EXTENDED_CARD)) {
				// For an extended-card reply, isEnc stands in for the index parameter that
				// readCardExtended would pass.
				parseExtended(isEnc, result.data, result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.CARD_NO)) {
				setCardNo(result);
			} else if (Arrays.equals(command, FrameBuilder.CommandCode.TRACK)) {
				parseTrackData(result.data, result);
			}
		}
	}

	/**
	 * All three overloads ignore their arguments and return the shared result without talking to
	 * the terminal.
	 */
	public ApduResponse getLastResponse(int index, byte[] rawFrame) {
		return result;
	}

	public ApduResponse getLastResponse(int index) {
		return result;
	}

	public ApduResponse getLastResponse(boolean first, boolean second) {
		return result;
	}

	/**
	 * Sends the fixed query command and returns the parsed reply as it is.
	 */
	public ApduResponse sendQueryCommand() {
		sendParameters();
		sendPacket(FrameBuilder.QUERY_COMMAND);
		result = new ApduResponse();
		try {
			byte[] recv = receiveData(DEFAULT_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	// Encodes a line as GB2312; the first two bytes are packed into a header byte followed by the text length.
	// A line shorter than two bytes gives null.
	public static byte[] encodeText(String text) {
		byte[] bytes;
		try {
			// GB2312 keeps ASCII characters as single bytes, so the header packing below works on
			// two ASCII digits as shown.
			bytes = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bytes = null;
		}
		// A null encoding or fewer than two bytes yields null, which makes packTextLines fail and
		// displayText report RESULT_LENGTH_ERROR.
		if (bytes == null || bytes.length < 2)
			return null;
		byte[] encoded = new byte[bytes.length];
		// For example, "12AB" encodes as 0x31 0x32 0x41 0x42: (0x31 << 4 | 0x2) cast to a byte is
		// 0x12, the length byte is 2, and 0x41 0x42 follow, so the output keeps the input's
		// length.
		encoded[0] = (byte) (bytes[0] << 4 | bytes[1] & 0xf);
		encoded[1] = (byte) (bytes.length - 2);
		System.arraycopy(bytes, 2, encoded, 2, bytes.length - 2);
		return encoded;
	}

	// Splits the encoded lines into at most two blocks of 400 bytes each.
	private static boolean packTextLines(int mode, String[] lines) {
		// Static results are written here and read by displayText straight after this call.
		textMode = mode;
		byte[][] encoded = new byte[lines.length][];
		for (int k = 0; k < lines.length; k++) {
			encoded[k] = new byte[lines[k].length()];
			encoded[k] = encodeText(lines[k]);
			if (encoded[k] == null)
				return false;
		}
		int total = 0;
		int firstLastLine = 0;
		int firstLength = 0;
		int secondLineCount = 0;
		int secondLength = 0;
		// Running total divided by 400 picks the block: lines whose total stays below 400 go in
		// the first block, and lines that bring it to 400–799 go in the second. For example,
		// lengths 150, 200 and 100 give totals 150, 350 and 450, so the first two lines form a
		// 350-byte first block and the last line a 100-byte second block.
		for (int k = 0; k < lines.length; k++) {
			total += encoded[k].length;
			// A line that brings the total exactly to 400 already lands in the second block.
			extraBlockCount = total / 400;
			switch (extraBlockCount) {
				case 0:
					firstLastLine = k;
					firstLength = total;
					break;
				case 1:
					secondLineCount = k - firstLastLine;
					secondLength = total - firstLength;
					break;
				// A total of 800 or more is rejected outright, before anything is built.
				default:
					return false;
			}
		}
		int secondOffset = 1;
		int firstOffset = 1;
		for (int block = 0; block <= extraBlockCount; block++) {
			if (block == 0) {
				// One extra byte at the front holds the line count; for example, two lines give
				// firstBlock[0] = 2.
				firstBlock = new byte[firstLength + 1];
				firstBlock[0] = (byte) (firstLastLine + 1);
				for (int k = 0; k <= firstLastLine; k++) {
					System.arraycopy(encoded[k], 0, firstBlock, firstOffset, encoded[k].length);
					firstOffset += encoded[k].length;
				}
			} else {
				secondBlock = new byte[secondLength + 1];
				secondBlock[0] = (byte) secondLineCount;
				// Lines after firstLastLine, secondLineCount of them, are copied in order.
				for (int k = firstLastLine + 1; k <= secondLineCount + firstLastLine; k++) {
					System.arraycopy(encoded[k], 0, secondBlock, secondOffset, encoded[k].length);
					secondOffset += encoded[k].length;
				}
			}
		}
		// The second block's size is capped here as well. Total text below 800 bytes already keeps
		// it within 400 bytes in most cases.
		return secondLength + 1 <= 400;
	}

	/**
	 * Sends the text as one block, or as two blocks numbered 1 of 2 and 2 of 2, and returns the
	 * response to the last block sent.
	 */
	public ApduResponse displayText(int mode, String[] lines, int maxRecvTime) {
		ApduResponse response = new ApduResponse();
		if (packTextLines(mode, lines)) {
			if (extraBlockCount == 0) {
				response = sendTextBlock(1, 1, textMode, firstBlock, maxRecvTime);
			} else if (extraBlockCount == 1) {
				// The response to the first of two blocks is discarded, so a failure there shows
				// only if the second block fails too.
				sendTextBlock(1, 2, textMode, firstBlock, maxRecvTime);
				response = sendTextBlock(2, 2, textMode, secondBlock, maxRecvTime);
			}
		} else {
			// The text was too long, or a line could not be encoded.
			response.resultCode = RESULT_LENGTH_ERROR;
		}
		return response;
	}

	/**
	 * Single-stage send of one text block. Its wait is maxRecvTime + 3 seconds, so the terminal
	 * can show the text before replying.
	 */
	private ApduResponse sendTextBlock(int blockNo, int blockCount, int mode, byte[] block, int maxRecvTime) {
		sendParameters();
		sendPacket(commandBuilder.buildTextFrame(blockNo, blockCount, mode, block));
		result = new ApduResponse();
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (phoneParameter.getLastreading().equals("0")) {
				log.debug("非5800");
				reader.input.setEnabled(false);
			}
			if (recv != null) {
				parseFrame(recv, result);
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			reader.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			reader.input.setEnabled(false);
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Two-stage request for user input between minLength and maxLength. After a positive
	 * acknowledgement it waits maxRecvTime + 3 seconds and stores the reply data as userInput on
	 * result 0.
	 */
	public ApduResponse queryUserInput(int index, int blockId, int minLength, int maxLength,
			byte[] rawFrame, byte[] rawFrame2, int maxRecvTime) {

		sendParameters();
		result = new ApduResponse();
		byte[] frame = commandBuilder.buildUserInputFrame(index, blockId, minLength, maxLength,
				rawFrame, rawFrame2, maxRecvTime);
		Response response = sendAndReceive(frame);
		if (response.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("用户退出");
			return result;

		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				return result;
			} else {
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				return result;
			}
			
		}

		log.error("收到了应答");
		listener.onWaitingForOperation();
		int timeout=(maxRecvTime+3)*1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
				if (result.data != null && result.resultCode == 0) {
					setUserInput(result);
				}

			} else {
				setCheckError(result);

			}

		} catch (ReadAbortedException e) {

			setUserExit(result);
		} catch (IOException e) {

			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Keeps a reference to result.data rather than a copy.
	 */
	private void setUserInput(ApduResponse result) {
		if (result.data != null) {
			result.userInput = result.data;
			log.debug("用户输入" + HexUtil.toHexString(result.userInput, 0, result.userInput.length));

		}

	}

	/**
	 * Two-stage send of a raw payload wrapped by the frame builder. It raises no waiting callback
	 * before the final read, and the parsed reply is returned as it is.
	 */
	public ApduResponse sendWithTimeout(byte[] rawFrame,
			int maxRecvTime) {
		sendParameters();
		result = new ApduResponse();

		Response response = sendAndReceive(commandBuilder.buildRawPayloadFrame(rawFrame,
				maxRecvTime));
		if (response.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("USER EXIT");
			return result;
		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				return result;
			} else {
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				return result;
			}
			
		}
		log.debug("收到了应答");
		int timeout=(maxRecvTime+3)*1000;
		try {
			byte[] recv = receiveData(timeout);

			if (recv != null) {
				parseFrame(recv, result);
				log.debug("回显结果" + HexUtil.byteToHex(result.resultCode));
			} else {

				setCheckError(result);
			}

		} catch (ReadAbortedException e) {

			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);

		}

		return result;
	}

	/**
	 * Two-stage request whose final reply data, on result 0, is stored as userAmount.
	 */
	public ApduResponse queryUserAmount(int maxRecvTime) {
		sendParameters();

		result = new ApduResponse();

		byte[] frame = commandBuilder.buildStatusRequest(maxRecvTime);
		Response response = sendAndReceive(frame);
		if (response.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode=RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode=RESULT_USER_EXIT;
			log.error("USER EXIT");
			return result;

		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode=RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				return result;
			} else {
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				return result;
			}
			
		}

		log.error("收到了应答");
		listener.onWaitingForOperation();
		int timeout=(maxRecvTime+3)*1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);

				if (result.data != null && result.resultCode == 0) {
					setUserAmount(result);

				}

			} else {
				setCheckError(result);

			}

		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}

	/**
	 * Keeps a reference to result.data rather than a copy.
	 */
	private void setUserAmount(ApduResponse result) {
		if (result.data != null) {
			result.userAmount = result.data;
			log.debug("用户输入金额" + HexUtil.toHexString(result.userAmount, 0, result.userAmount.length));

		}

	}

	/**
	 * Two-stage exchange for a caller-built frame: it is sent without wrapping, apart from the MAC
	 * added when a key is set.
	 */
	public ApduResponse sendRawWithAck(byte[] rawFrame, int maxRecvTime) {
		sendParameters();
		result = new ApduResponse();
		// The resend on a negative acknowledgement sends the same caller-built frame again.
		Response response = sendAndReceive(rawFrame);
		if (response.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			log.error("没有收到应答信息");
			return result;
		}
		if (response.status == ACK_USER_EXIT) {
			result.resultCode = RESULT_USER_EXIT;
			log.error("用户退出");
			return result;
		}
		if (response.status == ACK_FALSE) {
			if (response.data == null) {
				result.resultCode = RESULT_CHECK_ERROR;
				listener.onChecksumError();
				log.error("应答信息校验和错误");
				return result;
			} else {
				parseFrame(response.data, result);
				log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(result.resultCode));
				return result;
			}
		}
		listener.onWaitingForOperation();
		int timeout = (maxRecvTime + 3) * 1000;
		try {
			byte[] recv = receiveData(timeout);
			if (recv != null) {
				parseFrame(recv, result);
			} else {
				setCheckError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeoutResult(result);
		}
		return result;
	}
	
	/**
	 * Sends a caller-built frame and waits maxRcvTime + 3 seconds for a single reply, skipping the
	 * acknowledgement stage.
	 */
	public  ApduResponse sendWithoutWait( byte[] rawFrame1,  int maxRcvTime)
	{
		sendParameters();
		sendPacket(rawFrame1);
		result = new ApduResponse();
		int timeout=(maxRcvTime+3)*1000;

		try {
			byte[] recv = receiveData(timeout);

			if (recv != null) {

				parseFrame(recv, result);
				log.debug("返回结果：" + result.resultCode);

			} else {
				setCheckError(result);
			

			}

			

		} catch (ReadAbortedException e) {

			setUserExit(result);

		} catch (IOException e) {

			setTimeoutResult(result);

		}

		return result;

	}
	
	
	/**
	 * Fills status, command code, result code, data and check value from fixed offsets. The frame
	 * must hold at least six bytes, since bytes 2 to 5 are read without a length check.
	 */
	private void parseFrame(byte[] revBuf, ApduResponse result) {
		result.statusCode = getStatusCode(revBuf);
		result.commandCode = getCommandCode(revBuf);
		result.resultCode = getResultCode(revBuf);
		result.data = getDataField(revBuf);
		result.checkValue = getCheckValue(revBuf);
		
		String commandHex = ByteUtils2.bytesToHexAll(result.commandCode);
		// Without a key verifyMac returns true, so the result byte stands. With a key, a MAC
		// mismatch overrides it with -2, except for replies whose command code renders as 0200.
		if(!verifyMac(revBuf, key) && !commandHex.equals("0200"))
		{
			log.debug("校验不对返回 FE");
				result.resultCode = -2;
		}
	}

	/**
	 * Matches one fixed pattern in bytes 3 to 5, the command code and the result byte.
	 */
	private boolean isSpecialFrame(byte[] revBuf) {
		return (revBuf[3] == 0x09) && (revBuf[4] == 0x07)
				&& (revBuf[5] == 0x0A);
	}

	/**
	 * Byte 2 is the status byte.
	 */
	private byte getStatusCode(byte[] revBuf) {
		return revBuf[2];
	}

	/**
	 * Bytes 3 and 4 are the command code, copied out so the frame can be compared with
	 * Arrays.equals.
	 */
	private byte[] getCommandCode(byte[] revBuf) {
		byte[] mReceiveOrderData = new byte[2];
		System.arraycopy(revBuf, 3, mReceiveOrderData, 0, 2);
		return mReceiveOrderData;
	}

	/**
	 * Byte 5 is the result byte: 0 is success, and acknowledgement frames carry 0x80 here.
	 */
	private byte getResultCode(byte[] revBuf) {
		return revBuf[5];
	}

	/**
	 * Only meaningful with a key. The big-endian number in bytes 0 and 1, minus 2, gives where the
	 * four check-value bytes start.
	 */
	private byte[] getCheckValue(byte[] revBuf) {
		if (key != null) {
			// For example, bytes 0x00 0x1E give 30 - 2 = 28, so bytes 28 to 31 are returned; a
			// start that is negative or runs past the end gives null.
			int macOffset = (HexUtil.toUnsigned(revBuf[0])*256)+HexUtil.toUnsigned(revBuf[1]) - 2;
			if (macOffset < 0 || macOffset + 4 > revBuf.length) {
				return null;
			}
			byte[] mac = new byte[4];
			System.arraycopy(revBuf, macOffset, mac, 0, 4);
			return mac;
		}else
			return null;

	}

	/**
	 * Data length comes from bytes 6 and 7 and the data starts at byte 8. A frame under eight
	 * bytes, a zero length, or a length that runs past the end all give null.
	 */
	private byte[] getDataField(byte[] revBuf) {
		byte[] receiveDate;
		if (revBuf.length < 8) {
			return null;
		}
		int byte6 = HexUtil.toUnsigned(revBuf[6]);
		int byte7 = HexUtil.toUnsigned(revBuf[7]);
		// For example, 0x01 0x02 gives 258, which needs a frame of at least 266 bytes.
		int dataFieldLength = byte6 * 256 + byte7;
		if (dataFieldLength != 0 && 8 + dataFieldLength <= revBuf.length) {
			receiveDate = new byte[dataFieldLength];
			System.arraycopy(revBuf, 8, receiveDate, 0, dataFieldLength);
			return receiveDate;
		}
		return null;
	}

	/**
	 * Reads an 8-byte PSAM number and then a 10-byte terminal serial from the front of the data. A
	 * field that does not fully fit is set to null, and bytes after the eighteenth are ignored.
	 */
	private void parseCardInfo(ApduResponse result) {
		byte[] data = result.data;
		if (data == null) {
			result.psamNo = null;
			result.terminalSerialNo = null;
		} else {

			if (data.length < 8) {

				result.psamNo = null;
				result.terminalSerialNo = null;
			} else {
				byte[] card = new byte[8];
				System.arraycopy(data, 0, card, 0, 8);
				result.psamNo = card;
				log.debug("返回卡号：" + HexUtil.toHexString(result.psamNo, 0, result.psamNo.length));

				if (data.length < 18) {
					result.terminalSerialNo = null;

				} else {
					byte[] termno = new byte[10];
					System.arraycopy(data, 8, termno, 0, 10);
					result.terminalSerialNo = termno;
					log.debug("返回终端号："
							+ HexUtil.toHexString(result.terminalSerialNo, 0, result.terminalSerialNo.length));
				}
			}

		}
	}

	/**
	 * Same fixed layout as parseCardInfo plus a version block: the length byte at offset 18 and
	 * the text from offset 19. For example, length 5 needs at least 24 data bytes. With null data
	 * every field is left as it was.
	 */
	private void parsePsamInfo(ApduResponse result) {
		byte[] data = result.data;

		if (data != null) {

			if (data.length < 8) {
				result.psamNo = null;
				result.terminalSerialNo = null;

				result.versionInfo = null;
			} else {

				result.psamNo = new byte[8];
				System.arraycopy(data, 0, result.psamNo, 0, 8);
				log.debug("PSAM卡号=" + HexUtil.toHexString(result.psamNo, 0, 8));
				if (data.length < 18) {
					result.terminalSerialNo = null;

					result.versionInfo = null;
				} else {
					result.terminalSerialNo = new byte[10];
					System.arraycopy(data, 8, result.terminalSerialNo, 0, 10);
					log.debug("   终端ID=" + HexUtil.toHexString(result.terminalSerialNo, 0, 10));
					if (data.length > 18) {
						int len = HexUtil.toUnsigned(data[18]);
						// A zero or overlong version length leaves versionInfo unchanged rather
						// than setting it to null.
						if (len != 0 && 19 + len <= data.length) {
							result.versionInfo = new byte[len];
							System.arraycopy(data, 19, result.versionInfo, 0, len);
							log.debug("    版本信息="
									+ HexUtil.toAsciiString(result.versionInfo, 0, result.versionInfo.length));
						}
					} else {

						result.versionInfo = null;
					}
				}
			}

		}

	}

	/**
	 * Reads two length-prefixed fields in turn: vendor, then terminal ID. For example, 03 a b c 02
	 * x y yields vendor "abc" and terminal ID "xy". A vendor length that runs past the end stops
	 * parsing with neither field set.
	 */
	private void parseVendor(byte[] data, ApduResponse result) {

		if (data != null) {

			int indexOffset = 0;

			int infoLen = HexUtil.toUnsigned(data[indexOffset]);
			if (indexOffset + 1 + infoLen > data.length) {
				return;
			}
			if (infoLen != 0) {
				result.vendor = new byte[infoLen];
				System.arraycopy(data, indexOffset + 1, result.vendor, 0, infoLen);
				log.debug("return vendor="
						+ HexUtil.toHexString(result.vendor, 0, result.vendor.length));
				indexOffset += infoLen;
			}

			// Steps over the vendor length byte. It runs even when the vendor length is zero, so
			// the terminal ID length is read from the next byte.
			indexOffset += 1;

			if (indexOffset >= data.length) {
				return;
			}

			infoLen = HexUtil.toUnsigned(data[indexOffset]);

			if (infoLen != 0 && indexOffset + 1 + infoLen <= data.length) {
				result.terminalId = new byte[infoLen];
				System.arraycopy(data, indexOffset + 1, result.terminalId, 0, infoLen);
				log.debug("ter id="
						+ HexUtil.toHexString(result.terminalId, 0, result.terminalId.length));
			}

		} else {
			result.vendor = null;
			result.terminalId = null;
		}
	}

	// Track data ends with the 8-byte PAN; tracks are separated by 0xFF bytes.
	private void parseTrackData(byte[] trackData, ApduResponse result) {
		// Data shorter than the 8-byte PAN is ignored completely. Every shorter track split below
		// only looks at bytes before the PAN.
		if (trackData != null && trackData.length >= 8) {

			result.pan = new byte[8];
			System.arraycopy(trackData, trackData.length - 8, result.pan, 0, 8);
			log.debug("PAN：" + HexUtil.toHexString(result.pan, 0, result.pan.length));

			byte[] t1 = null;
			byte[] t2 = null;
			int offset = 0;
			int dataLen = trackData.length - 8;

			int t1Len = 0;
			int t2Len = 0;

			// The first track runs up to the first 0xFF byte, or up to the PAN when no 0xFF is
			// found; it may be empty.
			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					break;
				}
				offset++;
			}

			t1Len = offset + 0;
			t1 = new byte[t1Len];
			System.arraycopy(trackData, 0, t1, 0, t1Len);

			// Skips the whole run of 0xFF separators, so two or more in a row count as one.
			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					offset++;
				} else {
					break;
				}
			}

			t2Len = offset;
			// The second track runs from after the separators up to the next 0xFF byte or the PAN.
			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					break;
				}
				offset++;
			}

			t2Len = offset - t2Len;
			if (t2Len != 0) {
				t2 = new byte[t2Len];
				System.arraycopy(trackData, offset - t2Len, t2, 0, t2Len);
			}

			if (t1 != null) {
				// Tracks are told apart by length. A first track of 21 bytes or more is stored as
				// track3, and a shorter one as track2. For example, 19 bytes, FF FF, 50 bytes and
				// the PAN give a 19-byte track2 and a 50-byte track3.
				if (t1.length >= 21) {
					result.track3 = t1;
					log.debug("三磁道数据："
							+ HexUtil.toHexString(result.track3, 0, result.track3.length));
				} else {
					result.track2 = t1;
					log.debug("二磁道数据："
							+ HexUtil.toHexString(result.track2, 0, result.track2.length));
				}
			}

			// A second track always replaces track3, even one already set from a long first track.
			if (t2 != null) {
				result.track3 = t2;
				log.debug("三磁道数据："
						+ HexUtil.toHexString(result.track3, 0, result.track3.length));
			}

		}

	}


	/**
	 * Same 0xFF-separated split as parseTrackData, but over the whole array with no trailing PAN;
	 * parseExtended uses it for plain track data.
	 */
	private void parseTrackDataAlt(byte[] trackData, ApduResponse result) {
		if (trackData != null) {

			byte[] t1 = null;
			byte[] t2 = null;
			int offset = 0;
			int dataLen = trackData.length;

			int t1Len = 0;
			int t2Len = 0;

			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					break;
				}
				offset++;
			}
			t1Len = offset + 0;
			t1 = new byte[t1Len];
			System.arraycopy(trackData, 0, t1, 0, t1Len);

			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					offset++;
				} else {
					break;
				}
			}

			t2Len = offset;
			while (offset < dataLen) {
				if (trackData[offset] == (byte) 0xFF) {
					break;
				}
				offset++;
			}

			t2Len = offset - t2Len;
			if (t2Len != 0) {
				t2 = new byte[t2Len];
				System.arraycopy(trackData, offset - t2Len, t2, 0, t2Len);
			}

			if (t1 != null) {
				if (t1.length >= 21) {
					result.track3 = t1;
					log.debug("三磁道数据："
							+ HexUtil.toHexString(result.track3, 0, result.track3.length));
				} else {
					result.track2 = t1;
					log.debug("二磁道数据："
							+ HexUtil.toHexString(result.track2, 0, result.track2.length));
				}
			}

			if (t2 != null) {
				result.track3 = t2;
				log.debug("三磁道数据："
						+ HexUtil.toHexString(result.track3, 0, result.track3.length));
			}

		}

	}

	/**
	 * Decodes an extended card reply led by a flag byte. Modes 2 and 3 put a card number next.
	 * Flag bit 0x08 adds an encrypted card number, and bit 0x20 picks plain track data over a
	 * track ciphertext. A non-zero mode adds a PIN, and the PSAM number, terminal serial and MAC
	 * are optional. Every field is length-prefixed, and parsing stops at the first one that does
	 * not fit.
	 */
	private void parseExtended(int index, byte[] data, ApduResponse result) {

		if (data == null) {
			return;
		}

		int dataLen = data.length;
		int index1 = 0;
		// Read before any length check, so the data is assumed to hold at least one byte.
		byte flag = data[0];
		int len = 0;
		// In these modes the card number length sits at offset 1 and the card number starts at
		// offset 2, right after the flag byte.
		if ((index == 0x02) || (index == 0x03)) {
			if (dataLen < 2) {
				return;
			}
			len = HexUtil.toUnsigned(data[1]);
			index1 += 2;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.cardNo = new byte[len];
				System.arraycopy(data, 2, result.cardNo, 0, len);
				index1 += len;
				log.debug("输入卡号：" + HexUtil.toHexString(result.cardNo, 0, len));
			}
		} else {
			// Other modes only step past the flag byte.
			index1 += 1;
		}

		// Bit 0x08 of the flag means an encrypted card number field is present.
		if ((flag & 0x08) == 0x08) {
			if (index1 >= dataLen) {
				return;
			}
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.encryptedCardNo = new byte[len];
				System.arraycopy(data, index1, result.encryptedCardNo, 0, len);
				index1 += len;
				log.debug("卡号密文：" + HexUtil.toHexString(result.encryptedCardNo, 0, len));
			}
		}

		// Bit 0x20 means the track data is sent in plain form and split into track2 and track3.
		// Without it, a track ciphertext field is read instead, so one of the two track fields is
		// always expected.
		if ((flag & 0x20) == 0x20) {
			if (index1 >= dataLen) {
				return;
			}
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				byte[] temp = new byte[len];
				System.arraycopy(data, index1, temp, 0, len);
				index1 += len;
				parseTrackDataAlt(temp, result);
			}
		} else {
			// Without bit 0x20, the length-prefixed field at this position is stored as
			// encryptedTrack.
			if (index1 >= dataLen) {
				return;
			}
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.encryptedTrack = new byte[len];
				System.arraycopy(data, index1, result.encryptedTrack, 0, len);
				index1 += len;
				log.debug("磁道密文：" + HexUtil.toHexString(result.encryptedTrack, 0, len));
			}
		}

		// Mode 0 carries no PIN field; any other mode expects one, even when its length is zero.
		if (index != 0x00) {
			if (index1 >= dataLen) {
				return;
			}
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.pin = new byte[len];
				System.arraycopy(data, index1, result.pin, 0, len);
				index1 += len;
				log.debug("密码：" + HexUtil.toHexString(result.pin, 0, len));
			}
		}

		// The remaining fields are read only while bytes are left, so a reply may stop after any
		// of them.
		if (data.length > index1) {
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.psamNo = new byte[len];
				System.arraycopy(data, index1, result.psamNo, 0, len);
				index1 += len;
				log.debug("PSAM卡号：" + HexUtil.toHexString(result.psamNo, 0, len));
			}
		}

		if (data.length > index1) {
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			if (index1 + len > dataLen) {
				return;
			}

			if (len != 0) {
				result.terminalSerialNo = new byte[len];
				System.arraycopy(data, index1, result.terminalSerialNo, 0, len);
				index1 += len;
				log.debug("终端序列号：" + HexUtil.toHexString(result.terminalSerialNo, 0, len));
			}
		}

		if (data.length > index1) {
			len = HexUtil.toUnsigned(data[index1]);
			index1 += 1;
			// The MAC is taken only when it ends exactly at the last byte; otherwise it is skipped
			// without any error.
			if (index1 + len == dataLen) {
				if (len != 0) {
					result.mac = new byte[len];
					System.arraycopy(data, index1, result.mac, 0, len);
					log.debug("MAC：" + HexUtil.toHexString(result.mac, 0, len));
				}
			}
		}
	}

	/**
	 * Returns true when no key is set. Otherwise the last four bytes are compared with a four-byte
	 * DES MAC over everything from byte 2 up to those last four. For example, a 20-byte frame
	 * covers bytes 2 to 15 and is checked against bytes 16 to 19.
	 */
	private boolean verifyMac(byte[] receiveData, byte[] keyBytes) {
		if (keyBytes == null) {
			return true;
		}
	
		
		byte[] compareMac = new byte[4];
		// The frame must hold at least six bytes here; the length is not checked before copying.
		System.arraycopy(receiveData, receiveData.length - 4, compareMac, 0, 4);
		
		byte[] macBytes= new byte[receiveData.length-6];
		// The two leading bytes sit outside the MAC, as do the four trailing MAC bytes.
		System.arraycopy(receiveData, 2, macBytes, 0, receiveData.length-6);
		
		try {
			byte[] encryptMac = DesCrypto.computeMac4(macBytes, keyBytes);
			return Arrays.equals(compareMac, encryptMac);
		} catch (Exception e) {
			// A failure to compute the MAC raises onKeyError and counts as a mismatch, so
			// parseFrame then sets -2.
			listener.onKeyError();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Keeps a reference to result.data rather than a copy.
	 */
	private void setMac(ApduResponse result) {
		if (result.data != null) {
			result.mac = result.data;
			log.debug("返回的MAC:" + HexUtil.toHexString(result.mac, 0, result.mac.length));
		}
	}

	/**
	 * Like setRandom, it stores the array by reference and does nothing when given null.
	 */
	private void setPin(byte[] pinBuf, ApduResponse result) {
		if (pinBuf == null) {
			return;
		}

		result.pin = pinBuf;
		log.debug("返回的PIN:" + HexUtil.toHexString(result.pin, 0, result.pin.length));
	}

	private void setRandom(byte[] appRamdomBuf, ApduResponse result) {
		if (appRamdomBuf == null) {
			return;
		}

		result.random = appRamdomBuf;
		log.debug("返回随机数：" + HexUtil.toHexString(result.random, 0, result.random.length));
	}

	/**
	 * The last 8 data bytes are the PAN and everything in front is the encrypted track. For
	 * example, 40 bytes give a 32-byte track; exactly 8 bytes give an empty track, and fewer are
	 * ignored.
	 */
	private void setCardData(byte[] data, ApduResponse result) {
		if (data == null || data.length < 8) {
			return;
		}


		result.encryptedTrack = new byte[data.length - 8];
		System.arraycopy(data, 0, result.encryptedTrack, 0, data.length - 8);
		log.debug("磁道密文=" + HexUtil.toHexString(result.encryptedTrack, 0, result.encryptedTrack.length));

		result.pan = new byte[8];
		System.arraycopy(data, data.length - 8, result.pan, 0, 8);
		log.debug("PAN=" + HexUtil.toHexString(result.pan, 0, result.pan.length));
	}


	/**
	 * Cancels a read blocked on the modem input. Any exception, such as one from missing input, is
	 * swallowed so the caller can always go on.
	 */
	public void revokeCommand() {
		try {
			log.error("撤销上次命令");
			reader.input.cancelRead();
		} catch (Exception e) {
		}
	}

	/**
	 * Waits for a plug state, then runs the test command on a headset with a microphone and
	 * reports through onDetectSuccess or onDetectFail. A timeout on the test gets exactly one
	 * retry.
	 */
	public boolean detectDevice() {
		log.error("into device detect , device state=" + deviceState);
		boolean result = false;
		int dectectCount = 0;
		// Polls every 50 ms while no broadcast has arrived. The count runs from 0 to 40 inclusive,
		// so at most 41 sleeps, about 2.05 seconds.
		while (deviceState == 0 && dectectCount <= 40) {
			dectectCount++;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (deviceState == STATE_REMOVED) {
			log.error("未检测到终端插入");
		} else if (deviceState == STATE_PLUGGED_WITH_MIC) {

			log.debug("begin to test command");

			// A state still 0 after polling, or a removed state, skips the test, so result stays
			// false and onDetectFail is raised.
			ApduResponse response = testDevice();
			if (response.resultCode == RESULT_TIMEOUT)
				response = testDevice();

			if (response.resultCode == 0) {
				log.error("终端正常");
				result = true;
			} else {
				log.error("终端不可用");
			}

		}

		// The listener is told the outcome on every path, including when no plug broadcast ever
		// arrived.
		if (result) {
			listener.onDetectSuccess();
		} else {
			listener.onDetectFail();
		}

		return result;
	}

	public String getVersionString() {
		return version;
	}

	/**
	 * Saves the ringer mode and the current music volume to preferences, forces the normal ringer
	 * mode, and sets the music stream to a per-model percentage of its maximum.
	 */
	@SuppressWarnings("deprecation")
	private void applyAudioConfig() {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);


		log.error("getRingerMode" + audioManager.getRingerMode());

		// The saved values are what restoreAudioConfig reads back; each call overwrites them with
		// the current settings.
		SettingsStore settings = new SettingsStore(context);
		settings.setPreference("Config", "AudioMode",
				audioManager.getRingerMode() + "");

		// Switches the ringer to normal mode, replacing any silent or vibrate mode that was set.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		log.error("getStreamVolume" + audioManager.getStreamVolume(3));
		settings.setPreference("Config", "AudioVolume",
				audioManager.getStreamVolume(3) + "");

		// Volume is scaled from the stream's maximum; for example, a maximum of 15 at 85 percent
		// gives 15 * 85 / 100 = 12 after integer division.
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Used whenever the model's volume percentage cannot be read or parsed, including when no
		// database row was found.
		int streamVolume = 85;
		if (phoneParameter != null) {
			try {
				// The guard tests phoneParameter but the value is read from phoneConfig; a null
				// phoneConfig throws, the catch handles it, and 85 stays.
				streamVolume = Integer.valueOf(phoneConfig.getStreamVolume());
			} catch (Exception ex) {
				streamVolume = 85;
			}
		}
		int flag = 0;

		if (phoneConfig != null) {
			try {
				// A flags value that cannot be parsed still sets the volume, with flags 0, and
				// then returns early.
				flag = Integer.valueOf(phoneConfig.getStreamVolumeflags());
			} catch (Exception ex) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							maxVolume * streamVolume / 100, flag);
				return;
			}
			try {
				log.debug("getStreamVolumeflags:" + flag);
			} catch (Exception ex) {

			}
		}

			// The flags value goes to AudioManager unchanged as its flags argument.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					maxVolume * streamVolume / 100, flag);
		
	}

	/**
	 * Puts back the ringer mode and music volume that applyAudioConfig saved. applyAudioConfig
	 * must have run first: it sets audioManager and stores both values, and without them this
	 * method throws.
	 */
	@SuppressWarnings("deprecation")
	private void restoreAudioConfig() {
		SettingsStore settings = new SettingsStore(context);
		int ringerMode = Integer.valueOf(settings.getPreference("Config",
				"AudioMode"));

		audioManager.setRingerMode(ringerMode);

		int savedSystemVolume = Integer.valueOf(settings.getPreference(
				"Config", "AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				savedSystemVolume, 0);
	}

	/**
	 * Idempotent: a second call while a receiver is registered does nothing, so the same broadcast
	 * is never handled twice.
	 */
	public void registerReceiver() {

		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(headsetReceiver, filter);

			log.debug("register ServiceReceiver");
		}

	}

	/**
	 * Safe to call repeatedly; the null check makes later calls do nothing until registerReceiver
	 * runs again.
	 */
	public void unregisterReceiver() {
		if (headsetReceiver != null) {
			context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
			log.debug("unregister ServiceReceiver");

		}
	}
}
