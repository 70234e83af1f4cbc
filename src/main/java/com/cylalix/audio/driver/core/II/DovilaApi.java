/*
 * Provides a static front end for a TransceiverDriver that sends a command and decodes the reply.
 * One of the initSdk methods must succeed first, which makes status 1; every transCommand call
 * then goes through the synchronized doTransCommand, using the stored baudRate and sampleRate. The
 * fields baudRate, sampleRate, status, initialized and sdk are shared by all methods, and the many
 * setters write into Config and FrameConfig. After uninitAudio, status is -4, so commands return
 * -4 until initAudio or a successful changeSampleRate sets it back to 1. The initialized flag
 * stays true once set.
 */
package com.cylalix.audio.driver.core.II;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.II.audio.NativeEngine;
import com.cylalix.audio.driver.core.II.codec.FrameConfig;
import com.cylalix.audio.driver.core.II.codec.TransceiverDriver;
import com.cylalix.audio.driver.core.II.input.AudioSource;
import com.cylalix.audio.driver.core.II.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.II.util.ByteUtils;
import com.cylalix.audio.driver.core.II.util.Config;
import com.cylalix.audio.driver.core.II.util.Logger;

public class DovilaApi {
    private static final String TAG = "DovilaApi";
    private static int baudRate;
    private static boolean initialized;
    /**
     * Holds -9 before any init, the driver's init result afterwards, and -4 after uninitAudio or a
     * failed sample-rate change; transmission runs only while it is 1.
     */
    private static int status = -9;
    private static boolean initStarted = false;
    /**
     * Used by initSdk(int), which takes no rate of its own, so that path runs at 44100 unless
     * another call stored a different rate.
     */
    private static int sampleRate = 44100;
    private static TransceiverDriver sdk;

    //发文件指令
    public static int sendFileCommand(String filePath, byte[] resBuf) {
        byte[] cmd = new byte[1];
        boolean cmdPrefix = Config.cmdPrefix;
        boolean tempResetCmdFlag = false;
        if (cmdPrefix) {
            tempResetCmdFlag = true;
            Config.cmdPrefix = false; //文件发送方式，不发送指令部分

        }

        AudioSource.setFilePath(filePath);
        AudioSource.setMode(1);
        int len = transCommand(cmd, cmd.length, resBuf);
        if (tempResetCmdFlag) {
            Config.cmdPrefix = true;
        }
        AudioSource.setMode(0);
        return len;
    }

    /**
     * 传输指令。使用默认的波特率和超时
     *
     * @param cmd    发送指令内容
     * @param cmdLen cmd数组的有效长度
     * @param resBuf 解码后数据结果
     * @return int 接收命令的总的字节数
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
        Logger.logDebug(TAG, " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        // Passes rate 0 and a 3000 ms timeout.
        return doTransCommand(cmd, cmdLen, resBuf, 0, 3000L);
    }

    /**
     * 传输指令。
     *
     * @param cmd    发送指令内容
     * @param cmdLen cmd数组的有效长度
     * @param resBuf 解码后数据结果
     * @param rate   波特率，0或3
     * @return int 接收命令的总的字节数
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int rate) {

        return doTransCommand(cmd, cmdLen, resBuf, rate, 3000L);
    }

    /**
     * Synchronized, so only one transmission runs at a time. The rate and timeout arguments are
     * not used: the check and the send use the stored baudRate, and the send a fixed 3000 ms.
     */
    private static synchronized int doTransCommand(byte[] cmd, int cmdLen, byte[] resBuf, int rate, long timeout) {
        Logger.logDebug(TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        // Before any init this returns -9; after uninitAudio it returns -4.
        if (!isInitialized()) {
            return status;
        }

        //检查采样率和模式
        if (!checkSampleRateAndMode(sampleRate, baudRate)) {
            return -5;
        }

        Logger.logDebug(TAG, "send->" + ByteUtils.toHexString(cmd, cmd.length));
        int len = sdk.transmit(cmd, cmdLen, resBuf, baudRate, 3000);
        Logger.logDebug(TAG, "receive->" + ByteUtils.toHexString(resBuf, len));
        return len;
    }


    public static String getVersion() {
        return "V3.00.00.R3430";
    }

    /**
     * 初始化
     */
    public static void initSdkWithSampleRate(int baudRate, int sampleRate) {
        Logger.logDebug(TAG, " call initSDK(" + baudRate + "," + sampleRate + ") ");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!initialized) {

            DovilaApi.baudRate = baudRate;
            // Runs after baudRate is stored, because setPreLength and setEndLength choose their
            // factor from the stored field.
            DovilaApi.setEncodePreLength(baudRate);
            DovilaApi.sampleRate = sampleRate;
            if (sdk == null) {
                sdk = new TransceiverDriver(DovilaApi.sampleRate);
            }
            status = sdk.init(baudRate, sampleRate);
            if (status == 1) {
                initialized = true;
            }
            Logger.logDebug(TAG, "init:" + initialized);
        } else {
            if (DovilaApi.baudRate != baudRate) {
                // The baud rate changes first because changeSampleRate passes the stored baudRate
                // to the driver, so it sees the new value if that switch succeeded.
                changeBaudrate(baudRate);
            }
            if (DovilaApi.sampleRate != sampleRate) {
                changeSampleRate(sampleRate);
            }

        }
    }


    /**
     * initStarted is cleared after each attempt, so a failed init can be retried.
     */
    public static void initSdkWithBuffer(int sampleRate, int bufferSize, int baudRate) {
        Logger.logDebug(TAG, " call initSDK(" + sampleRate + "," + bufferSize + ", " + baudRate + ") ");
        if (!initialized) {
            if (initStarted) {
                return;
            }
            initStarted = true;
            DovilaApi.baudRate = baudRate;
            DovilaApi.sampleRate = sampleRate;
            if (sdk == null) {
                sdk = new TransceiverDriver(DovilaApi.sampleRate);
            }
            //配置帧长
            configFrameLength(bufferSize, baudRate);
            status = sdk.init(baudRate, sampleRate);
            if (status == 1) {
                initialized = true;
            }
            initStarted = false;
            Logger.logDebug(TAG, "init:" + initialized);
        } else {
            if (DovilaApi.baudRate != baudRate) {
                changeBaudrate(baudRate);
            }


        }
    }

    public static void registerFileUtils(Class fileUtils) {
        Logger.logDebug(TAG, " call registerFileUtils(" + fileUtils + ")");
        FileUtilsReflector.registerUtils(fileUtils);
    }

    public static void setCmdPrefix(boolean v) {
        Logger.logDebug(TAG, " call setCmdPrefix(" + v + ") ");
        Config.cmdPrefix = v;
    }

    /**
     * debugEnabled is written even when neither A nor B is set; only fileSaveMode keeps its old
     * value in that case.
     */
    public static void setDebugModel(boolean debug, boolean A, boolean B) {
        Logger.logDebug(TAG, " call debugModel(" + debug + "," + A + "," + B + ") ");
        Config.debugEnabled = debug;
        if (A && B) {
            Config.fileSaveMode = Config.DEBUG_MODE_BOTH;
        } else if (A) {
            Config.fileSaveMode = Config.DEBUG_MODE_LEFT;
        } else if (B) {
            Config.fileSaveMode = Config.DEBUG_MODE_RIGHT;
        } else {
            return; //都没有打开debug参数，啥都不做
        }

    }

    /**
     * Same as setDebugModel, but the tag is stored in ByteUtils in every case.
     */
    public static void setDebugModelWithTag(boolean debug, boolean A, boolean B, boolean debugVer, String tag) {
        Logger.logDebug(TAG, " call debugModel(" + debug + "," + A + "," + B + "," + debugVer + "," + tag + ") ");
        Config.debugEnabled = debug;
        if (A && B) {
            Config.fileSaveMode = Config.DEBUG_MODE_BOTH;
        } else if (A) {
            Config.fileSaveMode = Config.DEBUG_MODE_LEFT;
        } else if (B) {
            Config.fileSaveMode = Config.DEBUG_MODE_RIGHT;
        }

        ByteUtils.tag = tag;
    }

    /**
     * Stops audio first (status -4 if initialized), then stores the new rate even if the driver
     * rejects it. Status becomes 1 on success, which re-enables transmission, or -4 on failure.
     */
    public static synchronized boolean changeSampleRate(int sampleRate) {
        Logger.logDebug(TAG, " call changeSampleRate(" + sampleRate + ")");
        uninitAudio();
        if (sdk != null) {

            DovilaApi.sampleRate = sampleRate;

            boolean success = sdk.changeSampleRate(baudRate, DovilaApi.sampleRate) == 1;

            if (success) {
                status = 1;
            } else {
                status = -4;
            }
            return success;
        }
        return false;
    }

    /**
     * Does nothing before a successful init; otherwise status returns to 1 after startAudio.
     */
    public static void initAudio() {
        Logger.logDebug(TAG, " call initAudio()");
        if (initialized) {
            Logger.logDebug(TAG, "Do initSDK!");
            NativeEngine.startAudio();
            status = 1;
        }
    }

    public static void initSdk(int baudRate) {
        Logger.logDebug(TAG, " call initSDK(" + baudRate + ") ");

        if (!initialized) {
            DovilaApi.baudRate = baudRate;
            DovilaApi.setEncodePreLength(baudRate);
            if (sdk == null) {
                sdk = new TransceiverDriver(DovilaApi.sampleRate);
            }
            status = sdk.init(baudRate, DovilaApi.sampleRate);
            if (status == 1) {
                initialized = true;
            }


            Logger.logDebug(TAG, "init:" + initialized);
        } else {
            if (DovilaApi.baudRate != baudRate) {
                changeBaudrate(baudRate);
            }
        }
    }


    /**
     * Example for baud 0 and bufferSize 100: 184 - 50 + 18 = 152, and the other length is 152 *
     * 14700 / 3675 = 608. For baud 3 the same size gives 758, and 758 * 3675 / 14700 truncates to
     * 189. Any other baud leaves FrameConfig unchanged.
     */
    private static void configFrameLength(int bufferSize, int baudRate) {
        if (baudRate == 0) {
            FrameConfig.baud0FrameLength = 184 - bufferSize / 2 + 18;
            FrameConfig.baud3FrameLength = FrameConfig.baud0FrameLength * 14700 / 3675;
            FrameConfig.preLengthSamples = FrameConfig.baud0FrameLength;
            FrameConfig.endLengthSamples = 184;
        } else if (baudRate == 3) {
            FrameConfig.baud3FrameLength = 735 - bufferSize / 2 + 73;
            FrameConfig.baud0FrameLength = FrameConfig.baud3FrameLength * 3675 / 14700;
            FrameConfig.preLengthSamples = FrameConfig.baud3FrameLength;
            FrameConfig.endLengthSamples = 735;
        }
    }

    public static void setAbsZero(boolean flag) {
        Logger.logDebug(TAG, " call setAbsZero(" + flag + ") ");
        Config.absZero = flag;
    }

    /**
     * initialized stays true, so initAudio can restart audio, but status -4 blocks transCommand.
     * lastStopTime is set back by Config.timeout; for example, at an elapsed time of 10000 with a
     * timeout of 3000, it is set to 7000.
     */
    public static void uninitAudio() {
        Logger.logDebug(TAG, " call uninitAudio()");
        if (initialized) {
            Logger.logDebug(TAG, "Do uninitSDK!");
            NativeEngine.stopAudio();


            sdk.state = 0;
            NativeEngine.lastStopTime = SystemClock.elapsedRealtime() - Config.timeout;
            status = -4;
        }
    }

    public static void setMaxAmplitude(int maxAmplitude) {
        Logger.logDebug(TAG, " call setMaxAmplitude(" + maxAmplitude + ") ");
        // Both bounds are cast to short, so values above 32767 wrap; for example, 40000 becomes
        // -25536.
        FrameConfig.setMaxAmplitude((short) maxAmplitude);
        FrameConfig.setMinAmplitude((short) (-maxAmplitude));

    }

    public static void setFixWave(boolean fixWave) {
        Logger.logDebug(TAG, " call fixWave(" + fixWave + ") ");
        Config.fixWave = fixWave;
    }


    /**
     * Rate 0 accepts 44100, 22050 and 11025, rate 3 accepts only 44100, and every other rate is
     * refused.
     */
    private static boolean checkSampleRateAndMode(int sampleRate, int rate) {
        if (rate == 0 || rate == 3) {
            if (sampleRate == 44100 || sampleRate == 22050 || sampleRate == 11025) {

                if (sampleRate == 22050 || sampleRate == 11025) {
                    if (rate == 3) {
                        // 当使用mode=3时,采样率不能设置为11025或者22050.
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    public static void setMinAvailableAmplitude(int minAvailableAmplitude) {
        Logger.logDebug(TAG, " call setMinAvailableAmplitude(" + minAvailableAmplitude + ") ");
        Config.minAvailableAmplitude = minAvailableAmplitude;
    }


    public static void setDebugEnabled(boolean enable) {
        Config.debugEnabled = enable;
    }

    /**
     * Reads status rather than the initialized flag, so it returns false after uninitAudio even
     * though initialized is still true.
     */
    private static boolean isInitialized() {
        return status == 1;
    }


    public static void setInitBufferArgs(int val) {
        Logger.logDebug(TAG, " call setInitBufferArgs(" + val + ") ");
        Config.initBufferArgs = val;
    }

    public static void setInitTrackBufferArgs(int initTrackBufferArgs) {
        Logger.logDebug(TAG, " call setInitTrackBufferArgs(" + initTrackBufferArgs + ") ");
        Config.initTrackBufferArgs = initTrackBufferArgs;

    }

    /**
     * Returns false when no driver exists. The stored rate and the pre/end sample counts change
     * only when the driver accepts the new rate.
     */
    public synchronized static boolean changeBaudrate(int baudRate) {
        Logger.logDebug(TAG, " call changeBaudrate(" + baudRate + ")");
        if (sdk != null) {
            boolean success = sdk.changeBaudrate(baudRate, DovilaApi.sampleRate);
            if (success) {
                DovilaApi.baudRate = baudRate;
                //更新时延配置
                DovilaApi.setEncodePreLength(baudRate);

            }
            return success;
        }
        return false;


    }


    public static void setTimeOut(int timeout) {
        Logger.logDebug(TAG, " call setTimeOut(" + timeout + ")");
        Config.timeout = timeout;
    }

    public static void setExtraFlag(int extraFlag) {
        Config.extraFlag = extraFlag;
    }

    public static void setFileSaveMode(int fileSaveMode) {
        Logger.logDebug(TAG, " call setFileSaveMode(" + fileSaveMode + ")");
        Config.fileSaveMode = fileSaveMode;
    }

    /**
     * 设置帧长
     */
    public static void setPreLength(int prefix) {
        Logger.logDebug(TAG, " call setPreLength(" + prefix + ") ");
        FrameConfig.preLength = prefix;
        // The prefix is scaled by 184 at baud 0 or 735 at baud 3, then divided by 100: a prefix of
        // 100 gives 184 or 735 samples. At any other baud, preLengthSamples keeps its old value.
        if (baudRate == 0) {
            FrameConfig.preLengthSamples = prefix * 184 / 100;
        } else if (DovilaApi.baudRate == 3) {
            FrameConfig.preLengthSamples = prefix * 735 / 100;
        }
    }


    public static void setEndLength(int postfix) {
        Logger.logDebug(TAG, " call setEndLength(" + postfix + ") ");
        FrameConfig.endLength = postfix;
        // Uses the same scaling as setPreLength: a postfix of 50 at baud 3 gives 36750 / 100 = 367
        // samples.
        if (DovilaApi.baudRate == 0) {
            FrameConfig.endLengthSamples = postfix * 184 / 100;
        } else if (DovilaApi.baudRate == 3) {
            FrameConfig.endLengthSamples = postfix * 735 / 100;
        }
    }


    /**
     * The parameter is only logged. The current pre and end lengths are rescaled with the stored
     * baudRate, so that field must be set before this is called.
     */
    private static void setEncodePreLength(int baudRate) {

        Logger.logDebug(TAG, " call setEncodePreLength(" + baudRate + ") ");
        setPreLength(FrameConfig.preLength);
        setEndLength(FrameConfig.endLength);
    }


}
