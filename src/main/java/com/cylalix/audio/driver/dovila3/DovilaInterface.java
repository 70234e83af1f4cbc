/*
 * Wraps the DovilaApi audio SDK in static methods that hold the current baud-rate code and sample
 * rate, check arguments, log through DovilaLog and turn SDK exceptions into false or empty
 * results. Class loading sets up the SDK at code 3 and 44100 Hz. On headset plug-in,
 * handleHeadSet3 runs AutoCheckTask on a one-thread executor, and that task calls runAutoCheck to
 * probe the device at each baud rate. transCommand sends APDUs and joins chained responses. The
 * static fields checking, deviceDetected and baudrate are shared by these paths.
 */
package com.cylalix.audio.driver.dovila3;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.mobile3.DovilaConfig;
import com.cylalix.audio.config.mobile3.MobileConfig;
import com.cylalix.audio.driver.core.II.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 音频接口：封装DovilaApi，为上层应用提供更友好的接口</br>
 */
public class DovilaInterface {

    static {
        // Static blocks and field initialisers run in source order, so this runs before the fields
        // below are assigned. Afterwards, baudrate, sampleRate, the two enable flags and executor
        // are set again by their own initialisers. initialized has no initialiser, so it keeps the
        // true written by initDovilaSdk.
        setDebugMode(true);
        initDovilaSdk();
    }

    // 错误码汇总：
    public static final int ERR_CMD_NULL = -11; //命令指令不符合最小长度要求
    public static final int ERR_RES_NULL = -12; //返回数组不符合最小长度要求
    public static final int ERR_CMD_LEN_INVALID = -13; //cmdLen超出命令数组
    public static final int ERR_READ_TIMEOUT = -14;
    public static final int ERR_COMMAND_FAILED = -15;

    /**
     * Baud codes accepted by applyBaudrate; runAutoCheck tries BAUDRATE_HIGH_CODE first and
     * DEFAULT_MODE second.
     */
    public static final int DEFAULT_MODE = 0; // 波特率代码：3675
    public static final int BAUDRATE_HIGH_CODE = 3; // 默认波特率代码：14700
    public static final int SAMPLE_RATE_HIGH = 44100; //默认采样率：44100
    public static final int SAMPLE_RATE_MID = 22050; //采样率：22050
    public static final int SAMPLE_RATE_LOW = 11025; //采样率：11025

    public static final String KEY_DOVILA_STATE = "Dovila State";
    public static final String KEY_HEADSET_PLUG_STATE = "Headset Plug State";

    /**
     * Current baud-rate code, set by initialisation, by a change the SDK accepts (applyBaudrate,
     * changeBaudrate) or by a successful check.
     */
    private static int baudrate = BAUDRATE_HIGH_CODE;
    private static int sampleRate = SAMPLE_RATE_HIGH;
    /**
     * Both flags start true and are changed only through the private setters below; runAutoCheck
     * and autoCheckFromConfig return RESULT_SKIPPED when autoCheckEnabled is false.
     */
    private static boolean autoConfigEnabled = true;
    private static boolean autoCheckEnabled = true;
    private static int lastState;
    private static boolean initialized;
    /**
     * True while a probe runs; setAutoCheckEnabled(false) also sets it true.
     */
    private static boolean checking;
    /**
     * One worker thread, so auto-checks run one at a time in submission order; handleHeadSet3
     * shuts it down on unplug and makes a new one on the next plug-in.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * 最近一次AutoCheck是否成功
     */
    protected static boolean deviceDetected;

    public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    /**
     * Outcome codes of the check methods, kept apart from the negative error codes; AutoCheckTask
     * maps only RESULT_SUCCESS to true.
     */
    protected static final int RESULT_SKIPPED = 1000;
    protected static final int RESULT_FAILED = 1001;
    protected static final int RESULT_SUCCESS = 1002;

    public static final String TAG = "DovilaSDKInterface";

    public static int getBaudrate() {
        return baudrate;
    }

    /**
     * 对不含引导头的 APDU 进行收发
     *
     * @param cmd    PBOC(APDU) 指令
     * @param cmdLen 指令数据的实际长度
     * @param res    应答数据缓存区(必须拥有足够的空间，可以为250，建议为260，不能低于250)
     * @return 返回应答数据长度
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
        // Arguments are checked in this order, so a short cmd reports -11 even when res is also
        // invalid.
        if (cmd == null || cmd.length < 5) {
            DovilaLog.error(TAG, "cmd is null, or too short.");
            return ERR_CMD_NULL;
        }
        if (res == null || res.length < 250) {
            DovilaLog.error(TAG, "res is null, or too short.");
            return ERR_RES_NULL;
        }
        if (cmdLen <= 0 || cmdLen > cmd.length) {
            DovilaLog.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
            return ERR_CMD_LEN_INVALID;
        }
        byte[] tempData;
        int retLen;
        // Number of bytes of res already filled across chained responses.
        int offset = 0;

        byte[] tmp_cmd = cmd;
        int tmp_cmdLen = cmdLen;

        // Each pass sends one command into a fresh 300-byte buffer; a response ending in 0x88 0x81
        // carries more data, which the next pass requests with a follow-up command.
        while (true) {
            tempData = new byte[300];
            retLen = DovilaApi.transCommand7(tmp_cmd, tmp_cmdLen, tempData);
            Log.d(TAG, "complete Dovila Api transCommand...");
            if (retLen <= 0) {
                return retLen; // 硬件失败（retLen为负值）直接返回错误值
            }

            // 应答不以 0x88 0x81 结尾：没有后续数据
            if (retLen < 4 || tempData[retLen - 2] != 0xFFFFFF88 || tempData[retLen - 1] != 0xFFFFFF81) {
                // The last response is copied whole, status word included, clipped to the room
                // left in res; with offset 96, retLen 34 and a 260-byte res, 34 bytes are copied
                // and 130 is returned.
                int copyLen = Math.min(retLen, res.length - offset);
                System.arraycopy(tempData, 0, res, offset, copyLen);
                return offset + copyLen;
            }
            // The last four bytes are the two-byte remaining count and the 0x88 0x81 marker, so
            // only the bytes before them are kept.
            int dataLen = retLen - 4;
            // 倒数第4、3字节为剩余数据长度
            int remaining = (tempData[retLen - 4] << 8) | (tempData[retLen - 3] & 0xFF);
            if (remaining < 0) {
                continue;
            }
            // When this chunk fills res, only the part that fits is copied and the full buffer
            // length is returned, ending the chain.
            if (offset + dataLen - res.length >= 0) {
                System.arraycopy(tempData, 0, res, offset, res.length - offset);
                return res.length;
            }
            // Example: a 100-byte response ending 00 20 88 81 stores 96 bytes, moves offset to 96
            // and goes on to request 32 more.
            System.arraycopy(tempData, 0, res, offset, dataLen);
            offset += dataLen;
            if (remaining == 0) { // 最后一条GPCMD
                return offset;
            }
            // 非最后一条GPCMD：继续读取剩余数据
            tmp_cmd = new byte[5];
            tmp_cmd[0] = (byte) 240; // 0xF0
            tmp_cmd[1] = (byte) 128; // 0x80
            tmp_cmd[2] = 0;
            tmp_cmd[3] = 0;
            tmp_cmd[4] = (byte) remaining;
            tmp_cmdLen = 5;
        }

    }

    /**
     * Probes the device by sending F0 C3 00 00 00 at baud code 3, then at code 0, and treats a
     * reply ending 90 00 as success. Each attempt switches the rate, applies the stored per-rate
     * config through autoConfig and sets a 1000 ms timeout. A success records the working rate in
     * baudrate and sets deviceDetected; reaching the end sets deviceDetected false.
     */
    static int runAutoCheck(Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!autoCheckEnabled) {
            // 不进行AutoCheck
            return RESULT_SKIPPED;
        }

        DovilaLog.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
        int retLen = 0;
        byte[] ran = {(byte) 240, (byte) 195, 0, 0, 0}; // F0c3，响应：9000
        byte[] res = new byte[260];
        boolean config = true;
        checking = true;

        // 先尝试14700
        config = applyBaudrate(BAUDRATE_HIGH_CODE);
        // The code-0 attempt sits inside this branch, so it runs only when switching to code 3
        // succeeded.
        if (config) {
            autoConfig(BAUDRATE_HIGH_CODE, context); //可能抛出IO、Parser、SAX异常
            DovilaApi.setTimeOut3(1000);
            retLen = DovilaApi.transCommand7(ran, ran.length, res);
            boolean success = isStatusOk(retLen, res);
            if (success) {
                DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
                checking = false;
                deviceDetected = true;
                baudrate = BAUDRATE_HIGH_CODE;
                return RESULT_SUCCESS;
            }

            // 再尝试3675
            config = applyBaudrate(DEFAULT_MODE);
            if (config) {
                autoConfig(DEFAULT_MODE, context); //可能抛出IO、Parser、SAX异常
                DovilaApi.setTimeOut3(1000);
                retLen = DovilaApi.transCommand7(ran, ran.length, res);
                // Same test as isStatusOk, written out inline.
                if (retLen - 2 >= 0 && res[retLen - 2] == 0xFFFFFF90 && res[retLen - 1] == 0x00) {
                    DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
                    checking = false;
                    deviceDetected = true;
                    baudrate = DEFAULT_MODE;
                    return RESULT_SUCCESS;
                }
                DovilaLog.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
            }
        }
        checking = false;
        deviceDetected = false;
        return RESULT_FAILED;
    }

    /**
     * Sends cmd at its full length, applies the isStatusOk test to the reply, logs tag on success
     * and records the outcome in checking and deviceDetected as runAutoCheck does.
     */
    protected static int verifyResponse(byte[] cmd, byte[] res, String tag) {
        int retLen = DovilaApi.transCommand7(cmd, cmd.length, res);
        boolean success = isStatusOk(retLen, res);
        if (success) {
            DovilaLog.debug(TAG, tag);
            checking = false;
            deviceDetected = true;
            return RESULT_SUCCESS;
        }
        checking = false;
        deviceDetected = false;
        return RESULT_FAILED;
    }

    /**
     * True when the reply ends with status word 90 00; retLen - 2 >= 0 guards the index, so a
     * negative SDK result or a one-byte reply gives false. Example: retLen 2 with bytes 0x90 0x00
     * passes, since the byte 0x90 widens to 0xFFFFFF90.
     */
    private static boolean isStatusOk(int retLen, byte[] res) {
        return (retLen - 2 >= 0 && res[retLen - 2] == 0xFFFFFF90 && res[retLen - 1] == 0x00);
    }

    /**
     * Does nothing when autoConfigEnabled is false; otherwise hands the target baud code and
     * context to DovilaConfig, whose IO and XML parsing exceptions pass up through runAutoCheck.
     */
    private static void autoConfig(int changeTo, Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!autoConfigEnabled) { //未开启AutoConfig
            return;
        }
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
        DovilaConfig.autoConfig(changeTo, context);
    }

    public static void applyConfig(String readCommand, int changeTo, Context context) throws IOException, ParserConfigurationException,
            SAXException {
        DovilaConfig.applyConfig(readCommand, changeTo, context);
    }

    /**
     * Switches SDK debug output and DovilaLog together; the static initialiser calls it with true,
     * so logging is on from class load.
     */
    public static void setDebugMode(boolean debugModel) {
        if (debugModel) {
            DovilaApi.setDebugEnabled(true);
            DovilaLog.enableLog();
        } else {
            DovilaApi.setDebugEnabled(false);
            DovilaLog.disableLog();
        }

    }

    /**
     * SDK exceptions are printed and swallowed, so callers get no sign of failure;
     * configureOptions, setStreamEnabled and setSearchEnabled behave the same way.
     */
    public static void configureFlags(boolean logStream, boolean runSoundEffect, boolean fileSaveMode) {
        try {
            DovilaApi.setDebugModel(logStream, runSoundEffect, fileSaveMode);
        } catch (Exception e) {
            e.printStackTrace();

            return;

        }
    }

    public static void configureOptions(boolean logStream, boolean runSoundEffect, boolean fileSaveMode, boolean saveCmdData, String commandPath) {
        try {
            DovilaApi.setDebugModelWithTag(logStream, runSoundEffect, fileSaveMode, saveCmdData, commandPath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * 动态修改波特率
     */
    public static boolean changeBaudrate(int baudrate) {
        // Unlike applyBaudrate, any code goes to the SDK without a range check; the parameter
        // hides the static field, hence DovilaInterface.baudrate below.
        try {
            // When the SDK refuses the change, no exception is thrown, the stored baudrate is
            // kept, and this returns false.
            if (DovilaApi.changeBaudrate4(baudrate))
                DovilaInterface.baudrate = baudrate;
            else {
                DovilaLog.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success:change baudrate to " + String.valueOf(baudrate));
        return true;
    }

    /**
     * Reinitialises the SDK with the given values but leaves the stored baudrate and sampleRate
     * fields as they were, so getBaudrate and getSampleRate keep reporting the earlier values.
     */
    public static boolean initSdk(int baudrate, int samplerate) {
        try {
            DovilaApi.initSdkWithSampleRate(baudrate, samplerate);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = " + String.valueOf(samplerate));
        return true;
    }

    /**
     * On plug-in, sets music volume to maximum and runs AutoCheckTask. f.get() blocks the caller
     * for the whole check, at least the task's 1.5 s wait, and rethrows task exceptions wrapped in
     * ExecutionException. On unplug, stops any running check, releases audio and returns true.
     */
    public static boolean handleHeadSet3(Context context, boolean isActive) throws InterruptedException, ExecutionException {
        DovilaLog.debug(TAG, "handleHeadSet to " + isActive);
        if (isActive) {
            // 打开音量到最大
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            DovilaLog.debug(TAG, "Set music volumn to max.");

            // 专门启动一个线程处理AutoCheck
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // 启动 autoCheck
            Future<Boolean> f = executor.submit(new AutoCheckTask(context));
            if (f.get()) {
                DovilaLog.error(TAG, "handleHeadSet() success.");
                return true;
            }
            DovilaLog.error(TAG, "handleHeadSet() failed.");
        } else {
            // shutdownNow interrupts the worker, so a task still in Thread.sleep ends with
            // InterruptedException.
            executor.shutdownNow();
            DovilaApi.uninitAudio4();
            return true;
        }
        return false;
    }

    /**
     * Passes the class to the SDK; false means the SDK threw.
     */
    public static boolean registerFileUtils(Class cls) {
        try {
            DovilaApi.registerFileUtils4(cls);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: RegisterFileUtils Success");
        return true;
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    /**
     * Unlike runAutoCheck, picks one baud rate from stored configs instead of trying both. It uses
     * code 3 when its config loads, otherwise code 0, and returns RESULT_FAILED when neither
     * loads. It does not call autoConfig, and it leaves the SDK timeout at 1000 ms.
     */
    static int autoCheckFromConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!autoCheckEnabled) {
            // 不进行AutoCheck
            return RESULT_SKIPPED;
        }
        MobileConfig low = DovilaConfig.loadConfig(DovilaInterface.DEFAULT_MODE, context);
        MobileConfig high = DovilaConfig.loadConfig(BAUDRATE_HIGH_CODE, context);
        if (high == null && low == null) {
            return RESULT_FAILED;
        } else if (high != null) {
            boolean changed = applyBaudrate(BAUDRATE_HIGH_CODE);
            if (!changed) {
                checking = false;
                deviceDetected = false;
                return RESULT_FAILED;
            }
            baudrate = BAUDRATE_HIGH_CODE;
        } else if (low != null) {
            boolean changed = applyBaudrate(DEFAULT_MODE);
            if (!changed) {
                checking = false;
                deviceDetected = false;
                return RESULT_FAILED;
            }
            baudrate = DEFAULT_MODE;
        }
        checking = true;
        int retLen = 0;
        byte[] ran = {(byte) 240, (byte) 195, 0, 0, 0}; // F0c3，响应：9000
        byte[] res = new byte[260];

        DovilaApi.setTimeOut3(1000);
        retLen = DovilaApi.transCommand7(ran, ran.length, res);
        boolean success = isStatusOk(retLen, res);
        if (success) {
            if (baudrate == DEFAULT_MODE) {
                DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
            } else if (baudrate == BAUDRATE_HIGH_CODE) {
                DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
            }
            checking = false;
            deviceDetected = true;
            return RESULT_SUCCESS;
        }
        return RESULT_FAILED;
    }

    public static void setStreamEnabled(boolean streamEnabled) {
        try {
            DovilaApi.setDebugEnabled(streamEnabled);
        } catch (Exception e) {
            e.printStackTrace();

            return;

        }
    }

    /**
     * 动态修改采样率
     */
    public static boolean changeSampleRate(int samplerate) {
        try {
            // Same as changeBaudrate: a refused change returns false.
            if (DovilaApi.changeSampleRate4(samplerate))// 若修改成功,更新
                sampleRate = samplerate; //samplerate的值有效性没有验证
            else {
                DovilaLog.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success:change samplerate to " + String.valueOf(samplerate));
        return true;
    }

    public static String readConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
        return DovilaConfig.readDeviceType(context);
    }

    /**
     * Calls initAudio4; with clearBuffers (uninitAudio4) before it, as in AutoCheckTask, audio is
     * restarted.
     */
    public static void flushBuffers() {
        DovilaApi.initAudio4();
    }

    /**
     * Forwards to setFixWave; false only when the SDK throws.
     */
    public static boolean setOutputEnabled(boolean isOutput) {
        try {
            DovilaApi.setFixWave(isOutput);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean setFileSaveMode(int fileSaveMode) {
        try {
            DovilaApi.setFileSaveMode4(fileSaveMode);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set FileSaveMode to " + String.valueOf(fileSaveMode));
        return true;
    }

    public static void clearBuffers() {
        DovilaApi.uninitAudio4();
    }

    public static void setSearchEnabled(boolean absZeroRun) {
        try {
            DovilaApi.setAbsZero4(absZeroRun);
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }
    }

    /**
     * Stores the size, then calls uninitAudio4 and initAudio4 so audio restarts at once;
     * setInitTrackBufferArgs stores the size without the restart.
     */
    public static boolean setAudioTrackBuffer(int audioTrackBufferSize) {
        try {
            DovilaApi.setInitTrackBufferArgs4(audioTrackBufferSize);
            DovilaApi.uninitAudio4();
            DovilaApi.initAudio4();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(audioTrackBufferSize));
        return true;
    }

    /**
     * Returns an empty string if the SDK throws.
     */
    public static String getSdkVersion() {
        try {
            return DovilaApi.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
            return "";
        }
    }

    /**
     * Same pattern as setAudioTrackBuffer for the record buffer; setInitBufferArgs stores the size
     * without restarting audio.
     */
    public static boolean setAudioRecordBuffer(int audioRecordBufferSize) {
        try {
            DovilaApi.setInitBufferArgs4(audioRecordBufferSize);
            DovilaApi.uninitAudio4();
            DovilaApi.initAudio4();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(audioRecordBufferSize));
        return true;
    }

    /**
     * AutoCheckTask turns the prefix off during a check and back on after it, so a false set here
     * does not survive a check.
     */
    public static boolean setCmdPrefix(boolean setCmdPrefix) {
        try {
            DovilaApi.setCmdPrefix4(setCmdPrefix);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: Set CmdPrefix to " + String.valueOf(setCmdPrefix));
        return true;
    }

    /**
     * Called from the static initialiser before the field initialisers run; it also turns debug
     * output on and sets file save mode 0.
     */
    private static void initDovilaSdk() {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
        //设置默认配置，即：波特率 audio 3; 采样率 44100
        baudrate = BAUDRATE_HIGH_CODE;
        sampleRate = SAMPLE_RATE_HIGH;
        DovilaApi.initSdkWithSampleRate(baudrate, sampleRate);
        DovilaApi.setCmdPrefix4(true);
        DovilaApi.setDebugEnabled(true);
        DovilaApi.setFileSaveMode4(0);
        DovilaLog.debug(TAG, "initDovilaSDK() finished.");
        initialized = true;
    }

    private static void setAutoConfigEnabled(boolean bool) {
        if (bool) {
            DovilaLog.debug(TAG, "openAutoConfig");
            autoConfigEnabled = true;
        } else {
            DovilaLog.debug(TAG, "closeAutoConfig");
            autoConfigEnabled = false;
        }
    }

    public static boolean setPreLength(int preLength) {
        try {
            DovilaApi.setPreLength4(preLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set setPreLength to " + String.valueOf(preLength));
        return true;
    }

    /**
     * Disabling also sets checking to true, and enabling clears it.
     */
    private static void setAutoCheckEnabled(boolean bool) {
        if (bool) {
            DovilaLog.debug(TAG, "openAutoCheck");
            autoCheckEnabled = true;
            checking = false;
        } else {
            DovilaLog.debug(TAG, "closeAutoCheck");
            autoCheckEnabled = false;
            checking = true;
        }
    }

    public static boolean setEndLength(int endLength) {
        try {
            DovilaApi.setEndLength4(endLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set setEndLength to " + String.valueOf(endLength));
        return true;
    }

    /**
     * The delay is handed to the SDK's setExtraFlag.
     */
    public static boolean setPlayDelay(int delay) {
        try {
            DovilaApi.setExtraFlag(delay);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set PlayDelay to " + String.valueOf(delay));
        return true;
    }

    public static boolean setMaxAmplitude(int maxAmplitude) {
        try {
            DovilaApi.setMaxAmplitude4(maxAmplitude);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set MaxAmplitude to " + String.valueOf(maxAmplitude));
        return true;
    }

    public static boolean setMinAvailableAmplitude(int minAvailableAmplitude) {
        try {
            DovilaApi.setMinAvailableAmplitude4(minAvailableAmplitude);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(minAvailableAmplitude));
        return true;
    }

    /**
     * AutoCheckTask resets the timeout to 3000 ms after each check, replacing a value set here.
     */
    public static boolean setTimeOut(int timeOut) {
        try {
            DovilaApi.setTimeOut3(timeOut);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: set Timeout to " + String.valueOf(timeOut));
        return true;
    }

    public static boolean setInitBufferArgs(int audioRecordSize) {
        try {
            DovilaApi.setInitBufferArgs4(audioRecordSize);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: setInitBuffer ");
        return true;
    }

    public static boolean setInitTrackBufferArgs(int audioTrackMinSize) {
        try {
            DovilaApi.setInitTrackBufferArgs4(audioTrackMinSize);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        DovilaLog.verbose(TAG, "Success: setInitTrackBuffer ");
        return true;
    }

    /**
     * Accepts only codes 0 and 3 and returns false for others without calling the SDK; stores the
     * code only when the SDK accepts it. changeBaudrate is the public variant without this range
     * check.
     */
    private static boolean applyBaudrate(int baudrate) {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
        String tag;
        switch (baudrate) {
            case DovilaInterface.DEFAULT_MODE:
                // In 3675
                break;
            case BAUDRATE_HIGH_CODE:
                // In 14700
                break;
            default:
                tag = "Wrong baudrate.";
                DovilaLog.error(TAG, tag);
                return false;
        }
        if (DovilaApi.changeBaudrate4(baudrate)) {
            tag = "Change baudrate success.";
            DovilaLog.debug(TAG, tag);
            DovilaInterface.baudrate = baudrate;
            return true;
        }
        tag = "Change baudrate failed.";
        DovilaLog.error(TAG, tag);
        return false;
    }

    /**
     * Same pattern as applyBaudrate, for the three sample rates 44100, 22050 and 11025.
     */
    private static boolean applySampleRate(int samplerate) {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
        String tag;
        switch (samplerate) {
            case SAMPLE_RATE_HIGH:
                // In 44100
                break;
            case SAMPLE_RATE_MID:
                // In 22050
                break;
            case SAMPLE_RATE_LOW:
                // In 11025
                break;
            default:
                tag = "Wrong samplerate.";
                DovilaLog.error(TAG, tag);
                return false;
        }
        if (DovilaApi.changeSampleRate4(samplerate)) {
            tag = "Change samplerate success.";
            DovilaLog.debug(TAG, tag);
            DovilaInterface.sampleRate = samplerate;
            return true;
        }
        tag = "Change samplerate failed.";
        DovilaLog.error(TAG, tag);
        return false;
    }

}
