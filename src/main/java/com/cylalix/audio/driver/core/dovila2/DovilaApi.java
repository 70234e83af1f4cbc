/*
 * Static front end that configures a shared Encoder and sends commands through it, keeping the
 * baud mode, sample rate and last result code in class-wide fields. One of the initSDK variants
 * must succeed first: it creates the Encoder, calls its init and sets lastResult, and transmits
 * are refused, returning lastResult, until that equals CODE_OK. uninitAudio5 drops lastResult to
 * CODE_FAILED, and initAudio5 or a successful changeSampleRate5 restores CODE_OK. The baud fields
 * hold the mode codes MODE_1200 (0) and MODE_9600 (3), which also choose the 184 or 735 base for
 * FrameSettings sample counts.
 */
package com.cylalix.audio.driver.core.dovila2;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.III.audio.AudioTrackController;
import com.cylalix.audio.driver.core.III.codec.Encoder;
import com.cylalix.audio.driver.core.III.codec.FrameSettings;
import com.cylalix.audio.driver.core.III.util.AudioConfig;
import com.cylalix.audio.driver.core.III.util.ByteUtils2;
import com.cylalix.audio.driver.core.III.util.Logger;
import com.cylalix.audio.driver.core.III.input.AudioSource;
import com.cylalix.audio.driver.core.III.reflect.FileUtilsReflect;

public class DovilaApi {
    private static final String TAG = "DovilaApi";
    private static Encoder encoder;
    private static boolean initialized;
    private static boolean initializing;
    /**
     * Holds the code from the last init or audio change; isReady compares it with
     * AudioConfig.CODE_OK, so transmits stay refused until an init succeeds.
     */
    private static int lastResult = -9;
    /**
     * Holds MODE_1200 or MODE_9600 rather than a bit rate; isValidConfig rejects any other value.
     */
    private static int baudrate;
    private static int sampleRate = AudioConfig.SAMPLE_RATE_44100;

    public static final int MODE_1200 = 0;
    public static final int MODE_9600 = 3;


    /**
     * Sends a single zero byte with the command prefix switched off while AudioSource reads from
     * the file at fp. It then turns the prefix back on only if it was on before, and puts
     * AudioSource into record mode whatever mode it was in before.
     */
    public static int transCommandWithPrefix(String fp, byte[] resBuf){
        byte[] cmd = {(byte) 0};
        boolean flag = false;
        if (AudioConfig.cmdPrefix) {
            flag = true;
            AudioConfig.cmdPrefix = false;
        }

        AudioSource.setFilePath(fp);
        AudioSource.setMode(AudioSource.MODE_FILE);

        int len = transCommand8(cmd, 1, resBuf);

        if (flag) AudioConfig.cmdPrefix = true;
        AudioSource.setMode(AudioSource.MODE_RECORD);
        return len;
    }

    public static int transCommand8(byte[] cmd, int cmdLen, byte[] resBuf) {
        Logger.debug(TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return transCommandTimeout(cmd, cmdLen, resBuf, 0, 3000L);
    }

    public static int transCommandWithBaud(byte[] cmd, int cmdLen, byte[] resBuf, int baud){
        return transCommandTimeout(cmd, cmdLen, resBuf, baud, 3000L);
    }

    /**
     * The check and transmit use the stored baudrate, and transmit a fixed 3000 ms, so the baud
     * and timeout arguments are not used.
     */
    private static synchronized int transCommandTimeout(byte[] cmd, int cmdLen, byte[] resBuf, int baud, long timeout) {
        Logger.debug(TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        // Refuses to send before a successful init and after uninitAudio5, returning the stored
        // code instead.
        if(!isReady()) {
            return lastResult;
        }
        if (!isValidConfig(sampleRate, baudrate)) {
            return AudioConfig.CODE_INVALID_PARAM;
        }
        Logger.debug(TAG,"send->" + ByteUtils2.toHexString(cmd, cmd.length));
        int ret = encoder.transmit(cmd, cmdLen, resBuf, baudrate, 3000);
        Logger.debug(TAG,"receive->" + ByteUtils2.toHexString(resBuf,ret));
        return ret;
    }

    public static String getVersion() {
        return "V3.00.00.R3430";
    }

    public static void initSDK2(int baud, int rate) {
        Logger.debug(TAG, " call initSDK(" + baud + "," + rate + ") ");
        try {
            // Waits 100 ms on every call, whether or not the SDK is already initialized.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!initialized) {
            // baudrate is stored before refreshEncodeLengths runs, because that method reads this
            // field, not its argument.
            baudrate = baud;
            refreshEncodeLengths(baud);
            sampleRate = rate;
            if(encoder == null) encoder = new Encoder(sampleRate);
            lastResult = encoder.init(baud, rate);
            if(lastResult == AudioConfig.CODE_OK) {
                initialized = true;
            }
            Logger.debug(TAG,"init:" + initialized);
        }else{
            // Once initialized, a new baud or rate goes through the change methods;
            // changeSampleRate5 also releases audio first.
            if(baudrate != baud) {
                changeBaudrate5(baud);
            }
            if(sampleRate != rate) {
                changeSampleRate5(rate);
            }
        }
    }

    public static void initSDKWithArgs(int sampleRate, int bufferSize, int baud) {
        Logger.debug(TAG, " call initSDK(" + sampleRate + "," + bufferSize + ", " + baud + ") ");
        if (!initialized) {
            // initializing is cleared after each attempt, so a failed init can be retried.
            if (!initializing) {
                initializing = true;

                DovilaApi.sampleRate = sampleRate;
                if (encoder == null) encoder = new Encoder(DovilaApi.sampleRate);
                // Runs before encoder.init; baud is stored into baudrate first.
                baudrate = baud;
                // Sets the FrameSettings pad and sample counts from bufferSize; unlike the other
                // init methods, this path does not apply the preLength/endLength percentages.
                configureFrameSize(bufferSize, baud);
                lastResult = encoder.init(baud, DovilaApi.sampleRate);
                if (lastResult == AudioConfig.CODE_OK)
                    initialized = true;
                initializing = false;
                Logger.debug(TAG, "init:" + initialized);
            }
        }else{
            // Only the baud is changed here; once initialized, a different sampleRate argument is
            // ignored.
            if(baudrate != baud) {
                changeBaudrate5(baud);
            }
        }
    }

    public static void registerFileUtils5(Class fileUtilsClass) {
        Logger.debug(TAG, " call registerFileUtils(" + fileUtilsClass + ")");
        FileUtilsReflect.register(fileUtilsClass);
    }

    public static void setCmdPrefix5(boolean cmdPrefix) {
        Logger.debug(TAG, " call setCmdPrefix(" + cmdPrefix + ") ");
        AudioConfig.cmdPrefix = cmdPrefix;
    }

    public static void setDebugModel(boolean enable, boolean saveSource, boolean saveReceive) {
        Logger.debug(TAG, " call debugModel(" + enable + "," + saveSource + "," + saveReceive + ") ");
        AudioConfig.logEnabled = enable;
        // If both save flags are false, saveMode keeps its previous value.
        if (saveSource && saveReceive) {
            AudioConfig.saveMode = AudioConfig.MODE_FLAG_BOTH;
        } else if(saveSource){
            AudioConfig.saveMode = AudioConfig.MODE_FLAG1;
        } else if(saveReceive){
            AudioConfig.saveMode = AudioConfig.MODE_FLAG2;
        } else {
            return;
        }
    }

    public static void setDebugModelWithPath(boolean enable, boolean saveSource, boolean saveReceive,boolean autoDelete, String path) {
        Logger.debug(TAG, " call debugModel(" + enable + "," + saveSource + "," + saveReceive + "," + autoDelete+"," + path + ") ");
        AudioConfig.logEnabled = enable;
        if (saveSource && saveReceive) {
            AudioConfig.saveMode = AudioConfig.MODE_FLAG_BOTH;
        } else if(saveSource){
            AudioConfig.saveMode = AudioConfig.MODE_FLAG1;
        } else if(saveReceive){
            AudioConfig.saveMode = AudioConfig.MODE_FLAG2;
        }
        // The path is stored even when no save flag is set and saveMode is unchanged.
        ByteUtils2.savePath = path;
    }

    public static synchronized boolean changeSampleRate5(int sampleRate) {
        Logger.debug(TAG, " call changeSampleRate(" + sampleRate + ")");
        // Releasing audio sets lastResult to CODE_FAILED when initialized; only a successful
        // encoder change sets it back to CODE_OK, so after a failure transmits stay refused.
        uninitAudio5();
        if (encoder != null) {
            // The new rate is stored before the encoder call, so it remains even when the change
            // fails.
            DovilaApi.sampleRate = sampleRate;
            if (encoder.changeSampleRate(baudrate, DovilaApi.sampleRate) == AudioConfig.CODE_OK) {
                lastResult = AudioConfig.CODE_OK;
            } else {
                lastResult = AudioConfig.CODE_FAILED;
                return false;
            }
        } else
            return false;

        return true;

    }

    public static void initAudio5() {
        Logger.debug(TAG, " call initAudio()");
        // Does nothing before init; afterwards it re-enables transmits by setting CODE_OK once
        // AudioTrackController.initAudio has been called.
        if(initialized) {
            Logger.debug(TAG, "Do initSDK!");
            AudioTrackController.initAudio();
            lastResult = AudioConfig.CODE_OK;
        }
    }

    public static void initSDKWithBaudrate(int baudrate) {
        Logger.debug(TAG, " call initSDK(" + baudrate + ") ");
        if(!initialized) {
            DovilaApi.baudrate = baudrate;
            refreshEncodeLengths(baudrate);
            if(encoder == null) encoder = new Encoder(sampleRate);
            lastResult = encoder.init(baudrate, sampleRate);
            if(lastResult == AudioConfig.CODE_OK)
                initialized = true;
            Logger.debug(TAG,"init:" + initialized);
        }else{
            if(DovilaApi.baudrate != baudrate) {
                changeBaudrate5(baudrate);
            }
        }
    }

    // derives the padding lengths of both modes from the buffer size, based on the given mode
    private static void configureFrameSize(int bufferSize, int baudrate){

        // Worked example with bufferSize 200: MODE_1200 gives padLength1200 = 184-100+18 = 102 and
        // padLength9600 = 102*14700/3675 = 408. MODE_9600 gives padLength9600 = 735-100+73 = 708
        // and padLength1200 = 708*3675/14700 = 177. Any other baud leaves FrameSettings untouched.
        if (baudrate == MODE_1200) {
            FrameSettings.padLength1200 = 184 - bufferSize / 2 + 18;
            FrameSettings.padLength9600 = FrameSettings.padLength1200 * 14700 / 3675;
            FrameSettings.preSampleCount = FrameSettings.padLength1200;
            FrameSettings.endSampleCount = 184;
        } else if (baudrate == MODE_9600) {
            FrameSettings.padLength9600 = 735 - bufferSize / 2 + 73;
            FrameSettings.padLength1200 = FrameSettings.padLength9600 * 3675 / 14700;
            FrameSettings.preSampleCount = FrameSettings.padLength9600;
            FrameSettings.endSampleCount = 735;
        }
    }

    public static void setAbsZero5(boolean v) {
        Logger.debug(TAG, " call setAbsZero(" + v + ") ");
        AudioConfig.absZero = v;
    }

    public static void uninitAudio5() {
        Logger.debug(TAG, " call uninitAudio()");
        if(initialized) {
            Logger.debug(TAG, "Do uninitSDK!");
            AudioTrackController.releaseAudio();
            encoder.state = 0;
            // Back-dates lastReleaseTime by AudioConfig.timeOut milliseconds from the current
            // elapsed time.
            AudioTrackController.lastReleaseTime = SystemClock.elapsedRealtime() - AudioConfig.timeOut;
            lastResult = AudioConfig.CODE_FAILED;
        }
    }


    public static void setMaxAmplitude5(int amplitude) {
        Logger.debug(TAG, " call setMaxAmplitude(" + amplitude + ") ");
        // The minimum is set to the negative of the maximum, so the two bounds are symmetric about
        // zero.
        FrameSettings.setMaxAmplitude((short) amplitude);
        FrameSettings.setMinAmplitude((short) -amplitude);
    }

    public static void fixWave2(boolean v) {
        Logger.debug(TAG, " call fixWave(" + v + ") ");
        AudioConfig.fixWave = v;
    }

    private static boolean isValidConfig(int sampleRate, int baudrate) {
        // Accepts MODE_1200 at 44100, 22050 or 11025 Hz, and MODE_9600 only at 44100 Hz; for
        // example MODE_9600 with 22050 returns false.
        if(baudrate != MODE_1200 && baudrate != MODE_9600) return false;
        if(sampleRate != AudioConfig.SAMPLE_RATE_44100 && sampleRate != AudioConfig.SAMPLE_RATE_22050
                && sampleRate != AudioConfig.SAMPLE_RATE_11025) return false;
        if(sampleRate != AudioConfig.SAMPLE_RATE_44100 && baudrate == MODE_9600) return false;
        return true;
    }

    public static void setMinAvailableAmplitude5(int amplitude) {
        Logger.debug(TAG, " call setMinAvailableAmplitude(" + amplitude + ") ");
        AudioConfig. minAvailableAmplitude = amplitude;
    }

    public static void setDebugEnabled(boolean enable) {
        AudioConfig.logEnabled = enable;
    }

    private static boolean isReady(){
        return lastResult == AudioConfig.CODE_OK;
    }

    public static void setInitBufferArgs5(int scala) {
        Logger.debug(TAG, " call setInitBufferArgs(" + scala + ") ");
        AudioConfig. initBufferArgs = scala;
    }

    public static void setInitTrackBufferArgs5(int scala) {
        Logger.debug(TAG, " call setInitTrackBufferArgs(" + scala + ") ");
        AudioConfig. initTrackBufferArgs = scala;
    }

    public static synchronized boolean changeBaudrate5(int baudrate) {
        Logger.debug(TAG, " call changeBaudrate(" + baudrate + ")");
        if(encoder != null) {
            // baudrate and the sample counts change only when the Encoder accepts the new baud; on
            // failure the old values stay.
            if(encoder.changeBaudrate(baudrate, DovilaApi.sampleRate)) {
                DovilaApi.baudrate = baudrate;
                refreshEncodeLengths(baudrate);
            } else
                return false;
        }else
            return false;

        return true;
    }

    public static void setTimeOut4(int timeout) {
        Logger.debug(TAG, " call setTimeOut(" + timeout + ")");
        AudioConfig.timeOut = timeout;
    }

    public static void setExtraValue(int flag) {
        AudioConfig.extra = flag;
    }

    public  static void setFileSaveMode5(int fileMode) {
        Logger.debug(TAG, " call setFileSaveMode(" + fileMode + ")");
        AudioConfig.saveMode = fileMode;
    }

    public static void setPreLength5(int preLength) {
        Logger.debug(TAG, " call setPreLength(" + preLength + ") ");
        FrameSettings.preLength = preLength;
        // preLength is a percentage of 184 samples for MODE_1200 or of 735 for MODE_9600,
        // truncated: 50 gives 92 or 367. With any other stored baud only the percentage is saved.
        if (baudrate == MODE_1200) {
            FrameSettings.preSampleCount = 184 * preLength / 100;
        } else if (baudrate == MODE_9600) {
            FrameSettings.preSampleCount = 735 * preLength / 100;
        }
    }

    public static void setEndLength5(int endLength) {
        Logger.debug(TAG, " call setEndLength(" + endLength + ") ");
        FrameSettings.endLength = endLength;
        // Same rule as setPreLength5 for the trailing count; for example 100 gives 184 or 735.
        if (baudrate == MODE_1200) {
            FrameSettings.endSampleCount = 184 * endLength / 100;
        } else if (baudrate == MODE_9600) {
            FrameSettings.endSampleCount = 735 * endLength / 100;
        }
    }

    private static void refreshEncodeLengths(int baud) {
        // The baud argument is only logged. Both counts are recomputed from the stored baudrate
        // and the current percentages, which replaces any values set by configureFrameSize.
        Logger.debug(TAG, " call setEncodePreLength(" + baud + ") ");
        setPreLength5(FrameSettings.preLength);
        setEndLength5(FrameSettings.endLength);
    }
}
