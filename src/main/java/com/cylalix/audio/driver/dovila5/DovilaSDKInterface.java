/*
 * Static facade over the DovilaSdk driver that caches the chosen baud index, sample rate and
 * auto-check flags in static fields shared by every caller. The static block initializes the
 * driver the first time the class is used. On a plug-in, handleHeadSet7 runs AutoCheckTask on a
 * single-thread pool, which calls autoCheck6 to probe at index 3 and then index 0 with a fixed
 * five-byte command, accepting a reply that ends in 0x90 0x00. transCommand reassembles replies
 * the device splits into chunks ending in 0x88 0x81. Many setters wrap one DovilaSdk call, print
 * and log any exception and turn it into a false result.
 */
package com.cylalix.audio.driver.dovila5;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.VI.DovilaConfig;
import com.cylalix.audio.config.VI.MobileConfigEntry;
import com.cylalix.audio.driver.core.VI.DovilaSdk;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Dovila音频通信核心方法类<BR>
 * 1. 音频驱动编解码控制；<BR>
 * 2. 通信控制；<BR>
 * 
 */
public class DovilaSDKInterface
{
	/** Log标签 */
	public final static String LOG_TAG = "DovilaSDKInterface";

	/** 静态自定义 Action自动检测 */
	public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";

	/** 状态栏TITLE */
	public static final String STATE_TITLE = "Dovila State";

	/** 耳机状态栏TITLE */
	public static final String HEADSET_STATE_TITLE = "Headset Plug State";

	/** 命令参数不正确 */
	public static final int ERR_CMD_NULL = -11;

	/** 响应参数不正确 */
	public static final int ERR_RES_NULL = -12;

	/** 命令长度不正确 */
	public static final int ERR_CMD_LEN = -13;

	public static final int ERR_CODE_14 = -14;

    public static final int ERR_CODE_15 = -15;

    /** 波特率-3675 */
    public static final int BAUD_INDEX_3675 = 0;

    /** 波特率-14700 */
    public static final int BAUD_INDEX_14700 = 3;

    /** 采样频率-44100 */
    public static final int SAMPLE_RATE_44100 = 44100;

   /** 采样频率-22050 */
    public static final int SAMPLE_RATE_22050 = 22050;

    /** 采样频率-11025 */
    public static final int SAMPLE_RATE_11025 = 11025;
    
   /** 自动检测        关闭 */
    protected static final int RESULT_DISABLED = 1000;
    
    /** 自动检测         失败 */
    protected static final int RESULT_FAILED = 1001;
    
    /** 自动检测         成功 */
    protected static final int RESULT_SUCCESS = 1002;

    /** 自动检测成功标识 */
    protected static boolean autoCheckPassed = false;

	/** 当前波特率 */
	private static int baudrate = BAUD_INDEX_14700;

	/** 当前采样率  */
	private static int sampleRate = SAMPLE_RATE_44100;

	/** 是否启用自动配置 */
	private static boolean autoConfigEnabled = true;

	/** 是否启用自动检测 */
	private static boolean autoCheckEnabled = true;

	/** 保留字段 */
    private static int reserved = 0;
    
	/** SDK是否已初始化 */
	private static boolean sdkInitialized = false;

	/** 自动检测任务是否正在执行 */
	private static boolean autoCheckRunning = false;

	/** 单线程异步线程池 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Runs once, at class initialization, after the static field initializers above it in textual
     * order; logging is switched on first so the messages from initDovilaSDK5 are printed.
     */
    static
    {
        setLogEnabled(true);//SDK Debug
        initDovilaSDK5();
    }

	/**
	 * 获取当前波特率
	 * @return
	 *         当前波特率
	 */
	public static int getBaudrate()
	{
		// Returns the cached index (0 or 3 when set through changeBaudrate, any driver-accepted
		// value through setBaudrate), not a rate in bits per second.
		return baudrate;
	}

	/**
	 * 通过自动检测检测是否接入读卡设备<BR>
	 * 1. 初始化变量；<BR>
	 * 2. 更改波特率为14700，向读卡设备发测试指令，判断是否接入读卡设备；<BR>
	 * 3. 如果未接入读卡设备，更改波特率为3675，向读卡设备发测试指令，判读是否接入读卡设备；<BR>
	 * @param context
	 *        标准上下文
	 * @return
	 *         测试结果
	 *         RESULT_DISABLED 自动检测已关闭 <BR>
	 *         RESULT_FAILED 自动检测失败<BR>
	 *         RESULT_SUCCESS  自动检测成功<BR>
	 * @throws IOException 文件读写异常
	 * @throws ParserConfigurationException 文件解析异常
	 * @throws SAXException 文件事物处理异常
	 */
    static int autoCheck6(Context context) throws IOException,
    			ParserConfigurationException, SAXException
    {
        // While auto-check is disabled (setAutoCheck(false)), this returns before touching the
        // baud rate, the config or any flag.
        if(!autoCheckEnabled)
        {
            return DovilaSDKInterface.RESULT_DISABLED;
        }

        // 初始化变量
        DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.autoCheck().");
        // autoCheckRunning stays true until one of the return paths below clears it.
        autoCheckRunning = true;
        // TODO 设计到串口操作，需要考虑延迟吗？
        // 发送读卡器复位指令
        byte[] cmd = { (byte) -16, (byte) -61, (byte) 0, (byte) 0, (byte) 0 };
        // The verdict reads only the last two of the i bytes the driver reports.
        byte[] res = new byte[260];
        // 高速测试
    	if (changeBaudrate(BAUD_INDEX_14700))
    	{
    		// Mobile初始化
    		autoConfig(BAUD_INDEX_14700, context);
    		// The timeout is set after autoConfig so that 1000 ms is the value in force for this
    		// probe; AutoCheckTask sets 3000 ms again afterwards.
    		DovilaSdk.setTimeOut7(1000);
    		// Success needs at least two bytes back with the last two being 0x90 then 0x00 (-112
    		// is (byte)0x90). Example: i = 4 and res ending -112, 0 passes; i = 1, or a negative
    		// driver code, fails.
    		int i = DovilaSdk.transCommand11(cmd, cmd.length, res);
    		// 结果判定
    		if (i >= 2 && res[i - 1] == 0 && res[i - 2] == -112)
    		{
    			DovilaLog.logDebug(LOG_TAG, "autoCheck() success. Current baudrate = 14700.");
    	        autoCheckRunning = false;
    	        autoCheckPassed = true;
    			// changeBaudrate has already cached this index; it is written again together with
    			// the success flags.
    			baudrate = BAUD_INDEX_14700;
    			return RESULT_SUCCESS;
    		}
    		// 基准测试
    		else if (changeBaudrate(BAUD_INDEX_3675))
    		{
    			// Mobile初始化
    			autoConfig(BAUD_INDEX_3675, context);
    			// The second attempt at index 0 uses the same short timeout.
    			DovilaSdk.setTimeOut7(1000);
    	    	// TODO 设计到串口操作，需要考虑延迟吗？
    			i = DovilaSdk.transCommand11(cmd, cmd.length, res);
    			// 结果判定
    			if (i >= 2 && res[i - 1] == 0 && res[i - 2] == -112)
    			{
    				DovilaLog.logDebug(LOG_TAG, "autoCheck() success. Current baudrate = 3675.");
    				autoCheckRunning = false;
    				autoCheckPassed = true;
    				baudrate = BAUD_INDEX_3675;
    				return RESULT_SUCCESS;
    			}
    			else
				{
					// Falls through to the shared failure exit below.
					DovilaLog.logError(LOG_TAG, "autoCheck() failed. Current baudrate = 3675.");
				}
    		}
    	}

    	// 如果打开读卡命令失败则认为没插入读卡器
        autoCheckRunning = false;
        // Reached when the driver rejects index 3 (index 0 is then never tried), when it rejects
        // index 0, or when both probes get no 0x90 0x00 ending.
        autoCheckPassed = false;
        return DovilaSDKInterface.RESULT_FAILED;
    }

	/**
	 * 驱动命令传输接口
	 * @param cmd 输入命令
	 * @param cmdLen 输入命令长度
	 * @param res 返回值
	 * @return 错误码、0、返回值长度
	 */
	public static int transCommand(byte[] cmd, int cmdLen,
			byte[] res)
	{
		DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
		// The order of checks decides the code: a null or shorter-than-5 cmd gives ERR_CMD_NULL
		// before res is looked at, and res must hold at least 250 bytes.
		if (cmd == null || cmd.length < 5)
		{
			DovilaLog.logError(LOG_TAG, "cmd is null, or too short.");
			return ERR_CMD_NULL;
		}
		else if (res == null || res.length < 250)
		{
			DovilaLog.logError(LOG_TAG, "res is null, or too short.");
			return ERR_RES_NULL;
		}
		else if (cmdLen <= 0 || cmdLen > cmd.length)
		{
			// A cmdLen of zero or less, or one beyond cmd.length, returns ERR_CMD_LEN.
			DovilaLog.logError(LOG_TAG, "cmdLen is less than 0, or larger than length of cmd.");
			return ERR_CMD_LEN;
		}
		else
		{
			// readLen, resPos and tmpRes are declared outside the loop because the unchunked reply
			// that ends it is copied after the loop.
			int readLen = 0;
			int resPos = 0;
			// preDataLen totals the payload bytes received so far; resPos is where the next
			// payload goes in res.
			int preDataLen = 0;
			byte[] tmpRes;
			while (true)
			{
				// Each round reads into a new 300-byte buffer, and only its first readLen bytes
				// are used.
				tmpRes = new byte[300];
				readLen = DovilaSdk.transCommand11(cmd, cmdLen, tmpRes);
				Log.d(LOG_TAG, "complete Dovila Api transCommand...");
				// Zero or a negative driver code is returned unchanged, even when earlier chunks
				// were already copied into res.
				if (readLen <= 0)
				{
					return readLen;
				}
				// 分包标识 0x88 0x81，其前两字节为后续数据长度
				else if (readLen >= 4 && tmpRes[readLen - 2] == (byte) 0x88
						&& tmpRes[readLen - 1] == (byte) 0x81)
				{
					// The length is the two bytes just before the 0x88 0x81 marker, high byte
					// first; the high byte is not masked, so it is sign-extended. Example: a reply
					// ending 01 2C 88 81 gives 0x012C = 300, while one ending 80 00 88 81 gives
					// -32768.
					int nextLen = ((tmpRes[readLen - 3 - 1] << 8) | (tmpRes[readLen - 3] & 0xff));
					if (nextLen > 0)
					{
						// The follow-up request is F0 80 00 00 plus only the low byte of nextLen;
						// for example, 300 is sent as 0x2C.
						cmd = new byte[5];
						cmd[0] = (byte) 0xF0;
						cmd[1] = (byte) 0x80;
						cmd[2] = (byte) 0x00;
						cmd[3] = (byte) 0x00;
						cmd[4] = (byte) nextLen;

						cmdLen = 5;
						// The payload is readLen minus the four trailer bytes (two length bytes,
						// two marker bytes). Example: readLen 20 appends 16 bytes at resPos.
						preDataLen += readLen - 3 - 1;
						// preDataLen - res.length < 0 means the total still fits with room left.
						// Otherwise the rest of res is filled, res.length is returned, and the
						// remaining chunks are not requested.
						if (preDataLen - res.length < 0)
						{
							System.arraycopy(tmpRes, 0, res, resPos, readLen - 3 - 1);
							resPos = preDataLen;
						}
						else
						{
							System.arraycopy(tmpRes, 0, res, resPos, res.length - resPos);
							return res.length;
						}
					}
					else if (nextLen == 0)
					{
						// A length of 0 marks the last chunk: its payload is appended and the
						// total byte count is returned.
						preDataLen += readLen - 3 - 1;
						if (preDataLen - res.length < 0)
						{
							System.arraycopy(tmpRes, 0, res, resPos, readLen - 3 - 1);
							resPos = preDataLen;
							return resPos;
						}
						else
						{
							System.arraycopy(tmpRes, 0, res, resPos, res.length - resPos);
							return res.length;
						}
					}
					// 长度为负时重发当前命令
				}
				else
				{
					// A reply with no chunk marker ends the loop. It is copied, as far as res has
					// room, starting at resPos.
					break;
				}
			}

			// Copies at most the room left in res. Example: with no earlier chunks and a plain
			// 120-byte reply it returns 120; a 280-byte reply into a 260-byte res returns 260.
			int copyLen = Math.min(readLen, res.length - resPos);
			System.arraycopy(tmpRes, 0, res, resPos, copyLen);
			return resPos + copyLen;
		}
	}

    /**
     * 自动检测命令发送指令判断方法封装
     * <R>
     * <li>发送指令，获取返回值；<BR>
     * <li>判断返回值是否成功，并给出成功提示信息；<BR> 
     * <li>成功后设置自动检测相关状态： 未运行 & 检测成功 <BR>  
     * <li>失败后设置自动检测相关状态： 未运行 & 检测失败 <BR>
     * </R>
     * @param cmd           发送指令
     * @param res           返回值
     * @param successMsg    成功提示信息
     * @return              RESULT_SUCCESS 自动检测成功
     *                      RESULT_FAILED 自动检测失败
     */
    protected static int sendAndVerify(byte[] cmd, byte[] res, String successMsg)
    {
        // Sends the whole cmd array and applies the same 0x90 0x00 ending test as autoCheck6;
        // either outcome clears autoCheckRunning.
        int i = DovilaSdk.transCommand11(cmd, cmd.length, res);
        if (i >= 2 && res[i - 1] == 0x00 && res[i - 2] == (byte) 0x90)
        {
            DovilaLog.logDebug(LOG_TAG, successMsg);
            autoCheckRunning = false;
            autoCheckPassed = true;
            return RESULT_SUCCESS;
        }
        autoCheckRunning = false;
        autoCheckPassed = false;
        return RESULT_FAILED;
    }

	/**
	 * 将与所选波特率匹配的配置信息配置成当前驱动配置（自动配置关闭时不做处理）<BR>
	 * 
	 * @param baudrate
	 *        所选波特率
	 * @param context
	 *        标准上下文
	 * @throws IOException IO异常
	 * @throws ParserConfigurationException 解析配置时的异常
	 * @throws SAXException SAX版解析文件出错时的异常
	 */
	private static void autoConfig(int baudrate, Context context) throws IOException,
			ParserConfigurationException, SAXException
	{
		// With auto-config off, the probes run on whatever driver configuration is already in
		// place.
		if (!autoConfigEnabled)
		{
			return;
		}
		DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.autoConfig(int).");
		// Any IOException or parser exception propagates to autoCheck6 and on into AutoCheckTask.
		DovilaConfig.applyConfig(baudrate, context);
	}

	/**
	 * 将指定配置文件中与所选波特率匹配的配置信息配置成当前驱动配置<BR>
	 * 
	 * @param fileName 配置文件名
	 * @param baudrate 所选波特率
	 * @param context 标准上下文
	 * @throws IOException
	 *         IO异常
	 * @throws ParserConfigurationException
	 *         解析配置时的异常
	 * @throws SAXException
	 *         SAX版解析文件出错时的异常
	 */
	public static void applyConfig(String fileName, int baudrate, Context context)
			throws IOException, ParserConfigurationException, SAXException
	{
		// Unlike autoConfig, this ignores autoConfigEnabled and reads the named file.
		DovilaConfig.parseConfig(fileName, baudrate, context);
	}

	/**
	 * 启用驱动日志 (建议只在Debug模式启用) <BR>
	 * @param isEnabled
	 *        是否启用日志
	 */
	public static void setLogEnabled(boolean isEnabled)
	{
		// The driver debug flag and the DovilaLog flag always change together here.
		if (isEnabled)
        {
            DovilaSdk.setDebug(true);
            DovilaLog.enableLog();
        }
		else
        {
            DovilaSdk.setDebug(false);
            DovilaLog.disableLog();
        }
	}

    /**
     * 设置SDK相关选项 <BR>
     * @param isDriverDebug        是否启用驱动模式
     * @param isFixWave            是否修改波形
     * @param isCmdPrefix          是否修改命令的前缀
     *
     * */
    public static void configureDriver(boolean isDriverDebug, boolean isFixWave,  boolean isCmdPrefix)
    {
        try
        {
            // Exceptions are printed and swallowed, so the caller gets no result either way.
            DovilaSdk.setDebugModel(isDriverDebug, isFixWave, isCmdPrefix);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 高级功能配置
     * @param isDriverDebug        是否启用驱动模式
     * @param isFixWave            是否修改波形
     * @param isCmdPrefix          是否修改命令的前缀
     * @param isWriteFileToLog     是否保存波形到日志
     * @param sFileLogName         保存波形日志文件名称
     * */
    public static void configureDriverFull(boolean isDriverDebug, boolean isFixWave, boolean isCmdPrefix, boolean isWriteFileToLog, String sFileLogName)
    {
        try
        {
            DovilaSdk.setDebugModelWithPath(isDriverDebug, isFixWave, isCmdPrefix, isWriteFileToLog, sFileLogName);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * 更改波特率-驱动控制类 <BR>
	 * 更改失败时：记录Error日志；<BR>
	 * 设置成功：记录Verbose日志；<BR>
	 * @param baudrate
	 *        所要更改的波特率（14700 - 3；3675 - 0）
	 * @return
	 *         true : 驱动接受且未发生异常；false : 驱动拒绝或发生异常
	 */
	public static boolean setBaudrate(int baudrate)
	{
		// Unlike changeBaudrate, no 0-or-3 check is made here; the value goes to the driver as is,
		// and the cache changes only if the driver accepts it.
		try
		{
		    // The cached index changes only when the driver accepts the change. A false result
		    // from the driver logs the error and returns false.
		    if(DovilaSdk.changeBaudrate8(baudrate))
            {
                DovilaSDKInterface.baudrate = baudrate;
            }
            else
            {
                DovilaLog.logError(LOG_TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }

		}
		catch(Exception e)
		{
		    // Any exception also leaves the cached index unchanged.
		    e.printStackTrace();
		    DovilaLog.logError(LOG_TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
		}
		DovilaLog.logVerbose(LOG_TAG, "Success:change baudrate to " + String.valueOf(baudrate));

		return true;
	}

	/**
	 * 初始化SDK-驱动控制类<BR>
	 * @param baudrate
	 *        波特率（14700 - 3；3675 - 0）
	 * @param sampleRate
	 *        初始音频采样率(44100--22050--11025)
	 * @return
	 *         true : 设置成功；<BR>
	 *         false : 设置失败；<BR>
	 */
	public static boolean initSDK(int baudrate, int sampleRate)
	{
		try
		{
			// The cached baudrate and sampleRate fields are not updated here, so getBaudrate and
			// getSampleRate keep returning their earlier values.
			DovilaSdk.initSdk(baudrate, sampleRate);
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    DovilaLog.logError(LOG_TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
		}
		DovilaLog.logVerbose(LOG_TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = " + String.valueOf(sampleRate));

		return true;
	}

	/**
	 * 监听音频插拔<BR>
	 * <li>拔出：关闭线程池，关闭音频；<LI>
	 * <li>插入：音量调至最大，向读卡设备发送测试指令，判定是否接入读卡设备<LI>
	 * 
	 * @param context
	 *        标准上下文
	 * @param headsetPlugged
	 *        是否插入
	 * @return 是否接入读卡设备， 驱动控制
	 * @throws InterruptedException
	 *         InterruptedException
	 * @throws java.util.concurrent.ExecutionException
	 *         ExecutionException
	 */
	public static boolean handleHeadSet7(Context context, boolean headsetPlugged) throws InterruptedException, ExecutionException
	{
	    DovilaLog.logDebug(LOG_TAG, "handleHeadSet to " + headsetPlugged);
		// An unplug stops the pool with shutdownNow, which interrupts a running task (for example
		// during its 1500 ms sleep), closes audio and always returns true.
		if (!headsetPlugged)
		{
			executor.shutdownNow();
			DovilaSdk.uninitAudio8();
			return true;
		}
		else
		{
		    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		    // The music stream is set to its maximum before probing; flag 0 asks for no volume UI.
		    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		   	DovilaLog.logDebug(LOG_TAG, "Set music volumn to max.");
			// A pool shut down by an earlier unplug rejects new tasks, so a fresh single-thread
			// pool replaces it.
			if (executor.isShutdown())
			{
				executor = Executors.newFixedThreadPool(1);
			}
			// 确保当前线程已有Looper
			if (Looper.myLooper() == null)
			{
				// Looper.prepare throws if the thread already has a Looper, hence the check; this
				// prepares the calling thread, not the pool thread.
				Looper.prepare();
			}
			// Blocks the caller until the task ends, which takes at least the task's 1500 ms sleep
			// plus probe time; unboxing relies on the task returning a Boolean.
			Boolean result = (Boolean) executor.submit(new AutoCheckTask(context)).get();
			if (result)
			{
				DovilaLog.logError(LOG_TAG, "handleHeadSet() success.");
				return true;
			}
			else
			{
				DovilaLog.logError(LOG_TAG, "handleHeadSet() failed.");
				return false;
			}
		}
	}

	/**
	 * 接口注册FileUtils文件目录
	 * @param clss
	 *             文件路径工具类
	 * @return
	 *              true ： 成功 ；false ：失败
	 */
	public static boolean registerFileUtils(Class clss)
	{
		try
		{
		    DovilaSdk.registerFileUtils8(clss);
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    DovilaLog.logError(LOG_TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
		}
		DovilaLog.logVerbose(LOG_TAG, "Success: RegisterFileUtils Success");

		return true;
	}

	/**
	 * 获取当前采样率
	 * @return 当前采样率
	 */
	public static int getSampleRate()
	{
		return sampleRate;
	}

	/**
	 * 按配置文件进行自动检测，检测是否接入读卡设备<BR>
	 * 1. 读取3675与14700的配置；<BR>
	 * 2. 存在14700配置时更改波特率为14700，否则更改为3675；<BR>
	 * 3. 向读卡设备发测试指令，判断是否接入读卡设备；<BR>
	 * @param context
	 *        标准上下文
	 * @return
	 *         RESULT_DISABLED 自动检测已关闭 <BR>
	 *         RESULT_FAILED 自动检测失败<BR>
	 *         RESULT_SUCCESS  自动检测成功<BR>
	 * @throws IOException
	 *             IOException
	 * @throws ParserConfigurationException
	 *             ParserConfigurationException
	 * @throws SAXException
	 *             SAXException
	 */
    static int autoCheckWithConfig(Context context) throws IOException,
            ParserConfigurationException, SAXException
    {
        // As in autoCheck6, a disabled check returns before any driver change.
        if(!autoCheckEnabled)
        {
            return RESULT_DISABLED;
        }

        // configuration for testing baud rate 3675
        MobileConfigEntry entry3675 = DovilaConfig.loadConfig(BAUD_INDEX_3675, context);
        // configuration for testing baud rate 14700
		MobileConfigEntry entry14700 = DovilaConfig.loadConfig(BAUD_INDEX_14700, context);
        // no config found
        if (entry3675 == null && entry14700 == null)
        {
            // With neither config found, no baud change and no probe are made.
            return RESULT_FAILED;
        }
        // 如配置文件中存在14700配置，先做此测试
        else if (entry14700 != null)
        {
        	// Only one rate is probed: 14700 when its config exists, and 3675 only when it does
        	// not; a failed 14700 probe does not fall back to 3675.
        	if(changeBaudrate(BAUD_INDEX_14700))
        	{
        		baudrate = BAUD_INDEX_14700;
        	}
    		else
    		{
    			// A rejected baud change clears both flags before any probe starts.
    			autoCheckRunning = false;
    			autoCheckPassed = false;
    			return RESULT_FAILED;
    		}
        }
        // 存在3675配置，更改通信波特率为3675
        else if (entry3675 != null)
    	{
        	if(changeBaudrate(BAUD_INDEX_3675))
        	{
        		baudrate = BAUD_INDEX_3675;
        	}
    		else
    		{
    			autoCheckRunning = false;
    			autoCheckPassed = false;
    			return RESULT_FAILED;
    		}
    	}

        // 标识测试正在运行
        autoCheckRunning = true;

        // 设置测试命令参数，发送测试指令
        byte[] cmd = { (byte) -16, (byte) -61, (byte) 0, (byte) 0, (byte) 0 };
        byte[] res = new byte[260];
        // autoConfig is not applied on this path; the loaded entries only pick the rate.
        DovilaSdk.setTimeOut7(1000);
        // 结果判定
        int readlen = DovilaSdk.transCommand11(cmd, cmd.length, res);
        // Same success test as autoCheck6: at least two bytes, ending 0x90 then 0x00.
        if (readlen >= 2 && res[readlen - 1] == 0x00
                && res[readlen - 2] == (byte) 0x90)
        {
        	// baudrate was just set to 0 or 3 above, so one of these two messages is always
        	// logged.
        	if (baudrate == BAUD_INDEX_3675)
        	{
        		DovilaLog.logDebug(LOG_TAG, "autoCheck() success. Current baudrate = 3675.");
        	}
        	else if (baudrate == BAUD_INDEX_14700)
        	{
        		DovilaLog.logDebug(LOG_TAG, "autoCheck() success. Current baudrate = 14700.");
        	}
        	autoCheckRunning = false;
            autoCheckPassed = true;
            return RESULT_SUCCESS;
        }

        // A failed probe returns here without touching autoCheckRunning or autoCheckPassed.
        return RESULT_FAILED;
    }

    /**
     * 关闭音频驱动
     */
    public static void restartDriver()
    {
        // Only uninitializes audio; AutoCheckTask follows it with enableDriver to complete the
        // restart.
        DovilaSdk.uninitAudio8();
    }

    /**
     * 启用音频驱动
     */
    public static void enableDriver()
    {
        DovilaSdk.initAudio8();
    }

    /**
     * 设置驱动调试模式
     * @param isDriverMode
     *            是否开启驱动调试模式
     */
    public static void setDriverMode(boolean isDriverMode)
    {
        try
        {
            // Only the driver flag changes; DovilaLog output is not affected, unlike
            // setLogEnabled.
            DovilaSdk.setDebug(isDriverMode);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置软件状态静音相关
     * @param isAbsZero
     *            是否进入静音狀態
     * */
    public static void setDriverState(boolean isAbsZero)
    {

        try
        {
            DovilaSdk.setAbsZero8(isAbsZero);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 设置采样率<BR>
     * @param samplerate    所要更改的采样率（44100--22050--11025）
     * @return              true : 驱动接受且未发生异常；false : 驱动拒绝或发生异常
     */
    public static boolean setSampleRate(int samplerate)
    {
        try
        {
            // The cached rate changes only when the driver accepts it. As with setBaudrate, a
            // rejected value returns false.
            if(DovilaSdk.changeSampleRate8(samplerate))
            {
                sampleRate = samplerate;
            }
            else
            {
                DovilaLog.logError(LOG_TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success:change samplerate to " + String.valueOf(samplerate));

        return true;
    }

    /**
     * 读取配置文件，获取SDK版本
     * @param context       标准上下文
     * @return              解析结果：SDK版本
     * @throws IOException 文件读写异常
     * @throws ParserConfigurationException 文件解析异常
     * @throws SAXException SAXException
     */
    public static String readConfig(Context context) throws IOException,
            ParserConfigurationException, SAXException
    {
        // The version comes from the config through DovilaConfig, while getSdkVersion asks the
        // driver.
        return DovilaConfig.readVersion(context);
    }

    /**
     * SDK获取版本号
     * @return
     *         SDK版本
     */
    public static String getSdkVersion()
    {
        try
        {
            // On an exception, the error is printed and logged, and the fallback return below is
            // used.
            return DovilaSdk.getVersion();
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        }
        return "";
    }

    /**
     * 设置播放延迟
     * @param delay
     *          延迟时间(单位：ms)
     */
    public static boolean setPlayDelay(int delay)
    {
        try
        {
            // The delay is passed to DovilaSdk.setReserved; the reserved field of this class is
            // not written.
            DovilaSdk.setReserved(delay);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set PlayDelay to " + String.valueOf(delay));
        return true;
    }

    /**
     * SDK高级功能：是否修改命令的前缀
     *
     * @param isPrefix
     *            是否修改命令的前缀
     */
    public static boolean setCmdPrefix(boolean isPrefix)
    {
        try
        {
            // AutoCheckTask sets the prefix to false for probing and to true afterwards, replacing
            // any value set here.
            DovilaSdk.setCmdPrefix8(isPrefix);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: Set CmdPrefix to " + String.valueOf(isPrefix));
        return true;
    }

    /**
     * @param timeout
     *            超时退出时间(ms)
     */
    public static boolean setTimeOut(int timeout)
    {
        try
        {
            // AutoCheckTask and the probes set 1000 ms and then 3000 ms, replacing the value given
            // here after every check.
            DovilaSdk.setTimeOut7(timeout);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set Timeout to " + String.valueOf(timeout));

        return true;
    }

    /**
     * 设置录音运行时 录音缓存大小，并重新启用音频
     * 单位:字节
     * @param bufferSize
     *            设置录音运行时 录音缓存大小
     * */
    public static boolean setAudioRecordBuffer(int bufferSize)
    {
        try
        {
            // If setInitBufferArgs8 throws, the audio restart below is skipped as well.
            DovilaSdk.setInitBufferArgs8(bufferSize);
            //关闭后重新启用音频，使缓存大小生效
            DovilaSdk.uninitAudio8();
            DovilaSdk.initAudio8();
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set AudioRecordBuffer to " + String.valueOf(bufferSize));
        return true;
    }

    /**
     * 设置播放运行时 播放缓存大小，并重新启用音频
     * 单位:字节
     * @param trackbufferSize
     *            设置播放运行时 播放缓存大小
     * */
    public static boolean setAudioTrackBuffer(int trackbufferSize)
    {
        try
        {
            DovilaSdk.setInitTrackBufferArgs8(trackbufferSize);
            //关闭后重新启用音频，使缓存大小生效
            DovilaSdk.uninitAudio8();
            DovilaSdk.initAudio8();
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set AudioTrackBuffer to " + String.valueOf(trackbufferSize));
        return true;
    }

    /**
     * 设置最小有效幅度
     * @param minAmplitude
     *                  最小有效幅度值
     */
    public static boolean setMinAvailableAmplitude(int minAmplitude)
    {
        try
        {
            DovilaSdk.setMinAvailableAmplitude8(minAmplitude);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setMinAvailableAmplitude! "
                    + "==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(minAmplitude));
        return true;
    }

    /**
     * 设置最大幅度值
     * @param maxAmplitude
     *                  最大幅度值
     */
    public static boolean setMaxAmplitude(int maxAmplitude)
    {
        try
        {
            DovilaSdk.setMaxAmplitude8(maxAmplitude);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setMaxAmplitude! "
                    + "==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set MaxAmplitude to " + String.valueOf(maxAmplitude));
        return true;
    }

    /**
     * 设置结束长度
     * @param EndLength
     *                  结束长度
     * */
    public static boolean setEndLength(int EndLength)
    {
        try
        {
            DovilaSdk.setEndLength8(EndLength);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set setEndLength to " + String.valueOf(EndLength));
        return true;
    }

    /**
     * 设置前导长度
     * @param preLength
     *                  前导长度
     * */
    public static boolean setPreLength(int preLength)
    {
        try
        {
            DovilaSdk.setPreLength8(preLength);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: set setPreLength to " + String.valueOf(preLength));
        return true;
    }

    /**
     * 录音文件存储控制
     *
     * @param fileType
     *            保存录音文件类型
     */
    public static boolean setFileSaveMode(int fileType)
    {
        try
        {
            DovilaSdk.setFileSaveMode8(fileType);
		}
        catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
		}
		DovilaLog.logVerbose(LOG_TAG, "Success: set FileSaveMode to " + String.valueOf(fileType));
        return true;
	}

    /**
     * 设置录音缓存初始参数
     * @param bufferSize
     *            录音缓存大小
     * */
    public static boolean setInitBufferArgs(int bufferSize)
    {
        try
        {
            // Only stores the size; audio is not restarted, unlike setAudioRecordBuffer, so the
            // size may wait for the next initAudio8.
            DovilaSdk.setInitBufferArgs8(bufferSize);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: setInitBuffer ");
        return true;
    }

    /**
     * 设置播放缓存初始参数
     * @param trackbufferSize
     *            播放缓存大小
     * */
    public static boolean setInitTrackBufferArgs(int trackbufferSize)
    {
        try
        {
            // Like setInitBufferArgs, this stores the size without restarting audio.
            DovilaSdk.setInitTrackBufferArgs8(trackbufferSize);
        } catch (Exception e)
        {
            e.printStackTrace();
            DovilaLog.logError(LOG_TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        DovilaLog.logVerbose(LOG_TAG, "Success: setInitTrackBuffer ");
        return true;
    }

    /**
     * 自动配置标识
     * @param isEnabled
     *            是否自动配置
     * */
    private static void setAutoConfig(boolean isEnabled)
    {
        // The flag decides whether autoConfig applies the per-rate config before each probe in
        // autoCheck6.
        if (isEnabled)
        {
            DovilaLog.logDebug(LOG_TAG, "openAutoConfig");
            autoConfigEnabled = true;
        }
        else
        {
            DovilaLog.logDebug(LOG_TAG, "closeAutoConfig");
            autoConfigEnabled = false;
        }
    }

    /**
     * 自动测试标识
     * @param isEnabled
     *            是否自动启用
     * */
    private static void setAutoCheck(boolean isEnabled)
    {
        if (isEnabled)
        {
            DovilaLog.logDebug(LOG_TAG, "openAutoCheck");
            // Enabling clears autoCheckRunning, while disabling marks it true, so the two flags
            // are always switched together.
            autoCheckEnabled = true;
            autoCheckRunning = false;
        }
        else
        {
            DovilaLog.logDebug(LOG_TAG, "closeAutoCheck");
            autoCheckEnabled = false;
            autoCheckRunning = true;
        }
    }

    /**
     * SDK高级设置：是否修改波形
     * @param isOption
     *            是否修改波形
     */
    public static boolean setDriverOption(boolean isOption)
    {
        try
        {
           DovilaSdk.setFixWave(isOption);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * 更改波特率（仅支持0与3）
	 * @param baudrate 波特率
	 * @return 是否成功
	 */
	private static boolean changeBaudrate(int baudrate)
	{
		// Only indices 0 and 3 are accepted; any other value logs an error and returns false
		// without calling the driver.
		DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		// Step1. 更改波特率
		if (baudrate == 0 || baudrate == 3)
		{
			if (DovilaSdk.changeBaudrate8(baudrate))
			{
				DovilaLog.logDebug(LOG_TAG, "Change baudrate success.");
				// The cache is updated only after the driver accepts the index, so a rejected
				// change keeps the previous index.
				DovilaSDKInterface.baudrate = baudrate;
				return true;
			}
			else
			{
				DovilaLog.logError(LOG_TAG, "Change baudrate failed.");
			}
		}
		else
		{
			DovilaLog.logError(LOG_TAG, "Wrong baudrate.");
		}

		return false;
	}

    /**
     * 更改采样率<BR>
     * @param samplerate
     *            采样率
     * @return 是否成功
     */
    @SuppressWarnings("unused")
    private static boolean changeSamplerate(int samplerate)
    {
        // Only 44100, 22050 or 11025 are passed on; for example, 48000 logs an error and returns
        // false without a driver call.
        DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
        // Step1. 更改采样率
        if (samplerate == SAMPLE_RATE_44100
                || samplerate == SAMPLE_RATE_22050
                || samplerate == SAMPLE_RATE_11025)
        {
            if (DovilaSdk.changeSampleRate8(samplerate))
            {
                DovilaLog.logDebug(LOG_TAG, "Change samplerate success.");
                DovilaSDKInterface.sampleRate = samplerate;
                return true;
            }
            else
            {
                DovilaLog.logError(LOG_TAG, "Change samplerate failed.");
            }
        }
        else
        {
            DovilaLog.logError(LOG_TAG, "Wrong samplerate.");
        }

        return false;
    }

    /**
	 * 设置波特率14700、初始采样率44100启用驱动 <BR>
	 * <li> 设置波特率为14700，采样率为44100 </li>
	 * <li> 启用命令前缀</li>
	 * <li> 启用调试模式</li>
	 * <li> 设置录音文件保存类型</li>
	 */
    private static void initDovilaSDK5()
    {
        // Called only from the static block. The cached index 3 and 44100 Hz are set before
        // initSdk so that the cache matches what the driver is given.
        DovilaLog.logDebug(LOG_TAG, "Call DovilaSDKInterface.initDovilaSDK().");
        DovilaSDKInterface.baudrate = BAUD_INDEX_14700;
        sampleRate = SAMPLE_RATE_44100;
        // 设置传输波特率、音频波形采样率
        DovilaSdk.initSdk(baudrate, sampleRate);
        // 前缀
        DovilaSdk.setCmdPrefix8(true);
        // 启用调试模式
        DovilaSdk.setDebug(true);
        // 保存录音文件类型
        DovilaSdk.setFileSaveMode8(0);

        DovilaLog.logDebug(LOG_TAG, "initDovilaSDK() finished.");
        // The flag is set only after every init call returns; an exception from the driver would
        // leave it false and fail class initialization with ExceptionInInitializerError.
        sdkInitialized = true;
    }

}
