package com.elvotro.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.elvotro.bluetooth2.ApduResponse;
import com.elvotro.bluetooth2.DesCrypto;
import com.elvotro.bluetooth2.FrameBuilder;
import com.elvotro.bluetooth2.ProductType;
import com.elvotro.bluetooth2.ProtocolVersion;
import com.elvotro.bluetooth2.ResponseParser;
import com.elvotro.bluetooth2.TransactionHeader;
import com.elvotro.bluetooth2.TransactionRecord;
import com.elvotro.database.DatabaseManager;
import com.elvotro.database.PhoneParameter;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.database.TextValueBean;
import com.elvotro.fsk.FskInputStream;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.modem.VersionUtils;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;
import com.elvotro.prefs.SettingsStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Single shared controller for the reader. The constructor is private, so the object is created by
 * getInstance and kept in the static instance field until deleteCSwiper sets that field back to
 * null.
 */
public class CSwiper {
    private static int retryLimit = 2;
    private static int retryDelay = 3;

    private static final int STEP_ONE = 0x01;
    private static final int STEP_TWO = 0x02;
    private static final int STEP_THREE = 0x03;
    private static final int STEP_FOUR = 0x04;
    private static final int STEP_FIVE = 0x05;

    /**
     * Result byte, read from offset 5 of a reply, that getTerminalInfo, downloadIcParams,
     * writeBackIc and the MAC and command methods treat as success.
     */
    private static final byte ACK_OK = 0x00;
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private static final int DEFAULT_RETRY_COUNT = 5;

    // EMV public key parameters as TLV hex
    public static final String PUBLIC_KEY = "309F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
    /**
     * TLV configuration as hex. It is turned into bytes once, in emvConfigBytes, and initPublicKey
     * sends those bytes to the reader through downloadIcParams.
     */
    private static final String PUBLIC_KEY_HEX = "309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
    /**
     * Cached singleton. It is filled on the first getInstance call and cleared by deleteCSwiper.
     */
    private static CSwiper instance;

    /**
     * Outcome codes returned by sendAndCheck and checkResponse. resultOk and resultPending both
     * hold 1, so a test against either one matches the same outcome.
     */
    private static int resultNoData = 2;
    private static int resultOk = 1;
    private static int resultError = 3;
    private static int resultTimeout = 4;
    private static int resultPending = 1;
    /**
     * Decoded once when the class loads. initPublicKey sends it whenever the reader's version
     * number is below 15.
     */
    private static byte[] emvConfigBytes = HexUtil.hexToBytes(PUBLIC_KEY_HEX);

    /**
     * Null means no receiver is registered. registerReceivers creates and registers it, and
     * unregisterReceivers unregisters it and sets it back to null.
     */
    private ServiceReceiver serviceReceiver;
    private HeadsetReceiver headsetReceiver;
    private AudioManager audioChannel;
    private Logger log = Logger.getInstance(CSwiper.class);
    /**
     * Shared modem used by every exchange in this class. Its input, recorder, player and modulator
     * members are read directly here.
     */
    private AudioModem audioModem = AudioModem.getInstance();
    /**
     * Written by ServiceReceiver on each plug or unplug broadcast.
     */
    private boolean headsetPlugged = false;
    private CommandBuilder frameBuilder = new CommandBuilder();
    /**
     * Set to true right after a swipe or EMV command goes out. While it is true, abortInput also
     * sends the stop command to the reader, and stopCSwiper only aborts when it is set. It is
     * cleared once a final frame, an error result or a timeout has been handled.
     */
    private boolean needExit = false;
    // true when the track data is sent in plain text
    private boolean plainTrack = false;
    /**
     * Re-entry guard for stopCSwiper.
     */
    private boolean stopping = false;
    /**
     * Set by abortInput so that the receive loops in readDeviceString, emvSwipe and swipeCard
     * stop. Each operation resets it to false before it starts talking to the reader.
     */
    private boolean cancelled = false;
    /**
     * Set by emvSwipe to 8 or 4. parseEmvSwipeResult reads it to cut the random number,
     * randomLength * 2 hex characters, off the end of the track hex.
     */
    private int randomLength = 0;
    /**
     * When set by the caller, plain-track handling is used whatever the control flag says.
     */
    public boolean forcePlainTrack = false;
    /**
     * When non-null, parseResponseInto checks the 4-byte MAC at the end of each reply against this
     * key, and getMacTail extracts that tail.
     */
    public byte[] macKey = null;
    /**
     * Lifecycle marker. The transaction entry points only start when it is STATE_IDLE. Many
     * failure paths reset it, some directly and some through the listener callbacks run by
     * ServiceReceiver.
     */
    private RecordState state = RecordState.STATE_IDLE;
    private Context context;
    private DeviceListener listener;
    SettingsStore configStore;
    DatabaseManager database;
    /**
     * One Intent reused to carry extras such as errcode, errormsg, state, token and card fields to
     * ServiceReceiver. Extras build up across calls until startSwipe or parseEmvSwipeResult
     * replaces the Intent with a new one.
     */
    Intent stopRecordingIntent;
    /**
     * Random per instance. ServiceReceiver acts on a STOP_RECORDING broadcast only when its token
     * extra equals this value, so broadcasts from other senders or from an earlier instance are
     * ignored.
     */
    private final String broadcastToken = UUID.randomUUID().toString();
    /**
     * Full stored row for this phone model, or null when the database has none. readKsn and
     * applyVersionSettings read its old and current rates.
     */
    private PhoneParameter phoneRecord;
    /**
     * Working audio settings passed to audioModem.configure and connect. Its headlength value also
     * lengthens most exchange timeouts.
     */
    private PhoneParameterLite phoneParams;

    /**
     * Registers the receiver before anything can broadcast. It then loads the per-model row,
     * copies it into phoneParams or falls back to defaults, and finally changes the phone's audio
     * settings.
     */
    private CSwiper(Context ctx, DeviceListener dl) {
        context = ctx;
        this.listener = dl;
        configStore = new SettingsStore(context);
        database = DatabaseManager.getInstance(context);
        stopRecordingIntent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");

        registerReceivers();

        // Looks up the row by the name AudioModem reports for this phone. queryPhoneRecord creates
        // the tables when the database is empty.
        phoneRecord = queryPhoneRecord(AudioModem.getDeviceName());
        if (phoneRecord != null) {
            log.error("ok");
            phoneParams = new PhoneParameterLite();
            phoneParams.setHeadlength(phoneRecord.getHeadlength());
            phoneParams.setInSampleF(phoneRecord.getInSampleF());
            phoneParams.setIsSoundeffect(phoneRecord.getIsSoundeffect());
            phoneParams.setLastreading(phoneRecord.getLastreading());
            phoneParams.setModelnumber(phoneRecord.getModelnumber());
            phoneParams.setOsName(phoneRecord.getModelnumber());
            phoneParams.setOutSampleF(phoneRecord.getOutSampleF());
            phoneParams.setPausestype(phoneRecord.getPausestype());
            phoneParams.setSendspeed(phoneRecord.getSendspeed());
            phoneParams.setDecodeprm(phoneRecord.getDecodeprm());
            phoneParams.setPlaytime(phoneRecord.getPlaytime());
            phoneParams.setStreamVolumeflags(phoneRecord.getStreamVolumeflags());
        } else {
            // Defaults when no row matches: 8000 Hz in and out, speed 1, headlength 400. With
            // headlength 400, the many timeouts computed as headlength + 3000 come to 3400 ms.
            phoneParams = new PhoneParameterLite();
            log.error("null");
            phoneParams.setHeadlength("400");
            phoneParams.setInSampleF("8000");
            phoneParams.setOutSampleF("8000");
            phoneParams.setSendspeed("1");
            phoneParams.setIsSoundeffect("0");
            phoneParams.setLastreading("0");
            phoneParams.setModelnumber("unknow");
            phoneParams.setOsName("unknow");
            phoneParams.setPausestype("1");
            phoneParams.setDecodeprm("1");
            phoneParams.setPlaytime("0");
            phoneParams.setStreamVolumeflags("4");//flags of setVolume method.
        }

        // Must run after phoneRecord is assigned, because configureAudio reads its stored volume
        // and flags.
        configureAudio();
    }

    /**
     * The context and listener are used only when the instance is first created. Later callers get
     * the existing object with the first listener until deleteCSwiper clears the cache.
     */
    public static CSwiper getInstance(Context ctx, DeviceListener dl) {
        if (instance == null) {
            instance = new CSwiper(ctx, dl);
        }
        return instance;
    }

    /**
     * Saves the current ringer mode and music volume so restoreAudio can put them back later. It
     * then forces normal ringer mode and sets the music volume to a stored percentage of its
     * maximum.
     */
    public void configureAudio() {
        audioChannel = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        SettingsStore config = new SettingsStore(context);
        // store mode
        config.setPreference("Config", "AudioMode",
                "" + audioChannel.getRingerMode());

        // ring mode
        audioChannel.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        config.setPreference("Config", "AudioVolume",
                "" + audioChannel.getStreamVolume(AudioManager.STREAM_MUSIC));
        int maxVolume = audioChannel.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Percent of the maximum volume. It stays 85 when there is no stored row or the stored
        // value does not parse as an int.
        int currentVolume = 85;
        if (phoneRecord != null) {
            try {
                currentVolume = Integer.valueOf(phoneRecord.getStreamVolume());
            } catch (Exception e) {
                currentVolume = 85;
            }

        }

        // Flags passed to setStreamVolume. They stay 0 when there is no row or the value does not
        // parse.
        int streamVolumeflags = 0;
        if (phoneRecord != null) {
            try {
                streamVolumeflags = Integer.valueOf(phoneRecord
                        .getStreamVolumeflags());
            } catch (Exception e) {
                streamVolumeflags = 0;
            }
        }

        audioChannel.setStreamMute(AudioManager.STREAM_RING, false);
        // Integer arithmetic with a maximum of 15 and 85 percent gives 15 * 85 / 100 = 12.
        audioChannel.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * currentVolume / 100,
                streamVolumeflags);
        log.debug("AudioManager.STREAM_MUSIC:"
                + audioChannel.getStreamVolume(AudioManager.STREAM_MUSIC)
                + "flags: " + streamVolumeflags);
    }

    /**
     * Reads back the two keys configureAudio stored. deleteCSwiper calls it to give the phone its
     * ringer mode and music volume back.
     */
    private void restoreAudio() {
        SettingsStore config = new SettingsStore(context);
        int mode = Integer.valueOf(config.getPreference("Config", "AudioMode"));
        audioChannel.setRingerMode(mode);

        int volume = Integer.valueOf(config.getPreference("Config", "AudioVolume"));
        audioChannel.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

    }

    /**
     * Returns 0 when the link is up, either already connected or newly connected, and -1 when
     * connecting fails or throws. A busy modem only broadcasts the busy error, and the method
     * still goes on to connect.
     */
    public int connectDevice() {

        if (audioModem.isBusy()) {
            notifyBusy();
        }
        cancelled = false;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return -1;
            }

        } catch (Exception e) {
            return -1;
        }
        // For phones whose stored lastreading is "0", the recording input is switched on just
        // before talking to the reader and switched off after the reply. Many methods here repeat
        // this check.
        if (phoneParams.getLastreading().equals("0")) {
            setAudioPausedIfReady(true);
        }
        return 0;
    }

    /**
     * Passes the flag straight to input.setEnabled, so true turns the recording input on. Unlike
     * setAudioPausedIfReady, it does not check whether audioModem or its input is null.
     */
    public void setAudioPaused(boolean b) {
        audioModem.input.setEnabled(b);
    }

    /**
     * Sends one frame without waiting for a reply. If the link cannot be opened, it broadcasts the
     * cancel state (6) and sends nothing.
     */
    public void sendAudio(byte[] send) {
        boolean btSys = connectIfNeeded(true);
        if (!btSys) {
            log.debug("系统异常");
            onUserCancel();
        } else {
            log.debug("audio send ");
            audioModem.send(send);
        }

    }

    /**
     * Waits up to the timeout for one frame and returns it whole, length prefix included. A
     * timeout broadcasts state 7. An abort or an I/O failure returns null after switching the
     * input off, without sending any broadcast.
     */
    public byte[] readAudio(long timeout) {
        boolean btSys = connectIfNeeded(true);
        if (!btSys) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        try {
            if (false) {
                throw (FskInputStream.ReadAbortedException) null;
            }
            log.debug("audio send ");
            byte[] data = audioModem.receive((int) timeout);
            if (data != null) {
                log.debug("read data " + HexUtil.bytesToHex(data, 0, data.length));
                // After a successful read, the input is switched off again only on phones that
                // switch it on before exchanges.
                if (phoneParams.getLastreading().equals("0")) {
                    log.debug("非5800");
                    audioModem.input.setEnabled(false);
                }
                return data;
            }
        } catch (FskInputStream.ReadAbortedException e) {
            log.debug("用户取消操作异常");
            audioModem.input.setEnabled(false);
            return null;
        } catch (FskInputStream.ReadTimeoutException e) {
            log.debug("超时");
            e.printStackTrace();
            audioModem.input.setEnabled(false);
            onTimeout();
            return null;
        } catch (IOException e) {
            log.debug("系统异常");
            audioModem.input.setEnabled(false);
            e.printStackTrace();
            return null;
        }
        log.debug("录音线程执行完毕");
        return null;
    }


    /**
     * Sends one frame and waits up to the timeout for the reply, then returns the reply body with
     * its 2-byte length prefix removed.
     */
    public byte[] sendAndReceiveAudio(byte[] send, long timeout) {
        boolean btSys = connectIfNeeded(true);
        if (!btSys) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        try {
            log.debug("audio send ");
            byte[] data = audioModem.exchange(send, (int) timeout);
            if (data != null) {
                log.debug("read data " + HexUtil.bytesToHex(data, 0, data.length));
                // The first two bytes give the body length in big-endian order. For data 00 03 AA
                // BB CC DD the result is AA BB CC, and any bytes beyond the stated length are
                // dropped.
                byte[] resp = new byte[ByteUtils2.readShortBigEndian(data, 0)];
                System.arraycopy(data, 2, resp, 0, resp.length);
                return resp;
            }
        } catch (FskInputStream.ReadAbortedException e) {
            log.debug("用户取消操作异常");
            return null;
        } catch (FskInputStream.ReadTimeoutException e) {
            log.debug("超时");
            e.printStackTrace();
            onTimeout();
            return null;
        } catch (IOException e) {
            log.debug("系统异常");
            e.printStackTrace();
            return null;
        }
        log.debug("录音线程执行完毕");
        return null;
    }

    /**
     * Shortcut for a magnetic swipe with command 4, no merchant id or extra data, and a 30 second
     * timeout. It only runs when idle.
     */
    public void startSwiping() {
        log.debug("startCSwiper");
        if (state == RecordState.STATE_IDLE) {
            startSwipe(4, null, null, 30);
        } else {
            log.debug("this.state" + state);
        }
    }

    /**
     * Same as startSwiping with caller-chosen values. It registers the receiver again first so the
     * progress broadcasts are delivered.
     */
    public void startTransaction(
            int command,
            byte[] merchantId,
            byte[] cmdData,
            int timeoutInSeconds) {
        if (state == RecordState.STATE_IDLE) {
            registerReceivers();
            startSwipe(command, merchantId,
                    cmdData,
                    timeoutInSeconds);
        } else {
            log.debug("this.state" + state);
        }
    }


    /**
     * Sends a link check, then waits for frames until one carries a string. It returns that
     * string, "" on a device timeout, a communication error or cancellation, and null for other
     * failures.
     */
    public String readDeviceString(int timeoutInSeconds) {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        boolean btSys = connectIfNeeded(true);
        if (!btSys) {
            log.debug("创建链接异常");
            onUserCancel();
            return null;
        }

        // A timeout of 0 means the default of 20 seconds. The same value later waits
        // timeoutInSeconds * 1000 ms for each frame.
        if (timeoutInSeconds == 0) {
            timeoutInSeconds = 20;//默认设置超时时间
        }
        if (phoneParams.getLastreading().equals("0")) {
            setAudioPausedIfReady(true);
        }

        int m = sendAndCheck(
                CommandBuilder.buildLinkCheck(timeoutInSeconds));
        // One resend when the first check got no reply or an unrecognized reply.
        if (m == resultNoData) {
            m = sendAndCheck(CommandBuilder.buildLinkCheck(timeoutInSeconds));
        }
        // The device did not answer: errcode 1 is broadcast with state 8, which ServiceReceiver
        // turns into onError.
        if (m == resultTimeout) {
            needExit = false;
            stopRecordingIntent.putExtra("errcode", 1);
            stopRecordingIntent.putExtra("errormsg", "设备异常");
            setAudioPausedIfReady(false);
            broadcastState(8);
            return "";
        }
        // 通信异常
        if (m == resultError) {
            onUserCancel();
            return "";
        }
        if (m == resultOk) {
            // The loop ends when abortInput sets cancelled, or through one of the returns below.
            while (!cancelled) {
                try {
                    if (false) {
                        throw (FskInputStream.ReadAbortedException) null;
                    }
                    state = RecordState.STATE_RECORDING;
                    broadcastState(3);
                    byte[] res = audioModem.receive(timeoutInSeconds * 1000);
                    if (res != null) {
                        //刷卡失败
                        if (res[3] == 0x03
                                && res[4] == 0x00
                                && res[5] == -127) {
                            log.debug("刷卡失败,请继续刷卡");
                            continue;
                        }

                        // 用户刷卡超时
                        if (res[3] == 0x03
                                && res[4] == 0x00
                                && res[5] == 0x01) {
                            log.debug("用户刷卡超时");
                            onTimeout();
                            return null;
                        }

                        // Any other non-zero code in a 03 00 frame broadcasts error result 4,
                        // which ServiceReceiver reports as DECODE_UNKNOWN_ERROR, and the loop
                        // keeps waiting.
                        if (res[3] == 0x03
                                && res[4] == 0x00
                                && res[5] != 0x00) {
                            broadcastErrorResult(4);
                            continue;
                        }
                        if (res[3] == 0x03
                                && res[4] == 0x00
                                && res[5] == 0x00) {
                            // Byte 7 holds the string length and the text starts at byte 8. With
                            // res[7] = 5, bytes 8..12 become the string, decoded with the platform
                            // default charset.
                            byte[] deviceString = new byte[res[7]];
                            System.arraycopy(res, 8, deviceString, 0, deviceString.length);

                            setAudioPausedIfReady(false);
                            return new String(deviceString);
                        }
                        // Frames with another header are ignored and the next frame is awaited.
                        continue;
                    }
                    // A null frame from receive ends the call with error result 2, which
                    // ServiceReceiver reports as a CRC error.
                    broadcastErrorResult(2);
                    setAudioPausedIfReady(false);
                    return null;
                } catch (FskInputStream.ReadAbortedException e) {
                    log.debug("用户取消操作");
                    onUserCancel();
                    return null;
                } catch (FskInputStream.ReadTimeoutException e) {
                    log.debug("刷卡超时错误");
                    onTimeout();
                    return null;
                } catch (IOException e) {
                    log.debug("系统异常");
                    onUserCancel();
                    return null;
                }
            }

            // Reached only when cancelled became true, and it reports the cancellation.
            onUserCancel();
            return "";
        }
        // Reached when the link check still returned resultNoData after the resend.
        stopRecordingIntent.putExtra("errcode", 1);
        stopRecordingIntent.putExtra("errormsg", "设备异常");
        broadcastState(8);

        log.debug("search device is " + null);
        setAudioPausedIfReady(false);
        return null;
    }

    /**
     * Sends a data frame and returns the reply's data field, or null when the reply header is not
     * 02 04 00 at offsets 3..5. Timeouts broadcast state 7, and aborts and I/O errors broadcast
     * the cancel state.
     */
    public byte[] exchangeCommand(
            int keyPart,
            byte[] serviceCode,
            byte[] data) {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        // Stays 2000 ms only if headlength does not parse. Otherwise it becomes headlength + 3000,
        // so "400" gives 3400 ms.
        int timeout = 2000;
        byte[] response;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(CommandBuilder.buildDataFrame(keyPart, serviceCode, data), timeout);
            log.debug("res: " + (res != null ? HexUtil.bytesToHex(res, 0, res.length) : null));
            if (res != null && res[3] == 0x02 && res[4] == 0x04 && res[5] == 0x00) {
                // The length bytes are masked to unsigned. Bytes 0x01 0x02 give 258, copied from
                // offset 8.
                int length = (res[6] & 0xFF) * 256 + (res[7] & 0xFF);
                response = new byte[length];
                System.arraycopy(res, 8, response, 0, response.length);
            } else {
                response = null;
            }
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            // The input is switched off before the timeout broadcast, so the audio path is left
            // idle for the next command.
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return response;
    }

    /**
     * Same flow as exchangeCommand, but it builds a control frame, accepts only a 02 22 00 header,
     * and falls back to a 3000 ms timeout when headlength does not parse.
     */
    public byte[] exchangeUpdateCommand(
            int keyPart,
            byte[] serviceCode,
            byte[] data) {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        byte[] response;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            int timeout = 3000;
            try {
                timeout = 3000 + Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(CommandBuilder.buildControlFrame(keyPart, serviceCode, data), timeout);
            log.debug("res: " + (res != null ? HexUtil.bytesToHex(res, 0, res.length) : null));
            if (res != null && res[3] == 0x02 && res[4] == 0x22 && res[5] == 0x00) {
                int length = (res[6] & 0xFF) * 256 + (res[7] & 0xFF);
                response = new byte[length];
                System.arraycopy(res, 8, response, 0, response.length);
            } else {
                response = null;
            }
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return response;
    }

    /**
     * Configures and connects the modem only when it is not connected yet. A reconnect is
     * therefore what applies changed phoneParams, and readKsn disconnects for exactly that reason.
     * It returns false only when connecting throws or audioModem is null.
     */
    private Boolean connectIfNeeded(boolean pause) {
        if (audioModem != null) {
            if (!audioModem.isConnected()) {
                try {
                    audioModem.configure(phoneParams);
                    // The pause flag is forwarded to the modem unchanged. Every caller in this
                    // class passes true.
                    audioModem.connect(5000, pause, phoneParams);
                    return true;
                } catch (IOException e) {
                    log.debug("通讯连接，系统异常");
                    e.printStackTrace();
                    onUserCancel();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Disconnects if connected, ignores a failed disconnect, and returns the state to idle in
     * every case.
     */
    private void closeConnection() {
        log.debug("ss关闭连接 " + needExit);
        try {
            if (false) {
                throw (IOException) null;
            }
            if (audioModem.isConnected()) {
                audioModem.disconnect();
            }
        } catch (IOException e) {
        }
        resetState();
    }

    /**
     * Acts only when connected and not idle. It sets cancelled so the receive loops exit, asks the
     * input stream to abandon its current read, and, if a swipe command is still outstanding,
     * sends the reader the stop command. Any exception is swallowed.
     */
    private void abortInput() {
        try {
            if (audioModem.isConnected()) {
                log.debug("开始关闭inputstream");
                if (state != RecordState.STATE_IDLE) {
                    cancelled = true;
                    audioModem.input.cancelRead();
                    if (needExit) {
                        sendStopCommand();
                        needExit = false;
                    }
                }
                log.debug("发送取消指令完成");
            }
        } catch (Exception e) {
        }

    }

    public RecordState getState() {
        return this.state;
    }

    /**
     * Registering a null receiver for HEADSET_PLUG returns the last sticky plug broadcast without
     * registering anything. It returns true only when that broadcast reports state 1 and
     * microphone 1, and false when no such broadcast exists.
     */
    public boolean isHeadsetPresent() {
        log.debug("isDevicePresent");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");

        Intent intent = context.registerReceiver(null, filter);
        if (intent == null) {
            return false;
        }
        int state = intent.getExtras().getInt("state");
        int microphone = intent.getExtras().getInt("microphone");

        if (state == 1 && microphone == 1) {
            return true;
        }
        return false;
    }

    /**
     * Asks for the terminal type and copies the record's fields into an ApduResponse on success.
     * The ksn field is filled from the record's auth data. On a non-zero result, only resultCode
     * is set and the listener gets onError.
     */
    public ApduResponse getTerminalInfo() {
        log.debug("isDevicePresent");
        ApduResponse sysInfo = new ApduResponse();
        TransactionRecord transactionRecord = queryTerminalType();
        byte ackResult = transactionRecord.getLastCode();
        sysInfo.resultCode = ackResult;//命令标识码
        log.debug("ackResult: " + (int) ackResult);
        if (ackResult == ACK_OK) {
            sysInfo.offset = transactionRecord.getOffset();
            sysInfo.appCryptogram = transactionRecord.getAppCryptogram();
            sysInfo.issuerData = transactionRecord.getIssuerData();
            sysInfo.ksn = transactionRecord.getAuthData();
            sysInfo.cvmResults = transactionRecord.getCvmResults();
            return sysInfo;
        }
        log.debug("应答结果:" + (int) ackResult);
        notifyError(ackResult, "命令码不支持");
        return sysInfo;
    }

    /**
     * Returns 0 when the configuration was downloaded, 1 when the reader's version number is 15 or
     * more, and -1 when the version is empty, cannot be parsed, or the download fails.
     */
    public int initPublicKey() {
        log.debug("初始化公钥");
        String ksnVersion = getKsnVersion();
        int success = 0;
        int errorReason = -1;
        boolean downResult;
        try {
            if (ksnVersion.equals("")) {
                return -1;
            }
            // Takes the last two characters of the version string as a number, so "vHH1.04" gives
            // 4, which is below 15, so the download runs.
            int index = Integer.valueOf(ksnVersion.substring(ksnVersion.length() - 2));
            log.debug("ver: " + index);
            if (index < 15) {
                downResult = downloadIcParams(0, 0, emvConfigBytes);
            } else {
                downResult = false;
                errorReason = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downResult = false;
        }
        return !downResult ? errorReason : success;
    }

    /**
     * Sends the parameter block with its position and length values. It returns true only for
     * result byte 0, and otherwise also calls onError.
     */
    public boolean downloadIcParams(int pos, int paramLen, byte[] params) {
        log.debug("IC卡参数下载命令");
        TransactionRecord transactionRecord = updateTerminalParams(pos, paramLen, params);
        byte ackResult = transactionRecord.getLastCode();//命令标识码
        log.debug("ackResult: " + (int) ackResult);
        if (ackResult == ACK_OK) {
            transactionRecord.getFileBytes();
            log.debug("成功：" + (int) ackResult);
            return true;
        }
        log.debug("失败：" + (int) ackResult);
        notifyError(ackResult, "命令码不支持");
        return false;
    }

    /**
     * Sends the write-back data and returns what ResponseParser makes of the record's raw bytes.
     * Script results are added only when the first parse reports result code 0. On a non-zero
     * result, an empty ApduResponse is returned and onError is called.
     */
    public ApduResponse writeBackIc(String cmdInfo, byte[] ic55Data) {
        log.debug("IC卡回写命令");
        ApduResponse emvInfo = new ApduResponse();
        TransactionRecord transactionRecord = secondIssuance(cmdInfo, ic55Data);
        byte ackResult = transactionRecord.getLastCode();//命令标识码
        log.debug("ackResult: " + HexUtil.byteToHex(ackResult));
        if (ackResult == ACK_OK) {
            byte[] data = transactionRecord.getRecordBytes();
            ResponseParser parser = new ResponseParser(null);
            log.debug("成功：" + HexUtil.bytesToHex(data, 0, data.length));
            emvInfo = parser.parseResponse(data);
            if (emvInfo.resultCode == 0) {
                log.debug("解析返回数据");
                emvInfo = parser.parseScriptResponse(data, emvInfo);
            }

            log.debug("成功：" + HexUtil.byteToString(ackResult));
        } else {
            log.debug("失败：" + HexUtil.byteToString(ackResult));
            notifyError(ackResult, "");
        }
        return emvInfo;
    }

    // IC/magnetic card transaction using protocol 3.2 parsing
    public ApduResponse cardTransaction(
            byte mode,
            byte[] controlFlags,
            byte[] randomData,
            String cmdInfo,
            byte[] extraData,
            int timeoutSeconds,
            TransactionHeader transactionHeader
    ) {
        // Only starts when idle, and then moves the state to waiting. It picks plain-track
        // handling, runs emvSwipe with protocol 3.2 so the random number is split off the track
        // data, and copies the record into an ApduResponse. It returns null when not idle, and an
        // empty response when emvSwipe gives null.
        log.debug("IC磁条刷卡交易命令");
        ApduResponse emvInfo;
        if (state == RecordState.STATE_IDLE) {
            state = RecordState.STATE_WAITING_FOR_DEVICE;

            // Bit 0x10 of the first control byte asks for plain tracks. For 0x31, 0x31 & 0x10 =
            // 0x10 = 16, so plainTrack becomes true.
            if ((byte) (controlFlags[0] & 0x10) == 16) {
                log.debug("----磁道数据不加密");
                plainTrack = true;
            } else {
                log.debug("----磁道数据加密");
                plainTrack = false;
            }
            if (forcePlainTrack) {
                plainTrack = true;
            }

            TransactionRecord transactionRecord = emvSwipe(
                    mode,
                    controlFlags,
                    randomData,
                    cmdInfo,
                    extraData,
                    timeoutSeconds,
                    transactionHeader,
                    null,
                    ProtocolVersion.PROTOCOL_32
            );
            emvInfo = new ApduResponse();
            if (transactionRecord == null) {
                return emvInfo;
            }
            // Track data fills both trackData and encryptedTracks, and the card number fills both
            // cardNo and maskedPan. Callers can read either field of each pair.
            emvInfo.resultCode = transactionRecord.getLastCode();//命令标识码
            emvInfo.fileData = transactionRecord.getFileBytes();
            emvInfo.ksn = transactionRecord.getKsn();
            emvInfo.trackData = transactionRecord.getTrackData();
            emvInfo.encryptedTracks = transactionRecord.getTrackData();
            emvInfo.encryptedTrackLengths = transactionRecord.getEncryptedTrackLengths();
            emvInfo.trackLengths = transactionRecord.getTrackLengths();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardNo = transactionRecord.getCardNo();
            emvInfo.maskedPan = transactionRecord.getCardNo();
            emvInfo.pan = transactionRecord.getPan();
            emvInfo.expiryDate = transactionRecord.getExpiryDate();
            emvInfo.mac = transactionRecord.getMac();
            emvInfo.cardType = transactionRecord.getCardType();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardSerialNo = transactionRecord.getCardSerialNo();
            emvInfo.ic55Data = transactionRecord.getIc55Data();
        } else {
            log.error("this.state" + state);
            emvInfo = null;
        }

        return emvInfo;
    }

    /**
     * Same as cardTransaction, except the caller picks the protocol version. Only PROTOCOL_32
     * makes parseEmvSwipeResult split the random number off the track hex.
     */
    public ApduResponse cardTransactionProtocol(
            byte mode,
            byte[] controlFlags,
            byte[] randomData,
            String cmdInfo,
            byte[] extraData,
            int timeoutSeconds,
            TransactionHeader transactionHeader,
            ProtocolVersion version
    ) {
        log.debug("IC磁条刷卡交易命令");
        ApduResponse emvInfo;
        if (state == RecordState.STATE_IDLE) {
            state = RecordState.STATE_WAITING_FOR_DEVICE;

            if ((byte) (controlFlags[0] & 0x10) == 16) {
                log.debug("----磁道数据不加密");
                plainTrack = true;
            } else {
                log.debug("----磁道数据加密");
                plainTrack = false;
            }
            if (forcePlainTrack) {
                plainTrack = true;
            }

            TransactionRecord transactionRecord = emvSwipe(
                    mode,
                    controlFlags,
                    randomData,
                    cmdInfo,
                    extraData,
                    timeoutSeconds,
                    transactionHeader,
                    null,
                    version
            );
            emvInfo = new ApduResponse();
            if (transactionRecord == null) {
                return emvInfo;
            }
            emvInfo.resultCode = transactionRecord.getLastCode();//命令标识码
            emvInfo.fileData = transactionRecord.getFileBytes();
            emvInfo.ksn = transactionRecord.getKsn();
            emvInfo.trackData = transactionRecord.getTrackData();
            emvInfo.encryptedTracks = transactionRecord.getTrackData();
            emvInfo.encryptedTrackLengths = transactionRecord.getEncryptedTrackLengths();
            emvInfo.trackLengths = transactionRecord.getTrackLengths();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardNo = transactionRecord.getCardNo();
            emvInfo.maskedPan = transactionRecord.getCardNo();
            emvInfo.pan = transactionRecord.getPan();
            emvInfo.expiryDate = transactionRecord.getExpiryDate();
            emvInfo.mac = transactionRecord.getMac();
            emvInfo.cardType = transactionRecord.getCardType();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardSerialNo = transactionRecord.getCardSerialNo();
            emvInfo.ic55Data = transactionRecord.getIc55Data();
        } else {
            log.error("this.state" + state);
            emvInfo = null;
        }

        return emvInfo;
    }

    /**
     * Same start-up and mapping as cardTransaction, but it forwards a product type to the frame
     * builder and passes no protocol version. The random number is therefore never split off the
     * track hex.
     */
    public ApduResponse cardTransactionCallback(
            byte mode,
            byte[] controlFlags,
            byte[] randomData,
            String cmdInfo,
            byte[] extraData,
            int timeoutSeconds,
            TransactionHeader transactionHeader,
            ProductType productType
    ) {
        log.debug("IC磁条刷卡交易命令");
        ApduResponse emvInfo;
        if (state == RecordState.STATE_IDLE) {
            state = RecordState.STATE_WAITING_FOR_DEVICE;

            if ((byte) (controlFlags[0] & 0x10) == 16) {
                log.debug("----磁道数据不加密");
                plainTrack = true;
            } else {
                log.debug("----磁道数据加密");
                plainTrack = false;
            }
            if (forcePlainTrack) {
                plainTrack = true;
            }

            TransactionRecord transactionRecord = emvSwipe(
                    mode,
                    controlFlags,
                    randomData,
                    cmdInfo,
                    extraData,
                    timeoutSeconds,
                    transactionHeader,
                    productType,
                    null
            );
            emvInfo = new ApduResponse();
            if (transactionRecord == null) {
                return emvInfo;
            }
            emvInfo.resultCode = transactionRecord.getLastCode();//命令标识码
            emvInfo.fileData = transactionRecord.getFileBytes();
            emvInfo.ksn = transactionRecord.getKsn();
            emvInfo.trackData = transactionRecord.getTrackData();
            emvInfo.encryptedTracks = transactionRecord.getTrackData();
            emvInfo.encryptedTrackLengths = transactionRecord.getEncryptedTrackLengths();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardNo = transactionRecord.getCardNo();
            emvInfo.maskedPan = transactionRecord.getCardNo();
            emvInfo.pan = transactionRecord.getPan();
            emvInfo.expiryDate = transactionRecord.getExpiryDate();
            emvInfo.mac = transactionRecord.getMac();
            emvInfo.cardType = transactionRecord.getCardType();
            emvInfo.randomNumber = transactionRecord.getRandomNumber();
            emvInfo.cardSerialNo = transactionRecord.getCardSerialNo();
            emvInfo.ic55Data = transactionRecord.getIc55Data();
        } else {
            log.error("this.state" + state);
            emvInfo = null;
        }

        return emvInfo;
    }

    /**
     * Configures and connects again without first checking whether the modem is already connected.
     * For lastreading "0" phones it then switches the input on. Connection errors are only
     * printed.
     */
    private void reopenChannel() {
        try {
            log.debug("phoneParameter is" + phoneParams);
            audioModem.configure(phoneParams);
            audioModem.connect(5000, true, phoneParams);
            if (phoneParams.getLastreading().equals("0")) {
                audioModem.input.setEnabled(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty record when the modem is busy, the link fails, or an error occurs. The
     * final catch takes any Exception, so a parse failure such as a short reply is also reported
     * as a cancel broadcast.
     */
    private TransactionRecord queryTerminalType() {
        log.debug("getTerminalTypeRe");
        TransactionRecord record = new TransactionRecord();
        if (audioModem.isBusy()) {
            notifyBusy();
            return record;
        }
        cancelled = false;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return record;
            }
            int timeout = 3000;
            try {
                timeout = 3000 + Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            // Input is switched on before the exchange and switched off at the end of the method
            // on the normal path.
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(CommandBuilder.cmdGetTerminalType, timeout);
            if (res != null) {
                log.debug("receiveData: " + HexUtil.bytesToHex(res, 0, res.length));
                record = parseTerminalType(res);
            } else {
                log.debug("获取数据异常");
            }
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return record;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return record;
        } catch (Exception e1) {
            log.debug("系统异常");
            onUserCancel();
            return record;
        }
        setAudioPausedIfReady(false);
        return record;
    }

    /**
     * Reads the result from byte 5. On success, bytes 8..11 hold control bytes: control[0] is the
     * terminal type, and bits of control[2] select optional fields that follow in a fixed order.
     */
    private TransactionRecord parseTerminalType(byte[] response) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        byte[] control = new byte[4];
        record.setLastCode(response[5]);
        if (response[5] == 0) {
            int length = response.length;
            // Offset 12 is where the first optional field's length byte sits. Each field read
            // below moves it forward.
            int offset = 12;
            if (length >= 12) {
                System.arraycopy(response, 8, control, 0, 4);
                log.error("cltdata:" + HexUtil.bytesToHex(control, 0, control.length));
                record.setTerminalType((int) control[0]);
                log.debug("TerminalType:" + (int) control[0]);
                // Bit 0x01 means a length-prefixed terminal number. With response[12] = 4, the
                // number is bytes 13..16 and the next field starts at 17.
                if ((control[2] & 1) == 1) {
                    byte fieldLength = response[12];
                    log.debug("len " + (int) fieldLength);
                    if (fieldLength > 0) {
                        byte[] field = new byte[fieldLength];
                        System.arraycopy(response, 13, field, 0, fieldLength);
                        log.debug("temno: " + HexUtil.bytesToHex(field, 0, fieldLength));
                        record.setTerminalNo(field);
                        offset = fieldLength + 13;
                    } else {
                        offset = 13;
                    }
                }
                // Bit 0x02 means a length-prefixed version. A zero length only skips its length
                // byte.
                if ((control[2] & 2) == 2) {
                    byte fieldLength = response[offset];
                    log.debug("len " + (int) fieldLength);
                    offset++;
                    if (fieldLength > 0) {
                        byte[] field = new byte[fieldLength];
                        System.arraycopy(response, offset, field, 0, fieldLength);
                        log.debug("ver: " + HexUtil.bytesToHex(field, 0, fieldLength));
                        record.setVersion(field);
                        offset += fieldLength;
                    }
                }
                // Bit 0x20 means a length-prefixed version date, read from wherever the earlier
                // fields ended.
                if ((control[2] & 0x20) == 32) {
                    byte fieldLength = response[offset];
                    log.debug("len " + (int) fieldLength);
                    offset++;
                    if (fieldLength > 0) {
                        byte[] field = new byte[fieldLength];
                        System.arraycopy(response, offset, field, 0, fieldLength);
                        log.debug("verdate: " + HexUtil.bytesToHex(field, 0, fieldLength));
                        record.setVersionDate(field);
                        offset += fieldLength;
                    }
                }
                // Bit 0x80 means one reserved byte, which is skipped so the PSAM field lines up.
                if ((control[2] & 0x80) == 128) {
                    byte reserved = response[offset];
                    offset++;
                }
                if ((control[2] & 0x40) == 64) {
                    // Bit 0x40 means a PSAM number: the length byte minus 2, with data starting
                    // three bytes past the length byte. A length byte of 10 gives 8 bytes from
                    // offset + 3. Lengths of 3 or less are not stored.
                    int psamLength = response[offset] - 2;
                    log.debug("len " + psamLength);
                    int psamOffset = offset + 3;
                    if (psamLength > 3) {
                        byte[] field = new byte[psamLength];
                        System.arraycopy(response, psamOffset, field, 0, psamLength);
                        log.debug("psam: " + HexUtil.bytesToHex(field, 0, psamLength));
                        record.setPsamNo(field);
                    }
                }
            }
        }
        return record;
    }

    /**
     * Keeps only the result byte at offset 5. Callers treat 0 as success.
     */
    private ApduResponse parseAckOnly(byte[] response) {
        ApduResponse information = new ApduResponse();
        information.resultCode = response[5];
        return information;
    }

    /**
     * Same busy and connect checks as queryTerminalType, but with a fixed 3000 ms timeout. The
     * parsed headlength value is discarded here.
     */
    private TransactionRecord updateTerminalParams(int pos, int paramLen, byte[] params) {
        log.debug("updateTerminalParameters");
        TransactionRecord record = new TransactionRecord();
        if (audioModem.isBusy()) {
            notifyBusy();
            return record;
        }
        cancelled = false;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return record;
            }
            try {
                Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(frameBuilder.buildTerminalParams(pos, paramLen, params), 3000);
            if (res != null) {
                log.debug("receiveData: " + HexUtil.bytesToHex(res, 0, res.length));
                record = parseTerminalParamsResponse(res);
            }
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return record;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return record;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return record;
        }
        setAudioPausedIfReady(false);
        return record;
    }

    /**
     * Stores the result byte and the single byte at offset 8. When the reply is too short to have
     * offset 8, the copy fails and resultData stays one zero byte.
     */
    private TransactionRecord parseTerminalParamsResponse(byte[] response) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        record.setLastCode(response[5]);
        byte[] result = new byte[1];
        try {
            System.arraycopy(response, 8, result, 0, result.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        record.setResultData(result);
        return record;
    }

    /**
     * Tries to connect before the busy check and returns null, not an empty record, if that fails.
     * The busy check and a second connect check follow before the fixed 3000 ms exchange.
     */
    private TransactionRecord secondIssuance(String cmdInfo, byte[] data) {
        log.debug("secondIssuance");
        TransactionRecord record = new TransactionRecord();
        if (!connectIfNeeded(true)) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        if (audioModem.isBusy()) {
            notifyBusy();
            return record;
        }
        cancelled = false;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return record;
            }
            try {
                Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(this.frameBuilder.buildSecondIssuance(cmdInfo, data), 3000);
            if (res != null) {
                record = parseSecondIssuance(res);
            } else {
                log.debug("获取数据异常");
            }
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return record;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return record;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return record;
        }
        setAudioPausedIfReady(false);
        return record;
    }

    /**
     * When the big-endian field length at bytes 6..7 is at least 1, byte 8 is the write-back
     * result and a positive byte 9 is a script length. The script follows from byte 10. Both the
     * bare script and a copy prefixed with its length byte are stored, and onCommandResult is
     * called.
     */
    private TransactionRecord parseSecondIssuance(byte[] response) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        record.setLastCode(response[5]);
        if (response[6] * 256 + response[7] >= 1) {
            log.debug("有回写结果");
            record.setWriteBackResult(response[8]);
            if (response[9] > 0) {
                log.debug("有脚本结果");
                int scriptLength = response[9];
                if (scriptLength < 0) {
                    scriptLength += 256;
                    scriptLength = (byte) scriptLength;
                }
                record.setScriptLength((byte) scriptLength);
                if (scriptLength != 0) {
                    byte[] script = new byte[scriptLength];
                    // With response length 20 and script length 4, the script is bytes 10..13. The
                    // remaining data is then bytes 14..18, because one byte fewer than the
                    // remainder is copied.
                    System.arraycopy(response, 10, script, 0, script.length);
                    byte[] scriptWithLength = new byte[script.length + 1];
                    System.arraycopy(new byte[]{(byte) scriptLength}, 0, scriptWithLength, 0, 1);
                    System.arraycopy(script, 0, scriptWithLength, 1, script.length);
                    record.setScriptData(script);
                    record.setScriptResult(scriptWithLength);
                    int end = 10 + scriptLength;
                    if (response.length > end) {
                        byte[] rest = new byte[response.length - end - 1];
                        System.arraycopy(response, end, rest, 0, rest.length);
                        record.setResultData(rest);
                    }
                }
                notifyCommand(record.getWriteBackResult(), record.getScriptResult(), record.getFileBytes());
                return record;
            }
            log.debug("没有脚本执行");
            // Without a script, the rest starts at byte 10. A 15-byte reply gives 15 - 9 - 1 = 5
            // bytes, 10..14.
            if (response.length > 9) {
                byte[] rest = new byte[response.length - 9 - 1];
                System.arraycopy(response, 10, rest, 0, rest.length);
                record.setResultData(rest);
            }
            notifyCommand(record.getWriteBackResult(), record.getScriptResult(), record.getFileBytes());
            return record;
        }
        // A zero field length means nothing was written back. It reports error 1 and returns the
        // record with only the raw data and result code.
        notifyError(1, "回写数据失败");
        return record;
    }

    /**
     * Full EMV or magnetic swipe: it sends the swipe command, retries twice if the reader stays
     * silent, then waits for frames until a final card frame arrives. That frame is parsed by
     * parseEmvSwipeResult, which broadcasts the data. It returns null or a mostly empty record on
     * failure, after broadcasting the reason.
     */
    private TransactionRecord emvSwipe(byte mode, byte[] controlFlags, byte[] randomData, String cmdInfo,
                                       byte[] extraData, int timeoutSeconds, TransactionHeader header,
                                       ProductType productType, ProtocolVersion version) {
        log.debug("statEmvSwiper");
        registerReceivers();
        TransactionRecord record = new TransactionRecord();
        if (!connectIfNeeded(true)) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        // Reverses the character order of the binary string into bits[]. With an eight-character,
        // most-significant-first string, bits[n] ends up as bit n of the byte, so bits[0] is 0x01.
        char[] bitChars = HexUtil.toBinaryString(controlFlags[0]).toCharArray();
        boolean[] bits = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            if (bitChars[i] == '1') {
                bits[7 - i] = true;
            } else {
                bits[7 - i] = false;
            }
        }
        byte[] random;
        // With bit 0 clear, no caller random is sent and an 8-byte random is expected back. With
        // it set, the caller's random is sent and 4 bytes are expected.
        if (!bits[0]) {
            randomLength = 8;
            random = null;
        } else {
            randomLength = 4;
            random = randomData;
        }
        byte[] command = this.frameBuilder.buildEmvSwipe(timeoutSeconds, mode, controlFlags, random, cmdInfo,
                extraData, header, productType);
        // From here until a final frame or an error, stopping must also tell the reader to stop.
        needExit = true;
        int m = sendAndCheck(command);
        // resend up to two more times when the device does not answer
        if (m == resultTimeout) {
            log.error("第二次发送刷卡命令");
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
            m = sendAndCheck(command);
            if (m == resultTimeout) {
                log.error("第三次发送刷卡命令");
                try {
                    Thread.sleep(400L);
                } catch (Exception e) {
                }
                m = sendAndCheck(command);
                if (m == resultTimeout) {
                    needExit = false;
                    stopRecordingIntent.putExtra("errcode", 1);
                    stopRecordingIntent.putExtra("errormsg", "设备异常");
                    setAudioPausedIfReady(false);
                    broadcastState(8);
                    return record;
                }
            }
        }
        if (m == resultError) {
            onUserCancel();
            return record;
        }
        // Broadcast 3 makes ServiceReceiver call onWaitingForCardSwipe. It is sent before the
        // acknowledgement is checked.
        broadcastState(3);
        if (m == resultOk) {
            while (!cancelled) {
                try {
                    if (false) {
                        throw (FskInputStream.ReadAbortedException) null;
                    }
                    state = RecordState.STATE_RECORDING;
                    // Each frame may take up to timeoutSeconds * 1000 ms. A read timeout throws
                    // and ends the call through onTimeout.
                    byte[] res = audioModem.receive(timeoutSeconds * 1000);
                    if (res != null) {
                        // Frames with 02 A0 at offsets 3..4 are progress or status codes at offset
                        // 5, given as signed bytes: -127 is 0x81 (swipe failed), -124 is 0x84 (IC
                        // card inserted), -122 is 0x86 (IC read error), 1 is a timeout and -6 is
                        // 0xFA.
                        if (res[3] == 2 && res[4] == -96 && res[5] == -127) {
                            broadcastErrorResult(1);
                            continue;
                        }
                        if (res[3] == 2 && res[4] == -96 && res[5] == -124) {
                            log.debug("IC卡插入");
                            // An inserted IC card calls onIcCardInserted and keeps waiting for the
                            // frame with the card data.
                            notifyIcInserted();
                            continue;
                        }
                        if (res[3] == 2 && res[4] == -96 && res[5] == -122) {
                            log.debug("读IC卡错误,请重新插卡");
                            broadcastErrorResult(1);
                            continue;
                        }
                        if (res[3] == 2 && res[4] == -96 && res[5] == 1) {
                            log.debug("用户刷卡超时");
                            onTimeout();
                            return record;
                        }
                        if (res[3] == 2 && res[4] == -96 && res[5] == -6) {
                            log.debug("FA加密失败");
                            setAudioPausedIfReady(false);
                            // An encryption failure leaves the loop at once: input off, state
                            // idle, error result 5.
                            resetState();
                            broadcastErrorResult(5);
                            return record;
                        }
                        // Other non-zero codes with the 02 A0 header are ignored.
                        if (res[3] == 2 && res[4] == -96 && res[5] != 0) {
                            continue;
                        }
                        // A 09 09 header reports error result 2 but keeps the loop waiting.
                        if (res[3] == 9 && res[4] == 9) {
                            setAudioPausedIfReady(false);
                            broadcastErrorResult(2);
                            continue;
                        }
                        // Any frame not matched above is taken as the final card frame.
                        log.debug("get card no");
                        state = RecordState.STATE_DECODING;
                        TransactionRecord result = parseEmvSwipeResult(res, timeoutSeconds, version);
                        setAudioPausedIfReady(false);
                        return result;
                    }
                    // A null frame from receive ends the swipe with a decode-error broadcast.
                    broadcastState(9);
                    broadcastErrorResult(2);
                    setAudioPausedIfReady(false);
                    return null;
                } catch (FskInputStream.ReadAbortedException e) {
                    log.debug("用户取消操作");
                    onUserCancel();
                    return null;
                } catch (FskInputStream.ReadTimeoutException e) {
                    log.debug("刷卡超时错误");
                    onTimeout();
                    return null;
                } catch (IOException e) {
                    log.debug("系统异常");
                    onUserCancel();
                    return null;
                }
            }
            onUserCancel();
            return record;
        }
        stopRecordingIntent.putExtra("errcode", 1);
        stopRecordingIntent.putExtra("errormsg", "设备异常");
        broadcastState(8);
        return record;
    }

    /**
     * Parses the card frame into a record, turns its fields into strings, builds a new Intent with
     * them, and broadcasts state 11 so ServiceReceiver calls onDecodeCompleted with card type,
     * serial number and field 55 data.
     */
    private TransactionRecord parseEmvSwipeResult(byte[] response, int timeoutSeconds, ProtocolVersion version) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        byte ackResult = response[5];
        record.setLastCode(ackResult);
        if (ackResult == 0) {
            // Replaces the record with the fully parsed one, which has its own result byte. A
            // non-zero result there reports error 1 and skips the broadcast.
            record = parseIcCardData(response);
            log.debug("刷卡数据解析完成，正返回显示到界面");
            if (record.getLastCode() != 0) {
                notifyError(1, "ic卡操作失败,ackResult:" + (int) record.getLastCode());
                return record;
            }
        } else if (ackResult == 0) {
            log.debug("已刷卡，返回刷卡数据");
            byte lengthHigh = response[6];
            byte lengthLow = response[7];
            byte[] flags = {response[8], response[9], response[10], response[11]};
            record.setFlags(flags);
            record.setReadType(response[12]);
            byte trackLength = response[13];
            record.setTrackDataLength(trackLength);
            byte[] trackData = new byte[trackLength];
            System.arraycopy(response, 14, trackData, 0, trackData.length);
            record.setTrackData(trackData);
            boolean[] bits = new boolean[8];
            char[] bitChars = HexUtil.toBinaryString(flags[0]).toCharArray();
            for (int i = 7; i >= 0; i--) {
                if (bitChars[i] == '1') {
                    bits[7 - i] = true;
                } else {
                    bits[7 - i] = false;
                }
            }
            int offset = 14 + trackLength;
            if (bits[7]) {
                log.debug("终端上送磁道密文长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setEncryptedTrackLengths(lengths);
                offset += 3;
            } else {
                log.debug("终端不上送磁道密文长度");
            }
            if ((flags[3] & 2) == 2) {
                log.debug("翰银版本");
            }
            if (bits[3]) {
                log.debug("终端上送磁道的原始长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setTrackLengths(lengths);
                offset += 3;
            } else {
                log.debug("终端不上送磁道的原始长度");
            }
            byte[] validDate = new byte[4];
            System.arraycopy(response, offset, validDate, 0, validDate.length);
            record.setValidDate(validDate);
            int cardNoLengthIndex = offset + 4;
            byte cardNoLength = response[cardNoLengthIndex];
            record.setCardNoLength(cardNoLength);
            int cardNoIndex = cardNoLengthIndex + 1;
            byte[] cardNo = new byte[cardNoLength];
            System.arraycopy(response, cardNoIndex, cardNo, 0, cardNo.length);
            record.setCardNo(cardNo);
            int panIndex = cardNoIndex + cardNoLength;
            if (!bits[5]) {
                byte[] pan = new byte[8];
                System.arraycopy(response, panIndex, pan, 0, pan.length);
                record.setPan(pan);
                panIndex += pan.length;
            }
            byte ksnLength = response[panIndex];
            record.setKsnLength(ksnLength);
            int ksnIndex = panIndex + 1;
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(response, ksnIndex, ksn, 0, ksn.length);
            record.setKsn(ksn);
            if (bits[1]) {
                byte[] mac = new byte[8];
                System.arraycopy(response, ksnIndex + ksnLength, mac, 0, mac.length);
                record.setMac(mac);
            }
        }
        byte[] ksnBytes = record.getKsn();
        String ksn = "";
        if (ksnBytes != null) {
            ksn = HexUtil.bytesToHex(ksnBytes, 0, ksnBytes.length);
        }
        String tracks = "";
        byte[] trackBytes = record.getTrackData();
        if (trackBytes != null) {
            tracks = HexUtil.bytesToHex(trackBytes, 0, trackBytes.length);
        }
        byte[] encryptedLengths = record.getEncryptedTrackLengths();
        byte track1Length;
        byte track2Length;
        byte track3Length;
        // Encrypted track lengths are used by default. Plain lengths, when the frame carried them,
        // override them below.
        if (encryptedLengths != null && encryptedLengths.length >= 3) {
            track1Length = encryptedLengths[0];
            track2Length = encryptedLengths[1];
            track3Length = encryptedLengths[2];
        } else {
            track3Length = 0;
            track1Length = 0;
            track2Length = 0;
        }
        byte[] plainLengths = record.getTrackLengths();
        if (plainLengths != null && plainLengths.length >= 3) {
            track1Length = plainLengths[0];
            track2Length = plainLengths[1];
            track3Length = plainLengths[2];
        }
        String randomNumber = "";
        byte[] randomBytes = record.getRandomNumber();
        if (randomBytes != null) {
            randomNumber = HexUtil.bytesToHex(randomBytes, 0, randomBytes.length);
        }
        String cardNo = "";
        byte[] cardNoBytes = record.getCardNo();
        if (cardNoBytes != null) {
            cardNo = new String(cardNoBytes);
        }
        String pan = "";
        byte[] panBytes = record.getPan();
        if (panBytes != null) {
            pan = HexUtil.bytesToHex(panBytes, 0, panBytes.length);
        }
        String expiryDate = "";
        byte[] expiryBytes = record.getExpiryDate();
        if (expiryBytes != null) {
            expiryDate = new String(expiryBytes);
        }
        String mac = "";
        byte[] macBytes = record.getMac();
        if (macBytes != null) {
            mac = HexUtil.bytesToHex(macBytes, 0, macBytes.length);
        }
        byte cardType = record.getCardType();
        byte[] cardSerialNo = record.getCardSerialNo();
        byte[] ic55Data = record.getIc55Data();
        // The random number is split off only for encrypted tracks, without the 0x02 bit in the
        // last flag byte, and under PROTOCOL_32. Otherwise the random number comes from the record
        // alone.
        if (!plainTrack) {
            if ((record.getFlags()[3] & 2) != 2) {
                log.debug("磁道原始数据:" + tracks);
                // protocol 3.2 appends the random number to the track data
                if (version != null && version == ProtocolVersion.PROTOCOL_32) {
                    // With randomLength 4 and tracks "AABBCCDD11223344", randomNumber becomes
                    // "11223344" and tracks becomes "AABBCCDD".
                    randomNumber = tracks.substring(tracks.length() - randomLength * 2);
                    tracks = tracks.substring(0, tracks.length() - randomLength * 2);
                }
            }
        } else {
            log.debug("磁道明文");
        }
        log.debug("ksn:" + ksn);
        log.debug("磁道:" + tracks);
        log.debug("1磁道长度:" + (int) track1Length);
        log.debug("2磁道长度:" + (int) track2Length);
        log.debug("3磁道长度:" + (int) track3Length);
        log.debug("随机数:" + randomNumber);
        log.debug("卡号:" + cardNo);
        if (pan != null) {
            log.debug("PAN:" + pan);
        }
        log.debug("卡有效期:" + expiryDate);
        if (mac != null) {
            log.debug("MAC:" + mac);
        }
        log.debug("卡类型:" + (int) cardType);
        if (cardSerialNo != null) {
            log.debug("卡序列号:" + HexUtil.bytesToHex(cardSerialNo, 0, cardSerialNo.length));
        }
        if (ic55Data != null) {
            log.debug("IC卡55域数据:" + HexUtil.bytesToHex(ic55Data, 0, ic55Data.length));
        }
        // A fresh Intent drops any errcode or errresult extras left by earlier broadcasts.
        stopRecordingIntent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
        stopRecordingIntent.putExtra("formatID", "");
        stopRecordingIntent.putExtra("ksn", ksn);
        stopRecordingIntent.putExtra("encTracks", tracks);
        stopRecordingIntent.putExtra("track1Length", (int) track1Length);
        stopRecordingIntent.putExtra("track2Length", (int) track2Length);
        stopRecordingIntent.putExtra("track3Length", (int) track3Length);
        stopRecordingIntent.putExtra("randomNumber", randomNumber);
        stopRecordingIntent.putExtra("maskedPAN", cardNo);
        stopRecordingIntent.putExtra("expiryDate", expiryDate);
        // This -1 is overwritten further down, because putExtra replaces the value for the same
        // key.
        stopRecordingIntent.putExtra("cardType", -1);
        stopRecordingIntent.putExtra("cardHolderName", "");
        if (mac != null) {
            stopRecordingIntent.putExtra("mac", mac);
        } else {
            stopRecordingIntent.putExtra("mac", "");
        }
        if (pan != null) {
            stopRecordingIntent.putExtra("pan", pan);
        }
        stopRecordingIntent.putExtra("expiryDate", expiryDate);
        stopRecordingIntent.putExtra("cardType", (int) cardType);
        if (cardSerialNo != null) {
            stopRecordingIntent.putExtra("cardSeriNo", cardSerialNo);
        }
        if (ic55Data != null) {
            stopRecordingIntent.putExtra("ic55Data", ic55Data);
        }
        // State 11, unlike 10, makes ServiceReceiver forward card type, serial number and field 55
        // data.
        broadcastState(11);
        return record;
    }

    /**
     * Layout after the result byte at 5: bytes 8..11 are flags, byte 12 the read type, byte 13 the
     * track length and the tracks from 14. Optional and length-prefixed fields follow, and each
     * moves the offset. Read type 1 (IC) adds serial number, CVM and field 55 data before the KSN.
     * Other read types go straight from the PAN to the KSN.
     */
    private TransactionRecord parseIcCardData(byte[] response) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        byte ackResult = response[5];
        record.setLastCode(ackResult);
        // Read before the result check, so a frame of 12 bytes or fewer fails here even for error
        // replies.
        byte readType = response[12];
        if (ackResult == 0) {
            if (readType == 1) {
                byte lengthHigh = response[6];
                byte lengthLow = response[7];
                byte[] flags = {response[8], response[9], response[10], response[11]};
                record.setFlags(flags);
                record.setReadType(response[12]);
                byte trackLength = response[13];
                record.setTrackDataLength(trackLength);
                byte[] trackData = new byte[trackLength];
                System.arraycopy(response, 14, trackData, 0, trackData.length);
                record.setTrackData(trackData);
                char[] bitChars = HexUtil.toBinaryString(flags[0]).toCharArray();
                boolean[] bits = new boolean[8];
                for (int i = 7; i >= 0; i--) {
                    if (bitChars[i] == '1') {
                        bits[7 - i] = true;
                    } else {
                        bits[7 - i] = false;
                    }
                }
                // With 48 track bytes the offset is 62. If a random block is present and
                // response[62] = 4, the random is bytes 63..66 and the offset becomes 67.
                int offset = trackLength + 14;
                // Bit 0x02 of the last flag byte means a length-prefixed random number comes right
                // after the tracks.
                if ((flags[3] & 2) == 2) {
                    log.debug("翰银版本");
                    byte randomLen = response[offset];
                    record.setRandomLength(response[offset]);
                    offset++;
                    byte[] random = new byte[randomLen];
                    System.arraycopy(response, offset, random, 0, randomLen);
                    record.setRandomNumber(random);
                    log.debug("翰银随机数:" + HexUtil.bytesToHex(random, 0, random.length));
                    offset += randomLen;
                }
                // Flag bit 7 means three encrypted track lengths follow. Bit 3 means three plain
                // lengths follow. Each takes 3 bytes.
                if (bits[7]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(response, offset, lengths, 0, lengths.length);
                    record.setEncryptedTrackLengths(lengths);
                    offset += 3;
                }
                if (bits[3]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(response, offset, lengths, 0, lengths.length);
                    record.setTrackLengths(lengths);
                    offset += 3;
                } else {
                    log.debug("终端不上送磁道的原始长度");
                }
                // Four bytes of valid date, then a length-prefixed card number.
                byte[] validDate = new byte[4];
                System.arraycopy(response, offset, validDate, 0, validDate.length);
                record.setValidDate(validDate);
                int cardNoLengthIndex = offset + 4;
                byte cardNoLength = response[cardNoLengthIndex];
                record.setCardNoLength(cardNoLength);
                int cardNoIndex = cardNoLengthIndex + 1;
                byte[] cardNo = new byte[cardNoLength];
                System.arraycopy(response, cardNoIndex, cardNo, 0, cardNo.length);
                record.setCardNo(cardNo);
                int panIndex = cardNoIndex + cardNoLength;
                // Flag bit 5 clear means an 8-byte PAN follows the card number.
                if (!bits[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(response, panIndex, pan, 0, pan.length);
                    record.setPan(pan);
                    panIndex += pan.length;
                }
                byte serialLength = response[panIndex];
                record.setCardSerialNoLength(serialLength);
                int serialIndex = panIndex + 1;
                byte[] serialNo = new byte[serialLength];
                System.arraycopy(response, serialIndex, serialNo, 0, serialNo.length);
                record.setCardSerialNo(serialNo);
                // After the serial number come 3 CVM bytes, then a 2-byte field 55 length.
                int cvmIndex = serialIndex + serialLength;
                byte[] cvm = new byte[3];
                System.arraycopy(response, cvmIndex, cvm, 0, cvm.length);
                record.setCvm(cvm);
                int icLengthIndex = cvmIndex + 3;
                int icLengthHigh = response[icLengthIndex] * 256;
                int icLengthLowIndex = icLengthIndex + 1;
                int icLengthLow = response[icLengthLowIndex];
                // The high byte is signed times 256 and the low byte is made unsigned. 0x01 0x2C
                // gives 256 + 44 = 300.
                int icLength = icLengthHigh + (icLengthLow < 0 ? icLengthLow + 256 : icLengthLow);
                record.setIc55Length(icLength);
                int icIndex = icLengthLowIndex + 1;
                byte[] ic55 = new byte[icLength];
                System.arraycopy(response, icIndex, ic55, 0, ic55.length);
                record.setIc55Data(ic55);
                int ksnLengthIndex = icIndex + icLength;
                byte ksnLength = response[ksnLengthIndex];
                record.setKsnLength(ksnLength);
                int ksnIndex = ksnLengthIndex + 1;
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(response, ksnIndex, ksn, 0, ksn.length);
                record.setKsn(ksn);
                // Flag bit 1 means an 8-byte MAC right after the KSN.
                if (bits[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(response, ksnIndex + ksnLength, mac, 0, mac.length);
                    record.setMac(mac);
                }
            } else {
                byte lengthHigh = response[6];
                byte lengthLow = response[7];
                byte[] flags = {response[8], response[9], response[10], response[11]};
                record.setFlags(flags);
                record.setReadType(response[12]);
                byte trackLength = response[13];
                record.setTrackDataLength(trackLength);
                byte[] trackData = new byte[trackLength];
                System.arraycopy(response, 14, trackData, 0, trackData.length);
                record.setTrackData(trackData);
                char[] bitChars = HexUtil.toBinaryString(flags[0]).toCharArray();
                boolean[] bits = new boolean[8];
                for (int i = 7; i >= 0; i--) {
                    if (bitChars[i] == '1') {
                        bits[7 - i] = true;
                    } else {
                        bits[7 - i] = false;
                    }
                }
                int offset = 14 + trackLength;
                if ((flags[3] & 2) == 2) {
                    log.debug("翰银版本");
                    byte randomLen = response[offset];
                    record.setRandomLength(response[offset]);
                    offset++;
                    byte[] random = new byte[randomLen];
                    System.arraycopy(response, offset, random, 0, randomLen);
                    record.setRandomNumber(random);
                    log.debug("翰银随机数:" + HexUtil.bytesToHex(random, 0, random.length));
                    offset += randomLen;
                }
                if (bits[7]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(response, offset, lengths, 0, lengths.length);
                    record.setEncryptedTrackLengths(lengths);
                    offset += 3;
                }
                if (bits[3]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(response, offset, lengths, 0, lengths.length);
                    record.setTrackLengths(lengths);
                    offset += 3;
                }
                byte[] validDate = new byte[4];
                System.arraycopy(response, offset, validDate, 0, validDate.length);
                record.setValidDate(validDate);
                int cardNoLengthIndex = offset + 4;
                byte cardNoLength = response[cardNoLengthIndex];
                record.setCardNoLength(cardNoLength);
                int cardNoIndex = cardNoLengthIndex + 1;
                byte[] cardNo = new byte[cardNoLength];
                System.arraycopy(response, cardNoIndex, cardNo, 0, cardNo.length);
                record.setCardNo(cardNo);
                int panIndex = cardNoIndex + cardNoLength;
                if (!bits[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(response, panIndex, pan, 0, pan.length);
                    record.setPan(pan);
                    panIndex += pan.length;
                }
                byte ksnLength = response[panIndex];
                record.setKsnLength(ksnLength);
                int ksnIndex = panIndex + 1;
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(response, ksnIndex, ksn, 0, ksn.length);
                record.setKsn(ksn);
                if (bits[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(response, ksnIndex + ksnLength, mac, 0, mac.length);
                    record.setMac(mac);
                }
            }
            log.debug("ic卡返回数据解析完成");
            return record;
        }
        // Both non-zero results report error 1 with the code. A code of -122 (0x86) only gets a
        // return of its own.
        if (ackResult == -122) {
            log.debug("ic卡操作失败,ackResult:" + (int) ackResult);
            notifyError(1, "ic卡操作失败,ackResult:" + (int) ackResult);
            return record;
        }
        log.debug("ic卡操作失败,ackResult:" + (int) ackResult);
        notifyError(1, "ic卡操作失败,ackResult:" + (int) ackResult);
        return record;
    }

    /**
     * Two-step variant of the EMV swipe: one exchange with a fixed 3000 ms timeout, with no resend
     * and no needExit. The reply goes to parseStatEmvSwiperFirst, which waits for the card frame
     * itself.
     */
    private TransactionRecord emvSwipeRequest(byte mode, byte[] controlFlags, byte[] randomData, String cmdInfo,
                                              byte[] extraData, int timeoutSeconds, TransactionHeader header,
                                              ProductType productType) {
        log.debug("statEmvSwiper");
        registerReceivers();
        TransactionRecord record = new TransactionRecord();
        if (audioModem.isBusy()) {
            notifyBusy();
            return record;
        }
        cancelled = false;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return record;
            }
            try {
                Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            log.debug("statEmvSwiperRe send data start");
            byte[] command = this.frameBuilder.buildEmvSwipe(timeoutSeconds, mode, controlFlags, randomData, cmdInfo,
                    extraData, header, productType);
            byte[] res = audioModem.exchange(command, 3000);
            log.debug("statEmvSwiperRe send data end");
            if (res != null) {
                log.debug("receiveData: " + HexUtil.bytesToHex(res, 0, res.length));
                log.debug("parseStatEmvSwiperFirst start");
                record = parseStatEmvSwiperFirst(res, timeoutSeconds);
                log.debug("parseStatEmvSwiperFirst end");
            } else {
                log.debug("获取数据异常");
            }
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            e1.printStackTrace();
            log.debug("用户取消操作异常");
            onUserCancel();
            return record;
        } catch (FskInputStream.ReadTimeoutException e1) {
            e1.printStackTrace();
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return record;
        } catch (IOException e1) {
            e1.printStackTrace();
            log.debug("系统异常");
            onUserCancel();
            return record;
        }
        setAudioPausedIfReady(false);
        return record;
    }

    /**
     * Parses an IC card frame with the same layout as the IC branch of parseIcCardData, except
     * that there is no random block and the field 55 length is a single unsigned byte.
     */
    private TransactionRecord parseStatEmvSwiperThird(byte[] response) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        log.debug("parseStatEmvSwiperThird receiveData: " + HexUtil.bytesToHex(response, 0, response.length));
        byte ackResult = response[5];
        record.setLastCode(ackResult);
        log.debug("parseStatEmvSwiperThird ackResult: " + (int) ackResult);
        if (ackResult == 0) {
            log.debug("ic卡返回数据解析开始 ");
            byte lengthHigh = response[6];
            byte lengthLow = response[7];
            byte[] flags = {response[8], response[9], response[10], response[11]};
            record.setFlags(flags);
            record.setReadType(response[12]);
            byte trackLength = response[13];
            record.setTrackDataLength(trackLength);
            byte[] trackData = new byte[trackLength];
            System.arraycopy(response, 14, trackData, 0, trackData.length);
            record.setTrackData(trackData);
            char[] bitChars = HexUtil.toBinaryString(flags[0]).toCharArray();
            boolean[] bits = new boolean[8];
            for (int i = 7; i >= 0; i--) {
                if (bitChars[i] == '1') {
                    bits[7 - i] = true;
                } else {
                    bits[7 - i] = false;
                }
            }
            int offset = 14 + trackLength;
            if (bits[7]) {
                log.debug("终端上送磁道密文长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setEncryptedTrackLengths(lengths);
                offset += 3;
                log.debug("cardTrackEncypedLength: " + HexUtil.bytesToHex(lengths, 0, lengths.length));
            } else {
                log.debug("终端不上送磁道密文长度");
            }
            if (bits[3]) {
                log.debug("终端上送磁道的原始长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setTrackLengths(lengths);
                offset += 3;
                log.debug("cardTrackLength: " + HexUtil.bytesToHex(lengths, 0, lengths.length));
            } else {
                log.debug("终端不上送磁道的原始长度");
            }
            log.debug("cardValidDate start startIndex: " + offset);
            byte[] validDate = new byte[4];
            System.arraycopy(response, offset, validDate, 0, validDate.length);
            record.setValidDate(validDate);
            int cardNoLengthIndex = offset + 4;
            log.debug("cardValidDate end startIndex: " + cardNoLengthIndex);
            log.debug("cardNoLength start startIndex: " + cardNoLengthIndex);
            byte cardNoLength = response[cardNoLengthIndex];
            record.setCardNoLength(cardNoLength);
            log.debug("cardNoLength: " + (int) cardNoLength);
            int cardNoIndex = cardNoLengthIndex + 1;
            log.debug("cardNoLength end startIndex: " + cardNoIndex);
            byte[] cardNo = new byte[cardNoLength];
            System.arraycopy(response, cardNoIndex, cardNo, 0, cardNo.length);
            record.setCardNo(cardNo);
            log.debug("cardNoData: " + new String(cardNo));
            int panIndex = cardNoIndex + cardNoLength;
            log.debug("cardNoData end startIndex: " + panIndex);
            if (!bits[5]) {
                log.debug("上送pan码");
                byte[] pan = new byte[8];
                System.arraycopy(response, panIndex, pan, 0, pan.length);
                record.setPan(pan);
                panIndex += pan.length;
            } else {
                log.debug("不上送pan码");
            }
            byte serialLength = response[panIndex];
            record.setCardSerialNoLength(serialLength);
            int serialIndex = panIndex + 1;
            byte[] serialNo = new byte[serialLength];
            System.arraycopy(response, serialIndex, serialNo, 0, serialNo.length);
            record.setCardSerialNo(serialNo);
            int cvmIndex = serialIndex + serialLength;
            byte[] cvm = new byte[3];
            System.arraycopy(response, cvmIndex, cvm, 0, cvm.length);
            record.setCvm(cvm);
            int icLengthIndex = cvmIndex + 3;
            // A single length byte made unsigned: 0xC8 reads as -56 and becomes 200.
            int icLength = response[icLengthIndex];
            if (icLength < 0) {
                icLength += 256;
            }
            log.debug("ic55Length: " + icLength);
            record.setIc55Length(icLength);
            int icIndex = icLengthIndex + 1;
            byte[] ic55 = new byte[icLength];
            System.arraycopy(response, icIndex, ic55, 0, ic55.length);
            record.setIc55Data(ic55);
            int ksnLengthIndex = icIndex + icLength;
            byte ksnLength = response[ksnLengthIndex];
            record.setKsnLength(ksnLength);
            int ksnIndex = ksnLengthIndex + 1;
            log.debug("startIndex: " + ksnIndex);
            log.debug("ksnLength: " + (int) ksnLength);
            log.debug("receiveData[startIndex]: " + (int) response[ksnIndex]);
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(response, ksnIndex, ksn, 0, ksn.length);
            record.setKsn(ksn);
            if (bits[1]) {
                log.debug("上送mac");
                int macIndex = ksnIndex + ksnLength;
                log.info("startIndex: " + macIndex);
                log.info("receiveData length: " + response.length);
                byte[] mac = new byte[8];
                System.arraycopy(response, macIndex, mac, 0, mac.length);
                record.setMac(mac);
            } else {
                log.debug("不上送mac");
            }
            log.debug("ic卡返回数据解析正确");
            return record;
        }
        // Both non-zero results report error 1 with the code. A code of -122 (0x86) only gets a
        // return of its own.
        if (ackResult == -122) {
            log.debug("ic卡操作失败,ackResult:" + (int) ackResult);
            notifyError(1, "ic卡操作失败,ackResult:" + (int) ackResult);
            return record;
        }
        log.debug("ic卡操作失败,ackResult:" + (int) ackResult);
        notifyError(1, "ic卡操作失败,ackResult:" + (int) ackResult);
        return record;
    }

    /**
     * Parses the card frame with parseStatEmvSwiperThird and sends the fields straight to
     * onDecodeCompleted through notifyCardData, without a broadcast. Like parseEmvSwipeResult, it
     * prefers plain track lengths over encrypted ones.
     */
    private TransactionRecord parseStatEmvSwiperSecond(byte[] response, int timeoutSeconds) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        byte ackResult = response[5];
        record.setLastCode(ackResult);
        if (ackResult == 0) {
            record = parseStatEmvSwiperThird(response);
            if (record.getLastCode() != 0) {
                notifyError(1, "ic卡操作失败,ackResult:" + (int) record.getLastCode());
                return record;
            }
        } else if (ackResult == 0) {
            log.debug("已刷卡，返回刷卡数据");
            byte lengthHigh = response[6];
            byte lengthLow = response[7];
            byte[] flags = {response[8], response[9], response[10], response[11]};
            record.setFlags(flags);
            record.setReadType(response[12]);
            byte trackLength = response[13];
            record.setTrackDataLength(trackLength);
            byte[] trackData = new byte[trackLength];
            System.arraycopy(response, 14, trackData, 0, trackData.length);
            record.setTrackData(trackData);
            char[] bitChars = HexUtil.toBinaryString(flags[0]).toCharArray();
            boolean[] bits = new boolean[8];
            for (int i = 7; i >= 0; i--) {
                if (bitChars[i] == '1') {
                    bits[7 - i] = true;
                } else {
                    bits[7 - i] = false;
                }
            }
            int offset = 14 + trackLength;
            if (bits[7]) {
                log.debug("终端上送磁道密文长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setEncryptedTrackLengths(lengths);
                offset += 3;
            } else {
                log.debug("终端不上送磁道密文长度");
            }
            if (bits[3]) {
                log.debug("终端上送磁道的原始长度");
                byte[] lengths = new byte[3];
                System.arraycopy(response, offset, lengths, 0, lengths.length);
                record.setTrackLengths(lengths);
                offset += 3;
            }
            byte[] validDate = new byte[4];
            System.arraycopy(response, offset, validDate, 0, validDate.length);
            record.setValidDate(validDate);
            int cardNoLengthIndex = offset + 4;
            byte cardNoLength = response[cardNoLengthIndex];
            record.setCardNoLength(cardNoLength);
            int cardNoIndex = cardNoLengthIndex + 1;
            byte[] cardNo = new byte[cardNoLength];
            System.arraycopy(response, cardNoIndex, cardNo, 0, cardNo.length);
            record.setCardNo(cardNo);
            int panIndex = cardNoIndex + cardNoLength;
            if (!bits[5]) {
                log.debug("上送pan码");
                byte[] pan = new byte[8];
                System.arraycopy(response, panIndex, pan, 0, pan.length);
                record.setPan(pan);
                panIndex += pan.length;
            } else {
                log.debug("不上送pan码");
            }
            byte ksnLength = response[panIndex];
            record.setKsnLength(ksnLength);
            int ksnIndex = panIndex + 1;
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(response, ksnIndex, ksn, 0, ksn.length);
            record.setKsn(ksn);
            if (bits[1]) {
                byte[] mac = new byte[8];
                System.arraycopy(response, ksnIndex + ksnLength, mac, 0, mac.length);
                record.setMac(mac);
            }
        }
        byte[] ksnBytes = record.getKsn();
        String ksn = ksnBytes != null ? HexUtil.bytesToHex(ksnBytes, 0, ksnBytes.length) : "";
        String tracks = "";
        byte[] trackBytes = record.getTrackData();
        if (trackBytes != null) {
            tracks = HexUtil.bytesToHex(trackBytes, 0, trackBytes.length);
        }
        byte[] encryptedLengths = record.getEncryptedTrackLengths();
        byte track2Length;
        byte track3Length;
        byte track1Length;
        if (encryptedLengths != null && encryptedLengths.length >= 3) {
            track1Length = encryptedLengths[0];
            track2Length = encryptedLengths[1];
            track3Length = encryptedLengths[2];
        } else {
            track3Length = 0;
            track1Length = 0;
            track2Length = 0;
        }
        byte[] plainLengths = record.getTrackLengths();
        if (plainLengths != null && plainLengths.length >= 3) {
            track1Length = plainLengths[0];
            track2Length = plainLengths[1];
            track3Length = plainLengths[2];
        }
        byte[] randomBytes = record.getRandomNumber();
        if (randomBytes != null) {
            HexUtil.bytesToHex(randomBytes, 0, randomBytes.length);
        }
        byte[] cardNoBytes = record.getCardNo();
        String cardNo = cardNoBytes != null ? new String(cardNoBytes) : "";
        byte[] panBytes = record.getPan();
        String pan = panBytes != null ? HexUtil.bytesToHex(panBytes, 0, panBytes.length) : "";
        byte[] expiryBytes = record.getExpiryDate();
        String expiryDate = expiryBytes != null ? new String(expiryBytes) : "";
        byte[] macBytes = record.getMac();
        String mac = macBytes != null ? HexUtil.bytesToHex(macBytes, 0, macBytes.length) : "";
        byte cardType = record.getCardType();
        byte[] cardSerialNo = record.getCardSerialNo();
        byte[] ic55Data = record.getIc55Data();
        log.debug("磁道原始数据:" + tracks);
        // the last 4 bytes of the track data are the random number
        String randomNumber = tracks.substring(tracks.length() - 8);
        log.debug("随机数:" + randomNumber);
        String trackPart = tracks.substring(0, tracks.length() - 8);
        log.debug("磁道实际数据:" + trackPart);
        notifyCardData(null, ksn, trackPart, track1Length, track2Length, track3Length, randomNumber, cardNo, pan,
                expiryDate, null, mac, cardType, cardSerialNo, null, ic55Data);
        return record;
    }

    /**
     * A result of -128 (0x80) acknowledges the command. The listener is then told to wait for a
     * card, and the next frame is read with timeoutSeconds * 1000 ms and parsed. Any other result
     * reports onError with that code and returns the acknowledgement record.
     */
    private TransactionRecord parseStatEmvSwiperFirst(byte[] response, int timeoutSeconds) {
        TransactionRecord record = new TransactionRecord();
        record.setRawData(response);
        byte ackResult = response[5];
        byte result = response[5];
        record.setLastCode(ackResult);
        log.debug("result: " + (int) result);
        log.debug("sResult: " + 128);
        log.debug("parseStatEmvSwiperFirst receiveData: " + HexUtil.bytesToHex(response, 0, response.length));
        log.debug("parseStatEmvSwiperFirst ackResult: " + (int) ackResult);
        log.debug("(byte)(0x80): -128");
        if (ackResult == -128) {
            log.debug("命令收到，请刷卡或插入IC卡");
            notifyWaitingForCard();
            try {
                if (false) {
                    throw (IOException) null;
                }
                record = parseStatEmvSwiperSecond(audioModem.receive(timeoutSeconds * 1000), timeoutSeconds);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            log.debug("命令码错误");
            notifyError(ackResult, "命令吗错误");
        }
        return record;
    }

    /**
     * Returns the 7-byte version from the KSN reply as ASCII, or "" when no KSN was read.
     */
    public String getKsnVersion() {
        log.debug("获取KSN");
        MeterData meterData = readKsn();
        if (meterData != null && meterData.ksnBytes != null) {
            log.debug(HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length) + "版本:"
                    + HexUtil.bytesToAscii(meterData.getVersion()));
            return HexUtil.bytesToAscii(meterData.getVersion());
        }
        return "";
    }

    /**
     * Returns the KSN bytes as hex, or "" when reading failed. Like the other KSN getters, it goes
     * through readKsn, which may also change the audio settings.
     */
    public String getKsn() {
        log.debug("获取KSN");
        MeterData meterData = readKsn();
        if (meterData != null && meterData.ksnBytes != null) {
            log.debug(HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length) + "版本:"
                    + HexUtil.bytesToAscii(meterData.getVersion()));
            return HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length);
        }
        return "";
    }

    /**
     * Returns the KSN hex, a version label, the version text and a newline, or "" when reading
     * failed.
     */
    public String getKsnInfo() {
        log.debug("获取KSN");
        MeterData meterData = readKsn();
        if (meterData != null && meterData.ksnBytes != null) {
            log.debug(HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length) + "版本:"
                    + HexUtil.bytesToAscii(meterData.getVersion()));
            return HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length) + "版本:"
                    + HexUtil.bytesToAscii(meterData.getVersion()) + "\n";
        }
        return "";
    }

    /**
     * Runs the speed search, then stops any swipe in progress and returns the KSN hex from the
     * search, or "" when no speed worked. The 44100 Hz defaults are used only when phoneParams is
     * null.
     */
    protected String checkAdaptation() {
        log.debug("适配性检查");
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }
        cancelled = false;
        log.error("PHONE PARAMETER IS " + phoneParams);
        if (phoneParams == null) {
            phoneParams = new PhoneParameterLite();
            phoneParams.setInSampleF("44100");
            phoneParams.setOutSampleF("44100");
            phoneParams.setHeadlength("150");
            phoneParams.setIsSoundeffect("0");
            phoneParams.setPausestype("0");
            phoneParams.setLastreading("0");
            phoneParams.setDecodeprm("1");
            phoneParams.setStreamVolumeflags("0");
        }
        MeterData meterData = adaptFrequency(phoneParams);
        stopCSwiper();
        if (meterData != null && meterData.ksnBytes != null) {
            return HexUtil.bytesToHex(meterData.ksnBytes, 0, meterData.ksnBytes.length);
        }
        return "";
    }

    /**
     * Searches for a working transfer speed by asking for the KSN at each speed, from high to low.
     * When one answers, it replaces this model's stored row with new parameters and returns the
     * parsed KSN. Otherwise it returns an empty MeterData.
     */
    private MeterData adaptFrequency(PhoneParameterLite parameter) {
        MeterData meterData = new MeterData();
        this.log.debug("进行手机适配性检查");
        int speed;
        // Starting speed from the input sample rate: 44100 or 32000 gives 4, 24000 gives 3, 16000
        // gives 2, and 8000 or any other value gives 1.
        if (!parameter.getInSampleF().equals("44100") && !parameter.getInSampleF().equals("32000")) {
            speed = 1;
        } else {
            speed = 4;
        }
        if (parameter.getInSampleF().equals("24000")) {
            speed = 3;
        }
        if (parameter.getInSampleF().equals("16000")) {
            speed = 2;
        }
        if (parameter.getInSampleF().equals("8000")) {
            speed = 1;
        }
        parameter.setSendspeed(String.valueOf(speed));
        try {
            audioModem.configure(parameter);
            audioModem.connect(8000, true, parameter);
            setAudioPausedIfReady(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int adaptedSpeed;
        // If connecting failed, the speed is set to 0 so the search below is skipped.
        if (!audioModem.isConnected()) {
            adaptedSpeed = 0;
            speed = 0;
        } else {
            adaptedSpeed = 0;
        }
        // step down from the highest speed until the device answers
        while (speed >= 1 && adaptedSpeed == 0) {
            this.log.debug("CURRENT FREQ IS " + speed);
            try {
                parameter.setSendspeed(String.valueOf(speed));
                audioModem.configure(parameter);
                byte[] res = audioModem.exchange(CommandBuilder.cmdGetKsn, 4000);
                if (res != null) {
                    meterData = parseKsnResponse(res);
                    adaptedSpeed = speed;
                    // With adaptedSpeed now non-zero, continue leads straight out of the loop.
                    continue;
                }
                speed--;
            } catch (FskInputStream.ReadAbortedException e) {
                this.log.debug("用户取消操作异常");
                speed = 0;
            } catch (FskInputStream.ReadTimeoutException e) {
                if (adaptedSpeed == 0) {
                    speed--;
                }
            } catch (IOException e) {
                if (adaptedSpeed == 0) {
                    speed--;
                }
            }
        }
        if (adaptedSpeed != 0) {
            // Old rows for this model are deleted before the new row is inserted, so the next
            // lookup by model finds the new row.
            database = DatabaseManager.getInstance(context);
            Map<String, String> condition = new HashMap<>();
            condition.put("modelnumber=", AudioModem.getDeviceName());
            database.deleteRecords("TB_PHONE_PARAMETER", condition);
            this.log.debug("这款手机的适配频率为: " + adaptedSpeed
                    + "K 手机品牌:" + AudioModem.getDeviceName() + " 手机系统 :" + AudioModem.getOsVersion()
                    + " 采用频率:" + audioModem.recorder.getSampleRate() + " 前导码长度:"
                    + audioModem.modulator.getPreambleLength() / adaptedSpeed);
            // Headlength is the modulator preamble length divided by the speed. A preamble of 1200
            // at speed 4 gives "300".
            phoneParams.setHeadlength(String.valueOf(audioModem.modulator.getPreambleLength() / adaptedSpeed));
            phoneParams.setModelnumber(AudioModem.getDeviceName());
            phoneParams.setOsName(AudioModem.getOsVersion());
            phoneParams.setIsSoundeffect("0");
            phoneParams.setInSampleF(String.valueOf(audioModem.recorder.getSampleRate()));
            phoneParams.setOutSampleF(String.valueOf(audioModem.player.getSampleRate()));
            phoneParams.setSendspeed(String.valueOf(adaptedSpeed));
            phoneParams.setPausestype("0");
            phoneParams.setLastreading("0");
            phoneParams.setDecodeprm("0");
            PhoneParameter record = new PhoneParameter();
            record.setHeadlength(phoneParams.getHeadlength());
            record.setInSampleF(phoneParams.getInSampleF());
            record.setIsSoundeffect("0");
            record.setLastreading("0");
            record.setModelnumber(phoneParams.getModelnumber());
            record.setOldInSampleF(phoneParams.getInSampleF());
            record.setOldOutSampleF(phoneParams.getOutSampleF());
            record.setOldSendspeed("1");
            record.setOsName(phoneParams.getOsName());
            record.setOutSampleF(phoneParams.getOutSampleF());
            record.setPausestype("0");
            record.setStreamVolume("85");
            record.setDecodeprm("1");
            record.setPlaytime("0");
            record.setStreamVolumeflags("0");
            record.setSendspeed(phoneParams.getSendspeed());
            database.insertRecord("TB_PHONE_PARAMETER", record);
            // For a reader reporting vHH1.04, the working speed drops back to the stored old speed
            // "1" even though the new row keeps the speed that was found.
            if (HexUtil.bytesToAscii(meterData.getVersion()).equals("vHH1.04")) {
                phoneParams.setSendspeed(record.getOldSendspeed());
                audioModem.configure(phoneParams);
            }
        } else {
            this.log.debug("自动搜索适配频率失败");
        }
        return meterData;
    }

    /**
     * Does nothing when the link is down. Otherwise it sends the stop command without waiting for
     * a reply.
     */
    public void sendStopCommand() {
        if (!audioModem.isConnected()) {
            return;
        }
        audioModem.send(CommandBuilder.cmdStop);
    }

    /**
     * Tears down in order: disconnect, idle state, unregister the receiver, restore the phone
     * audio, then clear the singleton so the next getInstance builds a new object with its own
     * listener.
     */
    public void deleteCSwiper() {
        log.debug("deleteCSwiper");
        closeConnection();
        resetState();
        unregisterReceivers();
        restoreAudio();
        instance = null;
    }

    /**
     * True switches the recording input on and false switches it off. The null checks let it run
     * before a connection exists.
     */
    private void setAudioPausedIfReady(boolean paused) {
        log.debug("设置录音数据暂停:" + paused);
        if (audioModem != null && audioModem.input != null) {
            audioModem.input.setEnabled(paused);
        }
    }

    /**
     * When a swipe command is outstanding and the state is not idle, it switches the input on for
     * lastreading "0" phones and calls abortInput, which cancels the read and sends the stop
     * command. It then switches the input off and returns the state to idle.
     */
    public void stopCSwiper() {
        log.error("stopCSwiper(), needexit=" + needExit + "  current state is " + state);
        if (!stopping) {
            stopping = true;
            if (state != RecordState.STATE_IDLE && needExit) {
                if (phoneParams.getLastreading().equals("0")) {
                    setAudioPausedIfReady(true);
                }
                abortInput();
            }
            log.error("停止线程中....");
            setAudioPausedIfReady(false);
            resetState();
            stopping = false;
        }
        while (stopping) {
        }
        resetState();
        log.error("停止完成.....");
    }

    /**
     * Changes only state. The cancelled and needExit flags are left as they are.
     */
    public void resetState() {
        log.debug("resetCSwiper()");
        state = RecordState.STATE_IDLE;
    }

    /**
     * Returns true only when swipeCard produced data. In that case the card fields go into a new
     * Intent and state 10 is broadcast, so ServiceReceiver calls onDecodeCompleted with card type
     * -1 and no IC fields.
     */
    private boolean startSwipe(int command, byte[] merchantId, byte[] cmdData, int timeoutInSeconds) {
        log.debug("启动刷卡");
        boolean busy = audioModem.isBusy();
        boolean started = false;
        if (busy) {
            notifyBusy();
            return false;
        }
        if (state == RecordState.STATE_IDLE) {
            state = RecordState.STATE_WAITING_FOR_DEVICE;
            // Broadcast 2 makes ServiceReceiver call onWaitingForDevice.
            broadcastState(2);
            cancelled = false;
            MeterData meterData = swipeCard(command, merchantId, cmdData, timeoutInSeconds);
            if (meterData != null) {
                stopRecordingIntent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
                stopRecordingIntent.putExtra("formatID", meterData.formatId);
                stopRecordingIntent.putExtra("ksn", meterData.ksn);
                stopRecordingIntent.putExtra("encTracks", meterData.encryptedTracks);
                stopRecordingIntent.putExtra("track1Length", meterData.track1Length);
                stopRecordingIntent.putExtra("track2Length", meterData.track2Length);
                stopRecordingIntent.putExtra("track3Length", meterData.track3Length);
                stopRecordingIntent.putExtra("randomNumber", meterData.randomNumber);
                stopRecordingIntent.putExtra("maskedPAN", meterData.maskedPan);
                stopRecordingIntent.putExtra("expiryDate", meterData.expiryDate);
                stopRecordingIntent.putExtra("cardType", -1);
                stopRecordingIntent.putExtra("cardHolderName", meterData.cardHolderName);
                if (meterData.mac != null) {
                    log.debug("MAC:" + HexUtil.bytesToHex(meterData.mac, 0, meterData.mac.length));
                    stopRecordingIntent.putExtra("mac", HexUtil.bytesToHex(meterData.mac, 0, meterData.mac.length));
                } else {
                    stopRecordingIntent.putExtra("mac", "");
                }
                broadcastState(10);
                started = true;
            }
        }
        return started;
    }

    /**
     * One exchange with a fixed 3000 ms timeout. An abort or an I/O error gives resultError and a
     * read timeout gives resultTimeout. Otherwise checkResponse classifies the reply, and a null
     * reply becomes resultNoData.
     */
    private int sendAndCheck(byte[] command) {
        int result;
        try {
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            result = checkResponse(audioModem.exchange(command, 3000), command);
        } catch (FskInputStream.ReadAbortedException e) {
            log.debug("用户取消操作异常");
            result = resultError;
        } catch (FskInputStream.ReadTimeoutException e) {
            log.debug("超时");
            result = resultTimeout;
        } catch (IOException e) {
            log.debug("系统异常");
            result = resultError;
        }
        return result;
    }

    /**
     * Magnetic swipe: it sends the swipe command, resends once on an unrecognized reply, then
     * waits for frames with 02 03 at offsets 3..4. It returns parsed card data, or null after
     * broadcasting the reason.
     */
    private MeterData swipeCard(int command, byte[] merchantId, byte[] cmdData, int timeoutInSeconds) {
        if (!connectIfNeeded(true)) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        byte[] swipeCommand = frameBuilder.buildSwipe(command, merchantId, cmdData, timeoutInSeconds);
        needExit = true;
        int m = sendAndCheck(swipeCommand);
        if (m == resultNoData) {
            m = sendAndCheck(swipeCommand);
        }
        if (m == resultTimeout) {
            needExit = false;
            stopRecordingIntent.putExtra("errcode", 1);
            stopRecordingIntent.putExtra("errormsg", "设备异常");
            setAudioPausedIfReady(false);
            broadcastState(8);
            return null;
        }
        if (m == resultError) {
            onUserCancel();
            return null;
        }
        if (m == resultOk) {
            while (!cancelled) {
                try {
                    if (false) {
                        throw (FskInputStream.ReadAbortedException) null;
                    }
                    state = RecordState.STATE_RECORDING;
                    broadcastState(3);
                    byte[] res = audioModem.receive(timeoutInSeconds * 1000);
                    if (res != null) {
                        // Code -127 (0x81) reports a failed swipe, which ServiceReceiver turns
                        // into DECODE_SWIPE_FAIL, and the loop waits for the next swipe. Code 1 is
                        // a reader-side timeout.
                        if (res[3] == 2 && res[4] == 3 && res[5] == -127) {
                            broadcastErrorResult(1);
                            continue;
                        }
                        if (res[3] == 2 && res[4] == 3 && res[5] == 1) {
                            log.debug("用户刷卡超时");
                            onTimeout();
                            return null;
                        }
                        if (res[3] == 2 && res[4] == 3 && res[5] != 0) {
                            continue;
                        }
                        // Broadcasts 4 and 5 make ServiceReceiver call onCardSwipeDetected and
                        // then onDecodingStart, which also sets the state to decoding.
                        broadcastState(4);
                        log.debug("get card no");
                        state = RecordState.STATE_DECODING;
                        broadcastState(5);
                        MeterData meterData = parseSwipeResponse(command, res);
                        setAudioPausedIfReady(false);
                        return meterData;
                    }
                    broadcastErrorResult(2);
                    setAudioPausedIfReady(false);
                    return null;
                } catch (FskInputStream.ReadAbortedException e) {
                    log.debug("用户取消操作");
                    onUserCancel();
                    return null;
                } catch (FskInputStream.ReadTimeoutException e) {
                    log.debug("刷卡超时错误");
                    onTimeout();
                    return null;
                } catch (IOException e) {
                    log.debug("系统异常");
                    onUserCancel();
                    return null;
                }
            }
            onUserCancel();
            return null;
        }
        stopRecordingIntent.putExtra("errcode", 1);
        stopRecordingIntent.putExtra("errormsg", "设备异常");
        broadcastState(8);
        return null;
    }

    /**
     * Indices are taken after the 2-byte length prefix is removed, so response[1..3] match
     * data[3..5]. Code 0x83 (-125) means the card data follows in a second frame, 1 means a
     * timeout, 0 means this frame already holds the data. Any other code broadcasts error result 3
     * and returns an empty MeterData rather than null.
     */
    private MeterData parseSwipeResponse(int command, byte[] data) {
        if (data == null) {
            return null;
        }
        MeterData meterData = new MeterData();
        byte[] response = new byte[ByteUtils2.readShortBigEndian(data, 0)];
        System.arraycopy(data, 2, response, 0, response.length);
        // the device asks to wait for a second frame with the card data
        if (response[1] == 2 && response[2] == 3 && response[3] == -125) {
            try {
                if (false) {
                    throw (FskInputStream.ReadAbortedException) null;
                }
                // Waits up to 20000 ms for the second frame, which is parsed with the same layout.
                byte[] res = audioModem.receive(20000);
                if (res != null) {
                    needExit = false;
                    return parseSwipeData(command, res);
                }
                broadcastErrorResult(2);
                return null;
            } catch (FskInputStream.ReadAbortedException e) {
                log.debug("用户取消操作");
                onUserCancel();
                return null;
            } catch (FskInputStream.ReadTimeoutException e) {
                log.debug("刷卡超时错误");
                onTimeout();
                return null;
            } catch (IOException e) {
                onUserCancel();
                log.debug("系统异常");
                return null;
            }
        }
        if (response[1] == 2 && response[2] == 3 && response[3] == 1) {
            log.debug("刷卡器放回刷卡超时");
            onTimeout();
            return null;
        }
        if (response[1] == 2 && response[2] == 3 && response[3] == 0) {
            needExit = false;
            return parseSwipeData(command, data);
        }
        broadcastErrorResult(3);
        return meterData;
    }

    /**
     * True when the reply body, after the length prefix, reads 03 01 80 at offsets 1..3.
     */
    private boolean isSwipeAck(byte[] data) {
        if (data == null) {
            return false;
        }
        byte[] response = new byte[ByteUtils2.readShortBigEndian(data, 0)];
        System.arraycopy(data, 2, response, 0, response.length);
        return response[1] == 3 && response[2] == 1 && response[3] == -128;
    }

    /**
     * After the prefix is removed, body bytes 1..2 must echo command bytes 1..2 with 0x80 (-128)
     * after them to count as resultOk. A body of 09 07 00 is resultError. Anything else, including
     * no reply, is resultNoData.
     */
    private int checkResponse(byte[] data, byte[] command) {
        if (data == null) {
            return resultNoData;
        }
        byte[] response = new byte[ByteUtils2.readShortBigEndian(data, 0)];
        System.arraycopy(data, 2, response, 0, response.length);
        if (response[1] == command[1] && response[2] == command[2] && response[3] == -128) {
            return resultOk;
        }
        if (response[1] == 9 && response[2] == 7 && response[3] == 0) {
            return resultError;
        }
        return resultNoData;
    }

    /**
     * Returns the whole raw reply as hex, length prefix included, or "" on any failure. It allows
     * 10000 ms plus headlength for the reply.
     */
    public String readDeviceData() {
        String result = "";
        if (audioModem.isBusy()) {
            notifyBusy();
            return "";
        }
        cancelled = false;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return "";
            }
            int timeout = 10000;
            try {
                timeout = 10000 + Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] res = audioModem.exchange(CommandBuilder.cmdGetDeviceData, timeout);
            if (res != null) {
                log.debug("receiveData: " + HexUtil.bytesToHex(res, 0, res.length));
                result = HexUtil.bytesToHex(res, 0, res.length);
            } else {
                log.debug("获取数据异常");
            }
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return result;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return result;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return result;
        }
        setAudioPausedIfReady(false);
        return result;
    }

    /**
     * Indices are taken after the length prefix. Bytes 4..5 hold the field length, 6..8 the three
     * track lengths, 9 the random length, 10 the KSN length and 11 the PAN length. Command bit
     * 0x08 adds three encrypted lengths at 12..14. The data then runs: tracks, random, KSN, PAN,
     * 4-byte expiry, and, with command bit 0x02, an 8-byte MAC.
     */
    private MeterData parseSwipeData(int command, byte[] data) {
        short totalLength = ByteUtils2.readShortBigEndian(data, 0);
        MeterData meterData = new MeterData();
        byte[] response = new byte[totalLength];
        System.arraycopy(data, 2, response, 0, response.length);
        if (response[1] == 2 && response[2] == 3 && response[3] == 0) {
            short fieldLength = ByteUtils2.readShortBigEndian(response, 4);
            if (fieldLength > 6 && totalLength > 10) {
                meterData.setTrack1Length(response[6]);
                meterData.setTrack2Length(response[7]);
                meterData.setTrack3Length(response[8]);
                // The total track length always uses bytes 6..8, even when bytes 12..14 later
                // replace the stored lengths.
                int trackLength = response[6] + response[7] + response[8];
                byte randomLength = response[9];
                byte ksnLength = response[10];
                byte panLength = response[11];
                byte encryptedLengths = (byte) (command & 8);
                int dataOffset;
                if (encryptedLengths != 0) {
                    meterData.setTrack1Length(response[12]);
                    meterData.setTrack2Length(response[13]);
                    meterData.setTrack3Length(response[14]);
                    dataOffset = 15;
                } else {
                    dataOffset = 12;
                }
                // 40 track bytes, random 8, KSN 10, PAN 19 and command 0x0A give 40 + 6 + 8 + 10 +
                // 19 + 3 + 12 = 98.
                int expectedLength = trackLength + 6 + randomLength + ksnLength + panLength;
                if (encryptedLengths != 0) {
                    expectedLength += 3;
                }
                byte hasMac = (byte) (command & 2);
                if (hasMac != 0) {
                    expectedLength += 12;
                } else {
                    expectedLength += 4;
                }
                // When the field is shorter than expected, the MeterData is returned with only the
                // track lengths set.
                if (fieldLength >= expectedLength && totalLength - fieldLength >= 6) {
                    if (trackLength != 0) {
                        byte[] tracks = new byte[trackLength];
                        System.arraycopy(response, dataOffset, tracks, 0, trackLength);
                        meterData.setEncryptedTrackBytes(tracks);
                        meterData.setEncryptedTracks(ByteUtils2.bytesToHexRange(response, dataOffset, trackLength));
                    }
                    if (randomLength != 0) {
                        byte[] random = new byte[randomLength];
                        System.arraycopy(response, dataOffset + trackLength, random, 0, randomLength);
                        meterData.setRandomBytes(random);
                    }
                    if (ksnLength != 0) {
                        byte[] ksn = new byte[ksnLength];
                        System.arraycopy(response, dataOffset + trackLength + randomLength, ksn, 0, ksnLength);
                        meterData.setKsnBytes(ksn);
                        meterData.setKsn(HexUtil.bytesToHex(ksn, 0, ksn.length));
                    }
                    if (hasMac != 0) {
                        byte[] mac = new byte[8];
                        System.arraycopy(response, dataOffset + trackLength + randomLength + ksnLength + panLength + 4,
                                mac, 0, 8);
                        meterData.setMac(mac);
                    }
                    int randomOffset = dataOffset + trackLength;
                    int panOffset = randomOffset + randomLength + ksnLength;
                    try {
                        // The PAN and expiry are decoded as GBK text. The random number is stored
                        // as hex.
                        meterData.setMaskedPan(ByteUtils2.bytesToGbkSlice(response, panOffset, panLength));
                        meterData.setExpiryDate(ByteUtils2.bytesToGbkSlice(response, panOffset + panLength, 4));
                        meterData.setRandomNumber(ByteUtils2.bytesToHexRange(response, randomOffset, randomLength));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return meterData;
            }
            // A field length of 6 or less, or a total of 10 or less, gives error result 4 and
            // null.
            broadcastErrorResult(4);
            return null;
        }
        if (response[1] == 2 && response[2] == 3 && response[3] == 1) {
            onTimeout();
            return null;
        }
        broadcastErrorResult(3);
        return null;
    }

    /**
     * Version string of the reader last seen on this phone, stored under the AISHUAVER key by
     * readKsn.
     */
    private String getStoredVersion() {
        String version = configStore.getPreference("Config", "AISHUAVER");
        log.debug("手机记录刷卡器版本:" + version);
        return version;
    }

    /**
     * Asks for the KSN and parses the reply. When the reader's version differs from the one
     * stored, it saves the new version, disconnects, and picks old or current sample rates from
     * phoneRecord, so the next connectIfNeeded reconfigures the modem.
     */
    private MeterData readKsn() {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }
        cancelled = false;
        int timeout = 2000;
        byte[] res;
        try {
            if (!connectIfNeeded(true)) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength()).intValue() + 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            res = audioModem.exchange(CommandBuilder.cmdGetKsn, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        // Parsing runs even when the reply is null. parseKsnResponse then broadcasts error result
        // 2 and returns an empty MeterData.
        MeterData meterData = parseKsnResponse(res);
        if (meterData != null && meterData.getVersion() != null) {
            String version = HexUtil.bytesToAscii(meterData.getVersion());
            double versionNumber = 0.0;
            try {
                // Characters 3..6 are read as a number, so "vHH1.04" gives 1.04. A string that
                // does not parse leaves 0.0.
                versionNumber = Double.valueOf(version.substring(3, 7));
            } catch (Exception e1) {
            }
            log.debug("Version:" + version);
            if (!version.equals(getStoredVersion())) {
                log.debug("版本不一致,更新参数和通信速率");
                configStore.setPreference("Config", "AISHUAVER", version);
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    audioModem.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (phoneRecord != null) {
                    // Readers that are neither reported as high version by VersionUtils nor
                    // numbered 3.0 or above go back to the stored old rates and speed.
                    if (!VersionUtils.isHighVersion(version) && !(versionNumber >= 3.0)) {
                        log.debug("低版本重设通讯速率");
                        phoneParams.setInSampleF(phoneRecord.getOldInSampleF());
                        phoneParams.setOutSampleF(phoneRecord.getOldOutSampleF());
                        phoneParams.setSendspeed(phoneRecord.getOldSendspeed());
                    } else {
                        log.debug("高版本重设参数");
                        phoneParams.setInSampleF(phoneRecord.getInSampleF());
                        phoneParams.setOutSampleF(phoneRecord.getOutSampleF());
                        phoneParams.setSendspeed(phoneRecord.getSendspeed());
                    }
                }
            }
        }
        return meterData;
    }

    /**
     * Builds cmdReadRecord followed by a 2-byte length (key length + 3), bytes 01 00, the key
     * length and the key. A 16-byte key adds 00 13 01 00 10 before the key. It returns true only
     * when the reply's result byte is 0.
     */
    public boolean updateMasterKey(byte[] masterKey) {
        boolean result = false;

        if (audioModem.isBusy()) {
            notifyBusy();
            return false;
        }

        cancelled = false;

        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return false;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] data = new byte[CommandBuilder.cmdReadRecord.length + masterKey.length + 5];
            System.arraycopy(CommandBuilder.cmdReadRecord, 0, data, 0, CommandBuilder.cmdReadRecord.length);
            int sourceLength = CommandBuilder.cmdReadRecord.length;
            data[sourceLength] = (byte) ((masterKey.length + 3) / 256);
            data[sourceLength + 1] = (byte) ((masterKey.length + 3) % 256);
            data[sourceLength + 2] = (byte) 1;
            data[sourceLength + 3] = (byte) 0;
            data[sourceLength + 4] = (byte) masterKey.length;
            System.arraycopy(masterKey, 0, data, sourceLength + 5, masterKey.length);
            log.debug("data： " + data.length);
            res = audioModem.exchange(data, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return false;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return false;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return false;
        }
        setAudioPausedIfReady(false);
        if (res != null && parseAckOnly(res).resultCode == 0) {
            log.debug("更新主密钥成功");
            result = true;
        } else {
            log.debug("更新主密钥失败");
        }
        return result;
    }

    /**
     * Sends cmdSaveParams with the raw parameter bytes appended. It returns true only when the
     * reply's result byte is 0.
     */
    public boolean saveParams(byte[] params) {
        boolean result = false;

        if (audioModem.isBusy()) {
            notifyBusy();
            return false;
        }

        cancelled = false;

        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return false;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] data = new byte[FrameBuilder.cmdSaveParams.length + params.length];
            System.arraycopy(FrameBuilder.cmdSaveParams, 0, data, 0, FrameBuilder.cmdSaveParams.length);
            System.arraycopy(params, 0, data, FrameBuilder.cmdSaveParams.length, params.length);
            res = audioModem.exchange(data, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return false;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return false;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return false;
        }
        setAudioPausedIfReady(false);
        if (res != null && parseAckOnly(res).resultCode == 0) {
            log.debug("保存参数成功");
            result = true;
        } else {
            log.debug("保存参数失败");
        }
        return result;
    }

    /**
     * Shortcut for calculateMacWithMode with mode 0.
     */
    public ApduResponse calculateMac(
            int baudRate,
            int sourceAddress,
            byte[] macData,
            byte[] ksn,
            byte[] encryptKey
    ) {

        return calculateMacWithMode(0x00, baudRate, sourceAddress, macData, ksn, encryptKey);

    }

    /**
     * Sends a card frame built from the arguments, allowing 10000 ms plus headlength for the
     * reply. ResponseParser parses the reply, and on result 0 copyMac fills the MAC. It returns
     * null when busy, when the link fails or when there is no reply.
     */
    public ApduResponse calculateMacWithMode(int flag,
                                             int baudRate,
                                             int sourceAddress,
                                             byte[] macData,
                                             byte[] ksn,
                                             byte[] encryptKey
    ) {

        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;
        ApduResponse information = null;
        byte[] res;
        ResponseParser parser;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            int timeOut = 10000;
            try {
                timeOut = 10000 + Integer.valueOf(phoneParams.getHeadlength()).intValue();
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            res = audioModem.exchange(new FrameBuilder().buildCardFrameWithMode(flag, baudRate, sourceAddress,
                    macData, ksn, encryptKey), timeOut);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        if (res != null) {
            parser = new ResponseParser(null);
            information = parser.parseResponse(res);
            log.debug("返回结果：" + (int) information.resultCode);
            if (information.dataField != null && information.resultCode == ACK_OK) {
                information = parser.copyMac(information);
                log.debug("计算mac成功");
            } else if (information.dataField != null && information.resultCode == -6) {
                log.debug("计算mac失败,FA加密失败");
            }
        } else {
            log.debug("计算mac失败");
        }
        return information;
    }

    /**
     * Same as calculateMacWithMode, but it sends the frame built by FrameBuilder.buildDataFrame
     * from two data arrays, with the usual headlength + 3000 timeout.
     */
    public ApduResponse calculateMacAlt(int baudRate, int sourceAddress, byte[] data1, byte[] data2) {
        ApduResponse information = null;

        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;
        byte[] res;
        ResponseParser parser;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            res = audioModem.exchange(FrameBuilder.buildDataFrame(baudRate, sourceAddress, data1, data2), timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        if (res != null) {
            parser = new ResponseParser(null);
            information = parser.parseResponse(res);
            log.debug("返回结果：" + (int) information.resultCode);
            if (information.dataField != null && information.resultCode == ACK_OK) {
                information = parser.copyMac(information);
                log.debug("计算mac成功");
            }
        } else {
            log.debug("计算mac失败");
        }
        return information;

    }

    /**
     * Sends a packet and always returns an ApduResponse, never null. Only resultCode 0 or -2 leads
     * to splitting the data field into a type byte and a payload.
     */
    public ApduResponse sendEncryptedCommand(int cmdCode, int length, byte[] params, int protocolID) {
        byte[] res;
        ApduResponse information = new ApduResponse();
        if (audioModem.isBusy()) {
            notifyBusy();
            return information;
        }
        cancelled = false;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return information;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] data = frameBuilder.buildPacket(cmdCode, length, params, protocolID);
            res = audioModem.exchange(data, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return information;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return information;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return information;
        }
        setAudioPausedIfReady(false);
        if (res != null) {
            parseResponseInto(res, information);
            log.debug("返回结果：" + (int) information.resultCode);
            // -2 (0xFE) is also what parseResponseInto sets when the MAC check fails, so such
            // replies are still split into type and payload.
            if (information.resultCode != ACK_OK && information.resultCode != -2) {
                log.debug("返回错误");
            } else {
                parseSignedPayload(information.dataField, information);
            }
        } else {
            log.debug("计算mac失败");
        }
        return information;
    }

    /**
     * Byte 0 is the type and the rest is the payload. 05 AA BB gives type 5 and payload AA BB.
     */
    private void parseSignedPayload(byte[] payload, ApduResponse result) {
        log.debug("data" + HexUtil.bytesToHex(payload, 0, payload.length));
        result.payloadType = payload[0];
        result.payloadData = new byte[payload.length - 1];
        System.arraycopy(payload, 1, result.payloadData, 0, payload.length - 1);
    }

    /**
     * Reply layout: bytes 0..1 length, 2 command id, 3..4 session id, 5 result, 6..7 data length,
     * data from 8, and a 4-byte MAC at the end. When the MAC fails to verify, the result becomes
     * -2, unless the session bytes read as hex "0200".
     */
    private void parseResponseInto(byte[] frame, ApduResponse out) {
        out.commandId = getCommandId(frame);
        out.sessionId = getSessionId(frame);
        out.resultCode = getResultCode(frame);
        out.dataField = getDataField(frame);
        out.macTail = getMacTail(frame);

        String version = ByteUtils2.bytesToHexAll(out.sessionId);
        if (!verifyMac(frame, macKey) && !version.equals("0200")) {
            log.debug("校验不对返回 FE");
            out.resultCode = -2;//mac fail
        }
    }

    /**
     * With no key every frame passes. Otherwise the MAC is computed over the frame without its
     * 2-byte prefix and last 4 bytes. A 20-byte frame checks bytes 2..15 against bytes 16..19.
     */
    private boolean verifyMac(byte[] frame, byte[] macKey) {
        if (macKey == null) {
            return true;
        }
        byte[] m1 = new byte[4];
        System.arraycopy(frame, frame.length - 4, m1, 0, 4);

        byte[] body = new byte[frame.length - 6];
        System.arraycopy(frame, 2, body, 0, frame.length - 6);
        try {
            return Arrays.equals(m1, DesCrypto.computeMac4(body, macKey));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte getCommandId(byte[] frame) {
        return frame[2];
    }

    private byte[] getSessionId(byte[] frame) {
        byte[] sessionId = new byte[2];
        System.arraycopy(frame, 3, sessionId, 0, 2);
        return sessionId;
    }

    private byte getResultCode(byte[] frame) {
        return frame[5];
    }

    /**
     * Copies 4 bytes starting at the declared length minus 2. A declared length of 18 copies bytes
     * 16..19, the same tail verifyMac reads when the frame is 2 bytes longer than its declared
     * length.
     */
    private byte[] getMacTail(byte[] frame) {
        if (macKey != null) {
            byte[] tail = new byte[4];
            System.arraycopy(frame, HexUtil.toUnsignedInt(frame[0]) * 256 + HexUtil.toUnsignedInt(frame[1]) - 2,
                    tail, 0, 4);
            return tail;
        }
        return null;
    }

    /**
     * Returns null for a zero data length, and otherwise the unsigned big-endian length of bytes
     * from offset 8.
     */
    private byte[] getDataField(byte[] frame) {
        int length = HexUtil.toUnsignedInt(frame[6]) * 256 + HexUtil.toUnsignedInt(frame[7]);
        if (length != 0) {
            byte[] data = new byte[length];
            System.arraycopy(frame, 8, data, 0, length);
            return data;
        }
        return null;
    }

    /**
     * Sends the fixed status command and returns the 7 device-info bytes, or null when busy, when
     * the link fails or when there is no reply.
     */
    public ApduResponse getSystemStatus() {
        boolean busy = audioModem.isBusy();
        ApduResponse information = null;
        if (busy) {
            notifyBusy();
            return null;
        }

        cancelled = false;
        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            res = audioModem.exchange(FrameBuilder.cmdSystemStatus, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseDeviceInfoResponse(res) : information;
    }

    /**
     * Sends cmdData with the caller's bytes appended and returns only the result byte, or null on
     * failure.
     */
    public ApduResponse sendDataCommand(byte[] data) {
        boolean busy = audioModem.isBusy();
        ApduResponse information = null;
        if (busy) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        byte[] res;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] temp = new byte[FrameBuilder.cmdData.length + data.length];
            System.arraycopy(FrameBuilder.cmdData, 0, temp, 0, FrameBuilder.cmdData.length);
            System.arraycopy(data, 0, temp, FrameBuilder.cmdData.length, data.length);
            res = audioModem.exchange(temp, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseAckOnly(res) : information;
    }

    /**
     * Sends the same cmdData prefix as sendDataCommand, but returns the reply split into an 8-byte
     * header and the remaining data.
     */
    public ApduResponse sendQueryCommand(byte[] data) {
        boolean busy = audioModem.isBusy();
        ApduResponse information = null;
        if (busy) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        byte[] res;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] temp = new byte[FrameBuilder.cmdData.length + data.length];
            System.arraycopy(FrameBuilder.cmdData, 0, temp, 0, FrameBuilder.cmdData.length);
            System.arraycopy(data, 0, temp, FrameBuilder.cmdData.length, data.length);
            res = audioModem.exchange(temp, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseQueryResponse(res) : information;
    }

    /**
     * Sends cmdData, a length of 3 (00 03) and three zero bytes, and returns only the result byte.
     */
    public ApduResponse getDeviceInfo() {
        boolean busy = audioModem.isBusy();
        ApduResponse information = null;
        if (busy) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] data = new byte[FrameBuilder.cmdData.length + 2 + 1 + 2];
            System.arraycopy(FrameBuilder.cmdData, 0, data, 0, FrameBuilder.cmdData.length);
            int length = FrameBuilder.cmdData.length;
            data[length] = 0;
            data[length + 1] = 3;
            int bodyOffset = length + 2;
            data[bodyOffset] = 0;
            data[bodyOffset + 1] = 0;
            data[bodyOffset + 2] = 0;
            res = audioModem.exchange(data, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseAckOnly(res) : information;
    }

    /**
     * On result 0, data bytes 8..15 are the header and the rest is query data. A data length of 20
     * gives 12 bytes from offset 16.
     */
    private ApduResponse parseQueryResponse(byte[] data) {

        ApduResponse information = new ApduResponse();
        information.resultCode = data[5];
        if (information.resultCode == 0) {
            int length = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);

            information.queryHeader = new byte[8];
            System.arraycopy(data, 8, information.queryHeader, 0, 8);

            information.queryData = new byte[length - 8];
            System.arraycopy(data, 16, information.queryData, 0, information.queryData.length);

        }

        return information;
    }

    /**
     * Copies 7 bytes from offset 8 whatever the result byte says.
     */
    private ApduResponse parseDeviceInfoResponse(byte[] data) {
        ApduResponse information = new ApduResponse();
        information.resultCode = data[5];
        information.deviceInfo = new byte[7];
        System.arraycopy(data, 8, information.deviceInfo, 0, 7);
        return information;
    }

    /**
     * Sends cmdSetup with the raw parameters appended and returns the reply's data field, or null
     * on failure.
     */
    public ApduResponse sendSetupCommand(byte[] params) {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] data = new byte[FrameBuilder.cmdSetup.length + params.length];
            System.arraycopy(FrameBuilder.cmdSetup, 0, data, 0, FrameBuilder.cmdSetup.length);
            System.arraycopy(params, 0, data, FrameBuilder.cmdSetup.length, params.length);
            res = audioModem.exchange(data, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseSetupResponse(res) : null;
    }

    public void buildPayload(byte[] op, byte[] value) {
        byte[] payload = new byte[op.length + 3 + 1 + value.length];
        payload[0] = (byte) ((op.length + 1 + 1 + value.length) / 255);
        payload[1] = (byte) ((op.length + 1 + 1 + value.length) % 255);
        payload[2] = (byte) op.length;
        System.arraycopy(op, 0, payload, 3, op.length);
        int valueOffset = op.length + 3;
        payload[valueOffset] = (byte) value.length;
        System.arraycopy(value, 0, payload, valueOffset + 1, value.length);
        int length = op.length;
    }

    /**
     * Builds a body of 2-byte length (body size - 2), op length, op, value length and value, then
     * prefixes it with cmdPayload. A 2-byte op and 3-byte value make a 9-byte body with length 00
     * 07. A null op is sent as length 0.
     */
    public ApduResponse sendWithPayload(byte[] op, byte[] value) {
        int inputLength;
        if (op != null) {
            inputLength = op.length;
        } else {
            inputLength = 0;
        }
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;
        byte[] res;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            int valueLengthIndex = inputLength + 3;
            byte[] business = new byte[valueLengthIndex + 1 + value.length];
            business[0] = (byte) ((business.length - 2) / 256);
            business[1] = (byte) ((business.length - 2) % 256);
            business[2] = (byte) inputLength;
            if (inputLength > 0) {
                System.arraycopy(op, 0, business, 3, inputLength);
            }
            business[valueLengthIndex] = (byte) value.length;
            // Moves the index to just past the value-length byte, where the value starts.
            inputLength += 4;
            System.arraycopy(value, 0, business, inputLength, value.length);

            byte[] temp = new byte[FrameBuilder.cmdPayload.length + business.length];
            System.arraycopy(FrameBuilder.cmdPayload, 0, temp, 0, FrameBuilder.cmdPayload.length);
            System.arraycopy(business, 0, temp, FrameBuilder.cmdPayload.length, business.length);

            res = audioModem.exchange(temp, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseWithPayload(res) : null;
    }

    /**
     * On result 0, copies the data field whose unsigned length is at bytes 6..7. Otherwise only
     * resultCode is set.
     */
    private ApduResponse parseWithPayload(byte[] data) {
        ApduResponse information = new ApduResponse();
        information.resultCode = data[5];
        if (information.resultCode == 0) {
            int dataFieldLength = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
            information.responseData = new byte[dataFieldLength];
            System.arraycopy(data, 8, information.responseData, 0, dataFieldLength);
        }
        return information;
    }

    /**
     * Formats the time as yyyyMMddHHmmss in the default time zone. The 14 digits packed as BCD
     * fill the 7 bytes after cmdSyncClock. It returns the result byte, or null on failure.
     */
    public ApduResponse setDeviceTime(Date time) {
        if (audioModem.isBusy()) {
            notifyBusy();
            return null;
        }

        cancelled = false;

        int timeout = 2000;
        byte[] res;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return null;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            byte[] bs = new byte[FrameBuilder.cmdSyncClock.length + 7];
            byte[] temp = HexUtil.stringToBcd(new SimpleDateFormat("yyyyMMddHHmmss").format(time));

            System.arraycopy(FrameBuilder.cmdSyncClock, 0, bs, 0, FrameBuilder.cmdSyncClock.length);
            System.arraycopy(temp, 0, bs, FrameBuilder.cmdSyncClock.length, temp.length);
            res = audioModem.exchange(bs, timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return null;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return null;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return null;
        }
        setAudioPausedIfReady(false);
        return res != null ? parseAckOnly(res) : null;
    }

    /**
     * Reads the data field length and copies the data whatever the result byte says.
     */
    private ApduResponse parseSetupResponse(byte[] data) {
        ApduResponse information = new ApduResponse();
        information.resultCode = data[5];

        int length = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
        information.setupData = new byte[length];
        System.arraycopy(data, 8, information.setupData, 0, length);

        return information;
    }

    /**
     * Sends the three keys in one frame built with mode 0. The macKey parameter shadows the field
     * of the same name, so the field is not read or changed here. It returns true only when the
     * reply's result byte is 0.
     */
    public boolean updateWorkKey(byte[] txKey, byte[] trkKey, byte[] macKey) {
        boolean busy = audioModem.isBusy();
        boolean result = false;
        if (busy) {
            notifyBusy();
            return false;
        }

        cancelled = false;

        byte[] res;
        int timeout = 2000;
        try {
            boolean btSys = connectIfNeeded(true);
            if (!btSys) {
                log.debug("创建链接异常");
                onUserCancel();
                return false;
            }
            try {
                timeout = Integer.valueOf(phoneParams.getHeadlength());
                timeout += 3000;
            } catch (Exception e1) {
            }
            if (phoneParams.getLastreading().equals("0")) {
                setAudioPausedIfReady(true);
            }
            res = audioModem.exchange(FrameBuilder.buildTwoFieldFrame(0, txKey, trkKey, macKey), timeout);
            log.debug("search device is " + res);
        } catch (FskInputStream.ReadAbortedException e1) {
            log.debug("用户取消操作异常");
            onUserCancel();
            return false;
        } catch (FskInputStream.ReadTimeoutException e1) {
            log.debug("超时操作异常");
            setAudioPausedIfReady(false);
            broadcastState(7);//没收到回复
            return false;
        } catch (IOException e1) {
            log.debug("系统异常");
            onUserCancel();
            return false;
        }
        setAudioPausedIfReady(false);
        if (res != null && parseAckOnly(res).resultCode == 0) {
            log.debug("更新工作密钥成功");
            result = true;
        } else {
            log.debug("更新工作密钥失败");
        }
        return result;
    }

    /**
     * For any version other than vHH1.04: when the stored old and current rates match, only the
     * speed changes and the modem is reconfigured. Otherwise it disconnects and adopts the current
     * rates for the next connect. vHH1.05 and vHH1.06 with a stored speed of 4 are then set to
     * speed 3.
     */
    private void applyVersionSettings(String ksnVer) {
        if (!ksnVer.equals("vHH1.04")) {
            if (phoneRecord.oldInSampleF.equals(phoneRecord.inSampleF)
                    && phoneRecord.oldOutSampleF.equals(phoneRecord.outSampleF)) {
                log.debug("高版本重设通讯速率");
                phoneParams.setSendspeed(phoneRecord.getSendspeed());
                audioModem.configure(phoneParams);
            } else {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    audioModem.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log.debug("高版本重设参数");
                phoneParams.setInSampleF(phoneRecord.getInSampleF());
                phoneParams.setOutSampleF(phoneRecord.getOutSampleF());
                phoneParams.setSendspeed(phoneRecord.getSendspeed());
            }
            if ((ksnVer.equals("vHH1.05")
                    || ksnVer.equals("vHH1.06"))
                    && phoneRecord.getSendspeed().equals("4")) {
                log.debug("vHH1.05 or vHH1.06 使用3k");
                phoneParams.setSendspeed("3");
                audioModem.configure(phoneParams);
            }

        }
    }

    /**
     * After the prefix is removed, a body of 02 00 00 at offsets 1..3 is a KSN reply. Its field
     * length at 4..5 covers the KSN followed by 7 version bytes. A length of 17 gives the KSN at
     * bytes 6..15 and the version at 16..22. It always returns a MeterData, empty on failure.
     */
    private MeterData parseKsnResponse(byte[] data) {
        MeterData meterData = new MeterData();
        if (data != null) {
            byte[] response = new byte[ByteUtils2.readShortBigEndian(data, 0)];
            System.arraycopy(data, 2, response, 0, response.length);
            if (response[1] == 0x02 && response[2] == 0x00
                    && response[3] == 0x00) {
                short length = ByteUtils2.readShortBigEndian(response, 4);

                int willReadLength = length - 7;
                byte[] ksn = new byte[willReadLength];
                System.arraycopy(response, 6, ksn, 0, willReadLength);
                meterData.setKsnBytes(ksn);

                try {
                    meterData.setKsn(ByteUtils2.bytesToGbkSlice(ksn, 0, ksn.length));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                byte[] version = new byte[7];
                System.arraycopy(response, length + 6 - 7, version, 0, 7);
                meterData.setVersion(version);

            } else {
                // A header mismatch broadcasts errcode 3 with state 8. A null reply broadcasts
                // error result 2.
                stopRecordingIntent.putExtra("errcode", 3);
                stopRecordingIntent.putExtra("errormsg", "读取KSN命令错误");
                broadcastState(8);
            }
        } else {
            broadcastErrorResult(2);
        }
        return meterData;
    }

    /**
     * Replaces phoneParams and reconfigures the modem only when parameters already exist.
     * Otherwise it reports error 1.
     */
    private void setPhoneParams(PhoneParameterLite value) {

        if (phoneParams != null) {
            phoneParams = value;
            audioModem.configure(phoneParams);
        } else {
            notifyError(1, "目前没有可设置参数");
        }

    }

    /**
     * Changes only the stored input rate. The modem picks it up on its next configure.
     */
    private void setSampleRate(String value) {

        if (phoneParams != null) {
            phoneParams.setInSampleF(value);
        } else {
            notifyError(1, "目前没有可设置参数");
        }
    }

    /**
     * Changes the transfer speed and applies it to the modem at once.
     */
    private void setRecordMode(String value) {

        if (phoneParams != null) {
            phoneParams.setSendspeed(value);
            audioModem.configure(phoneParams);
        } else {
            notifyError(1, "目前没有可设置参数");
        }
    }

    /**
     * Changes headlength, which is also used in the exchange timeouts, and applies it to the
     * modem.
     */
    private void setDelayMs(String value) {

        if (phoneParams != null) {
            phoneParams.setHeadlength(value);
            audioModem.configure(phoneParams);
        } else {
            notifyError(1, "目前没有可设置参数");
        }
    }

    /**
     * When a receiver already exists, it is unregistered and registered again, so repeated calls
     * keep a single registration for the plug and STOP_RECORDING actions.
     */
    public void registerReceivers() {
        if (serviceReceiver == null) {
            log.debug("serviceReceiver create");
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.elvotro.cswiper4.STOP_RECORDING");
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(serviceReceiver, intentFilter);
            log.debug("register ServiceReceiver");
        } else {
            log.debug("serviceReceivera");
            context.unregisterReceiver(serviceReceiver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.elvotro.cswiper4.STOP_RECORDING");
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(serviceReceiver, intentFilter);
            log.debug("register ServiceReceiver");
        }
    }

    /**
     * Unregisters and clears the field so a later registerReceivers creates a new receiver.
     */
    public void unregisterReceivers() {
        if (serviceReceiver != null) {
            context.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
            log.debug("unregister ServiceReceiver");
        } else {
            log.debug("serviceReceiver 为空");
        }
    }

    /**
     * Errcode 1 with state 8 makes ServiceReceiver switch the input off, reset the state and call
     * onError.
     */
    private void notifyBusy() {
        stopRecordingIntent.putExtra("errcode", 1);
        stopRecordingIntent.putExtra("errormsg", "通信线路使用中");
        broadcastState(8);
    }

    private void notifyStart() {
        listener.onWaitingForDevice();
    }

    private void notifyWaitingForCard() {
        listener.onWaitingForCardSwipe();
    }

    private void notifyCardDetected() {
        listener.onCardSwipeDetected();
    }

    /**
     * Resets to idle before calling the listener, so the listener can start a new operation.
     */
    private void notifyFailed() {
        resetState();
        listener.onFailed();
    }

    private void notifyError(int errorCode, String s) {
        listener.onError(errorCode, s);
    }

    /**
     * Resets to idle before onInterrupted, so a new transaction can start from the callback.
     */
    private void notifyUserCancel() {
        resetState();
        listener.onInterrupted();
    }

    private void notifyTimeout() {
        resetState();
        listener.onTimeout();
    }

    /**
     * Marks the state as decoding before telling the listener.
     */
    private void notifyDecoding() {
        state = RecordState.STATE_DECODING;
        listener.onDecodingStart();
    }

    private void notifyCommand(int error, byte[] session, byte[] dataField) {
        listener.onCommandResult(error, session, dataField);
    }

    private void notifyIcInserted() {
        listener.onIcCardInserted();
    }

    /**
     * Resets to idle before onDecodeCompleted, so the listener can start the next transaction from
     * the callback.
     */
    private void notifyCardData(String formatID, String ksn,
                                String encryptedTracks, int track1Length, int track2Length,
                                int track3Length, String randomNumber, String maskedPAN, String pan,
                                String expiryDate, String cardHolderName, String mac, int typeCard,
                                byte[] cardSerialNo, byte[] icc_cvm, byte[] icc_55data) {
        resetState();
        listener.onDecodeCompleted(formatID, ksn,
                encryptedTracks, track1Length, track2Length,
                track3Length, randomNumber, maskedPAN, pan,
                expiryDate, cardHolderName, mac, typeCard,
                cardSerialNo, icc_cvm, icc_55data);
    }

    private void notifyErrorCode(DecodeResult result) {
        listener.onDecodeError(result);
    }

    /**
     * Each broadcast carries the state code and this instance's token, and is limited to this
     * app's package. sendBroadcast is asynchronous, so the listener callbacks run later on the
     * receiver's thread, possibly after the calling method has returned.
     */
    private void broadcastState(int state) {
        stopRecordingIntent.putExtra("state", state);
        stopRecordingIntent.putExtra("token", broadcastToken);
        stopRecordingIntent.setPackage(context.getPackageName());
        context.sendBroadcast(stopRecordingIntent);
    }

    /**
     * Clears needExit, because the reader has already ended the operation, then broadcasts state 9
     * with the error result code.
     */
    private void broadcastErrorResult(int result) {
        needExit = false;
        stopRecordingIntent.putExtra("errresult", result);
        broadcastState(9);
    }

    /**
     * Does not reset the state itself. ServiceReceiver does that for state 7 through
     * notifyTimeout.
     */
    private void onTimeout() {
        needExit = false;
        log.debug("interrupt by TIMEOUT");
        setAudioPausedIfReady(false);
        broadcastState(7);
    }

    /**
     * Resets the state and cancelled at once, then broadcasts 6, which ServiceReceiver turns into
     * onInterrupted.
     */
    private void onUserCancel() {
        log.debug("interrupt by user");
        setAudioPausedIfReady(false);
        resetState();
        cancelled = false;
        broadcastState(6);
    }

    /**
     * Creates all tables when the parameter table returns no rows at all. It returns the first row
     * whose model number matches, or null.
     */
    private PhoneParameter queryPhoneRecord(String modelnumber) {
        Map<String, String> condition = new HashMap<>();
        condition.put("modelnumber=", modelnumber);
        this.log.debug("手机型号:" + modelnumber);
        database = DatabaseManager.getInstance(context);
        List allParameters = database.queryParameters(null);
        this.log.debug("数据库总记录数" + allParameters.size());
        if (allParameters.size() == 0) {
            database.createAllTables();
        }
        List<PhoneParameter> phoneParameters = database.queryParameters(condition);
        if (phoneParameters != null && phoneParameters.size() > 0) {
            return phoneParameters.get(0);
        }
        return null;
    }

    /**
     * Returns the fourth column of the first matching version row as an int, or 0 when there is no
     * row or the value does not parse.
     */
    private int queryAdapterVersion(String modelnumber) {
        database = DatabaseManager.getInstance(context);
        Map<String, String> condition = new HashMap<>();
        condition.put("modelnumber=", modelnumber);
        List<Object> textValueBeans = database.queryObjects("TB_AISHUAVERSION", condition);
        if (textValueBeans != null && textValueBeans.size() > 0) {
            this.log.debug("适配列表中存在手机型号");
            TextValueBean textValueBean = (TextValueBean) textValueBeans.get(0);
            try {
                return Integer.valueOf(textValueBean.getFourth());
            } catch (Exception e) {
            }
        } else {
            this.log.debug("未在刷卡器版本列表中,刷卡器版本:" + modelnumber);
        }
        return 0;
    }

    /**
     * Returns the current transfer speed as an int, or 0 when no parameters exist.
     */
    public int getMode() {
        if (phoneParams != null) {
            return Integer.valueOf(phoneParams.sendspeed);
        }
        return 0;
    }

    /**
     * Maps HEADSET_PLUG broadcasts to the listener: plugged with a microphone calls
     * onDevicePlugged, and any other plug state calls onDeviceUnplugged.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = i.getExtras().getInt("state");
                int microphone = i.getExtras().getInt("microphone");

                boolean present = state == 1 && microphone == 1;

                if (present) {
                    CSwiper.this.listener.onDevicePlugged();
                } else {
                    CSwiper.this.listener.onDeviceUnplugged();
                }
            }
        }

    }

    /**
     * Turns plug broadcasts and this instance's STOP_RECORDING broadcasts back into listener
     * callbacks. Plug events are handled without the token check.
     */
    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int plugState = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                log.debug("----state:" + plugState + "microphone" + microphone);

                if (CSwiper.this.state == RecordState.STATE_RECORDING) {
                    log.debug("received ACTION_HEADSET_PLUG: "
                            + ((plugState == 0) ? "Unplugged"
                            : "Plugged") + " "
                            + ((microphone == 1) ? "Present"
                            : "NotPresent"));
                }

                // Unplugging always reports onDeviceUnplugged. Plugging reports onDevicePlugged
                // only when the headset has a microphone.
                if (plugState == 0) {
                    log.debug("耳机拔出");
                    headsetPlugged = false;
                    listener.onDeviceUnplugged();
                } else if (plugState == 1) {
                    headsetPlugged = true;
                    if (microphone == 1) {
                        log.debug("CSwiper.this: " + CSwiper.this);
                        log.debug("CSwiper.this.stateChangedListener: "
                                + String.valueOf(listener));
                        listener.onDevicePlugged();
                    } else {
                        log.debug("无麦克风的耳机插入");
                    }
                }
            }

            // Only broadcasts carrying this instance's token are acted on.
            if (intent.getAction().equals("com.elvotro.cswiper4.STOP_RECORDING")
                    && broadcastToken.equals(intent.getStringExtra("token"))) {

                // State codes: 2 waiting for the device, 3 waiting for a card, 4 card detected, 5
                // decoding, 6 cancelled, 7 timeout, 8 error with errcode and message, 9 decode
                // error, 10 magnetic data, 11 IC data.
                switch (intent.getExtras().getInt("state")) {
                    case 2:
                        notifyStart();
                        break;

                    case 3:
                        log.debug("广播接收器,请刷卡");
                        notifyWaitingForCard();
                        break;

                    case 4:
                        notifyCardDetected();
                        break;

                    case 5:
                        notifyDecoding();
                        break;

                    case 6:
                        setAudioPausedIfReady(false);
                        notifyUserCancel();
                        break;

                    case 7:
                        setAudioPausedIfReady(false);
                        notifyTimeout();
                        break;

                    case 8:
                        setAudioPausedIfReady(false);
                        resetState();
                        notifyError(
                                intent.getExtras().getInt("errcode"),
                                intent.getExtras().getString("errormsg"));
                        break;
                    case 9:
                        // Error result 1 (swipe failed) leaves the state as it is so the swipe can
                        // be retried. Results 2, 3 and 4 also switch the input off and return to
                        // idle.
                        switch (intent.getExtras().getInt("errresult")) {
                            case 1:
                                notifyErrorCode(DecodeResult.DECODE_SWIPE_FAIL);
                                break;

                            case 2:
                                notifyErrorCode(DecodeResult.DECODE_CRC_ERROR);
                                setAudioPausedIfReady(false);
                                resetState();
                                break;

                            case 3:
                                notifyErrorCode(DecodeResult.DECODE_COMM_ERROR);
                                setAudioPausedIfReady(false);
                                resetState();
                                break;

                            case 4:
                                notifyErrorCode(DecodeResult.DECODE_UNKNOWN_ERROR);
                                setAudioPausedIfReady(false);
                                resetState();
                                break;

                            default:
                                break;
                        }
                        break;
                    // Magnetic results carry no card type, serial number, CVM or field 55, so
                    // fixed -1 and nulls are passed.
                    case 10:
                        log.debug("刷卡成功");
                        notifyCardData(
                                intent.getExtras().getString("formatID"),
                                intent.getExtras().getString("ksn"),
                                intent.getExtras().getString("encTracks"),
                                intent.getExtras().getInt("track1Length"),
                                intent.getExtras().getInt("track2Length"),
                                intent.getExtras().getInt("track3Length"),
                                intent.getExtras().getString("randomNumber"),
                                intent.getExtras().getString("maskedPAN"),
                                intent.getExtras().getString("pan"),
                                intent.getExtras().getString("expiryDate"),
                                intent.getExtras().getString("cardHolderName"),
                                intent.getExtras().getString("mac"),
                                -1,
                                null,
                                null,
                                null);
                        break;
                    // IC results pass the stored card type, serial number and field 55 data. cvm
                    // is read but never put into the Intent by parseEmvSwipeResult, so it arrives
                    // as null.
                    case 11:
                        log.debug("IC卡命令成功");
                        notifyCardData(
                                intent.getExtras().getString("formatID"),
                                intent.getExtras().getString("ksn"),
                                intent.getExtras().getString("encTracks"),
                                intent.getExtras().getInt("track1Length"),
                                intent.getExtras().getInt("track2Length"),
                                intent.getExtras().getInt("track3Length"),
                                intent.getExtras().getString("randomNumber"),
                                intent.getExtras().getString("maskedPAN"),
                                intent.getExtras().getString("pan"),
                                intent.getExtras().getString("expiryDate"),
                                intent.getExtras().getString("cardHolderName"),
                                intent.getExtras().getString("mac"),
                                intent.getExtras().getInt("cardType"),
                                intent.getExtras().getByteArray("cardSeriNo"),
                                intent.getExtras().getByteArray("cvm"),
                                intent.getExtras().getByteArray("ic55Data"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
