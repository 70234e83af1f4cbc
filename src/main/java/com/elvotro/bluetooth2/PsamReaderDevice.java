/*
 * Drives a card-reader terminal plugged into the phone's audio jack. Each public command tunes the
 * phone's audio, configures and connects the shared AudioModem, and sends a frame built by
 * FrameBuilder, with a MAC appended when a key is set. It then waits for a reply and decodes it
 * into an ApduResponse. Every reply first goes through parseFullResponse, which splits out header,
 * message type, result byte, payload and MAC; a command-specific parser then fills the named
 * fields. Some commands first wait for an acknowledgement frame, resending once on a bad ack,
 * before waiting for the real answer. A headset broadcast receiver tracks whether a device with a
 * microphone is plugged in, and detectDevice combines that state with a status probe.
 */
package com.elvotro.bluetooth2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.elvotro.cswiper.AudioModem;
import com.elvotro.database.DatabaseManager;
import com.elvotro.database.PhoneParameter;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.fsk.io.AudioInput.ReadAbortedException;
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
 * Per-instance state covers one connection's audio parameters, key and last response. The static
 * chunk fields below are shared by every instance.
 */
public class PsamReaderDevice {

	/**
	 * secondPayload, firstPayload, chunkCount and commandCode are static scratch values.
	 * splitIntoChunks fills them and sendChunkedData reads them straight afterwards, so all
	 * instances share one set.
	 */
	private static byte[] secondPayload;
	private static int chunkCount;
	private static int commandCode;

	/**
	 * Values for deviceState, written by HeadsetReceiver. A deviceState of 0 means no plug
	 * broadcast has been seen since construction or since the last releaseDevice.
	 */
	private static int STATE_ABSENT = 1;
	private static int STATE_DETECTING = 2;
	private static int STATE_FAULT = 3;
	private static int STATE_PRESENT = 4;

	// 响应超时时间
	private static int RESPONSE_TIMEOUT_MS = 5000;
	// 响应超时
	private static byte RESULT_TIMEOUT = 1;
	// 校验和错误
	private static byte RESULT_CHECKSUM_ERROR = -1;
	// 用户退出查询动作
	private static byte RESULT_USER_EXIT = 10;
	// 一条指令发送的数据过长(超过400字节)
	private static byte RESULT_DATA_TOO_LONG = -9;

	/**
	 * Outcome of receiveAck, kept in CommandResponse.status. ACK_FAILED is both the default status
	 * and the value that makes sendAndReceive resend once.
	 */
	private static int ACK_FAILED = 2;
	private static int ACK_OK = 1;
	private static int ACK_USER_EXIT = 3;
	private static int ACK_TIMEOUT = 4;

	private static byte[] firstPayload;

	/**
	 * Response of the most recent command. Nearly every command method assigns a fresh object here
	 * before waiting, and the returnCurrentResult methods hand this same object back.
	 */
	public ApduResponse result;
	private HeadsetReceiver headsetReceiver;
	private AudioManager audioManager;
	/**
	 * When non-null, sendBytes appends a MAC computed with this key, parseFullResponse checks the
	 * reply's MAC, and getMacField fills checkValue. When null, replies are accepted without a MAC
	 * check.
	 */
	public byte[] key = null;
	private Logger logger = Logger.getInstance(PsamReaderDevice.class);
	/**
	 * Holds 0 or one of the STATE_ constants. detectDevice polls it while waiting for the first
	 * plug broadcast.
	 */
	private int deviceState = 0;
	AudioModem device = AudioModem.getInstance();
	/**
	 * Last frame returned by receiveBytes, or null when the modem returned nothing.
	 */
	private byte[] lastResponse = null;
	private boolean initialized = false;
	private String sdkVersion = "sdk ver 3.11";
	/**
	 * Builds the frames for instance-level commands; the fixed frames and several builders are
	 * static members of FrameBuilder.
	 */
	private FrameBuilder commandBuilder = new FrameBuilder();
	private Context context;
	private DeviceCallback listener;
	DatabaseManager parameterDb;
	/**
	 * dbParameter is the stored row for this phone model, or null. phoneParameter is the subset
	 * actually passed to the modem, and it is never null once the constructor finishes.
	 */
	private PhoneParameter dbParameter;
	private PhoneParameterLite phoneParameter;

	/**
	 * Registers the headset receiver first, so plug broadcasts reach deviceState before
	 * detectDevice is called. It then loads per-model audio parameters and applies the audio
	 * settings.
	 */
	public PsamReaderDevice(Context context, DeviceCallback listener) {
		this.context = context;
		this.listener = listener;
		logger.debug("SDK ver: " + sdkVersion);
		registerReceiver();

		// Any exception while opening the database or looking up the model is swallowed. It leaves
		// dbParameter null, so the default parameter set below is used.
		try {
			parameterDb = DatabaseManager.getInstance(this.context);
			dbParameter = findParameterByModel(AudioModem.getDeviceName());
		} catch (Exception e) {
		}

		if (dbParameter != null) {
			logger.debug("OK");
			phoneParameter = new PhoneParameterLite();
			phoneParameter.setHeadlength(dbParameter.getHeadlength());
			phoneParameter.setOutSampleF(dbParameter.getOldOutSampleF());
			logger.debug("dbParameter.getOldOutSampleF()"
					+ dbParameter.getOldOutSampleF());
			// The input rate is taken from the same stored out-sample value as the output rate.
			phoneParameter.setInSampleF(dbParameter.getOldOutSampleF());
			phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
			// Send speed is always "1", whatever the stored row holds.
			phoneParameter.setSendspeed("1");
			phoneParameter.setLastreading(dbParameter.getLastreading());
			phoneParameter.setPausestype(dbParameter.getPausestype());
			phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
			phoneParameter.setPlaytime(dbParameter.getPlaytime());
			phoneParameter.setStreamVolumeflags(dbParameter
					.getStreamVolumeflags());
		}

		// Defaults used when no row matched this model. lastreading "0" here means sends and
		// receives toggle the modem input on and off around each read.
		if (phoneParameter == null) {
			logger.debug("NULL");
			phoneParameter = new PhoneParameterLite();
			phoneParameter.setHeadlength("500");
			phoneParameter.setInSampleF("8000");
			phoneParameter.setOutSampleF("8000");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setSendspeed("1");
			phoneParameter.setLastreading("0");
			phoneParameter.setPausestype("1");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setPlaytime("100");
			phoneParameter.setStreamVolumeflags("4");
		}
		// Saves the current ringer mode and music volume to preferences before changing them, so
		// restoreAudio has values to return to.
		configureAudio();
	}

	/**
	 * Looks up the stored parameters whose modelnumber matches the given name. It returns the
	 * first match, or null when none exists.
	 */
	private PhoneParameter findParameterByModel(String modelNumber) {
		Map<String, String> phoneParameteredHashMap = new HashMap<String, String>();
		phoneParameteredHashMap.put("modelnumber=", modelNumber);
		logger.debug("手机型号:" + modelNumber);
		List<PhoneParameter> item;
		parameterDb = DatabaseManager.getInstance(this.context);
		List<PhoneParameter> parameters = parameterDb.queryParameters(null);

		logger.debug("数据库总记录数" + parameters.size());
		// Creates the tables when the unfiltered query returns no rows. The filtered query runs
		// afterwards either way.
		if (parameters.size() == 0) {
			parameterDb.createAllTables();
		}
		item = parameterDb.queryParameters(phoneParameteredHashMap);
		if (item != null && item.size() > 0) {
			return item.get(0);
		} else {
			return null;
		}
	}

	public DeviceCallback getListener() {
		return listener;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * Closes the modem, drops the headset receiver and restores the saved audio settings, in that
	 * order. A disconnect IOException is only printed, so the later steps still run.
	 */
	public void releaseDevice() {
		try {
			logger.error("RELEASE DEVICE");
			device.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		unregisterReceiver();
		restoreAudio();
		// Resets deviceState so a later detectDevice waits for a fresh plug broadcast rather than
		// reusing the old state.
		deviceState = 0;
	}

	/**
	 * Applies phoneParameter to the modem's FSK coder and connects with it. Every command calls
	 * this before sending.
	 */
	private void configureDevice() {
		try {
			logger.debug("phoneParameter is" + phoneParameter);
			device.configureFsk(phoneParameter);
			device.connect(8000, false, phoneParameter);
			// Only when lastreading is "0" is the input enabled here; otherwise its enabled state
			// is left as it was.
			if (phoneParameter.getLastreading().equals("0"))
				device.input.setEnabled(true);
		} catch (IOException e) {
			// The failure is reported through onConfigureError and the method returns normally, so
			// the caller's send and receive still run.
			listener.onConfigureError();
			e.printStackTrace();
		}
	}

	/**
	 * Sends a frame through the modem, appending a MAC first when a key is set.
	 */
	private void sendBytes(byte[] buffer) {
		if (phoneParameter.getLastreading().equals("0"))
			device.input.setEnabled(true);
		if (key != null) {
			try {
				// If MAC computation or the send throws, onKeyError is called and nothing is sent.
				// The caller then still waits for a reply and usually ends with a timeout.
				buffer = MacCalculator.appendMac(buffer, key);
				device.send(buffer);
			} catch (Exception e) {
				listener.onKeyError();
				logger.error("input key error");
			}
		} else {
			device.send(buffer);
		}
	}

	/**
	 * Waits up to timeout milliseconds for one decoded frame. With lastreading "0", it enables the
	 * input just for the read.
	 */
	private byte[] receiveBytes(int timeout) throws ReadAbortedException,
			IOException {
		try {
			if (phoneParameter.getLastreading().equals("0"))
				device.input.setEnabled(true);
			lastResponse = device.receive(timeout);
			// The input is disabled only when the read returns normally. After an exception it
			// stays enabled, which is why many callers disable it in their catch blocks.
			if (phoneParameter.getLastreading().equals("0"))
				device.input.setEnabled(false);
		} catch (ReadAbortedException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return lastResponse;
	}

	/**
	 * Reads the acknowledgement frame for the two-step commands. A user abort maps to
	 * ACK_USER_EXIT and an IOException maps to ACK_TIMEOUT.
	 */
	private CommandResponse receiveAck() {
		CommandResponse response = new CommandResponse();
		try {
			byte[] ackData = receiveBytes(RESPONSE_TIMEOUT_MS);
			response.data = ackData;
			if (ackData != null) {
				// Frames of five bytes or fewer count as failed. Otherwise byte 5, the same byte
				// getResultByte reads as the result code, must equal 0x80.
				byte ackByte = ackData.length > 5 ? getResultByte(ackData) : 0;
				if (ackByte == (byte) 0x80) {
					logger.error("recv ack ok");
					response.status = ACK_OK;
				} else {
					logger.error("recv ack false");
					response.status = ACK_FAILED;
				}
			} else {
				logger.error("recv ack null");
				response.status = ACK_FAILED;
			}
		} catch (ReadAbortedException e) {
			response.status = ACK_USER_EXIT;
		} catch (IOException e) {
			response.status = ACK_TIMEOUT;
		}
		return response;
	}

	/**
	 * Marks the response with RESULT_CHECKSUM_ERROR (-1) and notifies the listener. It is also
	 * used when the modem returned no frame at all. A null response is ignored.
	 */
	private void setChecksumError(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_CHECKSUM_ERROR;
			listener.onChecksumError();
			logger.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			logger.error("校验和错误");
		}
	}

	/**
	 * Marks the response with RESULT_TIMEOUT (1) and calls onTimeout. Callers use it when
	 * receiveBytes throws an IOException.
	 */
	private void setTimeout(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_TIMEOUT;
			listener.onTimeout();
			logger.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			logger.error("命令处理超时");
		}
	}

	/**
	 * Marks the response with RESULT_USER_EXIT (10). Unlike the other two markers, it makes no
	 * listener call.
	 */
	private void setUserExit(ApduResponse result) {
		if (result != null) {
			result.resultCode = RESULT_USER_EXIT;
			logger.debug("返回结果" + HexUtil.byteToHex(result.resultCode));
			logger.error("用户退出");
		}
	}

	/**
	 * Requests the PSAM number and terminal id using the fixed PSAM_NO_COMMAND frame, after
	 * reapplying audio settings and modem configuration.
	 */
	public ApduResponse getPsamNo() {
		logger.debug("Get_PsamNo");
		configureAudio();
		configureDevice();
		byte[] sendCommand = FrameBuilder.PSAM_NO_COMMAND;
		sendBytes(sendCommand);
		result = new ApduResponse();
		int timeout = RESPONSE_TIMEOUT_MS;
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0"))
				device.input.setEnabled(false);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null) {
					// Fills psamNo and terminalId whenever a payload came back, even when the
					// result code is non-zero.
					setCardInfo(result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			// Both catch paths disable the input unconditionally, because receiveBytes leaves it
			// enabled when it throws.
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a generic data frame built from code, data and param. It waits the standard 5000 ms
	 * and returns only the split fields from parseFullResponse.
	 */
	public ApduResponse sendCommand(int code, byte[] data, int param) {
		configureDevice();
		sendBytes(commandBuilder.buildDataFrame(code, data, param));
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Asks the terminal for a random number of the given length. A successful payload is copied to
	 * randomNumber.
	 */
	public ApduResponse getRandomNumber(int length) {
		configureDevice();
		sendBytes(commandBuilder.buildRandomRequest(length));
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null && result.resultCode == 0) {
					setRandomResult(result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a PIN-entry frame and tells the listener a PIN is awaited. It then waits three seconds
	 * longer than the device-side timeout; for example, a timeout of 30 gives a wait of 33000 ms.
	 */
	public ApduResponse inputPin(int choice, int keyIndex, byte[] data1,
			byte[] data2, byte[] data3, int timeout) {
		configureDevice();
		sendBytes(commandBuilder.buildPinFrame(choice, keyIndex, data1, data2,
				data3, timeout));
		listener.onWaitingForPin();
		result = new ApduResponse();
		int waitTime = (timeout + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(waitTime);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null && result.resultCode == 0) {
					setPinResult(result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Unlike the other commands, this writes into a local response and leaves the shared result
	 * untouched. A null reply is also marked as a timeout rather than a checksum error.
	 */
	public ApduResponse sendTextCommand(String first, String second) {
		configureDevice();
		sendBytes(FrameBuilder.buildTextFrame(first, second));
		ApduResponse response = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, response);
				logger.debug("返回结果：" + response.resultCode);
			} else {
				setTimeout(response);
			}
		} catch (ReadAbortedException e) {
			setUserExit(response);
		} catch (IOException e) {
			setTimeout(response);
		}
		return response;
	}

	/**
	 * Asks the terminal to compute a MAC over data. It reapplies audio settings first, and on
	 * result code 0 the whole payload becomes macValue.
	 */
	public ApduResponse computeMac(int timeout, int commandChar1,
			byte[] options, byte[] data) {
		logger.debug("getMAC()");
		configureAudio();
		configureDevice();
		byte[] commandData = FrameBuilder.buildExtFrame(timeout, commandChar1,
				options, data);
		sendBytes(commandData);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null) {
					if (result.resultCode == 0) {
						setMacResult(result);
					}
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a MAC check frame. No payload parser runs, so the caller reads only resultCode and the
	 * raw fields.
	 */
	public ApduResponse checkMac(int timeout, int commandChar1,
			byte[] options, byte[] data) {
		logger.debug("CheckMAC()");
		configureAudio();
		configureDevice();
		byte[] commandData = commandBuilder.buildEncryptedFrame(timeout,
				commandChar1, options, data);
		sendBytes(commandData);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回的结果：" + result.resultCode);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Asks the terminal to encrypt data. On result code 0 with a payload, the payload is exposed
	 * as dataEnc.
	 */
	public ApduResponse sendEncryptCommand(int timeout, int commandChar1,
			byte[] options, byte[] data) {
		configureDevice();
		byte[] commandData = commandBuilder.buildDataEncryptFrame(timeout,
				commandChar1, options, data);
		sendBytes(commandData);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null) {
					if (result.resultCode == 0) {
						setDataEnc(result);
					}
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Exposes the whole payload as dataEnc, sharing the same array rather than copying it.
	 */
	private void setDataEnc(ApduResponse result) {
		if (result.payload != null) {
			result.dataEnc = result.payload;
			logger.debug("返回的DataEnc:"
					+ HexUtil.bytesToHex(result.dataEnc, 0,
							result.dataEnc.length));
		}
	}

	/**
	 * Starts an encrypted swipe, tells the listener a swipe is awaited, and waits timeout plus
	 * three seconds. setEncryptedCard then splits a successful payload.
	 */
	public ApduResponse readEncryptedCard(int choice, int keyIndex,
			byte[] data, int timeout) {
		configureAudio();
		configureDevice();
		sendBytes(commandBuilder.buildSwipeFrame(choice, keyIndex, data,
				timeout));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		int waitTime = (timeout + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(waitTime);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null && result.resultCode == 0) {
					setEncryptedCard(result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a combined card-entry request. It waits (index + 3) seconds, using the same index that
	 * was passed into the frame, then decodes a successful payload with parseResponse.
	 */
	public ApduResponse sendMultiPartCommand(int choice, byte[] data1,
			byte[] data2, byte[] data3, int index) {
		configureDevice();
		sendBytes(commandBuilder.buildTlvFrame(choice, data1, data2, data3,
				index));
		listener.onWaitingForInput();
		result = new ApduResponse();
		int timeout = (index + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(timeout);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null) {
					if (result.resultCode == 0) {
						parseResponse(choice, result.payload, result);
					}
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Decodes the fixed-tail layout. For choice 2 or 3 it reads a length-prefixed input card
	 * number, then a length-prefixed track cipher. For choice other than 0, the PIN cipher fills
	 * whatever precedes the last 26 bytes; those 26 bytes are PSAM number (8), terminal id (10)
	 * and MAC (8). Example with choice 2 and 44 bytes: [3,c,c,c,5,t×5,p×8,s×8,i×10,m×8] gives card
	 * 1..3, track 5..9, PIN 10..17, PSAM 18..25, terminal 26..35, MAC 36..43.
	 */
	private void parseResponse(int choice, byte[] receivedData,
			ApduResponse result) {
		if (receivedData == null) {
			return;
		}
		int len = receivedData.length;
		int flag;
		if (choice != 2 && choice != 3) {
			flag = 0;
		} else {
			// The first byte is the card-number length, so the track-length byte sits at offset 1
			// + that length.
			int lenInputCardNo = HexUtil.unsignedByte(receivedData[0]);
			flag = 1 + lenInputCardNo;
			if (flag > len) {
				return;
			}
			if (lenInputCardNo != 0) {
				result.inputCardNo = new byte[lenInputCardNo];
				System.arraycopy(receivedData, 1, result.inputCardNo, 0,
						lenInputCardNo);
				logger.debug("输入卡号："
						+ HexUtil.bytesToHex(result.inputCardNo, 0,
								lenInputCardNo));
			} else {
				flag = 1;
			}
		}

		// Each later step returns early once the declared lengths run past the payload, leaving
		// the fields already filled in place.
		if (flag >= len) {
			return;
		}
		int lenTrackCipher = HexUtil.unsignedByte(receivedData[flag]);
		int trackStart = flag + 1;
		int trackEnd = trackStart + lenTrackCipher;
		if (trackEnd > len) {
			return;
		}
		if (lenTrackCipher != 0) {
			result.trackCipher = new byte[lenTrackCipher];
			System.arraycopy(receivedData, trackStart, result.trackCipher, 0,
					lenTrackCipher);
			logger.debug("磁道密文："
					+ HexUtil.bytesToHex(result.trackCipher, 0,
							lenTrackCipher));
		} else {
			trackEnd = trackStart;
		}

		// PIN block fills whatever precedes the fixed 26-byte tail
		int pinEnd;
		// Example: len 44 with track ending at 10 gives lenPin 44 - 10 - 26 = 8. When lenPin is
		// zero or negative, no PIN is taken and the PSAM number starts right after the track.
		if (choice != 0) {
			int lenPin = len - trackEnd - 26;
			pinEnd = trackEnd + lenPin;
			if (pinEnd > len) {
				return;
			}
			if (lenPin > 0) {
				result.pinCipher = new byte[lenPin];
				System.arraycopy(receivedData, trackEnd, result.pinCipher, 0,
						lenPin);
				logger.debug("密码："
						+ HexUtil.bytesToHex(result.pinCipher, 0, lenPin));
			} else {
				pinEnd = trackEnd;
			}
		} else {
			pinEnd = trackEnd;
		}

		// The PSAM number, terminal id and MAC have fixed sizes and follow one another with no
		// length bytes.
		int psamEnd = pinEnd + 8;
		if (psamEnd > len) {
			return;
		}
		result.psamNo = new byte[8];
		System.arraycopy(receivedData, pinEnd, result.psamNo, 0, 8);
		logger.debug("PSAM卡号：" + HexUtil.bytesToHex(result.psamNo, 0, 8));

		int terminalEnd = psamEnd + 10;
		if (terminalEnd > len) {
			return;
		}
		result.terminalId = new byte[10];
		System.arraycopy(receivedData, psamEnd, result.terminalId, 0, 10);
		logger.debug("终端序列号："
				+ HexUtil.bytesToHex(result.terminalId, 0, 10));

		if (terminalEnd + 8 > len) {
			return;
		}
		result.macValue = new byte[8];
		System.arraycopy(receivedData, terminalEnd, result.macValue, 0, 8);
		logger.debug("MAC：" + HexUtil.bytesToHex(result.macValue, 0, 8));
	}

	/**
	 * Reads PSAM number, terminal id and optional version text with the fixed CARD_INFO_COMMAND,
	 * logging the raw reply before decoding it.
	 */
	public ApduResponse readCardInfo() {
		configureDevice();
		sendBytes(FrameBuilder.CARD_INFO_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				logger.debug("recvdata data："
						+ HexUtil.bytesToHex(receiveBytes, 0,
								receiveBytes.length));
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null) {
					setPsamInfo(result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a frame and reads its acknowledgement. On ACK_FAILED it resends exactly once and
	 * returns the second outcome whatever it is; timeout and user exit are never retried.
	 */
	private CommandResponse sendAndReceive(byte[] command) {
		CommandResponse commandResponse = new CommandResponse();
		sendBytes(command);
		commandResponse = receiveAck();
		if (commandResponse.status == ACK_FAILED) {
			logger.error("send again");
			sendBytes(command);
			commandResponse = receiveAck();
		}
		return commandResponse;
	}

	/**
	 * Two-step variant of sendMultiPartCommand. It must get a 0x80 acknowledgement before waiting
	 * (index + 3) seconds for the real reply, and every early return disables the input.
	 */
	public ApduResponse sendMultiPartCommandConfirmed(int choice,
			byte[] data1, byte[] data2, byte[] data3, int index) {
		configureDevice();
		byte[] command = commandBuilder.buildTlvFrameWithAck(choice, data1,
				data2, data3, index);
		result = new ApduResponse();
		CommandResponse commandResponse = sendAndReceive(command);
		// No acknowledgement within 5000 ms becomes RESULT_TIMEOUT, and onNoAck is called instead
		// of onTimeout.
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			device.input.setEnabled(false);
			return result;
		}
		if (commandResponse.status == ACK_USER_EXIT) {
			result.resultCode = RESULT_USER_EXIT;
			logger.error("用户退出");
			device.input.setEnabled(false);
			return result;
		}
		// A failed ack with no frame becomes a checksum error. A failed ack with a frame is
		// parsed, so the terminal's own result byte reaches the caller.
		if (commandResponse.status == ACK_FAILED) {
			if (commandResponse.data == null) {
				result.resultCode = RESULT_CHECKSUM_ERROR;
				listener.onChecksumError();
				logger.error("应答信息校验和错误");
				device.input.setEnabled(false);
				return result;
			}
			parseFullResponse(commandResponse.data, result);
			logger.debug("应答信息错误，应答结果为"
					+ HexUtil.byteToHex(result.resultCode));
			device.input.setEnabled(false);
			return result;
		}
		// Only a good acknowledgement reaches the wait for user input.
		logger.error("收到了应答");
		listener.onWaitingForInput();
		int timeout = (index + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(timeout);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null && result.resultCode == 0) {
					parseResponse(choice, result.payload, result);
				}
			} else {
				setChecksumError(result);
				device.input.setEnabled(false);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
			device.input.setEnabled(false);
		} catch (IOException e) {
			setTimeout(result);
			device.input.setEnabled(false);
		}
		return result;
	}

	/**
	 * Pass-through command. Unlike most commands, the wait is timeout × 1000 ms with no extra
	 * three seconds.
	 */
	public ApduResponse passThrough(int code, int mode, byte[] data,
			int timeout) {
		logger.debug("透传指令");
		configureDevice();
		sendBytes(commandBuilder.buildPassThroughFrame(code, mode, data,
				timeout));
		result = new ApduResponse();
		int waitTime = timeout * 1000;
		try {
			byte[] receiveBytes = receiveBytes(waitTime);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				// Result code -2, which parseFullResponse sets on a MAC mismatch, is still decoded
				// like a success; other non-zero codes leave the pass-through fields empty.
				if (result.resultCode != 0 && result.resultCode != -2) {
					logger.debug("返回错误");
				} else {
					parsePassThroughData(result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Byte 0 becomes passThroughStatus and the remaining bytes become passThroughData. A one-byte
	 * payload gives an empty data array.
	 */
	private void parsePassThroughData(byte[] data, ApduResponse result) {
		if (data == null || data.length < 1) {
			return;
		}
		logger.debug("data" + HexUtil.bytesToHex(data, 0, data.length));
		result.passThroughStatus = data[0];
		result.passThroughData = new byte[data.length - 1];
		System.arraycopy(data, 1, result.passThroughData, 0, data.length - 1);
	}

	/**
	 * Acknowledged variant that decodes with parseExtended instead of parseResponse. It waits
	 * timeout plus three seconds after the ack.
	 */
	public ApduResponse sendExtendedCommand(int choice, int option1,
			int option2, int option3, byte flag, byte[] data1, byte[] data2,
			byte[] data3, int timeout) {
		configureDevice();
		byte[] command = commandBuilder.buildExtendedFrame(choice, option1,
				option2, option3, flag, data1, data2, data3, timeout);
		result = new ApduResponse();
		CommandResponse commandResponse = sendAndReceive(command);
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			device.input.setEnabled(false);
			return result;
		}
		if (commandResponse.status == ACK_USER_EXIT) {
			result.resultCode = RESULT_USER_EXIT;
			logger.error("用户退出");
			device.input.setEnabled(false);
			return result;
		}
		if (commandResponse.status == ACK_FAILED) {
			if (commandResponse.data == null) {
				result.resultCode = RESULT_CHECKSUM_ERROR;
				listener.onChecksumError();
				logger.error("应答信息校验和错误");
				device.input.setEnabled(false);
				return result;
			}
			parseFullResponse(commandResponse.data, result);
			logger.debug("应答信息错误，应答结果为"
					+ HexUtil.byteToHex(result.resultCode));
			device.input.setEnabled(false);
			return result;
		}
		listener.onWaitingForInput();
		int waitTime = (timeout + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(waitTime);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null && result.resultCode == 0) {
					parseExtended(choice, result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
			// The input is disabled after a normal read and in both catch paths, so it never stays
			// on after this command.
			device.input.setEnabled(false);
		} catch (ReadAbortedException e) {
			setUserExit(result);
			device.input.setEnabled(false);
		} catch (IOException e) {
			setTimeout(result);
			device.input.setEnabled(false);
		}
		return result;
	}

	/**
	 * Same as sendCommandWithKeys with command 0.
	 */
	public ApduResponse sendThreeBuffers(byte[] buffer1, byte[] buffer2,
			byte[] buffer3) {
		return sendCommandWithKeys(0, buffer1, buffer2, buffer3);
	}

	/**
	 * Sends a tag frame built by FrameBuilder.buildTagFrame and returns only the split reply
	 * fields.
	 */
	public ApduResponse sendCommandWithKeys(int command, byte[] data1,
			byte[] data2, byte[] data3) {
		configureDevice();
		byte[] sendData = FrameBuilder.buildTagFrame(command, data1, data2,
				data3);
		sendBytes(sendData);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends a frame built from two data arrays and waits the standard 5000 ms.
	 */
	public ApduResponse sendDataPair(byte[] data1, byte[] data2) {
		configureDevice();
		sendBytes(commandBuilder.buildPairFrame(data1, data2));
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Reads vendor code and terminal number using the fixed DEVICE_INFO_COMMAND;
	 * parseVendorAndTerminal runs only on result code 0.
	 */
	public ApduResponse readDeviceInfo() {
		configureDevice();
		sendBytes(FrameBuilder.DEVICE_INFO_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
				if (result.payload != null) {
					if (result.resultCode == 0) {
						parseVendorAndTerminal(result.payload, result);
					}
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Waits for a card swipe for timeout plus three seconds. On success, the whole payload becomes
	 * inputCardNo.
	 */
	public ApduResponse readCardNumber(int timeout) {
		configureDevice();
		sendBytes(commandBuilder.buildCardNumberRequest(timeout));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes((timeout + 3) * 1000);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null) {
					if (result.resultCode == 0) {
						setCardNo(result);
					}
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Exposes the whole payload as inputCardNo, sharing the same array.
	 */
	private void setCardNo(ApduResponse result) {
		if (result.payload != null) {
			result.inputCardNo = result.payload;
			logger.debug("card no="
					+ HexUtil.bytesToHex(result.inputCardNo, 0,
							result.inputCardNo.length));
		}
	}

	/**
	 * Waits for a swipe and splits a successful payload into track 2, track 3 and PAN with
	 * parseTracks.
	 */
	public ApduResponse readTracks(int timeout) {
		configureDevice();
		sendBytes(commandBuilder.buildTrackRequest(timeout));
		listener.onWaitingForSwipe();
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes((timeout + 3) * 1000);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null && result.resultCode == 0) {
					parseTracks(result.payload, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Status probe used by detectDevice. It aborts any read still pending on the modem input
	 * before sending, and disables the input on every path.
	 */
	public ApduResponse readStatus() {
		cancelLastCommand();
		configureDevice();
		sendBytes(FrameBuilder.STATUS_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
			} else {
				setChecksumError(result);
			}
			device.input.setEnabled(false);
		} catch (ReadAbortedException e) {
			setUserExit(result);
			device.input.setEnabled(false);
		} catch (IOException e) {
			setTimeout(result);
			logger.error("time out ");
			device.input.setEnabled(false);
		}
		return result;
	}

	/**
	 * Reads a data record. checkValue is only present when a key is set, so the debug line appears
	 * only in that case.
	 */
	public ApduResponse readData() {
		configureDevice();
		sendBytes(FrameBuilder.READ_DATA_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.resultCode == 0 && result.payload != null
						&& result.checkValue != null) {
					logger.debug("get data="
							+ HexUtil.bytesToHex(result.payload, 0,
									result.payload.length)
							+ "   get checkvalue="
							+ HexUtil.bytesToHex(result.checkValue, 0,
									result.checkValue.length));
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Sends the fixed QUERY_COMMAND. The code argument does not reach the frame; it only selects
	 * the choice passed to the layout parsers inside dispatchResponse.
	 */
	public ApduResponse sendWithDataArg(int code) {
		configureDevice();
		sendBytes(FrameBuilder.QUERY_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				if (result.payload != null) {
					dispatchResponse(code, result);
				}
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	// Picks the payload parser from the message type of the response
	private void dispatchResponse(int code, ApduResponse result2) {
		// Only SWIPE_RESULT, MULTI_PART_RESULT and EXTENDED_RESULT use code. Message types that
		// match no tag leave the payload unparsed, and the result code is not checked before
		// parsing.
		byte[] messageType = result2.messageType;
		if (result2.payload != null) {
			if (Arrays.equals(messageType, FrameBuilder.Tags.PSAM_NO)) {
				setCardInfo(result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.RANDOM_NUMBER)) {
				setRandomResult(result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.PIN)) {
				setPinResult(result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.MAC)) {
				setMacResult(result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.ENCRYPTED_TRACK)) {
				setEncryptedCard(result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.SWIPE_RESULT)) {
				parseResponse(code, result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.TERMINAL_INFO)) {
				setPsamInfo(result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.MULTI_PART_RESULT)) {
				parseResponse(code, result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.VENDOR_INFO)) {
				parseVendorAndTerminal(result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.EXTENDED_RESULT)) {
				parseExtended(code, result2.payload, result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.CARD_NUMBER)) {
				setCardNo(result2);
			} else if (Arrays.equals(messageType, FrameBuilder.Tags.TRACK_DATA)) {
				parseTracks(result2.payload, result2);
			}
		}
	}

	/**
	 * All three returnCurrentResult methods ignore their arguments and return the last command's
	 * response, which is null before any command has run.
	 */
	public ApduResponse returnCurrentResultWithData(int code, byte[] data) {
		return result;
	}

	public ApduResponse returnCurrentResultById(int code) {
		return result;
	}

	public ApduResponse returnCurrentResultFlags(boolean blInitialize,
			boolean blBackflow) {
		return result;
	}

	/**
	 * Reads the terminal id with TERMINAL_ID_COMMAND. No payload parser runs, so the id is left in
	 * payload.
	 */
	public ApduResponse readTerminalId() {
		configureDevice();
		sendBytes(FrameBuilder.TERMINAL_ID_COMMAND);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes(RESPONSE_TIMEOUT_MS);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Encodes text as GB2312, packs the low nibble of the second byte under the first byte shifted
	 * left by four, and replaces the second byte with the count of remaining bytes. Example:
	 * "12AB" gives 0x31,0x32,0x41,0x42, which becomes 0x12,0x02,0x41,0x42. The output is as long
	 * as the encoding, and the text must encode to at least two bytes.
	 */
	public static byte[] encodeGb2312(String text) {
		byte[] bs = null;
		try {
			bs = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] index = new byte[bs.length];
		byte length = (byte) (bs.length - 2);
		index[0] = (byte) (((bs[0] << 4) | (bs[1] & 0x0f)));
		index[1] = (byte) length;
		System.arraycopy(bs, 2, index, 2, bs.length - 2);
		return index;
	}

	// Packs the items into at most two chunks of up to 400 bytes each
	private static boolean splitIntoChunks(int choice, String[] data) {
		// Items are encoded in order and packed greedily. Every item added while the running total
		// stays below 400 goes to the first chunk, items that bring it to 400–799 go to the
		// second, and reaching 800 fails at once. Example: lengths 150, 200, 100 give first chunk
		// [2, items 0–1] of 351 bytes and second [1, item 2] of 101 bytes.
		commandCode = choice;

		byte[][] itemBytes = new byte[data.length][];
		for (int i = 0; i < data.length; i++) {
			itemBytes[i] = new byte[data[i].length()];
			itemBytes[i] = encodeGb2312(data[i]);
		}

		int size = 0;
		int index = 0;
		int size2 = 0;
		int count2 = 0;
		int secondSize = 0;

		for (int i = 0; i < data.length; i++) {
			size += itemBytes[i].length;
			// The running total only grows, so chunkCount after the loop is the highest chunk
			// index reached, 0 or 1.
			chunkCount = size / 400;
			switch (chunkCount) {
			case 0:
				index = i;
				size2 = size;
				break;

			case 1:
				count2 = i - index;
				secondSize = size - size2;
				break;

			default:
				return false;
			}
		}
		int k = 1;
		int k2 = 1;
		// Each chunk starts with a count byte. The first chunk's count is index + 1 (item count);
		// the second's is count2. Item bytes are copied after the count with no separators.
		for (int c = 0; c <= chunkCount; c++) {
			if (c == 0) {
				firstPayload = new byte[size2 + 1];
				firstPayload[0] = (byte) (index + 1);
				for (int i = 0; i <= index; i++) {
					System.arraycopy(itemBytes[i], 0, firstPayload, k,
							itemBytes[i].length);
					k += itemBytes[i].length;
				}
			} else {
				secondPayload = new byte[secondSize + 1];
				secondPayload[0] = (byte) (count2);
				for (int i = index + 1; i <= (count2 + index); i++) {
					System.arraycopy(itemBytes[i], 0, secondPayload, k2,
							itemBytes[i].length);
					k2 += itemBytes[i].length;
				}
			}
		}
		// Fails when the second chunk plus its count byte exceeds 400. Example: lengths 150, 200,
		// 100, 300 give a second chunk of 400 + 1 bytes, so the call reports too long. A single
		// chunk always passes, since secondSize stays 0.
		return (secondSize + 1) <= 400;
	}

	/**
	 * Sends up to two chunked frames. When splitting fails, it returns RESULT_DATA_TOO_LONG (-9)
	 * without sending anything.
	 */
	public ApduResponse sendChunkedData(int code, String[] data, int timeout) {
		ApduResponse result = new ApduResponse();
		if (splitIntoChunks(code, data)) {
			if (chunkCount == 0) {
				result = sendFramedCommand(1, 1, commandCode, firstPayload,
						timeout);
			} else if (chunkCount == 1) {
				// The first frame's reply is not checked or kept; only the second frame's response
				// is returned.
				sendFramedCommand(1, 2, commandCode, firstPayload, timeout);
				result = sendFramedCommand(2, 2, commandCode, secondPayload,
						timeout);
			}
		} else {
			logger.error("数据超长");
			result.resultCode = RESULT_DATA_TOO_LONG;
		}
		return result;
	}

	/**
	 * Sends one chunk framed with its position id and total count, then waits timeout plus three
	 * seconds. The shared result is overwritten on every call.
	 */
	private ApduResponse sendFramedCommand(int id, int packageCount, int code,
			byte[] data, int timeout) {
		configureDevice();
		sendBytes(commandBuilder.buildCardFrame(id, packageCount, code, data));
		result = new ApduResponse();
		int waitTime = (timeout + 3) * 1000;
		try {
			byte[] receiveBytes = receiveBytes(waitTime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				device.input.setEnabled(false);
			}
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			device.input.setEnabled(false);
			setUserExit(result);
		} catch (IOException e) {
			device.input.setEnabled(false);
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Acknowledged two-array frame. After a good ack it waits timeout plus three seconds, and on
	 * success the payload becomes userInput.
	 */
	public ApduResponse sendFramedPair(int commandByte1, int commandByte2,
			int queryByte, int mode, byte[] data1, byte[] data2, int timeout) {
		configureDevice();
		result = new ApduResponse();
		byte[] command = commandBuilder.buildCardFrameAlt(commandByte1,
				commandByte2, queryByte, mode, data1, data2, timeout);
		CommandResponse commandResponse = sendAndReceive(command);
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (commandResponse.status == ACK_USER_EXIT) {
			result.resultCode = RESULT_USER_EXIT;
			logger.error("用户退出");
		} else if (commandResponse.status == ACK_FAILED) {
			if (commandResponse.data != null) {
				parseFullResponse(commandResponse.data, result);
				logger.debug("应答信息错误，应答结果为"
						+ HexUtil.byteToHex(result.resultCode));
			} else {
				result.resultCode = RESULT_CHECKSUM_ERROR;
				listener.onChecksumError();
				logger.error("应答信息校验和错误");
			}
		} else {
			logger.error("收到了应答");
			listener.onWaitingForInput();
			try {
				byte[] receiveBytes = receiveBytes((timeout + 3) * 1000);
				if (receiveBytes != null) {
					parseFullResponse(receiveBytes, result);
					if (result.payload != null) {
						if (result.resultCode == 0) {
							setUserInput(result);
						}
					}
				} else {
					setChecksumError(result);
				}
			} catch (ReadAbortedException e) {
				setUserExit(result);
			} catch (IOException e) {
				setTimeout(result);
			}
		}
		return result;
	}

	/**
	 * Exposes the whole payload as userInput, sharing the same array.
	 */
	private void setUserInput(ApduResponse result) {
		if (result.payload != null) {
			result.userInput = result.payload;
			logger.debug("用户输入"
					+ HexUtil.bytesToHex(result.userInput, 0,
							result.userInput.length));
		}
	}

	/**
	 * Acknowledged raw-payload frame. Unlike the other two-step commands, it does not call
	 * onWaitingForInput after the ack.
	 */
	public ApduResponse sendWithTimeout(byte[] data, int timeout) {
		configureDevice();
		result = new ApduResponse();
		byte[] command = commandBuilder.buildRawPayloadFrame(data, timeout);
		CommandResponse commandResponse = sendAndReceive(command);
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (commandResponse.status == ACK_USER_EXIT) {
				result.resultCode = RESULT_USER_EXIT;
				logger.error("USER EXIT");
			} else {
				if (commandResponse.status == ACK_FAILED) {
					if (commandResponse.data != null) {
						parseFullResponse(commandResponse.data, result);
						logger.debug("应答信息错误，应答结果为"
								+ HexUtil.byteToHex(result.resultCode));
					} else {
						result.resultCode = RESULT_CHECKSUM_ERROR;
						listener.onChecksumError();
						logger.error("应答信息校验和错误");
					}
				} else {
					logger.debug("收到了应答");
					try {
						byte[] receiveBytes = receiveBytes((timeout + 3) * 1000);
						if (receiveBytes != null) {
							parseFullResponse(receiveBytes, result);
							logger.debug("回显结果"
									+ HexUtil.byteToHex(result.resultCode));
						} else {
							setChecksumError(result);
						}
					} catch (ReadAbortedException e) {
						setUserExit(result);
					} catch (IOException e) {
						setTimeout(result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Acknowledged status request. index shapes the frame and also sets the wait of (index + 3)
	 * seconds; on success the payload becomes userAmount.
	 */
	public ApduResponse sendAndConfirmCommand(int index) {
		configureDevice();
		result = new ApduResponse();
		byte[] command = commandBuilder.buildStatusRequest(index);
		CommandResponse commandResponse = sendAndReceive(command);
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (commandResponse.status == ACK_USER_EXIT) {
				result.resultCode = RESULT_USER_EXIT;
				logger.error("USER EXIT");
			} else {
				if (commandResponse.status == ACK_FAILED) {
					if (commandResponse.data != null) {
						parseFullResponse(commandResponse.data, result);
						logger.debug("应答信息错误，应答结果为"
								+ HexUtil.byteToHex(result.resultCode));
					} else {
						result.resultCode = RESULT_CHECKSUM_ERROR;
						listener.onChecksumError();
						logger.error("应答信息校验和错误");
					}
				} else {
					logger.error("收到了应答");
					listener.onWaitingForInput();
					try {
						byte[] receiveBytes = receiveBytes((index + 3) * 1000);
						if (receiveBytes != null) {
							parseFullResponse(receiveBytes, result);
							if (result.payload != null) {
								if (result.resultCode == 0) {
									setUserAmount(result);
								}
							}
						} else {
							setChecksumError(result);
						}
					} catch (ReadAbortedException e) {
						setUserExit(result);
					} catch (IOException e) {
						setTimeout(result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Exposes the whole payload as userAmount, sharing the same array.
	 */
	private void setUserAmount(ApduResponse result) {
		if (result.payload != null) {
			result.userAmount = result.payload;
			logger.debug("用户输入金额"
					+ HexUtil.bytesToHex(result.userAmount, 0,
							result.userAmount.length));
		}
	}

	/**
	 * Sends the caller's bytes unchanged apart from the MAC added by sendBytes, requires an ack,
	 * then waits (index + 3) seconds.
	 */
	public ApduResponse sendAndConfirmWithTimeout(byte[] data, int index) {
		configureDevice();
		result = new ApduResponse();
		CommandResponse commandResponse = sendAndReceive(data);
		if (commandResponse.status == ACK_TIMEOUT) {
			listener.onNoAck();
			result.resultCode = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (commandResponse.status == ACK_USER_EXIT) {
			result.resultCode = RESULT_USER_EXIT;
			logger.error("用户退出");
		} else if (commandResponse.status == ACK_FAILED) {
			if (commandResponse.data != null) {
				parseFullResponse(commandResponse.data, result);
				logger.debug("应答信息错误，应答结果为"
						+ HexUtil.byteToHex(result.resultCode));
			} else {
				result.resultCode = RESULT_CHECKSUM_ERROR;
				listener.onChecksumError();
				logger.error("应答信息校验和错误");
			}
		} else {
			listener.onWaitingForInput();
			try {
				byte[] receiveBytes = receiveBytes((index + 3) * 1000);
				if (receiveBytes != null) {
					parseFullResponse(receiveBytes, result);
				} else {
					setChecksumError(result);
				}
			} catch (ReadAbortedException e) {
				setUserExit(result);
			} catch (IOException e) {
				setTimeout(result);
			}
		}
		return result;
	}

	/**
	 * Sends the caller's bytes without waiting for an ack and reads one reply for (index + 3)
	 * seconds.
	 */
	public ApduResponse sendAndReceiveRawDataWithLength(byte[] data, int index) {
		configureDevice();
		sendBytes(data);
		result = new ApduResponse();
		try {
			byte[] receiveBytes = receiveBytes((index + 3) * 1000);
			if (receiveBytes != null) {
				parseFullResponse(receiveBytes, result);
				logger.debug("返回结果：" + result.resultCode);
			} else {
				setChecksumError(result);
			}
		} catch (ReadAbortedException e) {
			setUserExit(result);
		} catch (IOException e) {
			setTimeout(result);
		}
		return result;
	}

	/**
	 * Splits a raw frame: byte 2 is the header, bytes 3–4 the message type, byte 5 the result,
	 * bytes 6–7 a big-endian payload length with the payload from byte 8, and the MAC at the end
	 * when a key is set. Frames under 8 bytes are marked as a checksum error and nothing else is
	 * filled.
	 */
	private void parseFullResponse(byte[] receivedData, ApduResponse result) {
		if (receivedData.length < 8) {
			setChecksumError(result);
			return;
		}
		result.headerByte = getCommandByte(receivedData);
		result.messageType = getCommandCode(receivedData);
		result.resultCode = getResultByte(receivedData);
		result.payload = getDataField(receivedData);
		result.checkValue = getMacField(receivedData);
		String messageTypeString = ByteUtils2.bytesToHexAll(result.messageType);

		// A MAC mismatch overwrites the result code with -2, except for frames whose message type
		// renders as "0200". The payload is still kept.
		if (!verifyChecksum(receivedData, key) && !messageTypeString.equals("0200")) {
			logger.debug("校验不对返回 FE");
			result.resultCode = -2;
		}
	}

	/**
	 * Returns true only when bytes 3, 4 and 5 hold these three fixed values.
	 */
	private boolean isPrefixValid(byte[] data) {
		return data[3] == (byte) 0x09 && data[4] == (byte) 0x07
				&& data[5] == (byte) 0x0A;
	}

	/**
	 * Byte 2 is stored in headerByte.
	 */
	private byte getCommandByte(byte[] data) {
		return data[2];
	}

	/**
	 * Copies the two message-type bytes at offsets 3 and 4; dispatchResponse compares them against
	 * FrameBuilder.Tags.
	 */
	private byte[] getCommandCode(byte[] data) {
		byte[] b = new byte[2];
		System.arraycopy(data, 3, b, 0, 2);
		return b;
	}

	/**
	 * The result byte at offset 5 doubles as the acknowledgement byte checked by receiveAck.
	 */
	private byte getResultByte(byte[] data) {
		return data[5];
	}

	/**
	 * The offset comes from the first two bytes read as a big-endian count, minus 2. Example:
	 * 0x00,0x20 gives 32 - 2 = 30, so bytes 30–33 are returned. An offset below zero or a read
	 * past the frame end gives null.
	 */
	private byte[] getMacField(byte[] data) {
		if (key != null) {
			byte[] b = new byte[4];
			int headLen = HexUtil.unsignedByte(data[0]);
			int dataLen = HexUtil.unsignedByte(data[1]);
			int offset = headLen * 256 + dataLen - 2;
			if (offset < 0 || offset + 4 > data.length) {
				return null;
			}
			System.arraycopy(data, offset, b, 0, 4);
			return b;
		} else {
			return null;
		}
	}

	/**
	 * Example: bytes 6–7 of 0x00,0x12 declare 18 bytes, copied from offset 8, so the frame needs
	 * at least 26 bytes. A zero length or a truncated frame returns null.
	 */
	private byte[] getDataField(byte[] data) {
		int headLen = HexUtil.unsignedByte(data[6]);
		int dataLen = HexUtil.unsignedByte(data[7]);
		int length = headLen * 256 + dataLen;
		if (length != 0 && length <= data.length - 8) {
			byte[] b = new byte[length];
			System.arraycopy(data, 8, b, 0, length);
			return b;
		} else {
			return null;
		}
	}

	/**
	 * Payload bytes 0–7 become psamNo and bytes 8–17 terminalId. A shorter payload nulls whichever
	 * field does not fit.
	 */
	private void setCardInfo(ApduResponse result) {
		if (result.payload != null) {
			if (result.payload.length < 8) {
				result.psamNo = null;
				result.terminalId = null;
			} else {
				byte[] psamNo = new byte[8];
				System.arraycopy(result.payload, 0, psamNo, 0, 8);
				result.psamNo = psamNo;
				logger.debug("返回卡号："
						+ HexUtil.bytesToHex(result.psamNo, 0,
								result.psamNo.length));
				if (result.payload.length < 18) {
					result.terminalId = null;
				} else {
					byte[] terminalNo = new byte[10];
					System.arraycopy(result.payload, 8, terminalNo, 0, 10);
					result.terminalId = terminalNo;
					logger.debug("返回终端号："
							+ HexUtil.bytesToHex(result.terminalId, 0,
									result.terminalId.length));
				}
			}
		} else {
			result.psamNo = null;
			result.terminalId = null;
		}
	}

	/**
	 * Same first 18 bytes as setCardInfo, followed by a length byte at offset 18 and version text
	 * from offset 19. Example: a 24-byte payload with byte 18 equal to 5 gives version bytes
	 * 19–23. A zero length or a length that overruns gives null.
	 */
	private void setPsamInfo(ApduResponse result) {
		if (result.payload != null) {
			if (result.payload.length < 8) {
				result.psamNo = null;
				result.terminalId = null;
				result.versionInfo = null;
			} else {
				result.psamNo = new byte[8];
				System.arraycopy(result.payload, 0, result.psamNo, 0, 8);
				logger.debug("PSAM卡号=" + HexUtil.bytesToHex(result.psamNo, 0, 8));
				if (result.payload.length < 18) {
					result.terminalId = null;
					result.versionInfo = null;
				} else {
					result.terminalId = new byte[10];
					System.arraycopy(result.payload, 8, result.terminalId, 0,
							10);
					logger.debug("   终端ID="
							+ HexUtil.bytesToHex(result.terminalId, 0, 10));
					if ((result.payload.length > 18)) {
						int lenVersionInfo = HexUtil
								.unsignedByte(result.payload[18]);
						if (lenVersionInfo != 0
								&& 19 + lenVersionInfo <= result.payload.length) {
							result.versionInfo = new byte[lenVersionInfo];
							System.arraycopy(result.payload, 19,
									result.versionInfo, 0, lenVersionInfo);
							logger.debug("    版本信息="
									+ HexUtil.bytesToString(result.versionInfo,
											0, result.versionInfo.length));
						} else {
							result.versionInfo = null;
						}
					} else {
						result.versionInfo = null;
					}
				}
			}
		}
	}

	/**
	 * Layout is [vendor length, vendor, terminal length, terminal]. Example: [2,v,v,3,t,t,t] gives
	 * vendor bytes 1–2 and terminal bytes 4–6. The first check guarantees that the terminal-length
	 * byte exists.
	 */
	private void parseVendorAndTerminal(byte[] data, ApduResponse result) {
		if (data != null) {
			int len0 = HexUtil.unsignedByte(data[0]);
			int flag;
			if (len0 + 2 > data.length) {
				return;
			}
			if (len0 != 0) {
				result.vendorCode = new byte[len0];
				System.arraycopy(data, 1, result.vendorCode, 0, len0);
				logger.debug("return vendor="
						+ HexUtil.bytesToHex(result.vendorCode, 0,
								result.vendorCode.length));
				flag = len0 + 1;
			} else {
				flag = 1;
			}

			int lenTerId = HexUtil.unsignedByte(data[flag]);
			flag++;
			if (lenTerId != 0 && flag + lenTerId <= data.length) {
				result.terminalNo = new byte[lenTerId];
				System.arraycopy(data, flag, result.terminalNo, 0, lenTerId);
				logger.debug("ter id="
						+ HexUtil.bytesToHex(result.terminalNo, 0,
								result.terminalNo.length));
			}
		} else {
			result.vendorCode = null;
			result.terminalNo = null;
		}
	}

	// Layout: track 2, 0xFF padding, track 3, then an 8-byte PAN at the end
	private void parseTracks(byte[] data, ApduResponse result) {
		// Payloads shorter than 8 bytes are ignored entirely. Otherwise the last 8 bytes are
		// always taken as the PAN before the tracks are scanned.
		if (data != null && data.length >= 8) {
			byte[] pan = new byte[8];
			System.arraycopy(data, data.length - 8, pan, 0, pan.length);
			result.pan = pan;
			logger.debug("PAN：" + HexUtil.bytesToHex(pan, 0, pan.length));
			byte[] track3Data = null;

			int len = data.length - 8;
			int flag;
			// The scan covers everything before the PAN. Example: [A×5, FF×3, B×4, PAN×8] gives a
			// first segment of A and a second of B; with no 0xFF, the first segment takes all of
			// it.
			for (flag = 0; flag < len && data[flag] != (byte) 0xFF; flag++) {
			}
			int tractLen = flag - 0;
			byte[] track2Data = new byte[tractLen];
			System.arraycopy(data, 0, track2Data, 0, tractLen);
			for (; flag < len && data[flag] == (byte) 0xFF; flag++) {
			}
			int end;
			for (end = flag; end < len && data[end] != (byte) 0xFF; end++) {
			}
			int length2 = end - flag;
			if (length2 != 0) {
				track3Data = new byte[length2];
				System.arraycopy(data, flag, track3Data, 0, length2);
			}
			if (track2Data != null) {
				// A first segment of 21 bytes or more is stored as track3 instead of track2. The
				// second segment then replaces track3 if present. A payload starting with 0xFF
				// yields an empty track2 array.
				if (track2Data.length >= 21) {
					result.track3 = track2Data;
					logger.debug("三磁道数据："
							+ HexUtil.bytesToHex(result.track3, 0,
									result.track3.length));
				} else {
					result.track2 = track2Data;
					logger.debug("二磁道数据："
							+ HexUtil.bytesToHex(result.track2, 0,
									result.track2.length));
				}
			}

			if (track3Data != null) {
				result.track3 = track3Data;
				logger.debug("三磁道数据："
						+ HexUtil.bytesToHex(result.track3, 0,
								result.track3.length));
			}
		}
	}

	// Same layout as parseTracks but without a trailing PAN
	private void parseSecondTracks(byte[] data, ApduResponse result) {
		// Used by parseExtended for plain track blocks. The scan runs over the whole array, since
		// no PAN is appended.
		if (data != null) {
			byte[] track3Data = null;
			int flag;
			for (flag = 0; flag < data.length && data[flag] != (byte) 0xFF; flag++) {
			}
			int track2Length = flag - 0;
			byte[] track2Data = new byte[track2Length];
			System.arraycopy(data, 0, track2Data, 0, track2Length);
			for (; flag < data.length && data[flag] == (byte) 0xFF; flag++) {
			}
			int end;
			for (end = flag; end < data.length && data[end] != (byte) 0xFF; end++) {
			}
			int length2 = end - flag;
			if (length2 != 0) {
				track3Data = new byte[length2];
				System.arraycopy(data, flag, track3Data, 0, length2);
			}
			if (track2Data != null) {
				if (track2Data.length >= 21) {
					result.track3 = track2Data;
					logger.debug("三磁道数据："
							+ HexUtil.bytesToHex(result.track3, 0,
									result.track3.length));
				} else {
					result.track2 = track2Data;
					logger.debug("二磁道数据："
							+ HexUtil.bytesToHex(result.track2, 0,
									result.track2.length));
				}
			}

			if (track3Data != null) {
				result.track3 = track3Data;
				logger.debug("三磁道数据："
						+ HexUtil.bytesToHex(result.track3, 0,
								result.track3.length));
			}
		}
	}

	// Length-prefixed fields; the first byte flags which optional fields follow
	private void parseExtended(int choice, byte[] receivedData,
			ApduResponse result) {
		if (receivedData == null) {
			return;
		}
		// Byte 0 holds flag bits. Fields are length-prefixed, in order: input card number (choice
		// 2 or 3, from byte 1), card-number cipher, tracks, PIN (choice other than 0), PSAM
		// number, terminal id and MAC. Example, choice 0 and flags 0:
		// [0x00,3,c×3,8,p×8,10,t×10,4,m×4] gives track cipher 3, PSAM 8, terminal 10 and MAC 4
		// over 30 bytes.
		int len0 = receivedData.length;
		byte stationByte = receivedData[0];
		int start0 = 2;

		if (choice != 2 && choice != 3) {
			start0 = 1;
		} else {
			if (len0 < 2) {
				return;
			}
			int lenInputCardNo = HexUtil.unsignedByte(receivedData[1]);
			int end0 = 2 + lenInputCardNo;
			if (end0 > len0) {
				return;
			}
			if (lenInputCardNo != 0) {
				result.inputCardNo = new byte[lenInputCardNo];
				System.arraycopy(receivedData, 2, result.inputCardNo, 0,
						lenInputCardNo);
				logger.debug("输入卡号："
						+ HexUtil.bytesToHex(result.inputCardNo, 0,
								lenInputCardNo));
				start0 = end0;
			}
		}

		// Bit 0x08 means a length-prefixed card-number cipher comes next.
		if ((stationByte & 0x08) == 8) {
			if (start0 >= len0) {
				return;
			}
			int lenCardNo = HexUtil.unsignedByte(receivedData[start0]);
			start0++;
			int end0 = start0 + lenCardNo;
			if (end0 > len0) {
				return;
			}
			if (lenCardNo != 0) {
				result.cardNoCipher = new byte[lenCardNo];
				System.arraycopy(receivedData, start0, result.cardNoCipher, 0,
						lenCardNo);
				logger.debug("卡号密文："
						+ HexUtil.bytesToHex(result.cardNoCipher, 0, lenCardNo));
				start0 = end0;
			}
		}

		int pos;
		int end;
		if (start0 >= len0) {
			return;
		}
		// Bit 0x20 means the next block holds plain tracks, split by parseSecondTracks; otherwise
		// the block is stored as trackCipher.
		if ((stationByte & 0x20) == 32) {
			int lenTracks = HexUtil.unsignedByte(receivedData[start0]);
			pos = start0 + 1;
			end = pos + lenTracks;
			if (end > len0) {
				return;
			}
			if (lenTracks != 0) {
				byte[] track = new byte[lenTracks];
				System.arraycopy(receivedData, pos, track, 0, lenTracks);
				parseSecondTracks(track, result);
				pos = end;
			}
		} else {
			int lenTrackCipher = HexUtil.unsignedByte(receivedData[start0]);
			pos = start0 + 1;
			end = pos + lenTrackCipher;
			if (end > len0) {
				return;
			}
			if (lenTrackCipher != 0) {
				result.trackCipher = new byte[lenTrackCipher];
				System.arraycopy(receivedData, pos, result.trackCipher, 0,
						lenTrackCipher);
				logger.debug("磁道密文："
						+ HexUtil.bytesToHex(result.trackCipher, 0,
								lenTrackCipher));
				pos = end;
			}
		}

		// PIN
		if (choice != 0) {
			// A zero-length PIN still consumes its length byte, so pos has already moved past it.
			if (pos >= len0) {
				return;
			}
			int lenPin = HexUtil.unsignedByte(receivedData[pos]);
			pos++;
			int pinEnd = pos + lenPin;
			if (pinEnd > len0) {
				return;
			}
			if (lenPin != 0) {
				result.pinCipher = new byte[lenPin];
				System.arraycopy(receivedData, pos, result.pinCipher, 0, lenPin);
				logger.debug("密码："
						+ HexUtil.bytesToHex(result.pinCipher, 0, lenPin));
				pos = pinEnd;
			}
		}

		// PSAM
		if (pos >= len0) {
			return;
		}
		int lenPsamNo = HexUtil.unsignedByte(receivedData[pos]);
		int psamStart = pos + 1;
		int psamEnd = psamStart + lenPsamNo;
		if (psamEnd > len0) {
			return;
		}
		if (lenPsamNo != 0) {
			result.psamNo = new byte[lenPsamNo];
			System.arraycopy(receivedData, psamStart, result.psamNo, 0,
					lenPsamNo);
			logger.debug("PSAM卡号："
					+ HexUtil.bytesToHex(result.psamNo, 0, lenPsamNo));
		} else {
			psamEnd = psamStart;
		}

		// TerminalId
		if (psamEnd >= len0) {
			return;
		}
		int lenTerminalId = HexUtil.unsignedByte(receivedData[psamEnd]);
		int terminalStart = psamEnd + 1;
		int terminalEnd = terminalStart + lenTerminalId;
		if (terminalEnd > len0) {
			return;
		}
		if (lenTerminalId != 0) {
			result.terminalId = new byte[lenTerminalId];
			System.arraycopy(receivedData, terminalStart, result.terminalId,
					0, lenTerminalId);
			logger.debug("终端序列号："
					+ HexUtil.bytesToHex(result.terminalId, 0, lenTerminalId));
			terminalStart = terminalEnd;
		}

		// MAC
		if (terminalStart >= len0) {
			return;
		}
		int lenMac = HexUtil.unsignedByte(receivedData[terminalStart]);
		int macStart = terminalStart + 1;
		// The MAC must end exactly at the payload end. Any leftover or missing bytes drop the MAC
		// but keep the fields parsed before it.
		if (macStart + lenMac != len0) {
			return;
		}
		if (lenMac != 0) {
			result.macValue = new byte[lenMac];
			System.arraycopy(receivedData, macStart, result.macValue, 0, lenMac);
			logger.debug("MAC：" + HexUtil.bytesToHex(result.macValue, 0, lenMac));
		}
	}

	/**
	 * The last 4 bytes are compared with the MAC computed over everything from byte 2 up to those
	 * 4 bytes. Example: a 40-byte frame is checked over bytes 2–35 against bytes 36–39. A null key
	 * always passes; a MAC exception counts as a mismatch and calls onKeyError.
	 */
	private boolean verifyChecksum(final byte[] data, byte[] key) {
		if (key == null) {
			return true;
		}
		final byte[] macDataFromResponse = new byte[4];
		System.arraycopy(data, data.length - 4, macDataFromResponse, 0, 4);
		final byte[] macDataBytes = new byte[data.length - 6];
		System.arraycopy(data, 2, macDataBytes, 0, data.length - 6);
		try {
			return Arrays.equals(macDataFromResponse,
					MacCalculator.computeMac(macDataBytes, key));
		} catch (Exception e) {
			listener.onKeyError();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Exposes the whole payload as macValue, sharing the same array.
	 */
	private void setMacResult(ApduResponse result) {
		if (result.payload != null) {
			result.macValue = result.payload;
			logger.debug("返回的MAC:"
					+ HexUtil.bytesToHex(result.macValue, 0,
							result.macValue.length));
		}
	}

	/**
	 * Stores the payload as pinCipher. The debug line reads the shared result field rather than
	 * the parameter.
	 */
	private void setPinResult(byte[] data, ApduResponse result) {
		if (data == null) {
			return;
		}
		result.pinCipher = data;
		logger.debug("返回的PIN:"
				+ HexUtil.bytesToHex(this.result.pinCipher, 0,
						this.result.pinCipher.length));
	}

	/**
	 * Stores the payload as randomNumber. The debug line reads the shared result field rather than
	 * the parameter.
	 */
	private void setRandomResult(byte[] data, ApduResponse result) {
		if (data == null) {
			return;
		}
		result.randomNumber = data;
		logger.debug("返回随机数："
				+ HexUtil.bytesToHex(this.result.randomNumber, 0,
						this.result.randomNumber.length));
	}

	/**
	 * Everything except the last 8 bytes becomes trackCipher, and those 8 bytes become the PAN.
	 * Example: a 24-byte payload gives a 16-byte cipher and an 8-byte PAN; payloads under 8 bytes
	 * are ignored.
	 */
	private void setEncryptedCard(byte[] data, ApduResponse result) {
		if (data == null || data.length < 8) {
			return;
		}
		result.trackCipher = new byte[data.length - 8];
		System.arraycopy(data, 0, result.trackCipher, 0, data.length - 8);
		logger.debug("磁道密文="
				+ HexUtil.bytesToHex(result.trackCipher, 0,
						result.trackCipher.length));
		result.pan = new byte[8];
		System.arraycopy(data, data.length - 8, result.pan, 0, 8);
		logger.debug("PAN=" + HexUtil.bytesToHex(result.pan, 0, result.pan.length));
	}

	/**
	 * Aborts a pending modem read; a blocked receiveBytes then ends with ReadAbortedException. Any
	 * exception here is swallowed.
	 */
	public void cancelLastCommand() {
		try {
			logger.error("撤销上次命令");
			device.input.cancelRead();
		} catch (Exception e) {
		}
	}

	/**
	 * Reports through the listener and the return value whether a working terminal answers.
	 */
	public boolean detectDevice() {
		logger.error("into device detect , device state=" + deviceState);

		boolean status = false;
		int timeCommand = 0;

		// Give the headset receiver about two seconds to report a plug state
		while (deviceState == 0 && timeCommand <= 40) {
			// The loop runs at most 41 times at 50 ms each, so the wait is about 2050 ms. If no
			// broadcast arrives, deviceState stays 0 and the device is reported unavailable.
			timeCommand++;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (deviceState == STATE_ABSENT) {
			logger.error("未检测到终端插入");
		} else if (deviceState == STATE_PRESENT) {
			logger.debug("begin to test command");
			ApduResponse msgStart = readStatus();
			// A timed-out probe is repeated once. Only result code 0 counts as ready; any other
			// state or code triggers onDeviceUnavailable.
			if (msgStart.resultCode == RESULT_TIMEOUT) {
				msgStart = readStatus();
			}
			if (msgStart.resultCode == 0) {
				logger.error("终端正常");
				status = true;
			} else {
				logger.error("终端不可用");
			}
		}
		if (status) {
			listener.onDeviceReady();
		} else {
			listener.onDeviceUnavailable();
		}
		return status;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Saves the current ringer mode and music volume, forces normal ringer mode, and sets music
	 * volume to a stored percentage of the maximum. Each call overwrites the saved values with the
	 * ones current at that moment.
	 */
	private void configureAudio() {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		logger.error("getRingerMode" + audioManager.getRingerMode());
		SettingsStore settingsStore = new SettingsStore(context);
		settingsStore.setPreference("Config", "AudioMode",
				"" + audioManager.getRingerMode());

		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		logger.error("getStreamVolume"
				+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		settingsStore.setPreference("Config", "AudioVolume",
				"" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		int maxVol = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Falls back to 85 percent when the stored volume cannot be read or parsed. Example: a
		// maximum of 15 gives 15 × 85 / 100 = 12 after integer division.
		int defaultVol = 85;
		if (phoneParameter != null)
			try {
				defaultVol = Integer.valueOf(dbParameter.getStreamVolume());
			} catch (Exception e) {
				defaultVol = 85;
			}
		// The flags passed to setStreamVolume come from the stored row; they are 0 when there is
		// no row or the value does not parse.
		int defaultVof = 0;
		if (dbParameter != null)
			try {
				defaultVof = Integer
						.valueOf(dbParameter.getStreamVolumeflags());
				logger.debug("getStreamVolumeflags:" + defaultVof);
			} catch (Exception e) {
			}

		int currVol = maxVol * defaultVol / 100;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVol,
				defaultVof);
	}

	/**
	 * Reads back the ringer mode and volume saved by configureAudio. It relies on audioManager
	 * having been set there, which the constructor guarantees.
	 */
	private void restoreAudio() {
		SettingsStore settingsStore = new SettingsStore(context);
		int mode = Integer.valueOf(settingsStore.getPreference("Config",
				"AudioMode"));
		audioManager.setRingerMode(mode);
		int volume = Integer.valueOf(settingsStore.getPreference("Config",
				"AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Registers at most once. A second call while registered does nothing, and unregisterReceiver
	 * clears the handle so registration can happen again.
	 */
	public void registerReceiver() {
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver();
			IntentFilter itf = new IntentFilter();
			itf.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(headsetReceiver, itf);
			logger.debug("register ServiceReceiver");
		}
	}

	public void unregisterReceiver() {
		if (headsetReceiver != null) {
			context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
			logger.debug("unregister ServiceReceiver");
		}
	}

	/**
	 * Result of one acknowledgement read. data is the raw frame or null, and status starts as
	 * ACK_FAILED until receiveAck sets it.
	 */
	public class CommandResponse {
		byte[] data;
		int status = ACK_FAILED;
	}

	/**
	 * Turns headset plug broadcasts into deviceState and listener calls. Only a plug that reports
	 * a microphone counts as the terminal being present.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getExtras().getInt("state");
				int mic = intent.getExtras().getInt("microphone");

				logger.error("----" + "state:" + state + "microphone" + mic);
				// A plug state of 0 means unplugged, and a plug without a microphone is also
				// treated as absent. Other state values change nothing.
				if (state == 0) {
					deviceState = STATE_ABSENT;
					logger.error("耳机拔出" + deviceState);
					listener.onDevicePlugOut();
				} else if (state == 1) {
					if (mic == 1) {
						deviceState = STATE_PRESENT;
						logger.error("DeviceDetectState :" + deviceState);
						listener.onDevicePlugIn();
					} else {
						deviceState = STATE_ABSENT;
						listener.onDevicePlugOut();
						logger.error("无麦克风的耳机插入" + deviceState);
					}
				}
			}
		}
	}
}
