/*
 * Static facade over one shared SerialTransport. An init call stores baudRate and sampleRate,
 * sizes the frame lengths in TransferConfig and opens the transport, and exchanges run through
 * doTransCommand only while initStatus equals 1. initStatus is the single gate: open sets it,
 * uninitAudio3 forces it to -4, and initAudio3 or a successful changeSampleRate puts it back to 1,
 * while initialized only records that an open once succeeded. Baud modes 0 and 3, with base
 * lengths 184 and 735, are the only ones the length helpers and the rate check accept. The
 * remaining setters write global fields in Config and TransferConfig.
 */
package com.cylalix.audio.driver.core.api;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.api.audio.AudioEngine;
import com.cylalix.audio.driver.core.I.d.FileUtilsReflector;
import com.cylalix.audio.driver.core.api.transfer.SerialTransport;
import com.cylalix.audio.driver.core.api.transfer.TransferConfig;
import com.cylalix.audio.driver.core.I.util.ByteUtils2;
import com.cylalix.audio.driver.core.I.util.Config;
import com.cylalix.audio.driver.core.I.util.Logger;

public class DovilaApi {
    private static final String LOG_TAG = "DovilaApi";
    /**
     * Starts at -9, so exchanges tried before any init return -9; each open result replaces it.
     */
    private static int initStatus = -9;
    private static int baudRate = 0;
    private static int sampleRate = 44100;
    /**
     * Set once an open returns 1 and never cleared here; later init calls then only switch baud or
     * sample rate instead of reopening.
     */
    private static boolean initialized;
    private static boolean initPending;
    /**
     * Created lazily with the sample rate of the first init and reused afterwards; later rate
     * changes go through setSampleRate on this same instance.
     */
    private static SerialTransport transport;

    /**
     * Sends a single zero byte (a fresh byte[1]) with buffer size 1 and returns the received
     * length or status code from doTransCommand.
     */
    public static int transCommandWithPath(String path, byte[] rsp) {
        byte[] array = new byte[1];
        // The prior value is kept so the restore below turns cmdPrefix back on only if it was on;
        // a caller's false setting survives.
        boolean backup = Config.cmdPrefix;
        if (backup)
            Config.cmdPrefix = false;
        com.cylalix.audio.driver.core.api.input.AudioSource.setFilePath(path);
        com.cylalix.audio.driver.core.api.input.AudioSource.setMode(1);
        int result = transCommand5(array, 1, rsp);
        if (backup)
            Config.cmdPrefix = true;
        // The input mode goes back to 0 after the exchange, whatever its result.
        com.cylalix.audio.driver.core.api.input.AudioSource.setMode(0);
        return result;
    }

    /**
     * Passes timeout 0, which doTransCommand does not use; the result is the received length, -5,
     * or the current initStatus.
     */
    public static int transCommand5(byte[] sendData, int bufSize, byte[] recData) {
        Logger.logDebug(LOG_TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return doTransCommand(sendData, bufSize, recData, 0, 3000);
    }

    public static int transCommand4(
            byte[]sendData, int bufSize,
            byte[]recvData, int timeout)
    { return doTransCommand(sendData, bufSize, recvData, timeout, 3000L); }

    /**
     * Synchronized so that only one exchange uses the shared transport at a time. The timeout
     * argument is not used; the stored baudRate is checked and used for the exchange. The
     * networkTimeout argument is ignored, and 3000 is always passed on.
     */
    private static synchronized int doTransCommand(
            byte[]sendData, int bufSize,
            byte[]recvData, int timeout,
            long networkTimeout)
    {
        Logger.logDebug(LOG_TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        if (!isInitialized())
        {
            // Returns the stored status without touching the transport, e.g. -9 before any init or
            // -4 after uninitAudio3.
            return initStatus;
        }
        // Rejects the stored combination before sending: with sampleRate 22050, mode 0 passes and
        // mode 3 returns -5.
        if (!isValidSampleRateMode(sampleRate,baudRate))
        {
            return -5;
        }
        // Logs the whole of sendData, not just bufSize bytes.
        Logger.logDebug(LOG_TAG, "send->" + ByteUtils2.toHexString(sendData, sendData.length));

        int rcvLen =  transport.exchange(sendData, bufSize, recvData,baudRate, 3000);
        // rcvLen is returned unchanged and also limits how much of recvData is logged.
        Logger.logDebug(LOG_TAG, "receive->" + ByteUtils2.toHexString(recvData, rcvLen));
        return rcvLen;
    }

    public static String getVersion()
    {
        return "V3.00.00.R3430";
    }

    /**
     * Waits 100 ms, then either adjusts an already initialized SDK or performs the first open. An
     * interrupt during the wait is printed and init goes on. If open returns anything other than
     * 1, initialized stays false and initStatus keeps that code, so a later call retries the open.
     */
    public static void initSdk(int bitRate, int rate)
    {
        Logger.logDebug(LOG_TAG, " call initSDK(" + bitRate + "," + rate + ") ");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // After a successful open only differing values are changed, each through its own method,
        // and the transport is not reopened; changeSampleRate also stops audio first.
        if (initialized) {
            if (baudRate != bitRate)
                changeBaudrate(bitRate);
            if (sampleRate != rate)
                changeSampleRate(rate);
            return;
        }
        // Must be stored before applyEncodeLengths, because the length setters read the stored
        // baudRate and not their argument.
        baudRate = bitRate;
        applyEncodeLengths(bitRate);
        sampleRate = rate;
        if (transport == null)
            transport = new SerialTransport(sampleRate);
        initStatus = transport.open(bitRate, rate);
        if (initStatus == 1)
        {
            initialized = true;
        }
        Logger.logDebug(LOG_TAG, "init:" + initialized);
    }

    /**
     * Sizes the pre and end lengths from packetSize through configureFrame instead of the stored
     * ratios, and has no wait. When already initialized, only the baud mode can change and rate is
     * ignored.
     */
    public static void initSdkWithBuffer(int rate, int packetSize, int bitRate)
    {
        Logger.logDebug(LOG_TAG, " call initSDK(" + rate + "," + packetSize + ", " + bitRate + ") ");
        if (initialized) {
            if (baudRate != bitRate)
                changeBaudrate(bitRate);
            return;
        }
        // Stops a second concurrent init. The flag is cleared after the open, so a failed open can
        // be retried.
        if (initPending)
            return;

        initPending = true;

        baudRate = bitRate;

        sampleRate = rate;

        if (transport == null)
            transport = new SerialTransport(sampleRate);
        // Runs before open so TransferConfig already holds this packet size's lengths when the
        // transport opens; for modes other than 0 and 3 it leaves them as they were.
        configureFrame(packetSize,bitRate);
        initStatus = transport.open(bitRate, rate);

        if (initStatus == 1)
            initialized = true;
        initPending = false;
        Logger.logDebug(LOG_TAG, "init:" + initialized);
    }

    public static void registerFileUtils3(Class fileTool)
    {
        Logger.logDebug(LOG_TAG, " call registerFileUtils(" + fileTool + ")");
        FileUtilsReflector.registerUtils(fileTool);
    }
    public static void setCmdPrefix3(boolean isUsePrefix)
    {
        Logger.logDebug(LOG_TAG, " call setCmdPrefix(" + isUsePrefix + ") ");
        Config.cmdPrefix = isUsePrefix;
    }
    /**
     * Both save flags give DEBUG_MODE_BOTH and one flag gives that side. With neither flag,
     * fileSaveMode keeps its previous value, but debugEnabled is still updated.
     */
    public static void setDebugModel(boolean debugEnabled, boolean saveLeft, boolean saveRight)
    {
        Logger.logDebug(LOG_TAG, " call debugModel(" + debugEnabled + "," + saveLeft + "," + saveRight + ") ");
        Config.debugEnabled = debugEnabled;
        if ((saveLeft == true) && (saveRight == true)) {
            Config.fileSaveMode = Config.DEBUG_MODE_BOTH;
        } else if (saveLeft == true) {
            Config.fileSaveMode = Config.DEBUG_MODE_LEFT;
        } else if (saveRight == true) {
            Config.fileSaveMode = Config.DEBUG_MODE_RIGHT;
        } else
            return;
    }
    /**
     * Same flag mapping as setDebugModel, and it always stores path in ByteUtils2.path; isChinese
     * is only logged.
     */
    public static void setDebugModelWithPath(boolean debugEnabled, boolean saveLeft, boolean saveRight, boolean isChinese, String path)
    {
        Logger.logDebug(LOG_TAG, " call debugModel(" + debugEnabled + "," + saveLeft + "," + saveRight + "," + isChinese + "," + path + ") ");

        Config.debugEnabled = debugEnabled;
        if ((saveLeft == true) && (saveRight == true)) {
            Config.fileSaveMode = Config.DEBUG_MODE_BOTH;
        } else {
            if (saveLeft == true) {
                Config.fileSaveMode = Config.DEBUG_MODE_LEFT;
            } else if (saveRight == true)
                Config.fileSaveMode = Config.DEBUG_MODE_RIGHT;
        }

        ByteUtils2.path = path;
    }
    /**
     * Stops audio through uninitAudio3 first. sampleRate is then stored before the transport is
     * asked, and initStatus becomes 1 if the transport accepts the rate or -4 if it refuses.
     * Without a transport, sampleRate stays unchanged and false is returned.
     */
    public static synchronized boolean changeSampleRate(int rate)
    {
        Logger.logDebug(LOG_TAG, " call changeSampleRate(" + rate + ")");
        uninitAudio3();

        if (transport != null)
        {
            sampleRate = rate;
            if (transport.setSampleRate(baudRate, sampleRate) == 1)
            {
                initStatus = 1;
                return true;
            }
            initStatus = -4;
            return false;
        }
        return false;
    }
    /**
     * Restarts audio and reopens the exchange gate after uninitAudio3, but only once an open has
     * succeeded; otherwise it does nothing.
     */
    public static void initAudio3() {
        Logger.logDebug(LOG_TAG, " call initAudio()");
        if (initialized) {
            Logger.logDebug(LOG_TAG, "Do initSDK!");
            AudioEngine.start();
            initStatus = 1;
        }
    }
    /**
     * Like initSdk, but it keeps the current sampleRate (44100 unless set earlier) and has no
     * wait; when already initialized, only the baud mode can change.
     */
    public static void initSdkSingle(int bitRate)
    {
        Logger.logDebug(LOG_TAG, " call initSDK(" + bitRate + ") ");
        if (initialized) {
            if (baudRate != bitRate)
                changeBaudrate(bitRate);
            return;
        }
        baudRate = bitRate;
        applyEncodeLengths(bitRate);
        if (transport == null)
            transport = new SerialTransport(sampleRate);

        initStatus = transport.open(bitRate, sampleRate);
        if (initStatus == 1)
            initialized = true;

        Logger.logDebug(LOG_TAG, "init:" + initialized);
    }
    // sets the pre and end lengths from the packet size for baud mode 0 (184) or 3 (735)
    private static void configureFrame(int packetSize, int bitRate)
    {
        int stop_l, source;
        // Mode 0 halves the packet size: packetSize 200 gives 100, lowRatePreLength 184-100+18 =
        // 102, highRatePreLength 102*14700/3675 = 408, preLength 102, endLength 184.
        if (bitRate == 0) {
            packetSize /= 2;
            stop_l = 184;
            TransferConfig.lowRatePreLength = 184 - packetSize + 18;
            TransferConfig.highRatePreLength = TransferConfig.lowRatePreLength * 14700 / 3675;
            source = TransferConfig.lowRatePreLength;
        } else if(bitRate == 3) {
            packetSize /= 2;
            stop_l = 735;
            TransferConfig.highRatePreLength = (735 - packetSize + 73);
            TransferConfig.lowRatePreLength = TransferConfig.highRatePreLength * 3675 / 14700;
            source = TransferConfig.highRatePreLength;
        }
        else
            return;
        TransferConfig.preLength = source;
        TransferConfig.endLength = stop_l;
    }
    public static void setAbsZero3(boolean flag)
    {
        Logger.logDebug(LOG_TAG, " call setAbsZero(" + flag + ") ");
        Config.absZero = flag;
    }

    /**
     * Acts only after a successful open. It stops audio, sets the transport's connState to 0 and
     * sets initStatus to -4, so exchanges return -4 until initAudio3 or changeSampleRate sets it
     * back to 1. stopTimestamp is placed Config.timeout milliseconds before now on the
     * elapsedRealtime clock.
     */
    public static void uninitAudio3()
    {
        Logger.logDebug(LOG_TAG, " call uninitAudio()");
        if (initialized)
        {
            Logger.logDebug(LOG_TAG, "Do uninitSDK!");
            AudioEngine.stop();
            transport.connState = 0;
            AudioEngine.stopTimestamp = (SystemClock.elapsedRealtime() - Config.timeout);
            initStatus = -4;
        }
    }
    /**
     * Sets symmetric limits from one value, e.g. 1000 gives +1000 and -1000; the short casts keep
     * only the low 16 bits of amp.
     */
    public static void setMaxAmplitude3(int amp)
    {
        Logger.logDebug(LOG_TAG, " call setMaxAmplitude(" + amp + ") ");
        TransferConfig.setPositiveLimit((short)amp);
        TransferConfig.setNegativeLimit((short)(-amp));
    }

    public static void setFixWave(boolean fix)
    {
        Logger.logDebug(LOG_TAG, " call fixWave(" + fix + ") ");
        Config.fixWave = fix;
    }

    // mode 3 is only allowed at 44100 Hz
    private static boolean isValidSampleRateMode(int rate, int mode)
    {
        // Any mode other than 0 or 3 fails, whatever the rate.
        if ((mode != 3) && (mode != 0))
        {
            return false;
        }
        if ((rate == 44100) || (rate == 22050) || (rate == 11025))
        {
            // Of the three accepted rates, 44100 passes with either mode, while 22050 and 11025
            // pass only with mode 0; any other rate falls through to false.
            return (rate == 44100) || (mode != 3);
        }
        return false;
    }
    public static void setMinAvailableAmplitude3(int min)
    {
        Logger.logDebug(LOG_TAG, " call setMinAvailableAmplitude(" + min + ") ");
        Config.minAvailableAmplitude = min;
    }
    public static void setLogEnabled(boolean isOpen)
    {
        Config.debugEnabled = isOpen;
    }
    /**
     * Checks initStatus rather than initialized, so it turns false after uninitAudio3 even though
     * initialized stays true.
     */
    private static boolean isInitialized() {
        return initStatus == 1;
    }
    public static void setInitBufferArgs3(int multiplier)
    {
        Logger.logDebug(LOG_TAG, " call setInitBufferArgs(" + multiplier + ") ");
        Config.initBufferArgs = multiplier;
    }
    public static void setInitTrackBufferArgs3(int multiplier)
    {
        Logger.logDebug(LOG_TAG, " call setInitTrackBufferArgs(" + multiplier + ") ");
        Config.initTrackBufferArgs = multiplier;
    }
    /**
     * baudRate changes only when the transport accepts the new mode, and the lengths are
     * recomputed after that store so they use it. On refusal or without a transport, nothing
     * changes and false is returned.
     */
    public static synchronized boolean changeBaudrate(int bitRate)
    {
        Logger.logDebug(LOG_TAG, " call changeBaudrate(" + bitRate + ")");
        if (transport != null)
        {
            if (transport.setBaudRate(bitRate, sampleRate)) {
            baudRate = bitRate;
            applyEncodeLengths(bitRate);
            return true;
            }
            return false;
        }
        return false;
    }

    public static void setTimeOut2(int timeout)
    {
        Logger.logDebug(LOG_TAG, " call setTimeOut(" + timeout + ")");
        Config.timeout = timeout;
    }
    public static void setFlagValue(int flag)
    {
        Config.extraFlag = flag;
    }
    public static void setFileSaveMode3(int mode)
    {
        Logger.logDebug(LOG_TAG, " call setFileSaveMode(" + mode + ")");
        Config.fileSaveMode = mode;
    }
    /**
     * ratio is a percentage of the mode's base length, e.g. ratio 50 gives 50*184/100 = 92 in mode
     * 0 and 36750/100 = 367 in mode 3. The ratio is stored even for other modes, where preLength
     * stays unchanged.
     */
    public static void setPreLength3(int ratio)
    {
        Logger.logDebug(LOG_TAG, " call setPreLength(" + ratio + ") ");
        TransferConfig.preLengthRatio = ratio;
        int num;
        if(baudRate == 0)
            num = ratio * 184;
        else if(baudRate == 3)
            num = (ratio * 735);
        else
            return;
        TransferConfig.preLength = num / 100;
    }
    /**
     * Same percentage rule for endLength, e.g. ratio 100 in mode 3 gives 735*100/100 = 735.
     */
    public static void setEndLength3(int ratio)
    {
        Logger.logDebug(LOG_TAG, " call setEndLength(" + ratio + ") ");
        TransferConfig.endLengthRatio = ratio;
        int num;
        if(baudRate == 0)
            num = ratio * 184;
        else if(baudRate == 3)
            num = ratio * 735;
        else
            return;
        TransferConfig.endLength = num/100;
    }
    /**
     * bitRate is only logged; the stored ratios are reapplied to the stored baudRate, so the same
     * percentages hold after a mode switch.
     */
    private static void applyEncodeLengths(int bitRate)
    {
        Logger.logDebug(LOG_TAG, " call setEncodePreLength(" + bitRate + ") ");
        setPreLength3(TransferConfig.preLengthRatio);
        setEndLength3(TransferConfig.endLengthRatio);
    }
}
