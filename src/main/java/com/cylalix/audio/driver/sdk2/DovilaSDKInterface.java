/*
 * Static front end over AudioApi. It caches the current baudrate and sample rate, and wraps most
 * AudioApi setters so they log and return false instead of throwing. It also runs the connection
 * check. Loading the class runs initDovilaSDK4, so the first call already finds AudioApi set up at
 * baudrate 3 and 44100 Hz. On plug-in, handleHeadSet6 raises the music volume and blocks on an
 * AutoCheckTask in a single-thread executor. That task resets audio and calls autoCheck5, which
 * probes at baudrate 3 and then 0. The flags connected and checking, and the cached rates, are
 * plain static fields shared by all callers without locking.
 */
package com.cylalix.audio.driver.sdk2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.dovila.DovilaConfig;
import com.cylalix.audio.config.dovila.MobileConfig;
import com.cylalix.audio.driver.core.V.AudioApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSDKInterface
{
  public static final String TAG = "DovilaSDKInterface";
  public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
  public static final String STATE_KEY = "Dovila State";
  public static final String HEADSET_STATE_KEY = "Headset Plug State";
  /**
   * Codes returned by transCommand when cmd, res, cmdLen or a chained reply is rejected.
   */
  public static final int ERROR_CMD_INVALID = -11;
  public static final int ERROR_RES_INVALID = -12;
  public static final int ERROR_LENGTH_INVALID = -13;
  public static final int ERROR_FRAME_INVALID = -14;
  public static final int ERROR_PARAM_INVALID = -15;
  /**
   * Baudrate codes accepted by applyBaudrate; the log messages call 3 "14700" and 0 "3675".
   */
  public static final int BAUDRATE_3675 = 0;
  public static final int BAUDRATE_14700 = 3;
  public static final int SAMPLE_RATE_44100 = 44100;
  public static final int SAMPLE_RATE_22050 = 22050;
  public static final int SAMPLE_RATE_11025 = 11025;
  /**
   * Result codes of the check methods; callers such as AutoCheckTask treat only RESULT_SUCCESS as
   * success.
   */
  protected static final int RESULT_TIMEOUT = 1000;
  protected static final int RESULT_FAILED = 1001;
  protected static final int RESULT_SUCCESS = 1002;
  /**
   * Set true only by a successful probe in autoCheck5, checkResponse or checkBaudrateWithConfig.
   */
  protected static boolean connected = false;
  /**
   * Mirror of the last baudrate AudioApi accepted. applyBaudrate stores only 0 or 3, while
   * changeBaudrate stores whatever value AudioApi accepted.
   */
  private static int baudrate = 3;
  private static int sampleRate = 44100;
  private static boolean initialized;
  /**
   * True while a probe runs. setAutoCheckEnabled(false) also leaves it true.
   */
  private static boolean checking;
  /**
   * One worker thread, so checks never overlap. handleHeadSet6 shuts it down on unplug and
   * replaces it on the next plug-in.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(1);
  private static boolean autoConfigEnabled = true;
  private static boolean autoCheckEnabled = true;
  private static int reserved = 0;

  /**
   * Runs once at class load, so any static call first enables logging and initializes AudioApi.
   */
  static
  {
    setLogEnabled(true);
    initDovilaSDK4();
  }
/**
 * 获取波特率。
 * @return  波特率，其值为3或0。
 */
public static int getBaudrate()
  {
    // Returns the cached field, not a value read back from AudioApi, so it reflects only changes
    // made through this class.
    return baudrate;
  }

  static int autoCheck5(Context paramContext)
    throws IOException, ParserConfigurationException, SAXException
  {
    // With checks disabled, returns 1000 without touching audio; AutoCheckTask maps that to false.
    if (!autoCheckEnabled)
      return 1000;
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.autoCheck().");
    checking = true;
    // The same five-byte probe is sent at each baudrate, and the 260-byte reply buffer is reused
    // for both attempts.
    byte[] arrayOfByte1 = new byte[] { -16, -61, 0, 0, 0 };
    byte[] arrayOfByte2 = new byte[260];
    // Baudrate 3 is tried first. If AudioApi refuses to switch to it, baudrate 0 is never tried
    // and the method returns 1001.
    if (applyBaudrate(3))
    {
      // Applies the stored configuration for this baudrate before probing, unless auto config has
      // been turned off.
      autoConfig(3, paramContext);
      AudioApi.setTimeOut6(1000);
      int k = AudioApi.transCommand10(arrayOfByte1, arrayOfByte1.length, arrayOfByte2);
      // Success needs at least two reply bytes, the last being 0 and the one before it -112. A
      // count below 2, including a negative error, fails before the array is read.
      if ((k >= 2) && (arrayOfByte2[(k - 1)] == 0) && (arrayOfByte2[(k - 2)] == -112))
      {
        SdkLog.logDebug(TAG, "autoCheck() success. Current baudrate = 14700.");
        checking = false;
        connected = true;
        baudrate = 3;
        return 1002;
      }
      // Fallback to baudrate 0 after the probe at 3 got no valid reply.
      if (applyBaudrate(0))
      {
        autoConfig(0, paramContext);
        AudioApi.setTimeOut6(1000);
        int m = AudioApi.transCommand10(arrayOfByte1, arrayOfByte1.length, arrayOfByte2);
        if ((m >= 2) && (arrayOfByte2[(m - 1)] == 0) && (arrayOfByte2[(m - 2)] == -112))
        {
          SdkLog.logDebug(TAG, "autoCheck() success. Current baudrate = 3675.");
          checking = false;
          connected = true;
          baudrate = 0;
          return 1002;
        }
        SdkLog.logError(TAG, "autoCheck() failed. Current baudrate = 3675.");
      }
    }
    // Reached when a baudrate switch fails or both probes fail. The timeout stays at 1000 ms here;
    // AutoCheckTask restores it afterwards.
    checking = false;
    connected = false;
    return 1001;
  }

  public static int transCommand(byte[] paramArrayOfByte, int paramInt, byte[] paramArrayOfByte1)
  {
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
    // Arguments are checked in order: cmd must have at least 5 bytes (-11), res at least 250 bytes
    // (-12), and cmdLen must be from 1 to cmd.length (-13).
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 5))
    {
      SdkLog.logError(TAG, "cmd is null, or too short.");
      return -11;
    }
    // Number of bytes already written into res across chained replies.
    int i = 0;
    if ((paramArrayOfByte1 == null) || (paramArrayOfByte1.length < 250))
    {
      SdkLog.logError(TAG, "res is null, or too short.");
      return -12;
    }
    if ((paramInt <= 0) || (paramInt > paramArrayOfByte.length))
    {
      SdkLog.logError(TAG, "cmdLen is less than 0, or larger than length of cmd.");
      return -13;
    }
    // Each pass sends one command and appends one reply. The loop repeats only when a reply
    // announces more data and it still fits in res.
    while (true)
    {
      // A fresh 300-byte buffer is used on each pass, and k is clamped to it below, so a larger
      // count from AudioApi cannot index past its end.
      byte[] arrayOfByte1 = new byte[300];
      int k = AudioApi.transCommand10(paramArrayOfByte, paramInt, arrayOfByte1);
      Log.d(TAG, "complete Dovila Api transCommand...");
      // A zero or negative count from AudioApi goes straight back to the caller, even if earlier
      // pieces were already copied into res.
      if (k <= 0)
        return k;
      if (k > arrayOfByte1.length)
        k = arrayOfByte1.length;
      // A reply with fewer than 4 bytes, or without the two marker bytes at its end, is final and
      // is copied whole.
      if ((k < 4) || (arrayOfByte1[(k - 2)] != -120) || (arrayOfByte1[(k - 1)] != -127))
      {
        // Copies only as much as fits. For example, i = 240 with a 250-byte res and k = 20 copies
        // 10 bytes and returns 250.
        int n = Math.min(k, paramArrayOfByte1.length - i);
        System.arraycopy(arrayOfByte1, 0, paramArrayOfByte1, i, n);
        return i + n;
      }
      // 以0x88 0x81结尾的响应表示还有后续数据，其前两个字节为后续数据长度
      int m = arrayOfByte1[(k - 4)] << 8 | 0xFF & arrayOfByte1[(k - 3)];
      // m is the big-endian count in the two bytes before the marker. A 10-byte reply ending 0x00
      // 0x14 0x88 0x81 gives m = 20 and 6 data bytes.
      if (m > 0)
      {
        // A negative i1 means the data part fits with room to spare. For example, i = 0, k = 10
        // and a 250-byte res give i1 = -244, so 6 bytes are copied, i becomes 6, and the next pass
        // sends a command requesting m bytes.
        int i1 = i + (k - 4) - paramArrayOfByte1.length;
        if (i1 < 0)
        {
          System.arraycopy(arrayOfByte1, 0, paramArrayOfByte1, i, k - 4);
          i += k - 4;
          // This follow-up replaces cmd only inside this method; (byte)m keeps just the low 8 bits
          // of the count.
          paramArrayOfByte = new byte[] { -16, -128, 0, 0, (byte)m };
          paramInt = 5;
        }
        else
        {
          // When the data would fill res exactly or overflow it, only the part that fits is
          // copied, and the exchange stops even though more data was announced.
          int n1 = Math.min(k - 4, paramArrayOfByte1.length - i);
          System.arraycopy(arrayOfByte1, 0, paramArrayOfByte1, i, n1);
          return i + n1;
        }
      }
      else if (m == 0)
      {
        // m == 0 marks the last piece. Its data bytes are copied, truncated if res is short, and
        // the total is returned.
        int j = i + (k - 4) - paramArrayOfByte1.length;
        if (j < 0)
        {
          System.arraycopy(arrayOfByte1, 0, paramArrayOfByte1, i, k - 4);
          return i + (k - 4);
        }
        int n2 = Math.min(k - 4, paramArrayOfByte1.length - i);
        System.arraycopy(arrayOfByte1, 0, paramArrayOfByte1, i, n2);
        return i + n2;
      }
      else
      {
        // m is negative when the high length byte is 0x80 or above, because the byte sign-extends
        // in the shift; that ends the exchange with -14.
        SdkLog.logError(TAG, "Invalid length of following data.");
        return ERROR_FRAME_INVALID;
      }
    }
  }

  protected static int checkResponse(byte[] paramArrayOfByte, byte[] paramArrayOfByte1, String paramString)
  {
    // Sends the whole array and applies the same trailing -112, 0 test as autoCheck5, but leaves
    // baudrate unchanged. The message is logged only on success.
    int i = AudioApi.transCommand10(paramArrayOfByte, paramArrayOfByte.length, paramArrayOfByte1);
    if ((i >= 2) && (paramArrayOfByte1[(i - 1)] == 0) && (paramArrayOfByte1[(i - 2)] == -112))
    {
      SdkLog.logDebug(TAG, paramString);
      checking = false;
      connected = true;
      return 1002;
    }
    checking = false;
    connected = false;
    return 1001;
  }

  private static void autoConfig(int paramInt, Context paramContext)
    throws IOException, ParserConfigurationException, SAXException
  {
    // Skipped after setAutoConfigEnabled(false); otherwise DovilaConfig configures the given
    // baudrate.
    if (!autoConfigEnabled)
      return;
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
    DovilaConfig.autoConfigure(paramInt, paramContext);
  }
/**
 * 解析指定的配置文件。
 * @param path          文件路径。
 * @param versionid     版本序号。
 * @param paramContext  Android Context的对象。
 * @throws IOException
 * @throws ParserConfigurationException
 * @throws SAXException
 */
public static void saveConfig(String path, int versionid, Context paramContext)
    throws IOException, ParserConfigurationException, SAXException
  {
    // Delegates directly, so parser and I/O exceptions reach the caller unchanged.
    DovilaConfig.parseConfig(path, versionid, paramContext);
  }
/**
 * 设置SDK的log开关。
 * @param   paramBoolean    true开启log，false关闭log
 */
public static void setLogEnabled(boolean paramBoolean)
  {
    // Switches AudioApi debug output and SdkLog together; setStreamEnabled switches only the
    // AudioApi side.
    if (paramBoolean)
    {
      AudioApi.setDebugEnabled(true);
      SdkLog.enableLog();
    }
    else
    {
      AudioApi.setDebugEnabled(false);
      SdkLog.disableLog();
    }
  }

  public static void setAudioFlags(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    try
    {
      // Exceptions are printed and swallowed, so the caller gets no sign of failure.
      AudioApi.setDebugMode(paramBoolean1, paramBoolean2, paramBoolean3);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public static void setAudioFlagsWithPath(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, String path)
  {
    try
    {
      // Same as setAudioFlags plus a path; failures are also only printed.
      AudioApi.setDebugModeAndPath(paramBoolean1, paramBoolean2, paramBoolean3, paramBoolean4, path);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
/**
 * 设置波特率。
 * @param baudrate 波特率，目前可以设置为0和3,对应流量为3675和14700.
 * @return  操作成功返回true，失败返回false。 
 */
public static boolean changeBaudrate(int baudrate)
  {
    // The stored baudrate changes only when AudioApi reports success. A false return from AudioApi
    // or an exception gives false.
    try
    {
      // No check for 0 or 3 happens here, unlike in applyBaudrate; the value is passed to AudioApi
      // as given.
      boolean bool = AudioApi.changeBaudrate7(baudrate);
      if (bool)
        DovilaSDKInterface.baudrate = baudrate;
      else
        return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success:change baudrate to " + String.valueOf(baudrate));
    return true;
  }
  /**
   * SDK中接口的使用前的初始化。
   * @param baudrate 波特率，当前支持波特率为3和0，对应的流量基准为14700和3675。
   * @param samplerate 采样率，取值：44100,22050,11025。
   * @return 操作成功返回true，失败返回false。 
   */
  public static boolean initSDK( int baudrate, int samplerate)
  {
    try
    {
     // The cached baudrate and sampleRate fields are not updated here, so getBaudrate and
     // getSampleRate keep their earlier values after this call.
     AudioApi.initSDK3(baudrate, samplerate);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = " + String.valueOf(samplerate));
    return true;
  }

  /**
   * 处理耳机插拔：插入时将音量调到最大并自动检测设备，拔出时释放音频资源。
   * @param paramContext android上下文类
   * @param pluggedIn 指示耳机是否插入
   * @return 返回操作是否成功
   */
public static boolean handleHeadSet6(Context paramContext, boolean pluggedIn)
    throws InterruptedException, ExecutionException
  {
    SdkLog.logDebug(TAG, "handleHeadSet to "  + pluggedIn);
    if (pluggedIn)
    {
      // Stream 3 is AudioManager.STREAM_MUSIC. It is set to its maximum with flags 0, so no volume
      // UI is shown.
      AudioManager localAudioManager = (AudioManager)paramContext.getSystemService("audio");
      int i = localAudioManager.getStreamMaxVolume(3);
      localAudioManager.setStreamVolume(3, i, 0);
      SdkLog.logDebug(TAG, "Set music volumn to max.");
      // Unplugging calls shutdownNow, so the next plug-in needs a new executor before submit.
      if (executor.isShutdown())
        executor = Executors.newFixedThreadPool(1);
      // Prepares a Looper only when the calling thread has none, since Looper.prepare throws if
      // called twice on one thread.
      if (Looper.myLooper() == null)
        Looper.prepare();
      // Blocks the caller until the task ends, at least the 1.5 s sleep in AutoCheckTask plus the
      // probes. Exceptions thrown by the task arrive wrapped in ExecutionException.
      if (executor.submit(new AutoCheckTask(paramContext)).get().booleanValue())
      {
        SdkLog.logError(TAG, "handleHeadSet() success.");
        return true;
      }
      SdkLog.logError(TAG, "handleHeadSet() failed.");
      return false;
    }
    // Unplug path: shutdownNow attempts to interrupt a running check, then audio is released. This
    // path always returns true.
    executor.shutdownNow();
    AudioApi.uninitAudio7();
    return true;
  }
/**
 * 注册文件操作工具类。
 * @param paramClass  工具类
 * @return 返回操作是否成功
 */
public static boolean registerFileUtils(Class paramClass)
  {
    try
    {
      // The class is handed to AudioApi as given; any exception becomes false.
      AudioApi.registerFileUtils7(paramClass);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: RegisterFileUtils Success");
    return true;
  }
/**
 * 获取采样率。
 * @param 无。
 * @return 采样率。
 */
public static int getSampleRate()
  {
    return sampleRate;
  }

  static int checkBaudrateWithConfig(Context paramContext)
    throws IOException, ParserConfigurationException, SAXException
  {

    // Unlike autoCheck5, this picks a single baudrate from the saved configurations instead of
    // probing both. With checks disabled it returns 1000.
    if (autoCheckEnabled == false)
    {
      return 1000;
    }

    // Configurations for both baudrates are loaded first. With neither present, the method returns
    // 1001 without touching audio.
    MobileConfig localMobileConfig0 = DovilaConfig.loadConfig(0, paramContext);
    MobileConfig localMobileConfig3 = DovilaConfig.loadConfig(3, paramContext);

    if ((localMobileConfig0 == null) && (localMobileConfig3 == null))
    {
      return 1001;
    }

    // A configuration for baudrate 3 wins when both exist. Only that baudrate is switched to and
    // probed, with no fallback.
    if (localMobileConfig3 != null)
    {
      if (!applyBaudrate(3))
      {
        checking = false;
        connected = false;
        return 1001;
      }
      baudrate = 3;
    }
    else if (localMobileConfig0 != null)
    {
      if (!applyBaudrate(0))
      {
        checking = false;
        connected = false;
        return 1001;
      }
      baudrate = 0;
    }

    checking = true;

    int k = 0;
    byte[] arrayOfByte1 = new byte[260];

    AudioApi.setTimeOut6(1000);
    // Same five-byte probe and the same trailing -112, 0 success test as autoCheck5.
    k = AudioApi.transCommand10(new byte[] { -16, -61, 0, 0, 0 }, 5, arrayOfByte1);
    if ((k >= 2) && (arrayOfByte1[(k - 1)] == 0) && (arrayOfByte1[(k - 2)] == -112))
    {
      if(baudrate == 0)
      {
        SdkLog.logDebug(TAG, "autoCheck() success. Current baudrate = 3675.");
      }
      else if(baudrate == 3)
      {
        SdkLog.logDebug(TAG, "autoCheck() success. Current baudrate = 14700.");
      }
      checking = false;
      connected = true;

      return 1002;
    }

    return 1001;
  }

  public static void setStreamEnabled(boolean runtimeStream)
  {
    try {
      AudioApi.setDebugEnabled(runtimeStream);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
/**
 * 动态修改采样率，当前支持11025、22050、44100采样率.
 * @param 	samplerate			采样率。	
 * @return 操作成功返回true，失败返回false。
 */
public static boolean changeSampleRate(int samplerate)
  {
    try
    {
      
      // No check against 44100, 22050 or 11025 here, unlike in applySampleRate. sampleRate is
      // cached only when AudioApi returns true.
      boolean bool = AudioApi.changeSampleRate7(samplerate);
      if (bool)
        DovilaSDKInterface.sampleRate = samplerate;
      else
        return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success:change samplerate to " + String.valueOf(samplerate));
    return true;
  }
/**
 * 读取配置文件版本信息。
 * @param  	context  android上下文类   
 * @return  返回配置文件的版本信息。
 */
public static String readConfig(Context context) throws IOException, ParserConfigurationException, SAXException
{
	return DovilaConfig.readConfigVersion( context);
}

public static void resetSdk()
  {
    // Only re-initializes audio. AutoCheckTask calls releaseSdk first and then this.
    AudioApi.initAudio7();
  }

  public static boolean setTrimEnabled(boolean fixwave)
  {
    try
    {
      // Returns false only when AudioApi throws; nothing is logged.
      AudioApi.setFixWave(fixwave);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }
    return true;
  }
/**
 * 设置录音文件的保存模式。
 * @param  mode   文件保留模式     
 * @return   操作成功返回true，失败返回false。
*/
  public static boolean setFileSaveMode(int mode)
  {
    try
    {
      AudioApi.setFileSaveMode7(Integer.valueOf(mode).intValue());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: set FileSaveMode to " + String.valueOf(mode));
    return true;
  }
/**
 * 释放SDK占用资源.
 * @param 无
 * @return 无
 */
public static void releaseSdk()
  {
    AudioApi.uninitAudio7();
  }
/**
 * 设置是否开启无输入时不播放静音帧逻辑。
 * @param ifcareabszero  设置无输入不播放静音帧帧   	
 * @return 无
 */
public static void setInputEnabled(boolean ifcareabszero)
  {
    try{
	// Exceptions are printed and swallowed; the caller gets no result.
	AudioApi.setAbsZero7(ifcareabszero);
    }
    	catch (Exception localException){
    	localException.printStackTrace();
	}
  }
/**
 * 设置AudioTrack的buffer的倍数，并重新初始化音频。
 * @param size   AudioTrack的buffer的倍数   	
 * @return 操作是否成功
 */
public static boolean setAudioTrackBuffer(int size)
  {
    try{
    // The new multiplier takes effect by tearing audio down and initializing it again;
    // setInitTrackBufferArgs only stores the value.
    AudioApi.setInitTrackBufferArgs7(size);
	AudioApi.uninitAudio7();
	AudioApi.initAudio7();
    }catch (Exception localException){
	 localException.printStackTrace();
        SdkLog.logError(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
	  return false;
    }
    SdkLog.logVerbose(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(size));
    return true;
  }
/**
 * 获取版本号。
 * @param 无
 * @return 返回该SDK的版本号。
 */
public static String getSdkVersion()
  {
    // An exception gives an empty string instead of propagating.
    String version="";
    try{
    	version=AudioApi.getVersion();  
    }
    catch (Exception localException){
    	localException.printStackTrace();
	SdkLog.logError(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        return "";
    }
    return version;
  }
/**
 * 设置AudioRecord的buffer的倍数，并重新初始化音频.
 * @param size  AudioRecord的buffer的倍数   	
 * @return 操作是否成功
 */
public static boolean setAudioRecordBuffer(int size)
  {
    try{
    	// Same store-then-restart sequence as setAudioTrackBuffer, for the recording side;
    	// setInitBufferArgs skips the restart.
    	AudioApi.setInitBufferArgs7(size);
	AudioApi.uninitAudio7();
	AudioApi.initAudio7();
    }catch (Exception localException){
	 localException.printStackTrace();
        SdkLog.logError(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
	  return false;
    }
    SdkLog.logVerbose(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(size));
    return true;
  }
/**
 * 用户手动设置是否需要添加命令前缀
 * @param isneed 是否需要添加命令前缀。	
 * @return 返回boolean值，true 成功，false 失败
 */
public static boolean setCmdPrefix(boolean isneed)
  {
    try
    {
      // AutoCheckTask turns the prefix off during a check and back on afterwards, so a false set
      // here does not survive a plug-in check.
      AudioApi.setCmdPrefix7(isneed);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: Set CmdPrefix to " + isneed);
    return true;
  }

  private static void initDovilaSDK4()
  {
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
    // Matches the field initializers: baudrate 3 and 44100 Hz, then prefix on, debug on and file
    // save mode 0.
    baudrate = 3;
    sampleRate = 44100;
    AudioApi.initSDK3(baudrate, sampleRate);
    AudioApi.setCmdPrefix7(true);
    AudioApi.setDebugEnabled(true);
    AudioApi.setFileSaveMode7(0);
    SdkLog.logDebug(TAG, "initDovilaSDK() finished.");
    initialized = true;
  }

  private static void setAutoConfigEnabled(boolean enable)
  {
    String str;
    // Only later autoConfig calls see the change.
    if (enable)
    {
      str = "openAutoConfig";
      autoConfigEnabled = true;
    }
    else
    {
      str = "closeAutoConfig";
      autoConfigEnabled = false;
    }
    SdkLog.logDebug(TAG, str);
  }
/**
 * 设置初始补零的长度
 * @param prelength   初始补零的长度
 * @return  状态
 */
public static boolean setPreLength(int prelength)
  {
		  try
		    {
		      AudioApi.setPreLength7(prelength);
		    }
		    catch (Exception localException)
		    {
		      localException.printStackTrace();
		      SdkLog.logError(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
		      return false;
		    }
		    SdkLog.logVerbose(TAG, "Success: set setPreLength to " + String.valueOf(prelength));
	 return true;
  }

  private static void setAutoCheckEnabled(boolean enable)
  {
    String str;
    if (enable)
    {
      str = "openAutoCheck";
      // Enabling clears checking and disabling sets it. While checks are off, autoCheck5 and
      // checkBaudrateWithConfig return 1000.
      autoCheckEnabled = true;
      checking = false;
    }
    else
    {
      str = "closeAutoCheck";
      autoCheckEnabled = false;
      checking = true;
    }
    SdkLog.logDebug(TAG, str);
  }
/**
 * 设置结尾补零的长度
 * @param endlength  结尾补零的长度	
 * @return  状态
 */
public static boolean setEndLength(int endlength)
  {
		  try
		    {
		      AudioApi.setEndLength7(endlength);
		    }
		    catch (Exception localException)
		    {
		      localException.printStackTrace();
		      SdkLog.logError(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
		      return false;
		    }
		    SdkLog.logVerbose(TAG, "Success: set setEndLength to " + String.valueOf(endlength));
	 return true;
  }
/**
 * 回放前延时时长设置
 * @param spare  回放前延时时长
 * @return  状态
 */
public static boolean setPlayDelay(int spare)
  {
	try
    {
      AudioApi.setSpare(spare);
    }
	catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: set PlayDelay to " + String.valueOf(spare));
    return true;
  }
/**
 * 设置算法区间内波形的最大幅度。
 * @param maxamplitude 算法区间内波形的最大幅度
 * @return 状态
 */
public static boolean setMaxAmplitude(int maxamplitude)
  {
	try
    {
      AudioApi.setMaxAmplitude7(maxamplitude);
    }
	catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: set MaxAmplitude to " + String.valueOf(maxamplitude));
    return true;
  }
/**
 * 设置最小有效波形的最大振幅。
 * @param minavailableamplitude 最小有效波形的最大振幅
 * @return 状态
 */
public static boolean setMinAvailableAmplitude(int minavailableamplitude)
  {
	try
    {
      AudioApi.setMinAvailableAmplitude7(minavailableamplitude);
    }
	catch (Exception localException)
    {
      localException.printStackTrace();
      SdkLog.logError(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
      return false;
    }
    SdkLog.logVerbose(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(minavailableamplitude));
    return true;
  }
/**
 * 设置Timeout时间
 * @param timeout Timeout时间
 * @return 状态
 */
public static boolean setTimeOut(int timeout)
  {
	  try
	    {
	      // Checks overwrite this value: they set 1000 ms, and AutoCheckTask resets it to 3000 ms
	      // afterwards.
	      AudioApi.setTimeOut6(timeout);
	    }
		catch (Exception localException)
	    {
	      localException.printStackTrace();
	      SdkLog.logError(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
	      return false;
	    }
	    SdkLog.logVerbose(TAG, "Success: set Timeout to " + String.valueOf(timeout));
	    return true;
  }
/**
 * 设置AudioRecord的buffer的倍数。
 * @param size  AudioRecord的buffer的倍数
 * @return 状态
 */
public static boolean setInitBufferArgs(int size)
  {
	  try
	    {
	      AudioApi.setInitBufferArgs7(size);
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	      SdkLog.logError(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
	      return false;
	    }
	    SdkLog.logVerbose(TAG, "Success: setInitBuffer ");
	    return true;
  }
/**
 * 设置AudioTrack的buffer的倍数。
 * @param size   AudioTrack的buffer的倍数 	
 * @return 状态
 */
public static boolean setInitTrackBufferArgs(int size)
  {
	  try
	    {
	      AudioApi.setInitTrackBufferArgs7(size);
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	      SdkLog.logError(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
	      return false;
	    }
	    SdkLog.logVerbose(TAG, "Success: setInitTrackBuffer ");
	    return true;
  }

  private static boolean applyBaudrate(int baud)
  {
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
    String str;
    // Only 0 and 3 are accepted; any other value logs an error and returns false without calling
    // AudioApi.
    if ((baud != 0) && (baud != 3))
    {
      str = "Wrong baudrate.";
    }
    else
    {
      if (AudioApi.changeBaudrate7(baud))
      {
        SdkLog.logDebug(TAG, "Change baudrate success.");
        baudrate = baud;
        return true;
      }
      str = "Change baudrate failed.";
    }
    SdkLog.logError(TAG, str);
    return false;
  }

  private static boolean applySampleRate(int samplerate)
  {
    SdkLog.logDebug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
    String str;
    // Accepts only 44100, 22050 and 11025. sampleRate is cached only after AudioApi reports
    // success.
    if ((samplerate != 44100) && (samplerate != 22050) && (samplerate != 11025))
    {
      str = "Wrong samplerate.";
    }
    else
    {
      if (AudioApi.changeSampleRate7(samplerate))
      {
        SdkLog.logDebug(TAG, "Change samplerate success.");
        sampleRate = samplerate;
        return true;
      }
      str = "Change samplerate failed.";
    }
    SdkLog.logError(TAG, str);
    return false;
  }
}
