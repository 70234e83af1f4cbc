/*
 * Static front end over DovilaApi. It holds the current baud index and sample rate, and its
 * setters log failures and return false instead of throwing. transCommand follows chained
 * responses until a whole reply is gathered. Device detection sends a fixed five-byte probe at
 * baud index 3 and then at index 0, applying the configuration for each index through
 * DovilaConfig. handleHeadset runs that probe on a single-thread executor through AutoCheckTask
 * when a headset is plugged in, and tears audio down when it is removed. Loading the class runs
 * the static block, which enables logging and initialises the SDK with index 3 and 44100.
 */
package com.cylalix.audio.driver.dovila2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.mobile2.DeviceConfig;
import com.cylalix.audio.config.mobile2.DovilaConfig;
import com.cylalix.audio.driver.core.api.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSdkInterface {
    public static final String TAG = "DovilaSDKInterface";



    public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    public static final String DOVILA_STATE_KEY = "Dovila State";
    public static final String HEADSET_PLUG_STATE_KEY = "Headset Plug State";


    public static final int ERR_CMD_NULL = -11;
    public static final int ERR_RES_NULL = -12;
    public static final int ERR_LEN_INVALID = -13;
    public static final int ERR_CODE_14 = -14;
    public static final int ERR_CODE_15 = -15;
    public static final int DEFAULT_MODE = 0;
    public static final int BAUD_INDEX_HIGH = 3;
    public static final int SAMPLE_RATE_44100 = 44100;
    public static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_11025 = 11025;



    protected static final int CHECK_DISABLED = 1000;
    protected static final int CHECK_FAILED = 1001;
    protected static final int CHECK_SUCCESS = 1002;



    /**
     * Holds a baud index, not a rate. setBaudrate3 accepts only 0 or BAUD_INDEX_HIGH, while the
     * public setBaudrate stores whatever value DovilaApi accepts. It starts at 3, and
     * initDovilaSdk sets 3 again.
     */
    private static int baudrate = BAUD_INDEX_HIGH;
    private static int sampleRate = SAMPLE_RATE_44100;

    /**
     * Becomes true only after a probe gets a reply ending in -112, 0. autoCheck2, verifyResponse
     * and detectBaudrate set it, and failures in autoCheck2 and verifyResponse clear it.
     */
    protected static boolean deviceReady = false;

    private static boolean autoConfigEnabled = true;
    private static boolean autoCheckEnabled = true;


    private static int stateCode = 0;
    private static boolean initialized = false;

    /**
     * Raised while a probe runs and lowered when it ends; setAutoCheck(false) also raises it.
     */
    private static boolean checking = false;

    /**
     * One worker thread, so submitted checks run one after another. handleHeadset shuts it down on
     * unplug and builds a new pool on the next plug-in, because a shut-down executor rejects new
     * tasks.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);


    public static int getBaudrate() {
        return baudrate;
    }

    /**
     * Returns CHECK_DISABLED when auto check is off, CHECK_SUCCESS when the probe answers at index
     * 3 or else at index 0, and CHECK_FAILED otherwise. Index 0 is tried only if the switch to
     * index 3 worked, so a failed switch ends the check at once. On success, baudrate keeps the
     * working index for later commands.
     */
    static int autoCheck2(Context paramContext) throws IOException, ParserConfigurationException, SAXException {

        if (!autoCheckEnabled) {
            return CHECK_DISABLED;
        }

        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.autoCheck().");


        checking = true;

        byte[] cmd = {-16, -61, 0, 0, 0};
        byte[] res = new byte[260];


        if (setBaudrate3(BAUD_INDEX_HIGH)) {
            autoConfig(BAUD_INDEX_HIGH, paramContext);
            // The timeout is set right after autoConfig and before each probe, so the probe runs
            // with 1000 whatever the configuration step left.
            DovilaApi.setTimeOut2(1000);
            int len = DovilaApi.transCommand5(cmd, cmd.length, res);

            // Success needs at least two reply bytes ending in -112 then 0. A length of zero or
            // less from transCommand5 fails the len >= 2 test, so an error code counts as no
            // answer.
            if (len >= 2 && res[len - 1] == 0 && res[len - 2] == -112) {
                DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 14700.");

                checking = false;
                deviceReady = true;

                baudrate = BAUD_INDEX_HIGH;
                return CHECK_SUCCESS;
            }


            // Falls back to index 0 after index 3 did not answer. res is reused, but only the new
            // len is read, so bytes left over from the first reply do not matter.
            if (setBaudrate3(0)) {
                autoConfig(0, paramContext);
                DovilaApi.setTimeOut2(1000);
                len = DovilaApi.transCommand5(cmd, cmd.length, res);

                if (len >= 2 && res[len - 1] == 0 && res[len - 2] == -112) {
                    DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 3675.");

                    checking = false;
                    deviceReady = true;

                    baudrate = 0;
                    return CHECK_SUCCESS;
                }
                DovilaLog.logError(TAG, "autoCheck() failed. Current baudrate = 3675.");
            }
        }


        // Reached when neither index answered or a baud switch failed. Both flags are cleared so
        // the device is not treated as ready.
        checking = false;
        deviceReady = false;

        return CHECK_FAILED;
    }

    /**
     * Sends one command and gathers the reply into res, returning the number of bytes stored or a
     * code of zero or less. A reply ending in -120, -127 is a chained chunk: its payload is stored
     * and a follow-up command asks for the next part. This repeats until a chunk reports 0
     * remaining, res is full, or a reply lacks the trailer.
     */
    public static int transCommand(byte[] in, int intInLen, byte[] res) {
        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

        // The three argument checks return -11, -12 and -13, the values of ERR_CMD_NULL,
        // ERR_RES_NULL and ERR_LEN_INVALID. in must hold at least 5 bytes and res at least 250.
        if ((in == null) || (in.length < 5)) {
            DovilaLog.logError(TAG, "cmd is null, or too short.");
            return -11;
        }


        if ((res == null) || (res.length < 250)) {
            DovilaLog.logError(TAG, "res is null, or too short.");
            return -12;
        }


        if ((intInLen <= 0) || (intInLen > in.length)) {
            DovilaLog.logError(TAG, "cmdLen is less than 0, or larger than length of cmd.");
            return -13;
        }

        int maxLen = res.length;
        int index = 0;
        for (; ; ) {
            // Each round reads into a fresh 300-byte buffer, and a reported length above 300 is
            // rejected below rather than copied.
            byte[] fb = new byte[300];

            int i = DovilaApi.transCommand5(in, intInLen, fb);

            Log.d(TAG, "complete Dovila Api transCommand...");

            // Zero or negative lengths from DovilaApi are passed straight back as the result, on
            // later rounds as well.
            if (i <= 0) {
                return i;
            }

            if (i > fb.length) {
                DovilaLog.logError(TAG, "response length is larger than the response buffer.");
                return ERR_LEN_INVALID;
            }

            // Responses not ending with 0x88 0x81 are returned as they are
            if ((i < 2) || (fb[(i - 2)] != -120) || (fb[(i - 1)] != -127)) {
                // Copies at most the room left in res. For example, index 100, maxLen 250 and i
                // 180 copy 150 bytes and return 250, and the rest of that reply is dropped.
                int len = Math.min(i, maxLen - index);
                System.arraycopy(fb, 0, res, index, len);
                return index + len;
            }

            // A trailed reply needs two length bytes before the trailer, so when i is 2 or 3 there
            // is no length to read.
            if (i < 4) {
                DovilaLog.logError(TAG, "response is too short.");
                return ERR_LEN_INVALID;
            }

            // The two bytes before the trailer give the length still to fetch
            int k = fb[(i - 4)] << 8 | fb[(i - 3)] & 0xFF;
            // k joins the two bytes before the trailer, high byte first. The high byte is
            // sign-extended, so it must be below 0x80 for k to be positive. For example, bytes
            // 0x01, 0x2C give k = 300.
            if (k > 0) {
                // m is the fill level after appending this chunk's payload, which is the i - 4
                // bytes before the length bytes and the trailer.
                int m = index + (i - 4);
                int n = m - maxLen;


                // The payload is stored and the loop continues only while it fits with room to
                // spare (m < maxLen). A chunk that exactly fills res goes to the else branch and
                // ends the transfer even though k > 0.
                if (n < 0) {
                    System.arraycopy(fb, 0, res, index, i - 4);
                    index = m;
                    in = new byte[]{-16, Byte.MIN_VALUE, 0, 0, (byte) k};

                    // The follow-up command is 5 bytes long, and its last byte is (byte) k, which
                    // keeps only the low 8 bits of k; for k = 300 it carries 44.
                    intInLen = 5;
                } else {
                    // When the chunk does not fit, only the room left in res is copied. For example,
                    // maxLen 250, index 200 and a 60-byte payload give m = 260, so 50
                    // bytes are copied and 250 is returned.
                    n = maxLen - index;
                    System.arraycopy(fb, 0, res, index, n);
                    index += n;
                    return index;
                }
            } else if (k == 0) {
                // k == 0 marks the last chunk. With index 100, a 54-byte reply and maxLen 250, m =
                // 150 and 150 is returned. If the chunk does not fit, the copy stops at maxLen.
                int m = index + (i - 4);
                int n = m - maxLen;
                if (n < 0) {
                    System.arraycopy(fb, 0, res, index, i - 4);
                    return m;
                }
                n = maxLen - index;
                System.arraycopy(fb, 0, res, index, n);
                index += n;
                return index;
            }
        }
    }

    /**
     * Sends commandBytes once with its full length and applies the same success test and flag
     * updates as autoCheck2, without changing the baud index or the timeout.
     */
    protected static int verifyResponse(byte[] commandBytes, byte[] resultBytes, String logMsg) {
        int len = DovilaApi.transCommand5(commandBytes, commandBytes.length, resultBytes);
        if (len >= 2 && resultBytes[len - 1] == 0 && resultBytes[len - 2] == -112) {
            DovilaLog.logDebug(TAG, logMsg);

            checking = false;
            deviceReady = true;

            return CHECK_SUCCESS;
        }


        checking = false;
        deviceReady = false;

        return CHECK_FAILED;
    }

    /**
     * Does nothing when autoConfigEnabled is false. Otherwise it hands the baud index to
     * DovilaConfig.autoConfigApply, so the configuration applied matches the index being probed.
     */
    private static void autoConfig(int paramInt, Context paramContext) throws IOException, ParserConfigurationException, SAXException {

        if (!autoConfigEnabled) {
            return;
        }

        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.autoConfig(int).");

        DovilaConfig.autoConfigApply(paramInt, paramContext);
    }

    /**
     * Passes the configuration text and baud index straight to DovilaConfig.loadConfigFromString;
     * IO and parse exceptions reach the caller.
     */
    public static void applyConfig(String paramString, int paramInt, Context paramContext) throws IOException, ParserConfigurationException, SAXException {

        DovilaConfig.loadConfigFromString(paramString, paramInt, paramContext);
    }


    /**
     * Switches DovilaApi logging and DovilaLog together. The static block calls it before
     * initDovilaSdk so that method's debug lines are printed.
     */
    public static void setLogEnabled(boolean enabled) {
        if (enabled) {
            DovilaApi.setLogEnabled(true);
            DovilaLog.enableLogging();
        } else {
            DovilaApi.setLogEnabled(false);
            DovilaLog.disableLogging();
        }
    }

    public static void setAudioFlags(boolean b1, boolean b2, boolean b3) {
        try {
            DovilaApi.setDebugModel(b1, b2, b3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAudioOptions(boolean b1, boolean b2, boolean b3, boolean b4, String path) {
        try {
            DovilaApi.setDebugModelWithPath(b1, b2, b3, b4, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变波特率。
     *
     * @param paramInt 波特率
     */
    public static boolean setBaudrate(int paramInt) {
        // Unlike setBaudrate3, this passes any value to DovilaApi.changeBaudrate3 without checking
        // it. baudrate changes only when that call returns true, and an exception is logged and
        // turned into false.
        try {
            if (DovilaApi.changeBaudrate3(paramInt)) {
                baudrate = paramInt;
            } else {
                DovilaLog.logError(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }

            DovilaLog.logVerbose(TAG, "Success:change baudrate to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
        }

        return false;
    }

    /**
     * 初始化SDK
     *
     * @param paramInt1 波特率
     * @param paramInt2 采样率
     */
    public static boolean initSdk(int paramInt1, int paramInt2) {
        // Forwards both values to DovilaApi.initSdk but leaves the baudrate and sampleRate fields
        // unchanged, so getBaudrate and getSampleRate keep returning their earlier values.
        try {
            DovilaApi.initSdk(paramInt1, paramInt2);
            DovilaLog.logVerbose(TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(paramInt1) + ", samplerate = " + String.valueOf(paramInt2));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
        }

        return false;
    }

    /**
     * On plug-in, raises music volume to maximum and runs AutoCheckTask on the executor, blocking
     * the calling thread until it finishes; the result is true only when the check succeeded. On
     * unplug, stops the executor, uninitialises audio and returns true. Exceptions thrown inside
     * the task surface from get as ExecutionException.
     */
    public static boolean handleHeadset(Context paramContext, boolean headsetPlugIn) throws InterruptedException, ExecutionException {
        DovilaLog.logDebug(TAG, "handleHeadSet to " + headsetPlugIn);


        if (headsetPlugIn) {
            AudioManager localAudioManager = (AudioManager) paramContext.getSystemService(Context.AUDIO_SERVICE);
            // The flags argument 0 requests no volume UI or sound for this change.
            localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            DovilaLog.logDebug(TAG, "Set music volumn to max.");

            // Needed after an unplug, which shut the previous pool down.
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }

            // Looper.prepare throws if the thread already has a Looper, so a Looper is prepared
            // only when the calling thread has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            Future localFuture = executor.submit(new AutoCheckTask(paramContext));
            // get blocks for at least the 1.5 s sleep in AutoCheckTask plus the probes; if the
            // waiting thread is interrupted, get throws InterruptedException.
            boolean bool = (Boolean) localFuture.get();
            if (bool) {
                DovilaLog.logError(TAG, "handleHeadSet() success.");
                return true;
            }
            DovilaLog.logError(TAG, "handleHeadSet() failed.");
        } else {
            // shutdownNow interrupts a running check, so a check still in its 1.5 s sleep ends
            // with InterruptedException. Audio is then uninitialised even if no check ran.
            executor.shutdownNow();
            DovilaApi.uninitAudio3();
            return true;
        }

        return false;
    }

    public static boolean registerFileUtils(Class activityClass) {

        try {
            DovilaApi.registerFileUtils3(activityClass);
            DovilaLog.logVerbose(TAG, "Success: RegisterFileUtils Success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
        }

        return false;
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    /**
     * 自动检测 Dovila 当前的状态
     *
     * @param paramContext 环境
     * @return 当前的状态
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    static int detectBaudrate(Context paramContext) throws IOException, ParserConfigurationException, SAXException {

        if (!autoCheckEnabled) {
            return CHECK_DISABLED;
        }

        // Loads the stored configuration for both indices. These results decide which index is
        // probed, and when neither exists the device is not probed at all.
        DeviceConfig localDeviceConfig3675 = DovilaConfig.loadConfig(0, paramContext);
        DeviceConfig localDeviceConfig14700 = DovilaConfig.loadConfig(3, paramContext);

        if ((localDeviceConfig3675 == null) && (localDeviceConfig14700 == null)) {
            return CHECK_FAILED;
        }

        // Index 3 is used whenever its configuration exists, and index 0 only when just its
        // configuration is present. No second index is tried if the probe fails.
        if (localDeviceConfig14700 != null) {
            if (!setBaudrate3(BAUD_INDEX_HIGH)) {
                checking = false;
                deviceReady = false;
                return CHECK_FAILED;
            }
            baudrate = BAUD_INDEX_HIGH;
        } else if (localDeviceConfig3675 != null) {
            if (!setBaudrate3(0)) {
                checking = false;
                deviceReady = false;
                return CHECK_FAILED;
            }
            baudrate = 0;
        }

        checking = true;
        byte[] cmd = {-16, -61, 0, 0, 0};

        byte[] res = new byte[260];
        // The timeout is set to 1000 just before the single probe, and success again means a reply
        // ending in -112, 0.
        DovilaApi.setTimeOut2(1000);
        int len = DovilaApi.transCommand5(cmd, cmd.length, res);
        if (len >= 2 && res[len - 1] == 0 && res[len - 2] == -112) {
            if (baudrate == 0) {
                DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 3675.");
            } else if (baudrate == BAUD_INDEX_HIGH) {
                DovilaLog.logDebug(TAG, "autoCheck() success. Current baudrate = 14700.");
            }

            checking = false;
            deviceReady = true;

            return CHECK_SUCCESS;
        }
        return CHECK_FAILED;
    }


    /**
     * Forwards the flag to DovilaApi.setLogEnabled, the same call setLogEnabled makes, but leaves
     * DovilaLog unchanged.
     */
    public static void setStreamEnabled(boolean enabled) {
        try {
            DovilaApi.setLogEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变采样率
     *
     * @param rate 采样率
     */
    public static boolean setSampleRate(int rate) {
        try {
            // There is no range check here, unlike changeSampleRate. sampleRate changes only when
            // DovilaApi reports success.
            if (DovilaApi.changeSampleRate3(rate)) {
                sampleRate = rate;
            } else {
                DovilaLog.logError(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }

            DovilaLog.logVerbose(TAG, "Success:change samplerate to " + String.valueOf(rate));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
        }

        return false;
    }


    public static String getConfigString(Context context) throws IOException, ParserConfigurationException, SAXException {

        return DovilaConfig.readXmlVersion(context);
    }


    /**
     * AutoCheckTask calls closeDevice and then this method, so audio is uninitialised and
     * initialised again before each check.
     */
    public static void resetDevice() {
        DovilaApi.initAudio3();
    }

    public static boolean setFileSaveMode(int mode) {

        try {
            DovilaApi.setFileSaveMode3(mode);
            DovilaLog.logVerbose(TAG, "Success: set FileSaveMode to " + String.valueOf(mode));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
        }

        return false;

    }

    public static boolean setSilentMode(boolean enbaled) {

        try {
            DovilaApi.setFixWave(enbaled);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static void closeDevice() {
        DovilaApi.uninitAudio3();
    }

    public static void setPlayMuted(boolean muted) {
        try {
            DovilaApi.setMuted(muted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the track buffer argument and then restarts audio with uninitAudio3 and initAudio3.
     * setInitTrackBufferArgs stores the same value without the restart.
     */
    public static boolean setAudioTrackBuffer(int paramInt) {

        try {
            DovilaApi.setInitTrackBufferArgs3(paramInt);
            DovilaApi.uninitAudio3();
            DovilaApi.initAudio3();
            DovilaLog.logVerbose(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
        }

        return false;
    }

    /**
     * 获得 Dovila SDK 的版本
     */
    public static String getSdkVersion() {

        // Returns an empty string, not null, when DovilaApi throws.
        try {
            return DovilaApi.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        }

        return "";
    }


    /**
     * Follows the same pattern as setAudioTrackBuffer for the record buffer: it stores the value
     * through setInitBufferArgs3 and then restarts audio. setInitBufferArgs stores it without
     * restarting.
     */
    public static boolean setAudioRecordBuffer(int paramInt) {
        try {
            DovilaApi.setInitBufferArgs3(paramInt);
            DovilaApi.uninitAudio3();
            DovilaApi.initAudio3();
            DovilaLog.logVerbose(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
        }

        return false;
    }

    /**
     * AutoCheckTask turns the prefix off for each check and back on afterwards, so a false set
     * here becomes true after the next check.
     */
    public static boolean setCmdPrefix(boolean paramBoolean) {
        try {
            DovilaApi.setCmdPrefix3(paramBoolean);
            DovilaLog.logVerbose(TAG, "Success: Set CmdPrefix to " + String.valueOf(paramBoolean));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
        }

        return false;
    }


    /**
     * Called from the static block. It resets the fields to index 3 and 44100, initialises
     * DovilaApi with them, turns on the command prefix and DovilaApi logging, and selects file
     * save mode 0 before marking the SDK initialised.
     */
    private static void initDovilaSdk() {
        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");

        baudrate = BAUD_INDEX_HIGH;
        sampleRate = SAMPLE_RATE_44100;
        DovilaApi.initSdk(baudrate, sampleRate);
        DovilaApi.setCmdPrefix3(true);
        DovilaApi.setLogEnabled(true);
        DovilaApi.setFileSaveMode3(DEFAULT_MODE);

        DovilaLog.logDebug(TAG, "initDovilaSDK() finished.");
        initialized = true;
    }

    /**
     * Only flips autoConfigEnabled, which autoConfig reads on each probe; no configuration is
     * applied here.
     */
    private static void setAutoConfig(boolean enabled) {
        //openAutoConfig
        if (enabled) {
            DovilaLog.logDebug(TAG, "openAutoConfig");
        } else {
            DovilaLog.logDebug(TAG, "closeAutoConfig");
        }
        autoConfigEnabled = enabled;
    }

    public static boolean setPreLength(int paramInt) {
        try {
            DovilaApi.setPreLength3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set setPreLength to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
        }

        return false;
    }


    /**
     * Turning auto check off makes autoCheck2 and detectBaudrate return CHECK_DISABLED and sets
     * checking to true; turning it on clears checking.
     */
    private static void setAutoCheck(boolean enabled) {
        //openAutoCheck
        if (enabled) {
            DovilaLog.logDebug(TAG, "openAutoCheck");

            autoCheckEnabled = true;
            checking = false;
        } else {
            DovilaLog.logDebug(TAG, "closeAutoCheck");
            autoCheckEnabled = false;
            checking = true;
        }
    }

    public static boolean setEndLength(int paramInt) {
        try {
            DovilaApi.setEndLength3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set setEndLength to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
        }

        return false;
    }

    public static boolean setPlayDelay(int paramInt) {
        try {
            DovilaApi.setFlagValue(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set PlayDelay to " + String.valueOf(paramInt));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
        }

        return false;
    }

    public static boolean setMaxAmplitude(int paramInt) {
        try {
            DovilaApi.setMaxAmplitude3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set MaxAmplitude to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
        }

        return false;
    }

    public static boolean setMinAvailableAmplitude(int paramInt) {
        try {
            DovilaApi.setMinAvailableAmplitude3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(paramInt));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
        }

        return false;
    }


    /**
     * AutoCheckTask resets the timeout to 3000 after each check, and the probes use 1000, so a
     * value set here lasts only until the next check.
     */
    public static boolean setTimeOut(int paramInt) {
        try {
            DovilaApi.setTimeOut2(paramInt);
            DovilaLog.logVerbose(TAG, "Success: set Timeout to " + String.valueOf(paramInt));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
        }

        return false;
    }


    public static boolean setInitBufferArgs(int paramInt) {
        try {
            DovilaApi.setInitBufferArgs3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: setInitBuffer ");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
        }

        return false;
    }

    public static boolean setInitTrackBufferArgs(int paramInt) {
        try {
            DovilaApi.setInitTrackBufferArgs3(paramInt);
            DovilaLog.logVerbose(TAG, "Success: setInitTrackBuffer ");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.logError(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
        }

        return false;
    }

    /**
     * Accepts only index 0 or BAUD_INDEX_HIGH. Any other value is logged as wrong and returns
     * false without calling DovilaApi. On success it also updates baudrate.
     */
    private static boolean setBaudrate3(int paramInt) {
        String errorMsg = "";


        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");

        if ((paramInt == 0) || (paramInt == BAUD_INDEX_HIGH)) {
            if (DovilaApi.changeBaudrate3(paramInt)) {
                DovilaLog.logDebug(TAG, "Change baudrate success.");

                baudrate = paramInt;

                return true;
            }
            errorMsg = "Change baudrate failed.";
            DovilaLog.logError(TAG, errorMsg);
            return false;
        }
        errorMsg = "Wrong baudrate.";


        DovilaLog.logError(TAG, errorMsg);

        return false;
    }

    /**
     * Accepts only 44100, 22050 or 11025, and sampleRate is updated only when DovilaApi also
     * reports success.
     */
    private static boolean changeSampleRate(int paramInt) {
        String errorMsg = "";

        DovilaLog.logDebug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");

        if ((paramInt == SAMPLE_RATE_44100) || (paramInt == SAMPLE_RATE_22050) || (paramInt == SAMPLE_RATE_11025)) {
            if (DovilaApi.changeSampleRate3(paramInt)) {
                DovilaLog.logDebug(TAG, "Change samplerate success.");
                sampleRate = paramInt;

                return true;
            }

            errorMsg = "Change samplerate failed.";
            DovilaLog.logError(TAG, errorMsg);

            return false;
        }

        errorMsg = "Wrong samplerate.";

        DovilaLog.logError(TAG, errorMsg);
        return false;
    }

    static {
        // The static fields above are initialised first, in textual order, so the values
        // initDovilaSdk writes are not overwritten. Logging is switched on before initialisation
        // so the initialisation is logged.
        setLogEnabled(true);
        initDovilaSdk();
    }
}
