/*
 * Loads per-model audio settings from XML assets or from an XML string and pushes them to the
 * audio driver, then sends response-delay and small-packet-length commands to the board. Each
 * setting goes either to DovilaApi or, after setDriverClass, to a method of the same purpose
 * looked up by name on another class. loadConfig parses a file through MobileConfigHandler and
 * caches the DeviceConfig that matches Build.MODEL for each config id. autoConfigApply and
 * autoConfigValidate reuse that cache and shorten the board timeout while they work. configure
 * tries the 14700 file before the 3675 one. lastResult, activeConfigId, timeOut and both caches
 * are static state shared by every caller.
 */
package com.cylalix.audio.config.mobile2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.cylalix.audio.driver.core.api.DovilaApi;

/**
 * <p>DovilaConfig代理类</p><br/>
 * 加载并解析assets中的配置文件，将解析后的配置项设置到底层。
 * 调用autoConfigApply()方法和autoConfigValidate()方法实现参数的配置和验证，而无需
 * 关心具体配置了哪些参数。
 * 使用注意事项：
 * (1)必须配置好mobileConfig3675.xml及mobileConfig14700.xml(如果要配置14700的话)，
 * 并把该xml文件放到assets中，否则会抛出找不到配置文件相关的异常
 * (2)配置项的值为"n"时不做该参数的配置或验证
 */
public class DovilaConfig extends Activity {
	public static final int RESULT_OK = 1; // 结果-执行成功
	private static final int RESULT_FAILED = -1; // 结果-执行失败
	private static final int RESULT_UNKNOWN_ID = -2; // 结果-未知配置标识ID
	private static final int RESULT_NOT_FOUND = 2; // 结果-未找到配置

	private static final boolean FLAG_DISABLED = false; // 标记-禁用
	private static final boolean FLAG_ENABLED = true; // 标记-启用

	/**
	 * Toggled only by setDriverClass and clearDriverClass; each apply and send helper branches on
	 * it.
	 */
	private static boolean useReflection = false; // 标识是否使用反射
	private static Class driverClass = null; // 通过反射调用的驱动类

	private static final int CONFIG_ID_3675 = 0; // 标识-3675
	private static final int CONFIG_ID_14700 = 3; // 标识-14700
	/**
	 * Set to RESULT_OK only by a successful applyConfig. configure, autoConfigApply and
	 * autoConfigValidate set it to RESULT_FAILED when they apply nothing. getConfigSummary returns
	 * null while it is RESULT_FAILED, which includes the time before any call.
	 */
	private static int lastResult = RESULT_FAILED; // 缓存上一执行的结果
	/**
	 * Defaults to 0, which equals CONFIG_ID_3675; getConfigSummary treats any other id as 14700.
	 */
	private static int activeConfigId; // 激活的生效的配置服务ID
	/**
	 * Updated only by applyTimeout on the direct DovilaApi path. autoConfigApply and
	 * autoConfigValidate restore the driver timeout to this value.
	 */
	private static int timeOut = 3000; // 配置的读板子应答超时，配置结束后恢复为此值
	/**
	 * Replaced by loadConfig and loadConfigFromString, and set to null when no mobile element
	 * matches this model; a null cache makes the next autoConfigApply or autoConfigValidate parse
	 * the asset again.
	 */
	private static DeviceConfig cached3675Config = null; // 缓存3675
	private static DeviceConfig cached14700Config = null; // 缓存14700
	private static final String CONFIG_3675_PATH = "I/mobileConfig3675.xml"; // 3675配置文件
	private static final String CONFIG_14700_PATH = "I/mobileConfig14700.xml"; // 14700配置文件

	public static String getVersion() {
		return "V1.00.00.B1172";
	}

	/**
	 * 设置通过反射调用的驱动类
	 * 
	 * @param driverClass
	 */
	public static void setDriverClass(Class driverClass) {
		// From here on, every helper looks up its method on this class instead of calling
		// DovilaApi. If the class is null, the lookups throw, the helpers catch the exception and
		// return false.
		DovilaConfig.useReflection = true;
		DovilaConfig.driverClass = driverClass;
	}

	/**
	 * 清除驱动类，恢复直接调用底层
	 **/
	public static void clearDriverClass() {
		useReflection = false;
		driverClass = null;
	}

	/*
	 * 依次从assets读取14700和3675的配置,并设置到底层
	 * 
	 * 返回值
	 * 
	 * int 配置结果.
	 */
	public static int configure(Context context) throws IOException, ParserConfigurationException, SAXException {
		boolean bSupport3675Only = false;
		DeviceConfig device;
		String m = Build.MODEL;

		// The 14700 file is parsed first; its flag decides whether the 3675 file may be used as a
		// fallback.
		device = loadConfig(CONFIG_ID_14700, context);
		if (device != null) {
			// The fallback is enabled only when the 14700 entry's _support_3675_only text is "s",
			// in any case. If this model has no 14700 entry, the flag stays false.
			bSupport3675Only = "s".equals(device.getSupport3675Only().toLowerCase());
			// Uses the configured sample rate, or 44100 when the field is "n". For example,
			// "48000" calls initSdk(3, 48000).
			DovilaApi.initSdk(3, !("n".equals(device.getSampleRate())) ? Integer.valueOf(device.getSampleRate()) : 44100);
			// The 14700 configuration is applied only if changeBaudrate3 returns true; otherwise
			// control falls through to the 3675 attempt.
			if (DovilaApi.changeBaudrate3(3)) {
				activeConfigId = CONFIG_ID_14700;
				return applyConfig(device);
			}
		}

		device = loadConfig(CONFIG_ID_3675, context);
		// The 3675 path has no 44100 default, so it also needs a sample rate that is not "n".
		if (bSupport3675Only && device != null && !"n".equals(device.getSampleRate())) {
			DovilaApi.initSdk(0, Integer.valueOf(device.getSampleRate()));
			if (DovilaApi.changeBaudrate3(0)) {
				activeConfigId = CONFIG_ID_3675;
				return applyConfig(device);
			}
		}
		// When neither configuration is applied, the SDK is initialised again with the 14700 first
		// argument and 44100, and RESULT_NOT_FOUND is returned.
		DovilaApi.initSdk(3, 44100);

		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}

	/*
	 * 根据器件的具体参数,进行底层的配置,并向板子发送响应延时和响应小包长度命令
	 * 
	 * DeviceConfig device 器件配置类
	 * 
	 * 返回值
	 * 
	 * int 配置结果.
	 */
	protected static int applyConfig(DeviceConfig device) {
		// 最小可用振幅
		if (!device.getMinAmplitude().equals("n")) {
			// A step that returns false ends the run with RESULT_FAILED. Steps already done stay
			// applied, and lastResult keeps its old value. A value other than "n" that is not an
			// integer throws NumberFormatException out of this method.
			if (!applyMinAmplitude(Integer.valueOf(device.getMinAmplitude())))
				return RESULT_FAILED;
		}

		// PCM播放buffer
		if (!device.getPcmBuffer().equals("n")) {
			if (!applyPcmBuffer(Integer.valueOf(device.getPcmBuffer())))
				return RESULT_FAILED;
		}

		// 播放音频采样率
		if (!device.getSampleRate().equals("n")) {
			if (!applySampleRate(Integer.valueOf(device.getSampleRate())))
				return RESULT_FAILED;
		}

		// 首次响应延时
		if (!device.getResponseDelayFir().equals("n")) {
			// The first response delay is sent as a C6 board command. Unlike the two board
			// commands in the loop below, its failure aborts the run.
			if (!sendResponseDelay(Integer.valueOf(device.getResponseDelayFir())))
				return RESULT_FAILED;
		}

		// 读板子应答数据超时
		if (!device.getTimeout().equals("n")) {
			if (!applyTimeout(Integer.valueOf(device.getTimeout())))
				return RESULT_FAILED;
		}

		// 发送数据到板子之间的延时
		if (!device.getPlayDelay().equals("n")) {
			if (!applyPlayDelay(Integer.valueOf(device.getPlayDelay())))
				return RESULT_FAILED;
		}

		// 设置播放参数
		if (!device.getInitTrackArgs().equals("n")) {
			if (!applyInitTrackBuffer(Integer.valueOf(device.getInitTrackArgs())))
				return RESULT_FAILED;
		}

		// 最大可用振幅
		if (!device.getMaxAmplitude().equals("n")) {
			if (!applyMaxAmplitude(Integer.valueOf(device.getMaxAmplitude())))
				return RESULT_FAILED;
		}

		// 前导零长度
		if (!device.getPreLength().equals("n")) {
			// Goes through getPreLength, so a configured value below 10 is applied as 10.
			if (!applyPreLength(Integer.valueOf(device.getPreLength())))
				return RESULT_FAILED;
		}

		// 末尾零长度
		if (!device.getEndLength().equals("n")) {
			if (!applyEndLength(Integer.valueOf(device.getEndLength())))
				return RESULT_FAILED;
		}

		// 以下为板子相关的参数设置
		wrapCommand(new byte[] {});

		// 执行板子参数设置,该操作执行两次
		for (int i = 0; i < 2; i++) {
			// 响应延时
			if (!device.getResponseDelay().equals("n")) {
				// The loop runs twice (i = 0, 1), so each board command is sent twice. Results are
				// ignored, so a board that never answers still ends in RESULT_OK.
				sendResponseDelay(Integer.valueOf(device.getResponseDelay())); // 返回失败时不终止
			}
			// 响应小包长度
			if (!device.getResponsePreLength().equals("n")) {
				sendResponsePreLength(Integer.valueOf(device.getResponsePreLength())); // 返回失败时不终止
			}
		}

		// A success records RESULT_OK, clearing an earlier RESULT_FAILED.
		lastResult = RESULT_OK;
		return RESULT_OK;
	}

	/**
	 * 填充命令数据.<br>
	 * 第一个字节：标志数据包，默认值F0 第二个字节：C6 第三个字节：组号，默认值00 第四个字节：文件号 第五个字节：标志字，默认值02
	 * 第六、七字节：二字节包长
	 * 
	 * byte[] dst 至少7字节的目标缓冲区，int fileId，int length
	 */
	private static void fillCommandHeader(byte[] dst, int fileId, int length) {

		// Builds a 7-byte C6 frame: fileId goes in byte 3 and length goes big-endian in bytes 5
		// and 6.
		dst[0] = (byte) 0xf0;
		dst[1] = (byte) 0xc6;
		dst[2] = 0x00;
		dst[3] = (byte) fileId;
		dst[4] = 0x02;

		// Both branches give the same bytes for 0 to 254, and only the low 16 bits are kept. For
		// example, 200 gives 0x00,0xC8 and 300 (0x012C) gives 0x01,0x2C. A negative length takes
		// the first branch, so -1 gives 0x00,0xFF.
		if (length < 0xff) {
			dst[5] = 0x00;
			dst[6] = (byte) length;
		} else {
			dst[5] = (byte) ((length >> 0x08) & 0xff);
			dst[6] = (byte) (length & 0xff);
		}

	}

	public static void main(String[] args) {

		System.out.print(0);

	}

	/**
	 * 组装响应小包长度命令(C7)
	 * 
	 * int val
	 * 
	 * byte[] 要发送的命令数据
	 * 
	 */
	public static byte[] buildPreLengthCommand(int val) {
		// Same layout as fillCommandHeader, but byte 1 is C7 and the file number is 0;
		// sendResponsePreLength sends this frame.
		byte[] dst = new byte[7];

		dst[0] = (byte) 0xf0;
		dst[1] = (byte) 0xc7;
		dst[2] = (byte) 0x00;
		dst[3] = (byte) 0x00;
		dst[4] = (byte) 0x02;

		// Big-endian split of the value; for example, 260 (0x0104) gives 0x01,0x04.
		if (val < 0xff) {
			dst[5] = 0x00;
			dst[6] = (byte) val;
		} else {
			dst[5] = (byte) ((val >> 0x08) & 0xff);
			dst[6] = (byte) (val & 0xff);
		}

		return dst;

	}

	/**
	 * 为指令数据加上5字节包头(C3)
	 * 
	 * byte[] cmdData 指令byte[]
	 * 
	 * byte[] 要发送的命令数据
	 * 
	 */
	public static byte[] wrapCommand(byte[] cmdData) {
		// The result is 5 bytes longer than the payload.
		byte[] buf = new byte[5 + cmdData.length];

		buf[0] = (byte) 0xf0;
		buf[1] = (byte) 0xc3;
		buf[2] = (byte) 0x00;
		buf[3] = (byte) 0x00;
		// Only the low 8 bits of the payload length fit here, so a 256-byte payload records 0.
		buf[4] = (byte) cmdData.length;

		for (int i = 0; i < cmdData.length; i++) {
			buf[i + 5] = cmdData[i]; // 赋值
		}
		return buf;
	}

	/**
	 * 验证配置项(不包括首次响应延时及板子相关的命令)
	 * 
	 * DeviceConfig device 器件配置
	 * 
	 * int 验证结果
	 * 
	 */
	protected static int validateConfig(DeviceConfig device) {
		// 最小可用振幅
		if (!device.getMinAmplitude().equals("n")) {
			// Runs the same setters as applyConfig, without the first response delay and the board
			// commands. A setter reports false only when it throws, so validation passes whenever
			// every call completes; no value is read back. It never sets lastResult.
			if (applyMinAmplitude(Integer.valueOf(device.getMinAmplitude())) == false)
				return RESULT_FAILED;
		}

		// PCM播放buffer
		if (!device.getPcmBuffer().equals("n")) {
			if (applyPcmBuffer(Integer.valueOf(device.getPcmBuffer())) == false)
				return RESULT_FAILED;
		}

		// 播放音频采样率
		if (!device.getSampleRate().equals("n")) {
			if (applySampleRate(Integer.valueOf(device.getSampleRate())) == false)
				return RESULT_FAILED;
		}

		// 读板子应答数据超时
		if (!device.getTimeout().equals("n")) {
			if (applyTimeout(Integer.valueOf(device.getTimeout())) == false)
				return RESULT_FAILED;
		}

		// 发送数据到板子之间的延时
		if (!device.getPlayDelay().equals("n")) {
			if (applyPlayDelay(Integer.valueOf(device.getPlayDelay())) == false)
				return RESULT_FAILED;
		}

		// 设置播放参数
		if (!device.getInitTrackArgs().equals("n")) {
			if (applyInitTrackBuffer(Integer.valueOf(device.getInitTrackArgs())) == false)
				return RESULT_FAILED;
		}

		// 最大可用振幅
		if (!device.getMaxAmplitude().equals("n")) {
			if (applyMaxAmplitude(Integer.valueOf(device.getMaxAmplitude())) == false)
				return RESULT_FAILED;
		}

		// 前导零长度
		if (!device.getPreLength().equals("n")) {
			if (applyPreLength(Integer.valueOf(device.getPreLength())) == false)
				return RESULT_FAILED;
		}

		// 末尾零长度
		if (!device.getEndLength().equals("n")) {
			if (applyEndLength(Integer.valueOf(device.getEndLength())) == false)
				return RESULT_FAILED;
		}

		// Reached only when every field that is not "n" was set without an exception.
		return RESULT_OK;
	}

	// 最小可用振幅
	private static boolean applyMinAmplitude(int minAmplitude) {
		try {
			// The direct path calls DovilaApi. Otherwise the code looks up
			// setMinAvailableAmplitude(int) declared on driverClass and invokes it with the Class
			// object as target.
			if (useReflection == FLAG_DISABLED) {
				DovilaApi.setMinAvailableAmplitude3(minAmplitude);
			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setMinAvailableAmplitude", new Class[] { int.class });
				// Any exception, including a missing method, is printed and turned into false.
				method.invoke(DovilaConfig.driverClass, minAmplitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 根据配置标识(3675或14700)加载当前机型的配置并应用到底层
	 * 
	 * int mobileId, Context context
	 * 
	 * int 配置结果.
	 */
	public static int autoConfigApply(int mobileId, Context context) throws IOException, ParserConfigurationException, SAXException {
		DeviceConfig device = null;

		// Uses the cached config when one exists, so the asset is parsed only once per id until
		// loadConfig or loadConfigFromString replaces the cache.
		if (mobileId == CONFIG_ID_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (cached3675Config != null)
				device = cached3675Config;
			else
				device = loadConfig(mobileId, context);
		} else if (mobileId == CONFIG_ID_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (cached14700Config != null)
				device = cached14700Config;
			else
				device = loadConfig(mobileId, context);
		} else {
			// Ids other than 0 and 3 are rejected before any driver call or change to
			// activeConfigId.
			lastResult = RESULT_FAILED;
			return RESULT_UNKNOWN_ID;
		}

		// Recorded even when no matching configuration is found below.
		activeConfigId = mobileId;

		// The board read timeout is shortened to 1000 while configuring and afterwards reset to
		// the Timeout value the config last applied (3000 until one does).
		DovilaApi.setTimeOut2(1000);
		try {
			if (device != null) {
				// An exception from applyConfig, such as a non-numeric value that is not "n", is
				// printed and leads to RESULT_NOT_FOUND, not RESULT_FAILED.
				return applyConfig(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DovilaApi.setTimeOut2(DovilaConfig.timeOut);
		}
		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}

	/*
	 * 读取3675配置文件的版本号
	 * 
	 * Context context
	 * 
	 * String 版本号
	 */
	public static String readXmlVersion(Context context) throws IOException, ParserConfigurationException, SAXException {

		// Parses the whole 3675 asset only to read the version element's version attribute.
		AssetManager s = context.getAssets();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();

		MobileConfigHandler handler = new MobileConfigHandler();
		reader.setContentHandler(handler);

		reader.parse(new InputSource(s.open(CONFIG_3675_PATH)));

		// Concatenation turns a missing version into the text "null" rather than a null return.
		return handler.getVersion() + "";
	}

	/*
	 * 根据配置标识(3675或14700)加载当前机型的配置并进行验证
	 * 
	 * int mobileId, Context context
	 * 
	 * int 验证结果
	 */
	public static int autoConfigValidate(int mobileId, Context context) throws IOException, ParserConfigurationException, SAXException {
		DeviceConfig device = null;
		// Picks the configuration exactly as autoConfigApply does, but runs validateConfig, and
		// its success leaves lastResult unchanged.
		if (mobileId == CONFIG_ID_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (cached3675Config != null)
				device = cached3675Config;
			else
				device = loadConfig(mobileId, context);
		} else if (mobileId == CONFIG_ID_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (cached14700Config != null)
				device = cached14700Config;
			else
				device = loadConfig(mobileId, context);
		} else {
			lastResult = RESULT_FAILED;
			return RESULT_UNKNOWN_ID;
		}

		activeConfigId = mobileId;

		// If the configuration sets Timeout, validateConfig's applyTimeout updates timeOut, and
		// the finally block restores that new value. For example, Timeout 5000 ends with 5000
		// instead of 3000.
		DovilaApi.setTimeOut2(1000);
		try {
			if (device != null) {
				return validateConfig(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DovilaApi.setTimeOut2(DovilaConfig.timeOut);
		}
		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}

	/*
	 * 从assets中的配置文件解析当前机型的配置并缓存.
	 * 
	 * int 工作模式:14700 或 3675 mobileId context
	 * 
	 * DeviceConfig 配置参数
	 * 
	 */
	public static DeviceConfig loadConfig(int mobileId, Context context) throws IOException, ParserConfigurationException, SAXException {
		DeviceConfig result = null;
		AssetManager s = context.getAssets();
		// Each call opens and parses the asset again, even when a cache exists, and overwrites the
		// cache.
		if (mobileId == CONFIG_ID_3675) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);

			reader.parse(new InputSource(s.open(CONFIG_3675_PATH)));

			// Returns the last mobile element that matched Build.MODEL, or null when none matched.
			// A null result also clears the cache.
			result = handler.getDevice();
			cached3675Config = result;
		} else if (mobileId == CONFIG_ID_14700) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);

			reader.parse(new InputSource(s.open(CONFIG_14700_PATH)));

			result = handler.getDevice();
			cached14700Config = result;
		} else {
			Log.d("DovilaConfig", "getConfigInfo finish...");
			// An unknown id returns null and leaves both caches as they are.
			return null;
		}
		return result;
	}

	/*
	 * 从XML字符串加载配置并缓存,若immediate为true则立即应用该配置
	 * 
	 * String xmlCfg, int mobileId, Context context
	 * 
	 * void
	 * 
	 */
	public static void loadConfigFromString(String xmlCfg, int mobileId, Context context) throws IOException, ParserConfigurationException,
			SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();

		MobileConfigHandler handler = new MobileConfigHandler();
		reader.setContentHandler(handler);
		// 不加载外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to an empty reader, so parsing continues without
				// reading another source.
				return new InputSource(new StringReader(""));
			}
		});

		StringReader strReader = new StringReader(xmlCfg);

		reader.parse(new InputSource(strReader));
		DeviceConfig device;
		// Set before the id is checked, so an unknown id still changes activeConfigId and then
		// returns without applying anything.
		activeConfigId = mobileId;
		if (mobileId == CONFIG_ID_3675) {
			device = handler.getDevice();
			// The parsed result replaces the cache even when it is null.
			cached3675Config = device;
			if (device == null || !device.getImmediate().equals("true")) {
				return;
			}
		} else if (mobileId == CONFIG_ID_14700) {
			device = handler.getDevice();
			cached14700Config = device;
			if (device == null || !device.getImmediate().equals("true")) {
				return;
			}
		} else {
			return;
		}

		// autoConfigApply finds the device just cached, so it applies this string's configuration
		// and not the asset's.
		autoConfigApply(mobileId, context);
	}

	/*
	 * 获取激活配置的主要参数
	 * 
	 * Context context
	 * 
	 * String[] 8个主要参数 , 无数据返回null
	 */
	public static String[] getConfigSummary(Context context) throws IOException, ParserConfigurationException, SAXException {
		// Returns null until a successful applyConfig, and again after any call that set
		// RESULT_FAILED.
		if (lastResult == RESULT_FAILED) {
			return null;
		} else {
			if (activeConfigId == CONFIG_ID_3675) {
				// Parses the asset again rather than reading the cache, so a configuration loaded
				// from a string is replaced by the asset's. The order is min amplitude, PCM
				// buffer, sample rate, first response delay, timeout, play delay, track args and
				// max amplitude.
				DeviceConfig cfg = loadConfig(CONFIG_ID_3675, context);
				return new String[] { cfg.getMinAmplitude(), cfg.getPcmBuffer(), cfg.getSampleRate(), cfg.getResponseDelayFir(),
						cfg.getTimeout(), cfg.getPlayDelay(), cfg.getInitTrackArgs(), cfg.getMaxAmplitude() };
			} else {
				DeviceConfig cfg = loadConfig(CONFIG_ID_14700, context);
				return new String[] { cfg.getMinAmplitude(), cfg.getPcmBuffer(), cfg.getSampleRate(), cfg.getResponseDelayFir(),
						cfg.getTimeout(), cfg.getPlayDelay(), cfg.getInitTrackArgs(), cfg.getMaxAmplitude() };
			}
		}
	}

	// PCM播放buffer
	private static boolean applyPcmBuffer(int pcmBuffer) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// After the buffer argument is set, audio is uninitialised and initialised again.
				// A failure in any of the three calls returns false, and the calls made before it
				// are not undone.
				DovilaApi.setInitBufferArgs3(pcmBuffer);
				DovilaApi.uninitAudio3();
				DovilaApi.initAudio3();
			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setInitBufferArgs", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, pcmBuffer);
				method = DovilaConfig.driverClass.getDeclaredMethod("uninitAudio");
				method.invoke(DovilaConfig.driverClass);
				method = DovilaConfig.driverClass.getDeclaredMethod("initAudio");
				method.invoke(DovilaConfig.driverClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 播放音频采样率
	private static boolean applySampleRate(int sampleRate) {

		try {
			if (useReflection == FLAG_DISABLED) {
				DovilaApi.changeSampleRate3(sampleRate);
			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("changeSampleRate", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, sampleRate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 响应延时
	private static boolean sendResponseDelay(int responseDelay) {
		// Writes to standard output, not to the Android log.
		System.out.println("call setResponseDelay(" + responseDelay + ")");
		byte[] sendBuffer = new byte[7];
		byte[] recvBuffer = new byte[7];
		// With fileId 0 these seven bytes equal buildDelayCommand(responseDelay).
		fillCommandHeader(sendBuffer, 0, responseDelay);

		int result = 0;
		try {
			if (useReflection == FLAG_DISABLED) {
				// A positive count from transCommand5 means success. The 7-byte reply buffer is
				// filled but not inspected.
				result = DovilaApi.transCommand5(sendBuffer, sendBuffer.length, recvBuffer);

			} else if (useReflection == FLAG_ENABLED) {
				Method method = DovilaConfig.driverClass.getDeclaredMethod("transCommand", new Class[] { byte[].class, int.class,
						byte[].class });
				// The reflective transCommand must return an Integer, because the result is cast
				// to Integer and unboxed.
				Integer temp = (Integer) method.invoke(DovilaConfig.driverClass, sendBuffer, sendBuffer.length, recvBuffer);
				result = temp.intValue();
			}
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		return result > 0 ? true : false;
	}

	// 读板子应答数据超时
	private static boolean applyTimeout(int timeout) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// Only this path stores the value in timeOut. With reflection, autoConfigApply
				// later restores the earlier timeOut, which is 3000 until set.
				DovilaApi.setTimeOut2(timeout);
				DovilaConfig.timeOut = timeout;

			} else if (useReflection == FLAG_ENABLED) {
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setTimeOut", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, timeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 发送数据到板子之间的延时
	private static boolean applyPlayDelay(int playDelay) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// The direct path hands the delay to DovilaApi.setFlagValue; the reflective path
				// looks for setPlayDelay.
				DovilaApi.setFlagValue(playDelay);

			} else if (useReflection == FLAG_ENABLED) {
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setPlayDelay", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, playDelay);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 设置播放参数
	private static boolean applyInitTrackBuffer(int initTrackBufferArgs) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// Same restart sequence as applyPcmBuffer: the argument is set, then audio is
				// uninitialised and initialised.
				DovilaApi.setInitTrackBufferArgs3(initTrackBufferArgs);
				DovilaApi.uninitAudio3();
				DovilaApi.initAudio3();
			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setInitTrackBufferArgs", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, initTrackBufferArgs);

				method = DovilaConfig.driverClass.getDeclaredMethod("uninitAudio");
				method.invoke(DovilaConfig.driverClass);

				method = DovilaConfig.driverClass.getDeclaredMethod("initAudio");
				method.invoke(DovilaConfig.driverClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 最大可用振幅
	private static boolean applyMaxAmplitude(int maxAmplitude) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// The direct path calls DovilaApi; the reflective path looks up
				// setMaxAmplitude(int) on driverClass.
				DovilaApi.setMaxAmplitude3(maxAmplitude);

			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setMaxAmplitude", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, maxAmplitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 前导零长度
	private static boolean applyPreLength(int preLength) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// Receives the value after getPreLength has raised it to at least 10.
				DovilaApi.setPreLength3(preLength);

			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setPreLength", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, preLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 末尾零长度
	private static boolean applyEndLength(int endLength) {
		try {
			if (useReflection == FLAG_DISABLED) {
				// The direct path calls DovilaApi; the reflective path looks up setEndLength(int)
				// on driverClass.
				DovilaApi.setEndLength3(endLength);

			} else if (useReflection == FLAG_ENABLED) {
				// 下面获取的方法是含参数的方法，需要传入相应的参数类型
				Method method = DovilaConfig.driverClass.getDeclaredMethod("setEndLength", new Class[] { int.class });
				method.invoke(DovilaConfig.driverClass, endLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 响应小包长度
	private static boolean sendResponsePreLength(int responsePreLength) {
		System.out.println("call setResponsePreLength(" + responsePreLength + ")");
		// The reply buffer here is 260 bytes, against 7 in sendResponseDelay, and its contents are
		// not read.
		byte[] recvBuffer = new byte[260];
		byte[] sendBuffer = buildPreLengthCommand(responsePreLength);

		int result = 0;
		try {
			if (useReflection == FLAG_DISABLED) {
				result = DovilaApi.transCommand5(sendBuffer, sendBuffer.length, recvBuffer);
			} else if (useReflection == FLAG_ENABLED) {
				Method method = DovilaConfig.driverClass.getDeclaredMethod("transCommand", new Class[] { byte[].class, int.class,
						byte[].class });
				Integer temp = (Integer) method.invoke(DovilaConfig.driverClass, sendBuffer, sendBuffer.length, recvBuffer);
				result = temp.intValue();
			}
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		// Success means transCommand returned a positive count; zero or a negative value gives
		// false.
		return result > 0 ? true : false;
	}

	/**
	 * 解析配置文件，返回其中当前机型的设备配置列表
	 * 
	 */
	public static List loadAllConfigs(int modelId, Context context) throws IOException, ParserConfigurationException, SAXException {
		AssetManager s = context.getAssets();
		List list = null;
		// Returns every mobile element that matches Build.MODEL in file order, and leaves the
		// caches unchanged.
		if (modelId == CONFIG_ID_3675) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);

			reader.parse(new InputSource(s.open(CONFIG_3675_PATH)));
			list = handler.getDevices();
		} else if (modelId == CONFIG_ID_14700) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);

			reader.parse(new InputSource(s.open(CONFIG_14700_PATH)));
			list = handler.getDevices();
		} else {
			Log.d("DovilaConfig", "getConfigInfo finish...");
			// Any id other than 0 and 3 returns null.
			return null;
		}
		return list;
	}

	/**
	 * 组装响应延时命令(C6，文件号00)
	 * 
	 * int preLength
	 * 
	 * byte[] 要发送的命令数据
	 */
	public static byte[] buildDelayCommand(int preLength) {
		// Produces the same bytes as fillCommandHeader(dst, 0, value). The parameter goes into the
		// two length bytes.
		byte[] dst = new byte[7];

		dst[0] = (byte) 0xf0;
		dst[1] = (byte) 0xc6;
		dst[2] = 0x00;
		dst[3] = 0x00;
		dst[4] = 0x02;

		if (preLength < 0xff) {
			dst[5] = 0x00;
			dst[6] = (byte) preLength;
		} else {
			dst[5] = (byte) ((preLength >> 0x08) & 0xff);
			dst[6] = (byte) (preLength & 0xff);
		}

		return dst;
	}

}
