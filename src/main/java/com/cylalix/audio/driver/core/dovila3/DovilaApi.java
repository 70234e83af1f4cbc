/*
 * Static entry point to the audio link. The init methods create one shared SerialLink, set frame
 * and preamble sample counts in FrameConfig, and store the link's init result in lastResult.
 * lastResult is the readiness gate: transCommand exchanges only when it equals 1, and otherwise
 * returns the stored value. uninitAudio sets it to -4, while initAudio and a successful
 * changeSampleRate set it back to 1. setPreLength, setEndLength and isValidConfig read the stored
 * baudrate and sampleRate, so they depend on an init having run.
 */
package com.cylalix.audio.driver.core.dovila3;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.IV.audio.EngineControl;
import com.cylalix.audio.driver.core.IV.codec.FrameConfig;
import com.cylalix.audio.driver.core.IV.codec.SerialLink;
import com.cylalix.audio.driver.core.IV.input.OutputControl;
import com.cylalix.audio.driver.core.IV.reflect.FileUtilsBridge;
import com.cylalix.audio.driver.core.IV.util.HeadsetConfig;
import com.cylalix.audio.driver.core.IV.util.HexUtil;
import com.cylalix.audio.driver.core.IV.util.Logger;

/**
 * Dovila音频通信API
 */
public class DovilaApi {

    private static final String TAG = "DovilaApi";

    private static SerialLink link;

    private static int sampleRate = 44100;

    private static int baudrate = 0;
    /**
     * Guards only against re-running init. Exchanges check lastResult instead, so after
     * uninitAudio this stays true while transCommand is refused.
     */
    private static boolean initialized = false;
    /**
     * Set only while initSdkWithFrame configures; any call to it that sees this set does nothing.
     */
    private static boolean initializing = false;
    /**
     * Starts at -9, so transCommand returns -9 until an init succeeds.
     */
    private static int lastResult = -9;

    /**
     * 返回sdk版本
     */
    public static String getVersion() {
        return "V3.00.00.R3430";
    }


    /**
     * The baudrate argument is not used; the check and the exchange use the stored baudrate, the
     * exchange with a fixed 3000 ms timeout.
     */
    private static synchronized int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate, long timeOut){
        Logger.debug(TAG, " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        int result;

        // Returns the stored code, for example -9 before init or -4 after uninitAudio, so the
        // caller sees why nothing was sent.
        if(!isInitialized()){
            return lastResult;
        }

        // Validates the stored rate, the one the exchange uses.
        if (isValidConfig(sampleRate, DovilaApi.baudrate) == false) {
            return -5;
        }

        Logger.debug(TAG, "send->"
                + HexUtil.toHexString(cmd, cmd.length));
        // 收发使用当前设置的波特率和固定超时
        result = link.transceive(cmd, cmdLen, resBuf, DovilaApi.baudrate,
                3000);
        // The result is used as the dump length, so a non-negative result is the number of bytes
        // received into resBuf.
        Logger.debug(TAG, "receive->"
                + HexUtil.toHexString(resBuf, result));

        return result;

    }

    /**
     * Shortest form, also used by sendCommandWithPrefix; returns the byte count or the code from
     * the private overload.
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
        Logger.debug(TAG,
                " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return transCommand(cmd, cmdLen, resBuf, 0,
                3000L);
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate) {
        return transCommand(cmd, cmdLen, resBuf, baudrate, 3000L);
    }


    /**
     * Passes cmd to OutputControl as a file path and switches OutputControl to mode 1 for a single
     * one-byte exchange, then back to mode 0. Returns the exchange's result.
     */
    public static int sendCommandWithPrefix(String cmd, byte[] resBuf) {
        byte oneByte = 0x00;
        boolean prefix = false;
        int size = 0;

        // 发送时关闭指令前缀
        if (HeadsetConfig.cmdPrefix) {
            // Prefix is switched off for this send and restored afterwards.
            HeadsetConfig.cmdPrefix = !HeadsetConfig.cmdPrefix;
            prefix = true;
        }

        OutputControl.setFilePath(cmd);
        OutputControl.setMode(1);
        // The one command byte is 0x00, and the prefix is off during this exchange.
        size = transCommand(new byte[]{oneByte}, 1, resBuf);
        // Restores the prefix only if it was on before; if it was off, it stays off.
        if (prefix) {
            HeadsetConfig.cmdPrefix = true;
        }

        // Mode is reset to 0 whatever it was before this call.
        OutputControl.setMode(0);

        return size;
    }

    /**
     * 初始化，需要指定baudrate和samplerate
     *
     * @param baudrate
     * @param samplerate
     */
    public static void initSdk(int baudrate, int samplerate) {
        Logger.debug(TAG, " call initSDK(" + baudrate + "," + samplerate + ") ");

        try {
            // A fixed 100 ms pause happens on every call, including calls that only switch rates.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A first successful init stores both rates and builds the link. Later calls only switch a
        // rate that differs, through changeBaudrate or changeSampleRate.
        if (!DovilaApi.initialized) {
            DovilaApi.baudrate = baudrate;
            // Runs after the baudrate is stored, because setPreLength and setEndLength scale by
            // the stored rate.
            setEncodePreLength(baudrate);

            sampleRate = samplerate;

            // The link is built once, with the first sample rate. A failed init keeps it, and a
            // retry reuses it.
            if (DovilaApi.link == null) {
                DovilaApi.link = new SerialLink(sampleRate);
            }

            DovilaApi.lastResult = DovilaApi.link.init(baudrate,
                    samplerate);
            // Only a link result of 1 marks the SDK initialized. Any other value stays in
            // lastResult for transCommand to return.
            if (lastResult == 1)
                DovilaApi.initialized = true;
            Logger.debug(TAG, "init:" + DovilaApi.initialized);
        } else {
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }

            if (DovilaApi.sampleRate != samplerate) {
                // changeSampleRate runs uninitAudio first, so on failure lastResult is left at -4
                // and exchanges are refused.
                changeSampleRate(samplerate);
            }
        }

    }

    /**
     * 指定帧大小和频率初始化
     * @param extra 频率
     * @param len   帧长
     * @param baudrate 波特率
     */
    public static void initSdkWithFrame(int extra, int len, int baudrate) {
        // Here extra is the sample rate. len shortens the frame by half its value from a base
        // length that depends on the baudrate.
        Logger.debug(TAG, " call initSDK(" + extra + "," + len + ", "+ baudrate + ") ");

        if (!DovilaApi.initialized) {
            if(!DovilaApi.initializing){
                DovilaApi.initializing = true;

                sampleRate = extra;
                if (DovilaApi.link == null) {
                    DovilaApi.link = new SerialLink(sampleRate);
                }

                // A baudrate other than 0 or 3 leaves FrameConfig untouched but is still passed to
                // link.init.
                switch (baudrate){
                    case 0:
                        // Example: len 40 gives 184 - 20 + 18 = 182 samples, and the mode 3 length
                        // becomes 182 * 14700 / 3675 = 728, exactly four times as many.
                        FrameConfig.frameLengthMode0 = 184 - (len/2) + 18;

                        //按比例计算另一波特率下的帧长
                        FrameConfig.frameLengthMode3 = FrameConfig.frameLengthMode0 * 14700 / 3675;
                        // preSampleCount is set directly here rather than through setPreLength, so
                        // preLength is not consulted.
                        FrameConfig.preSampleCount = FrameConfig.frameLengthMode0;
                        FrameConfig.endSampleCount = 184;
                        break;
                    case 3:
                        // Example: len 40 gives 735 - 20 + 73 = 788 samples, and the mode 0 length
                        // becomes 788 * 3675 / 14700 = 197.
                        FrameConfig.frameLengthMode3 = 735 - (len/2) + 73;

                        FrameConfig.frameLengthMode0 = FrameConfig.frameLengthMode3 * 3675 / 14700;
                        FrameConfig.preSampleCount = FrameConfig.frameLengthMode3;
                        FrameConfig.endSampleCount = 735;
                        break;
                }

                // The stored baudrate follows the rate given to the link.
                DovilaApi.baudrate = baudrate;
                DovilaApi.lastResult = DovilaApi.link.init(baudrate,
                        extra);
                if (lastResult == 1)
                    DovilaApi.initialized = true;
                DovilaApi.initializing = false;
                Logger.debug(TAG, "init:" + DovilaApi.initialized);
            }
        } else {
            // Once initialized, only the baudrate is switched; a different sample rate passed as
            // extra is not applied.
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }
        }

    }

    /**
     * 初始化，只需指定baudrate，采样频率使用当前设置（默认44.1k）
     * @param baudrate
     */
    public static void initSdk(int baudrate) {
        Logger.debug(TAG, " call initSDK(" + baudrate + ") ");

        // Uses the current sampleRate, which stays 44100 unless an earlier call changed it.
        if (!DovilaApi.initialized) {
            DovilaApi.baudrate = baudrate;
            setEncodePreLength(baudrate);

            if (DovilaApi.link == null) {
                DovilaApi.link = new SerialLink(sampleRate);
            }
            DovilaApi.lastResult = DovilaApi.link.init(baudrate,
                    sampleRate);
            if (lastResult == 1)
                DovilaApi.initialized = true;
            Logger.debug(TAG, "init:" + DovilaApi.initialized);
        } else {
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }
        }

    }
    
    /**
		 * 注册FileUtils类 
		 * 
		 * @param fClass
		 *            目标类型
		 * 
		 */
    public static void registerFileUtils(Class fClass) {
        Logger.debug(TAG, " call registerFileUtils(" + fClass + ")");
        FileUtilsBridge.register(fClass);
    }

    /**
     * 设置指令是否需要加头字符
     * 
     * @param prefix
     */
    public static void setCmdPrefix(boolean prefix) {
        Logger.debug(TAG, " call setCmdPrefix(" + prefix + ") ");
        HeadsetConfig.cmdPrefix = prefix;
    }

    /**
     * Debug信息输出开关
     * 
     * @param isDebug
     * @param isSave
     * @param isDebug2
     */
    public static void setDebugModel(boolean isDebug, boolean isSave,
            boolean isDebug2) {
        Logger.debug(TAG, " call debugModel(" + isDebug + "," + isSave + ","
                + isDebug2 + ") ");
        HeadsetConfig.debugEnabled = isDebug;
        // When neither isSave nor isDebug2 is set, fileSaveMode keeps its previous value.
        if (isSave && isDebug2) {
            HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_BOTH;
        } else if (isSave) {
            HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_PRIMARY;
        } else if (isDebug2) {
            HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_SECONDARY;
        }
    }
    
    /**
    * Debug信息输出开关
    * 
    * @param isDebug
    * @param isSave
    * @param isDebug2
    */
   public static void setDebugModelExtended(boolean isDebug, boolean isSave,
         boolean isDebug2,boolean cover, String prefix) {
       Logger.debug(TAG, " call debugModel(" + isDebug + "," + isSave + ","
               + isDebug2 + "," + cover + "," +prefix+ ") ");
       HeadsetConfig.debugEnabled = isDebug;
       if (isSave && isDebug2) {
           HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_BOTH;
       } else if (isSave) {
           HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_PRIMARY;
       } else if (isDebug2) {
           HeadsetConfig.fileSaveMode = HeadsetConfig.MODE_SECONDARY;
       }

       // Unlike setDebugModel, this also sets the prefix HexUtil uses.
       HexUtil.prefix = prefix;
   }

    /**
     * 改变采样率
     * 
     * @param sample
     * @return
     */
    public synchronized static boolean changeSampleRate(int sample) {
        Logger.debug(TAG, " call changeSampleRate(" + sample + ")");
        uninitAudio();
        if (DovilaApi.link != null) {
            sampleRate = sample;
            if (link.changeSampleRate(baudrate, sampleRate)== 1) {
                DovilaApi.lastResult = 1;
                return true;
            } else {
                DovilaApi.lastResult = -4;
                return false;
            }
        }
        return false;
    }

    /**
     * 初始化Audio
     */
    public static void initAudio() {
        Logger.debug(TAG, " call initAudio()");
        // Acts only after a successful init. Setting lastResult to 1 re-enables transCommand after
        // an uninitAudio.
        if (DovilaApi.initialized) {
            Logger.debug(TAG, "Do initSDK!");
            EngineControl.startAudio();
            DovilaApi.lastResult = 1;
        }
    }

    /**
     * 反初始化Audio
     */
    public static void uninitAudio() {
        Logger.debug(TAG, " call uninitAudio()");

        if (DovilaApi.initialized) {
            Logger.debug(TAG, "Do uninitSDK!");
            // Besides stopping audio, this resets the link status to 0 and places lastActiveTime a
            // full timeOutMs before now. The -4 then blocks transCommand until initAudio runs.
            EngineControl.stopAudio();
            DovilaApi.link.status = 0;
            EngineControl.lastActiveTime = SystemClock.elapsedRealtime() - HeadsetConfig.timeOutMs;
            DovilaApi.lastResult = -4;
        }
    }

    /**
     * 设置最大波型幅值
     * 
     * @param maxAmplitude
     */
    public static void setMaxAmplitude(int maxAmplitude) {
        Logger.debug(TAG, " call setMaxAmplitude(" + maxAmplitude + ") ");
        // The cast keeps only the low 16 bits, so 40000 becomes -25536. The minimum is the
        // negation of the cast value.
        short max = (short) maxAmplitude;
        FrameConfig.setMaxAmplitude(max);
        FrameConfig.setMinAmplitude((short) -max);
    }
    
    /**
     * 修复数据，用于开发用途
     * @param fixWaveData
     */
	public static void setFixWave(boolean fixWaveData) {
		Logger.debug(TAG, " call fixWave(" + fixWaveData + ") ");
		HeadsetConfig.fixWave = fixWaveData;
	}

    /**
     * 设置最低识别波形振幅
     * @param amplitude
     */
    public static void setMinAvailableAmplitude(int amplitude) {
        Logger.debug(TAG, " call setMinAvailableAmplitude(" + amplitude + ") ");
        HeadsetConfig.minAvailableAmplitude = amplitude;
    }

    public static void setDebugEnabled(boolean debug) {
        HeadsetConfig.debugEnabled = debug;
    }
	
	/**
	 * Readiness means lastResult is 1, not that the initialized flag is set.
	 */
	private static boolean isInitialized(){
		if(DovilaApi.lastResult == 1)
			return true;
		
		return  false;
	}

    /**
     * 设置绝对零
     * @param extra
     */
    public static void setAbsZero(boolean extra) {
        Logger.debug(TAG, " call setAbsZero(" + extra + ") ");
        HeadsetConfig.absZero = extra;
    }


    public static void setExtra(int extra){
        HeadsetConfig.spare = extra;
    }


    /**
     * 设置通信时长（ms）
     * @param timeout
     */
    public static void setTimeOut(int timeout) {
        Logger.debug(TAG, " call setTimeOut(" + timeout + ")");
        HeadsetConfig.timeOutMs = timeout;
    }

    /**
     * 设置文件保存模式
     * @param save
     */
    public static void setFileSaveMode(int save) {
        Logger.debug(TAG, " call setFileSaveMode(" + save + ")");
        HeadsetConfig.fileSaveMode = save;
    }

    /**
     * 设置前导长度（百分比），按当前波特率换算为采样数
     * @param outTime
     */
    public static void setPreLength(int outTime) {
        // outTime is a percentage of 184 samples at baudrate 0 or of 735 at baudrate 3. Example:
        // 50 at baudrate 0 gives 50 * 184 / 100 = 92. Other baudrates store the percentage but
        // leave preSampleCount unchanged.
        Logger.debug(TAG, " call setPreLength(" + outTime + ") ");
        FrameConfig.preLength = outTime;

        if (baudrate == 0) {
            FrameConfig.preSampleCount = FrameConfig.preLength * 184 / 100;
        } else if (baudrate == 3) {
            FrameConfig.preSampleCount = FrameConfig.preLength * 735 / 100;
        }
    }

    public static void setEndLength(int endTime) {
        Logger.debug(TAG, " call setEndLength(" + endTime + ") ");
        FrameConfig.endLength = endTime;

        if (baudrate == 0) {
            // Same scaling as the preamble: 100 at baudrate 3 gives 735 samples.
            FrameConfig.endSampleCount = FrameConfig.endLength * 184 / 100;
        } else if (baudrate == 3) {
            FrameConfig.endSampleCount = FrameConfig.endLength * 735 / 100;
        }
    }

    /**
     * The argument is only logged. Both lengths are recomputed from the stored baudrate and the
     * current percentages, so this must run after the baudrate is stored.
     */
    private static void setEncodePreLength(int baudrate) {
        Logger.debug(TAG, " call setEncodePreLength(" + baudrate + ") ");

        setPreLength(FrameConfig.preLength);
        setEndLength(FrameConfig.endLength);
    }

    /**
     * 改变波特率
     * @param baudrate 波特率
     * @return
     */
    public static synchronized boolean changeBaudrate(int baudrate) {
        Logger.debug(TAG, " call changeBaudrate(" + baudrate + ")");
        if (DovilaApi.link != null) {
            // The stored baudrate and the recomputed lengths change only when the link accepts the
            // new rate; without a link nothing changes.
            if (link.changeBaudrate(baudrate, sampleRate)) {
            	DovilaApi.baudrate = baudrate;
                setEncodePreLength(baudrate);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts baudrate 0 at 44100, 22050 or 11025, and baudrate 3 only at 44100. Example: (22050,
     * 3) is rejected, while (11025, 0) passes.
     */
    private static boolean isValidConfig(int samplerate, int baudrate) {
        boolean isValidBaudrate = (baudrate == 0 || baudrate == 3);
        boolean isValidSampleRate = (samplerate == 44100
                || samplerate == 22050 || samplerate == 11025);
        if (!isValidSampleRate || !isValidBaudrate)
            return false;
        if (samplerate == 44100)
            return true;
        if (baudrate == 3)
            return false;
        return true;
    }

    /**
     * Set InitBuffer args
     * @param args
     */
    public static void setInitBufferArgs(int args) {
        Logger.debug(TAG, " call setInitBufferArgs(" + args + ") ");
        HeadsetConfig.initBufferArgs = args;
    }

    /**
     * Set TrackBuffer init args.
     * @param args
     */
    public static void setInitTrackBufferArgs(int args) {
        Logger.debug(TAG, " call setInitTrackBufferArgs(" + args + ") ");
        HeadsetConfig.initTrackBufferArgs = args;
    }
    
}
