/*
 * Keeps one process-wide DeviceConnection plus the stored baud rate, sample rate and status, and
 * every public call works on that shared state. One of the three init methods creates the
 * connection, runs initialize and sets initialized once status comes back 1; later init calls only
 * switch the baud rate or sample rate. transCommand then passes traffic to the device only while
 * status is 1 and the stored pair passes isValidConfig. The remaining setters write into
 * DriverConfig and FrameConfig, where pre and end limits are scaled by whatever baud rate is
 * stored at the time of the call.
 */
package com.cylalix.audio.driver.core.dovila;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio.AudioUtils;
import com.cylalix.audio.driver.core.dovila.reflect.FileUtilsBridge;
import com.cylalix.audio.driver.core.dovila.protocol.DeviceConnection;
import com.cylalix.audio.driver.core.dovila.protocol.FrameConfig;
import com.cylalix.audio.driver.core.dovila.input.AudioSource;
import com.cylalix.audio.driver.core.dovila.util.DriverConfig;
import com.cylalix.audio.driver.core.dovila.util.DriverLog;
import com.cylalix.audio.driver.core.dovila.util.HexUtils;

/**
 * Static facade over one shared DeviceConnection. status 1 means ready; initialized stays true
 * once any init succeeds, even after uninitAudio sets status to -4.
 */
public class DovilaApi {
    private static final String TAG = "DovilaApi";
    private static boolean initialized = false;
    private static boolean initStarted = false;
    private static DeviceConnection device;
    /**
     * -9 marks that no init has run yet; getState reports it and doTransCommand returns it.
     */
    private static int status = -9;
    private static int sampleRate = 44100;
    /**
     * Only 0 and 3 are accepted by isValidConfig and scaled by setPreLength, setEndLength and
     * configureFrame.
     */
    private static int baudrate = 0;

    /** 1 when the audio link is ready, else the code of its last failure. */
    public static int getState() {
        return status;
    }

    public static String getVersion() {
        return "V3.00.00.R3430";
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
        DriverLog.logDebug(TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        // Uses baud argument 0 and a 3000 timeout.
        return doTransCommand(cmd, cmdLen, resBuf, 0, 3000L);
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate) {
        return doTransCommand(cmd, cmdLen, resBuf, baudrate, 3000L);
    }

    /**
     * Being static synchronized, it shares the class lock with changeBaudrate and
     * changeSampleRate, so a transfer never overlaps a rate change.
     */
    private static synchronized int doTransCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate, long timeout) {
        DriverLog.logDebug(TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        // Readiness is judged by status, not initialized, so after uninitAudio this returns -4
        // until initAudio or a successful sample rate change sets status back to 1.
        if (!isInitialized()) {
            return status;
        } else if (!isValidConfig(sampleRate, DovilaApi.baudrate)) {
            // Reached after a change stored a baud and sample rate pair that the check below
            // rejects.
            return -5;
        } else {
            DriverLog.logDebug(TAG, "send->" + HexUtils.toHex(cmd, cmd.length));
            // The count transceive returns is handed back as is and also decides how many resBuf
            // bytes are hex-logged.
            int res = device.transceive(cmd, cmdLen, resBuf, DovilaApi.baudrate, 3000);
            DriverLog.logDebug(TAG, "receive->" + HexUtils.toHex(resBuf, res));
            return res;
        }
    }

    private static boolean isValidConfig(int sampleRate, int baudrate) {
        // Accepted pairs: baud 0 with 44100, 22050 or 11025, and baud 3 with 44100 only. For
        // example (22050, 3) passes the first two clauses but fails the last one, so the result is
        // false.
        return (baudrate == 3 || baudrate == 0) && (sampleRate == 44100 || sampleRate == 22050 || sampleRate == 11025) && (sampleRate == 44100 || baudrate != 3);
    }

    public static int sendCommand(String filePath, byte[] cmd) {
        byte[] res = new byte[1];
        int cmdPrefix = 0;
        // The prefix flag is cleared before the transfer and restored afterwards.
        if(DriverConfig.cmdPrefix){
            cmdPrefix = 1;
            DriverConfig.cmdPrefix = false;
        }

        // The source type is 1, with the file path set, only for this one transfer, and is put
        // back to 0 afterwards.
        AudioSource.setFilePath(filePath);
        AudioSource.setSourceType(1);
        // The one-byte array goes out as the command and cmd is the buffer that receives the
        // reply.
        int result = transCommand(res, 1, cmd);
        if(cmdPrefix == 1){
            DriverConfig.cmdPrefix = true;
        }

        AudioSource.setSourceType(0);
        return result;
    }

    public static void initSdk(int baudrate, int sampleRate) {
        DriverLog.logDebug(TAG, " call initSDK(" + baudrate + "," + sampleRate + ") ");

        // Always waits 100 ms, including when already initialized.
        try {//等待100ms
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!initialized) {
            DovilaApi.baudrate = baudrate;
            // applyEncodePreLength reads DovilaApi.baudrate, so the field has to be assigned on
            // the line before.
            applyEncodePreLength(baudrate);
            DovilaApi.sampleRate = sampleRate;
            // A connection made by an earlier failed attempt is reused rather than recreated.
            if (device == null) {
                device = new DeviceConnection(DovilaApi.sampleRate);
            }

            status = device.initialize(baudrate, sampleRate);
            if (status == 1) {
                // Any other status leaves initialized false, so the next init call takes this
                // branch again.
                initialized = true;
            }

            DriverLog.logDebug(TAG, "init:" + initialized);
        } else {
            // Once initialized, only differing values are pushed to the device; the stored field
            // changes only if the device accepts.
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }

            if (DovilaApi.sampleRate != sampleRate) {
                changeSampleRate(sampleRate);
            }
        }
    }

    public static void initSdkByBaudrate(int baudrate) {
        DriverLog.logDebug(TAG, " call initSDK(" + baudrate + ") ");
        if (!initialized) {
            DovilaApi.baudrate = baudrate;
            applyEncodePreLength(baudrate);
            if (device == null) {
                // Uses the stored sample rate, which is 44100 unless an earlier call changed it.
                device = new DeviceConnection(sampleRate);
            }

            status = device.initialize(baudrate, sampleRate);
            if (status == 1) {
                initialized = true;
            }

            DriverLog.logDebug(TAG, "init:" + initialized);
        } else {
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }
        }
    }

    /**
     * initStarted is set before initialize and cleared after it, so a call made while an init
     * runs does nothing and a failed attempt can be retried.
     */
    public static void initSdkWithDefaults(int sampleRate, int min_buffer_size, int baudrate) {
        DriverLog.logDebug(TAG, " call initSDK(" + sampleRate + "," + min_buffer_size + ", " + baudrate + ") ");
        if (!initialized) {
            if (!initStarted) {
                initStarted = true;
                DovilaApi.sampleRate = sampleRate;
                if (device == null) {
                    device = new DeviceConnection(DovilaApi.sampleRate);
                }

                // Frame sizes are set before initialize, presumably so the device starts with
                // them. The baud rate is stored first, as in the other init paths.
                DovilaApi.baudrate = baudrate;
                // configureFrame writes preLimit and endLimit directly and applyEncodePreLength is
                // not called, so the limits stay frame-based until setPreLength, setEndLength or
                // changeBaudrate recomputes them.
                configureFrame(min_buffer_size, baudrate);
                status = device.initialize(baudrate, sampleRate);
                if (status == 1) {
                    initialized = true;
                }
                initStarted = false;

                DriverLog.logDebug(TAG, "init:" + initialized);
            }
        } else {
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }

        }
    }

    public static void initAudio() {
        DriverLog.logDebug(TAG, " call initAudio()");
        if (initialized) {
            DriverLog.logDebug(TAG, "Do initSDK!");
            // Restarts the track and recorder that uninitAudio stopped; status becomes 1 here
            // without checking what startAccess returns.
            AudioUtils.startAccess();
            status = 1;
        }
    }

    /**
     * Releases audio but keeps the device and the initialized flag, so initAudio can resume
     * without a full init.
     */
    public static void uninitAudio() {
        DriverLog.logDebug(TAG, " call uninitAudio()");
        if (initialized) {
            DriverLog.logDebug(TAG, "Do uninitSDK!");
            AudioUtils.stopAccess();
            device.state = 0;
            // Sets timestamp DriverConfig.timeOut ms in the past, so the time elapsed since it
            // already equals the timeout.
            AudioUtils.timestamp = SystemClock.elapsedRealtime() - DriverConfig.timeOut;
            status = -4;
        }
    }

    private static boolean isInitialized() {
        // Decided by status, so it is false after uninitAudio even though initialized stays true.
        return status == 1;
    }

    public static void setDebugModel(boolean isDebug, boolean isSaveLeft, boolean isSaveRight) {
        DriverLog.logDebug(TAG, " call debugModel(" + isDebug + "," + isSaveLeft + "," + isSaveRight + ") ");
        DriverConfig.logEnabled = isDebug;
        // If neither save flag is set, fileSaveMode keeps its previous value rather than being
        // reset.
        if (isSaveLeft && isSaveRight) {
            DriverConfig.fileSaveMode = DriverConfig.MODE_BOTH;
        } else if (isSaveLeft) {
            DriverConfig.fileSaveMode = DriverConfig.MODE_LEFT;
        } else {
            if (isSaveRight) {
                DriverConfig.fileSaveMode = DriverConfig.MODE_RIGHT;
            }
        }

    }

    public static void setDebugModelWithPath(boolean isDebug, boolean isSaveLeft, boolean isSaveRight, boolean isSourceSaver, String path) {
        DriverLog.logDebug(TAG, " call debugModel(" + isDebug + "," + isSaveLeft + "," + isSaveRight + "," + isSourceSaver + "," + path + ") ");
        DriverConfig.logEnabled = isDebug;
        if (isSaveLeft && isSaveRight) {
            DriverConfig.fileSaveMode = DriverConfig.MODE_BOTH;
        } else if (isSaveLeft) {
            DriverConfig.fileSaveMode = DriverConfig.MODE_LEFT;
        } else if (isSaveRight) {
            DriverConfig.fileSaveMode = DriverConfig.MODE_RIGHT;
        }

        // The path is written whatever the flags are, null included.
        HexUtils.logPath = path;
    }

    public static void setExtraFlag(boolean extraFlag) {
        DriverConfig.enabled = extraFlag;
    }

    public static void setOutputFlag(boolean outputFlag) {
        // Writes the same DriverConfig.logEnabled field as the debug-model setters.
        DriverConfig.logEnabled = outputFlag;
    }

    public static void setCmdPrefix(boolean cmdPrefix) {
        DriverLog.logDebug(TAG, " call setCmdPrefix(" + cmdPrefix + ") ");
        // sendCommand clears this flag for the duration of its transfer and then sets it back.
        DriverConfig.cmdPrefix = cmdPrefix;
    }

    /**
     * When there is no device or the device rejects the change, it returns false and leaves the
     * stored baud rate and frame limits untouched; status is never changed here.
     */
    public static synchronized boolean changeBaudrate(int baudrate) {
        DriverLog.logDebug(TAG, " call changeBaudrate(" + baudrate + ")");
        if (device != null) {
            boolean result = device.changeBaudrate(baudrate, DovilaApi.sampleRate);
            if (result) {
                DovilaApi.baudrate = baudrate;
                applyEncodePreLength(DovilaApi.baudrate);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static synchronized boolean changeSampleRate(int sampleRate) {
        DriverLog.logDebug(TAG, " call changeSampleRate(" + sampleRate + ")");
        // When initialized, this stops audio and sets status to -4 before the device is asked.
        uninitAudio();
        if (device != null) {
            // The new rate is stored before the device answers, so it stays stored even when the
            // change fails.
            DovilaApi.sampleRate = sampleRate;
            int result = device.changeSampleRate(baudrate, DovilaApi.sampleRate);
            if (result == 1) {
                // Status 1 here makes transCommand usable again without a call to initAudio.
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

    public static void setPreLength(int preLength) {
        DriverLog.logDebug(TAG, " call setPreLength(" + preLength + ") ");
        FrameConfig.preLength = preLength;
        if (baudrate == 0) {
            // Example: preLength 50 gives 50*184/100 = 92 at baud 0 and 50*735/100 = 367 at baud
            // 3, since integer division drops the .5. With any other baud, preLength is stored and
            // preLimit is left as it was.
            FrameConfig.preLimit = preLength * 184 / 100;
        } else {
            if (baudrate != 3) {
                return;
            }

            FrameConfig.preLimit = preLength * 735 / 100;
        }

    }

    public static void setEndLength(int endLength) {
        DriverLog.logDebug(TAG, " call setEndLength(" + endLength + ") ");
        FrameConfig.endLength = endLength;
        if (baudrate == 0) {
            // Example: endLength 10 gives 18 at baud 0 and 73 at baud 3, since the fractions are
            // truncated.
            FrameConfig.endLimit = endLength * 184 / 100;
        } else {
            if (baudrate != 3) {
                return;
            }

            FrameConfig.endLimit = endLength * 735 / 100;
        }

    }

    private static void applyEncodePreLength(int encodeType) {
        DriverLog.logDebug(TAG, " call setEncodePreLength(" + encodeType + ") ");
        // Reapplies the current lengths, so the limits are rescaled using DovilaApi.baudrate;
        // callers store the new baud rate first.
        setPreLength(FrameConfig.preLength);
        setEndLength(FrameConfig.endLength);
    }

    public static void setAbsZero(boolean isRemoveZero) {
        DriverLog.logDebug(TAG, " call setAbsZero(" + isRemoveZero + ") ");
        DriverConfig.absZero = isRemoveZero;
    }

    public static void setMaxAmplitude(int sensitivity) {
        DriverLog.logDebug(TAG, " call setMaxAmplitude(" + sensitivity + ") ");
        // The cast wraps values outside the short range: 12000 gives +12000 and -12000, but 40000
        // becomes -25536.
        FrameConfig.setMaxPositive((short) sensitivity);
        FrameConfig.setMaxNegative((short) (-sensitivity));
    }

    public static int getMinAvailableAmplitude() {
        return DriverConfig.minAvailableAmplitude;
    }

    public static void setMinAvailableAmplitude(int minAmp) {
        DriverLog.logDebug(TAG, " call setMinAvailableAmplitude(" + minAmp + ") ");
        DriverConfig.minAvailableAmplitude = minAmp;
    }

    public static void setFixWave(boolean isFixWave) {
        DriverLog.logDebug(TAG, " call fixWave(" + isFixWave + ") ");
        DriverConfig.fixWave = isFixWave;
    }

    public static void setBufferLimit(int bufferLimit) {
        // Unlike the other buffer setters, this one writes no log line.
        DriverConfig.bufferLimit = bufferLimit;
    }

    public static void setInitBufferArgs(int initBufferArgs) {
        DriverLog.logDebug(TAG, " call setInitBufferArgs(" + initBufferArgs + ") ");
        // AudioUtils.createRecord shifts this left by 10 to get the minimum record buffer in
        // bytes, so 4 means 4096; it takes effect the next time a recorder is created.
        DriverConfig.initBufferArgs = initBufferArgs;
    }

    public static void setInitTrackBufferArgs(int initTrackBufferArgs) {
        DriverLog.logDebug(TAG, " call setInitTrackBufferArgs(" + initTrackBufferArgs + ") ");
        // AudioUtils.createTrack multiplies the system minimum track buffer by this value.
        DriverConfig.initTrackBufferArgs = initTrackBufferArgs;
    }

    public static void setTimeout(int timeoutms) {
        DriverLog.logDebug(TAG, " call setTimeOut(" + timeoutms + ")");
        // uninitAudio uses this value to back-date AudioUtils.timestamp.
        DriverConfig.timeOut = timeoutms;
    }

    public static void setStartTime(long startTimeoutms) {
        // Stored in timeoutMillis, which is a different field from the timeOut that setTimeout
        // writes.
        DriverConfig.timeoutMillis = startTimeoutms;
    }

    public static void setFileSaveMode(int mode) {
        DriverLog.logDebug(TAG, " call setFileSaveMode(" + mode + ")");
        DriverConfig.fileSaveMode = mode;
    }

    private static void configureFrame(int min_buffer_size, int baud_rate) {
        if (baud_rate == 0) {
            // Example, baud 0 with min_buffer_size 100: shortFrame = 184 - 50 + 18 = 152 and
            // longFrame = 14700*152/3675 = 608, which is 4 times as large.
            FrameConfig.shortFrame = 184 - min_buffer_size / 2 + 18;
            FrameConfig.longFrame = 14700 * FrameConfig.shortFrame / 3675;
            FrameConfig.preLimit = FrameConfig.shortFrame;
            FrameConfig.endLimit = 184;
        } else {
            if (baud_rate != 3) {
                return;
            }

            // Example, baud 3 with min_buffer_size 100: longFrame = 735 - 50 + 73 = 758 and
            // shortFrame = 3675*758/14700 = 189 after truncating 189.5. Any other baud changes
            // nothing.
            FrameConfig.longFrame = 735 - min_buffer_size / 2 + 73;
            FrameConfig.shortFrame = 3675 * FrameConfig.longFrame / 14700;
            FrameConfig.preLimit = FrameConfig.longFrame;
            FrameConfig.endLimit = 735;
        }

    }

    public static void registerFileUtils(Class baseFileUtil) {
        DriverLog.logDebug(TAG, " call registerFileUtils(" + baseFileUtil + ")");
        // Passes the class straight to FileUtilsBridge.register.
        FileUtilsBridge.register(baseFileUtil);
    }

}
