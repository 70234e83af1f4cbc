/*
 * Static API over one shared DeviceConnection. An init call stores the sample rate and baud mode,
 * sets the FrameConfig frame lengths, opens the device and records the result in status.
 * transCommand runs only while status is 1 and the stored rate and mode form a valid pair.
 * uninitAudio and changeSampleRate lower status, and initAudio or a successful rate change sets it
 * back to 1; initialized stays true throughout. The remaining setters write directly into
 * SdkConfig and FrameConfig.
 */
package com.cylalix.audio.driver.core.V;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.V.audio.AudioStream;
import com.cylalix.audio.driver.core.V.device.DeviceConnection;
import com.cylalix.audio.driver.core.V.device.FrameConfig;
import com.cylalix.audio.driver.core.V.input3.AudioReader;
import com.cylalix.audio.driver.core.V.reflect2.FileUtilsBridge;
import com.cylalix.audio.driver.core.V.util2.ByteUtils;
import com.cylalix.audio.driver.core.V.util2.Logger;
import com.cylalix.audio.driver.core.V.util2.SdkConfig;

public class AudioApi {
    private static final String TAG = "DovilaApi";
    /**
     * Set only by a successful open and never cleared here, so after that every init call can only
     * switch the baud rate or the sample rate.
     */
    private static boolean initialized = false;
    private static boolean initializing = false;
    /**
     * Result of the last open or rate change; transCommand returns this value unless it is 1, so
     * it returns -9 before any open.
     */
    private static int status = -9;
    /**
     * initSDKBaud takes no rate, so it opens at 44100 unless an earlier call stored a different
     * rate.
     */
    private static int sampleRate = 44100;
    // Baud rate mode: 0 uses the short frame set, 3 the long one
    private static int baudRate;
    /**
     * Created by the first init with the rate stored at that time, then reused by every later open
     * and change.
     */
    private static DeviceConnection deviceSession;

    public static String getVersion() {
        return "V3.00.00.R3430";
    }

    public static void initSDKWithFrame(int sr, int aHeaden, int baudrate) {
        Logger.debug(TAG, " call initSDK(" + sr + "," + aHeaden + ", " + baudrate + ") ");
        // A call made while an init is running skips this block; a failed init can be retried. A
        // call that repeats after success only switches the baud rate.
        if (!initialized && !initializing) {
            // Set before the open, so a call that arrives while the open runs falls through both
            // branches.
            initializing = true;
            sampleRate = sr;
            baudRate = baudrate;
            if (deviceSession == null) {
                deviceSession = new DeviceConnection(sampleRate);
            }
            // Runs before the open so FrameConfig already holds the lengths derived from aHeaden.
            // Unlike the other init calls, this path sets preSamples and endSamples from the
            // header, not from preLength and endLength.
            configFrame(aHeaden, baudrate);

            status = deviceSession.open(baudrate, sr);
            if (status == 1) {
                initialized = true;
            }
            initializing = false;
            Logger.debug(TAG, "init:" + initialized);
        } else if (initialized && baudRate != baudrate) {
            changeBaudrate(baudrate);
        }
    }

    public static void initSDK(int baudrate, int sr) {
        Logger.debug(TAG, " call initSDK(" + baudrate + "," + sr + ") ");
        // Waits 100 ms before touching any state; an interrupt only prints the stack trace and the
        // call carries on.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!initialized) {
            baudRate = baudrate;
            applyLengths(baudRate);

            sampleRate = sr;
            if (deviceSession == null) {
                deviceSession = new DeviceConnection(sampleRate);
            }
            status = deviceSession.open(baudRate, sampleRate);
            if (status == 1) {
                initialized = true;
            }
            Logger.debug(TAG, "init:" + initialized);
        } else {
            // The baud rate is changed first because changeSampleRate uses the stored mode, so the
            // new mode applies when the baud change succeeded.
            if (baudRate != baudrate) {
                changeBaudrate(baudrate);
            }
            // changeSampleRate goes through uninitAudio, so status is 1 afterwards only if the
            // device accepts the new rate.
            if (sampleRate != sr) {
                changeSampleRate(sr);
            }
        }
    }

    public static void initSDKBaud(int baudrate) {
        Logger.debug(TAG, " call initSDK(" + baudrate + ") ");
        if (!initialized) {
            baudRate = baudrate;
            applyLengths(baudRate);

            if (deviceSession == null) {
                deviceSession = new DeviceConnection(sampleRate);
            }
            status = deviceSession.open(baudRate, sampleRate);
            if (status == 1) {
                initialized = true;
            }
            Logger.debug(TAG, "init:" + initialized);
        } else {
            if (baudRate != baudrate) {
                changeBaudrate(baudrate);
            }
        }
    }

    public static void setDebugMode(boolean bLog, boolean bPrimary, boolean bSecondary) {
        Logger.debug(TAG, " call debugModel(" + bLog + "," + bPrimary + "," + bSecondary + ") ");
        SdkConfig.debugEnabled = bLog;
        // If both bPrimary and bSecondary are false, fileSaveMode keeps its earlier value.
        if ((bSecondary == true) && (bPrimary == true)) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_BOTH;
        } else if (bSecondary == true) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_SECONDARY;
        } else if (bPrimary == true) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_PRIMARY;
        }
    }

    public static void setDebugModeAndPath(boolean bLog, boolean bPrimary, boolean bSecondary, boolean bSplit, String favPath) {
        Logger.debug(TAG, " call debugModel(" + bLog + "," + bPrimary + "," + bSecondary + "," + bSplit + "," + favPath + ") ");
        SdkConfig.debugEnabled = bLog;
        if ((bSecondary == true) && (bPrimary == true)) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_BOTH;
        } else if (bSecondary == true) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_SECONDARY;
        } else if (bPrimary == true) {
            SdkConfig.fileSaveMode = SdkConfig.MODE_PRIMARY;
        }
        ByteUtils.dumpPath = favPath;
    }

    public static void setMaxAmplitude(int necessionType) {
        Logger.debug(TAG, " call setMaxAmplitude(" + necessionType + ") ");
        // Both bounds come from one value cast to short, so values above 32767 wrap: 40000 gives a
        // positive bound of -25536 and a negative bound of 25536.
        FrameConfig.setPositiveAmplitude((short) necessionType);
        FrameConfig.setNegativeAmplitude((short) (-necessionType));
    }

    public static synchronized boolean changeSampleRate(int sampleRate) {
        Logger.debug(TAG, " call changeSampleRate(" + sampleRate + ")");
        // Stops audio first, which sets status to -4 when initialized is true; with no session the
        // method returns false and status stays that way.
        uninitAudio();
        if (deviceSession != null) {
            // The new rate is stored before the device is asked and stays stored even if the
            // device rejects it.
            AudioApi.sampleRate = sampleRate;

            if (deviceSession.changeSampleRate(baudRate, AudioApi.sampleRate)
                    == 1) {
                status = 1;
                return true;
            } else {
                status = -4;
                return false;
            }
        } else {
            return false;
        }
    }

    public static synchronized boolean changeBaudrate(int baudrate) {
        Logger.debug(TAG, " call changeBaudrate(" + baudrate + ")");
        if (deviceSession != null) {
            // The stored mode and the derived lengths change only if the session accepts; status
            // is left untouched either way.
            if (deviceSession.changeBaudrate(baudrate, sampleRate)) {
                baudRate = baudrate;
                applyLengths(baudRate);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate) {
        return transCommand(cmd, cmdLen, resBuf, baudrate, 3000L);
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
        Logger.debug(TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return transCommand(cmd, cmdLen, resBuf, 0, 3000L);
    }

    /**
     * Validation uses the stored mode, the same one used for the transfer. Any
     * status other than 1 is returned unchanged to the caller.
     */
    private static synchronized int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate, long timeoutMs) {
        Logger.debug(TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        // Returns -9 before any open, and -4 after uninitAudio or a rejected rate change.
        if (!isInitialized()) {
            return status;
        }
        // Example: a stored rate of 22050 with mode 3 fails here and returns -5 without contacting
        // the device.
        if (!isValidFormat(sampleRate, baudRate)) {
            return -5;
        }
        Logger.debug(TAG, "send->" + ByteUtils.toHex(cmd, cmd.length));
        int rcvBufLen = deviceSession.transceive(cmd, cmdLen, resBuf, baudRate, 3000);
        Logger.debug(TAG, "receive->" + ByteUtils.toHex(resBuf, rcvBufLen));
        return rcvBufLen;
    }

    public static void setTimeOut(int timeOut) {
        Logger.debug(TAG, " call setTimeOut(" + timeOut + ")");
        SdkConfig.timeOutMs = timeOut;
    }

    public static void setSpare(int type) {
        SdkConfig.spare = type;
    }

    public static int transCommand(String logPath, byte[] cmd) {
        byte[] respond = new byte[1];
        // Records whether the prefix was on, so it is turned back on afterwards only in that case.
        boolean isRestoreCmdHeaden = false;
        if (SdkConfig.cmdPrefix == true) {
            SdkConfig.cmdPrefix = false;
            isRestoreCmdHeaden = true;
        }
        AudioReader.setFilePath(logPath);
        // Mode 1 with the given path applies only to this one transfer and is reset to 0 once the
        // transfer returns.
        AudioReader.setMode(1);
        int retCmd = transCommand(respond, 1, cmd);
        if (isRestoreCmdHeaden == true) {
            SdkConfig.cmdPrefix = true;
        }
        AudioReader.setMode(0);
        return retCmd;
    }

    public static void initAudio() {
        Logger.debug(TAG, " call initAudio()");
        if (initialized) {
            Logger.debug(TAG, "Do initSDK!");
            // Does nothing until an open has succeeded. After that it restarts the audio stream
            // and lets transCommand through again by setting status to 1.
            AudioStream.init();
            status = 1;
        }
    }

    public static void uninitAudio() {
        Logger.debug(TAG, " call uninitAudio()");
        if (initialized) {
            Logger.debug(TAG, "Do uninitSDK!");
            AudioStream.uninit();
            // Marks the session closed and sets the last timestamp one full SdkConfig.timeOutMs in
            // the past. Because initialized stays true, init calls will not reopen the device.
            deviceSession.opened = 0;
            AudioStream.lastTimestamp = SystemClock.elapsedRealtime() - SdkConfig.timeOutMs;
            status = -4;
        }
    }

    public static void setInitBufferArgs(int args) {
        Logger.debug(TAG, " call setInitBufferArgs(" + args + ") ");
        SdkConfig.initBufferArgs = args;
    }

    public static void setPreLength(int length) {
        Logger.debug(TAG, " call setPreLength(" + length + ") ");
        // The length is always stored, but samples are recalculated only in modes 0 and 3. With
        // integer division, length 50 gives 50*184/100 = 92 samples in mode 0 and 50*735/100 = 367
        // in mode 3; any other mode leaves preSamples unchanged.
        FrameConfig.preLength = length;
        if (baudRate == 0) {
            FrameConfig.preSamples = length * 184 / 100;
        } else if (baudRate == 3) {
            FrameConfig.preSamples = length * 735 / 100;
        }
    }

    public static void setEndLength(int length) {
        Logger.debug(TAG, " call setEndLength(" + length + ") ");
        // Uses the same scaling: length 100 gives 184 end samples in mode 0 and 735 in mode 3; any
        // other mode keeps the old value.
        FrameConfig.endLength = length;
        if (baudRate == 0) {
            FrameConfig.endSamples = length * 184 / 100;
        } else if (baudRate == 3) {
            FrameConfig.endSamples = length * 735 / 100;
        }
    }

    public static void setInitTrackBufferArgs(int args) {
        Logger.debug(TAG, " call setInitTrackBufferArgs(" + args + ") ");
        SdkConfig.initTrackBufferArgs = args;
    }

    public static void setCmdPrefix(boolean bCmdPrefix) {
        Logger.debug(TAG, " call setCmdPrefix(" + bCmdPrefix + ") ");
        SdkConfig.cmdPrefix = bCmdPrefix;
    }

    public static void registerFileUtils(Class clazz) {
        Logger.debug(TAG, " call registerFileUtils(" + clazz + ")");
        FileUtilsBridge.registerUtilsClass(clazz);
    }

    public static void setFileSaveMode(int fileSaveMode) {
        Logger.debug(TAG, " call setFileSaveMode(" + fileSaveMode + ")");
        SdkConfig.fileSaveMode = fileSaveMode;
    }

    public static void setMinAvailableAmplitude(int minAvailableAmplitude) {
        Logger.debug(TAG, " call setMinAvailableAmplitude(" + minAvailableAmplitude + ") ");
        SdkConfig.minAvailableAmplitude = minAvailableAmplitude;
    }

    public static void setAbsZero(boolean bTurn) {
        Logger.debug(TAG, " call setAbsZero(" + bTurn + ") ");
        SdkConfig.absZero = bTurn;
    }

    public static void setFixWave(boolean bWaves) {
        Logger.debug(TAG, " call fixWave(" + bWaves + ") ");
        SdkConfig.fixWave = bWaves;
    }

    public static void setDebugEnabled(boolean enabled) {
        SdkConfig.debugEnabled = enabled;
    }

    /**
     * Accepts four pairs: mode 0 with 44100, 22050 or 11025, and mode 3 with 44100 only.
     */
    private static boolean isValidFormat(int sr, int encode) {
        if (encode != 3 && encode != 0) {
            return false;
        }

        if (sr != 44100 && sr != 22050
                && sr != 11025) {
            return false;
        }

        // The long frame mode only works at the highest sample rate
        if (sr != 44100 && encode == 3) {
            return false;
        }

        return true;
    }

    // Derives the frame sample lengths from the header length for the given baud rate mode
    private static void configFrame(int aHeaden, int baudrate) {
        int headLength;
        // Example for mode 0 with aHeaden 40: headLength is 20, the short frame is 184-20+18 = 182
        // samples and the long frame is 182*14700/3675 = 728. Any mode other than 0 or 3 leaves
        // FrameConfig untouched.
        if (baudrate == 0) {
            headLength = aHeaden / 2;
            FrameConfig.SHORT_FRA_LEN_SAMPLES = 184 - headLength + 18;
            FrameConfig.LONG_FRA_LEN_SAMPLES = FrameConfig.SHORT_FRA_LEN_SAMPLES * 14700 / 3675;
            FrameConfig.preSamples = FrameConfig.SHORT_FRA_LEN_SAMPLES;
            FrameConfig.endSamples = 184;
        } else if (baudrate == 3) {
            // Example for mode 3 with aHeaden 40: the long frame is 735-20+73 = 788 and the short
            // frame is 788*3675/14700 = 197. Halving rounds an odd aHeaden down.
            headLength = aHeaden / 2;
            FrameConfig.LONG_FRA_LEN_SAMPLES = 735 - headLength + 73;
            FrameConfig.SHORT_FRA_LEN_SAMPLES = FrameConfig.LONG_FRA_LEN_SAMPLES * 3675 / 14700;
            FrameConfig.preSamples = FrameConfig.LONG_FRA_LEN_SAMPLES;
            FrameConfig.endSamples = 735;
        }
    }

    /**
     * Recalculates preSamples and endSamples from the stored preLength and endLength. The scaling
     * branches on the static baudRate, so that field must be set before this is called.
     */
    private static void applyLengths(int baudRate) {
        Logger.debug(TAG, " call setEncodePreLength(" + baudRate + ") ");
        setPreLength(FrameConfig.preLength);
        setEndLength(FrameConfig.endLength);
    }

    /**
     * Checks status rather than initialized, so it returns false after uninitAudio even though
     * initialized is still true.
     */
    private static boolean isInitialized() {
        return (status == 1);
    }
}
