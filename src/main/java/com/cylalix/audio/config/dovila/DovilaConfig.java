/*
 * Selects a per-device audio profile from XML and pushes its values into the audio driver.
 * Profiles come from bundled assets or a supplied string. MobileConfigHandler parses them and
 * keeps only blocks whose model matches the running device. The results are cached per packet
 * type, 0 or 3, in static fields. autoConfigure, autoValidate and applyConfig pick a profile, then
 * call private setters. These setters either call AudioApi directly or, after setTargetClass and
 * until reset, invoke methods looked up by name on a chosen class through reflection. All state is
 * static, so the mode flag, cached profiles, active type, restored timeout and last result are
 * shared by every caller.
 */
package com.cylalix.audio.config.dovila;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.V.AudioApi;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 声讯音频配置类
 */
public class DovilaConfig extends Activity {

	/** 组包类型14700 **/
	private static final int TYPE_14700 = 3;

	/** 组包类型3675 **/
	private static final int TYPE_3675 = 0;
	/** 配置成功 **/
	public static final int SUCCESS = 1;
	/** 未完成配置 **/
	private static final int RESULT_NO_CONFIG = 2;
	/** 配置返回错误 **/
	private static final int RESULT_FAILURE = -1;
	/** 类型无效 **/
	private static final int RESULT_INVALID_TYPE =-2;
	
	/** 开关标志 **/
	private static final boolean FLAG_ON = true;
	private static final boolean FLAG_OFF = false;

	/** 是否开启反射 **/
	private static boolean useReflection = FLAG_OFF;

	/** 音频处理类 **/
	private static Class targetClass = null;

	/** 上次配置结果 **/
	private static int lastResult = -1;

	/** 配置的超时时间，配置结束后恢复为此值 **/
	private static int timeOut = 3000;

	/** 当前激活的类型，默认为0【表示3675】 **/
	private static int activeType = TYPE_3675;

	/** 缓存的mobileConfig3675信息 **/
	private static MobileConfig config3675;
	/** 缓存的mobileConfig14700信息 **/
	private static MobileConfig config14700;

	/** 3675配置文件存放路径 **/
	private static final String CONFIG_3675_PATH = "V/mobileConfig3675.xml";
	/** 14700配置文件存放路径 **/
	private static final String CONFIG_14700_PATH = "V/mobileConfig14700.xml";

	/**
	 * 装配响应延时指令
	 * @return byte[]
	 * **/
	public static byte[] buildDelayCommand(
			int responseDelay) {
		// Builds a 7-byte command: five fixed header bytes, then the delay as a big-endian 16-bit
		// value in bytes 5 and 6. Example: 300 gives byte 5 = 300 >> 8 = 1 and byte 6 = 300 & 0xFF
		// = 44; 100 gives 0 and 100. Values above 65535 keep only their low 16 bits. The bytes
		// equal what fillCommandHeader writes for field 0, which setResponseDelay uses instead of
		// this method.
		byte[] cmd = new byte[7];
		cmd[0] = (byte) -16;
		cmd[1] = (byte) -58;
		cmd[2] = (byte) 0;
		cmd[3] = (byte) 0;
		cmd[4] = (byte) 2;
        // Below 255 the high byte is simply 0; 255 itself takes the other branch, where 255 >> 8
        // also yields 0, so both branches agree for every value from 0 to 65535.
        if(responseDelay < 255){
            cmd[5] = (byte) 0;
        }else{
            cmd[5] = (byte) (responseDelay >> 8 & 0xFF);
        }
        cmd[6] = (byte) (responseDelay  & 0xFF);
        
        return cmd;
	}
	
	/**
	 * 装配头部长度指令
	 * @return byte[]
	 * **/
	public static byte[] buildPreLengthCommand(
			int preLength) {
		// Same layout as buildDelayCommand but with a different second header byte;
		// setResponsePreLength sends its result. Example: 512 gives bytes 5 and 6 of 2 and 0.
		byte[] cmd = new byte[7];
		cmd[0] = (byte) -16;
		cmd[1] = (byte) -57;
		cmd[2] = (byte) 0;
		cmd[3] = (byte) 0;
		cmd[4] = (byte) 2;
        
        if(preLength < 255){
            cmd[5] = (byte) 0;
        }else{
            cmd[5] = (byte) (preLength >> 8 & 0xFF);
        }
        
        cmd[6] = (byte) (preLength  & 0xFF);
        
        return cmd;
	}

	/**
	 * 获取版本号
	 * **/
	public static String getVersion() {
		// Fixed string that is not built from BuildInfo.BUILD_CODE, so a new build code has to be
		// written in both places.
		return "V1.00.00.B1172";
	}

	/**
	 * 设置目标类，之后的配置通过反射调用该类的方法
	 * 
	 * @param targetClass
	 *            目标类
	 */
	public static void setTargetClass(Class targetClass) {
		// From here on every setter and command goes through reflection on this class until reset.
		// The class must declare each looked-up method itself, because getDeclaredMethod ignores
		// inherited ones. Each method must also be static, because the class object is passed as
		// the invoke receiver.
		DovilaConfig.useReflection = FLAG_ON;
		DovilaConfig.targetClass = targetClass;
	}

	/**
	 * @Description 解析配置文件
	 * @param configXML
	 *            配置内容
	 * @param type
	 *            查询类型
	 * @param context
	 *            上下文
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static void parseConfig(String configXML, int type, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// 获取SAX的parser
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		// 获取XMLReader
		XMLReader reader = parser.getXMLReader();
		// 实例化handler
		MobileConfigHandler handler = new MobileConfigHandler();
		// 为XMLReader设置contentHandler
		reader.setContentHandler(handler);
		// 加载文件流获取inputSource
		InputSource is = new InputSource(new StringReader(configXML));
		// 解析xml
		reader.parse(is);
		// activeType changes as soon as parsing succeeds, even when no profile matches this device
		// or the type is neither 0 nor 3.
		DovilaConfig.activeType = type;

		// Only the cache for the given type is replaced, and a null result overwrites any profile
		// cached earlier for that type.
		if (type == TYPE_3675) {
			// 获取配置信息
			config3675 = handler.getConfig();
			
			// A null profile means no mobile block matched Build.MODEL; otherwise the profile must
			// carry an immediate value, because getImmediate().equals throws NullPointerException
			// on null.
			if (config3675 == null) {
				return;
			} else if (config3675.getImmediate().equals("true")) {
				// The profile just cached is what autoConfigure picks up here, so the asset file
				// is not read for this type.
				autoConfigure(type, context);
			}
		} else if (type == TYPE_14700) {
			// 获取配置信息
			config14700 = handler.getConfig();
			
			if (config14700 == null) {
				return;
			}  else if (config14700.getImmediate().equals("true")) {
				autoConfigure(type, context);
			}
		}
	}

	/**
	 * Description 装配配置指令，格式为F0C600 field 02 XXYY
	 * 
	 * @param targetCommand
	 *            输出指令
	 * @param field
	 *            指令字段
	 * @param data2
	 *            设置值
	 */
	private static void fillCommandHeader(byte[] targetCommand, int field,
			int data2) {
		// Writes into the caller's array, which must hold at least 7 bytes; field goes to byte 3
		// and the value to bytes 5 and 6, high byte first. Example: field 0 and value 1000 give
		// bytes 5 and 6 of 3 and 232, since 3 * 256 + 232 = 1000.
		targetCommand[0] = (byte) -16;
		targetCommand[1] = (byte) -58;
		targetCommand[2] = (byte) 0;
		targetCommand[3] = (byte) field;
		targetCommand[4] = (byte) 2;

		// Both branches produce the same two bytes for 0 to 65535; below 255 the value is cast
		// straight to a byte.
		if (data2 < 255) {
			targetCommand[5] = (byte) 0;
			targetCommand[6] = (byte) data2;
		} else {
			targetCommand[5] = (byte) (data2 >> 8 & 0xFF);
			targetCommand[6] = (byte) (data2 & 0xFF);
		}
	}

	public static void main(String[] args) {
		System.out.print(0);
	}

	/**
	 * Description 在指令前加上F0C30000和指令长度
	 * 
	 * @param _tempCommand
	 */
	public static byte[] wrapCommand(byte[] _tempCommand) {

		// Result is the payload prefixed by a 5-byte header whose last byte is the payload length.
		// Example: a 7-byte command yields 12 bytes with byte 4 = 7; an empty payload yields only
		// the 5 header bytes. The length is stored in one byte, so only its low 8 bits survive.
		byte[] targetCommand = new byte[5 + _tempCommand.length];
		targetCommand[0] = (byte) -16;
		targetCommand[1] = (byte) -61;
		targetCommand[2] = (byte) 0;
		targetCommand[3] = (byte) 0;
		targetCommand[4] = (byte) _tempCommand.length;

		for (int i = 0; i < _tempCommand.length; ++i) {
			targetCommand[i + 5] = _tempCommand[i];
		}

		return targetCommand;
	}

	/**
	 * Description 配置对象
	 * 
	 * @param config
	 *            配置对象
	 * @return
	 */
	protected static int validateConfig(MobileConfig config) {
		// 配置最小有效阀值
		if (!config.getMinAmplitude().equals("n")) {
			// Applies the profile's driver settings in a fixed order, skipping any field whose
			// value is "n", and returns RESULT_FAILURE (-1) at the first setter that reports
			// false. Unlike applyMobileConfig it skips responseDelayFir and sends no response
			// commands. A non-numeric value makes Integer.valueOf throw NumberFormatException, and
			// a null field throws on equals; either way, settings already applied stay in place.
			if (!setMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置PCM缓存
		if (!config.getPcmBuffer().equals("n")) {
			// setPcmBuffer, like setInitTrackBuffer further down, uninitialises and re-initialises
			// audio after storing its value.
			if (!setPcmBuffer(Integer.valueOf(config.getPcmBuffer()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置采样率
		if (!config.getSampleRate().equals("n")) {
			if (!setSampleRate(Integer.valueOf(config.getSampleRate()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置超时时间
		if (!config.getTimeout().equals("n")) {
			// In direct mode this also updates the timeOut field that autoValidate and
			// autoConfigure restore in their finally blocks.
			if (!setTimeout(Integer.valueOf(config.getTimeout()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置预留命令，实际为设置回放延时
		if (!config.getPlayDelay().equals("n")) {
			if (!setPlayDelay(Integer.valueOf(config.getPlayDelay()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置音轨缓冲区大小
		if (!config.getInitTrackArgs().equals("n")) {
			if (!setInitTrackBuffer(Integer.valueOf(config.getInitTrackArgs()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置最大有效音量
		if (!config.getMaxAmplitude().equals("n")) {
			if (!setMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置头部长度
		if (!config.getPreLength().equals("n")) {
			// getPreLength has already raised any numeric value below 10 to "10", in the profile
			// too, before it is parsed here.
			if (!setPreLength(Integer.valueOf(config.getPreLength()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置尾部长度
		if (!config.getEndLength().equals("n")) {
			if (!setEndLength(Integer.valueOf(config.getEndLength()))) {
				return RESULT_FAILURE;
			}
		}

		// Absent fields are not failures, so a profile with every value "n" returns SUCCESS
		// without touching the driver.
		return SUCCESS;
	}

	/**
	 * Description 配置对象
	 * 
	 * @param config
	 *            配置对象
	 * @return
	 */
	protected static int applyMobileConfig(MobileConfig config) {
		// 配置最小有效阀值
		if (!config.getMinAmplitude().equals("n")) {
			// Same sequence as validateConfig, plus responseDelayFir sent as a response-delay
			// command between sample rate and timeout, and then the response delay and response
			// head length commands.
			if (!setMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置PCM缓存
		if (!config.getPcmBuffer().equals("n")) {
			if (!setPcmBuffer(Integer.valueOf(config.getPcmBuffer()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置采样率
		if (!config.getSampleRate().equals("n")) {
			if (!setSampleRate(Integer.valueOf(config.getSampleRate()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置第一次过滤等待时间
		if (!config.getResponseDelayFir().equals("n")) {
			// This command needs a non-empty reply; a zero or negative transCommand result fails
			// the whole apply here.
			if (!setResponseDelay(Integer.valueOf(config
					.getResponseDelayFir()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置超时时间
		if (!config.getTimeout().equals("n")) {
			if (!setTimeout(Integer.valueOf(config.getTimeout()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置预留命令，实际为设置回放延时
		if (!config.getPlayDelay().equals("n")) {
			if (!setPlayDelay(Integer.valueOf(config.getPlayDelay()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置音轨缓冲区大小
		if (!config.getInitTrackArgs().equals("n")) {
			if (!setInitTrackBuffer(Integer.valueOf(config.getInitTrackArgs()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置最大有效音量
		if (!config.getMaxAmplitude().equals("n")) {
			if (!setMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置头部长度
		if (!config.getPreLength().equals("n")) {
			if (!setPreLength(Integer.valueOf(config.getPreLength()))) {
				return RESULT_FAILURE;
			}
		}

		// 配置尾部长度
		if (!config.getEndLength().equals("n")) {
			if (!setEndLength(Integer.valueOf(config.getEndLength()))) {
				return RESULT_FAILURE;
			}
		}

		byte[] reset = new byte[0];
		wrapCommand(reset);

		// 发送2次等待响应
		for (int i = 0; i < 2; i++) {
			// 配置最可靠的响应时长
			if (!config.getResponseDelay().equals("n")) {
				// Sent on both passes of the loop; the boolean results of this and the next
				// command are ignored, so they cannot turn the return value into a failure.
				setResponseDelay(Integer.valueOf(config.getResponseDelay()));
			}

			// 配置最适合的头部长度
			if (!config.getResponsePreLength().equals("n")) {
				setResponsePreLength(Integer.valueOf(config
						.getResponsePreLength()));
			}
		}

		return SUCCESS;
	}

	/**
	 * Description 读取配置xml文件
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            查询类型
	 * @return MobileConfig
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static MobileConfig loadConfig(int type, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Parses the bundled asset for the type and caches the result in config3675 or
		// config14700, replacing any profile stored by parseConfig. The returned profile is the
		// last mobile block whose model attribute equals Build.MODEL, or null if none matches. Any
		// other type returns null without opening an asset, and only that path reaches the log
		// line. asset.open throws IOException when the file is absent.
		MobileConfig config = null;
		AssetManager asset = context.getAssets();
		if (type == TYPE_3675) {
			// 获取SAX的parser
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// 获取XMLReader
			XMLReader reader = parser.getXMLReader();
			// 实例化handler
			MobileConfigHandler handler = new MobileConfigHandler();
			// 为XMLReader设置contentHandler
			reader.setContentHandler(handler);
			// 加载文件流获取inputSource
			InputSource is = new InputSource(asset.open(CONFIG_3675_PATH));
			// 解析xml
			reader.parse(is);
			// 获取配置信息
			config = handler.getConfig();
			// A null result is cached too, so autoConfigure, which checks the cache for null,
			// reads the asset again on its next call.
			DovilaConfig.config3675 = config;

			return config;
		} else if (type == TYPE_14700) {
			// 获取SAX的parser
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// 获取XMLReader
			XMLReader reader = parser.getXMLReader();
			// 实例化handler
			MobileConfigHandler handler = new MobileConfigHandler();
			// 为XMLReader设置contentHandler
			reader.setContentHandler(handler);
			// 加载文件流获取inputSource
			InputSource is = new InputSource(asset.open(CONFIG_14700_PATH));
			// 解析xml
			reader.parse(is);
			// 获取配置信息
			config = handler.getConfig();
			DovilaConfig.config14700 = config;

			return config;
		}

		Log.d("DovilaConfig", "getConfigInfo finish...");

		return config;
	}

	/**
	 * 读取配置表信息列表
	 * 
	 * @param context
	 * @param type
	 * @return
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static List loadConfigList(int type, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Parses the same asset as loadConfig but returns every matching mobile block in document
		// order, and stores nothing in the caches. The list is empty, not null, when no block
		// matches; an unknown type returns null.
		List config = null;
		AssetManager asset = context.getAssets();
		if (type == TYPE_3675) {
			// 获取SAX的parser
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// 获取XMLReader
			XMLReader reader = parser.getXMLReader();
			// 实例化handler
			MobileConfigHandler handler = new MobileConfigHandler();
			// 为XMLReader设置contentHandler
			reader.setContentHandler(handler);
			// 加载文件流获取inputSource
			InputSource is = new InputSource(asset.open(CONFIG_3675_PATH));
			// 解析xml
			reader.parse(is);
			// 获取配置信息
			config = handler.getConfigs();

			return config;
		} else if (type == TYPE_14700) {
			// 获取SAX的parser
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// 获取XMLReader
			XMLReader reader = parser.getXMLReader();
			// 实例化handler
			MobileConfigHandler handler = new MobileConfigHandler();
			// 为XMLReader设置contentHandler
			reader.setContentHandler(handler);
			// 加载文件流获取inputSource
			InputSource is = new InputSource(asset.open(CONFIG_14700_PATH));
			// 解析xml
			reader.parse(is);
			// 获取配置信息
			config = handler.getConfigs();

			return config;
		}

		Log.d("DovilaConfig", "getConfigInfo finish...");

		return config;
	}

	/**
	 * 获取3675配置表的版本信息
	 * 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 **/
	public static String readConfigVersion(Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Always reads the 3675 asset, whatever the active type. The value comes from the version
		// attribute of a version element: with several such elements the last wins, and string
		// concatenation turns a missing one into "null".
		AssetManager asset = context.getAssets();
		// 获取SAX的parser
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		// 获取XMLReader
		XMLReader reader = parser.getXMLReader();
		// 实例化handler
		MobileConfigHandler handler = new MobileConfigHandler();
		// 为XMLReader设置contentHandler
		reader.setContentHandler(handler);
		// 加载文件流获取inputSource
		InputSource is = new InputSource(asset.open(CONFIG_3675_PATH));
		// 解析xml
		reader.parse(is);

		return "" + handler.getVersion();
	}

	/**
	 * 复位
	 * */
	public static void reset() {
		// Returns the setters to direct AudioApi calls; cached profiles, activeType, timeOut and
		// lastResult are left unchanged.
		DovilaConfig.useReflection = FLAG_OFF;
		DovilaConfig.targetClass = null;
	}

	/**
	 * 获取当前激活类型的配置值
	 * 
	 * @param context
	 *            上下文
	 * @return String[] 配置值，上次配置结果为-1时返回null
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static String[] getConfigValues(Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// lastResult starts at -1 and is set to the result of the last apply, so null is returned
		// until a configuration has succeeded.
		if (lastResult != -1) {
			// Re-reads the asset rather than using the cache, which also replaces the cached
			// profile. Any activeType other than 0 is read as type 3. If no block matches this
			// device, loadConfig returns null and the getter calls below throw
			// NullPointerException.
			if (activeType == TYPE_3675) {
				MobileConfig config = loadConfig(TYPE_3675, context);
				// The values come back as raw strings, "n" included, in the order of the
				// initializer below. Head and tail lengths and the two response values are left
				// out.
				return new String[] { config.getMinAmplitude(),
						config.getPcmBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude() };
			}
			MobileConfig config = loadConfig(TYPE_14700, context);
			return new String[] { config.getMinAmplitude(),
					config.getPcmBuffer(), config.getSampleRate(),
					config.getResponseDelayFir(), config.getTimeout(),
					config.getPlayDelay(), config.getInitTrackArgs(),
					config.getMaxAmplitude() };
		}
		return null;
	}

	/**
	 * Description 自动配置。<br/>
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            查询类型，仅接受{@code TYPE_3675 == 0}和{@code TYPE_14700 == 3}
	 * 
	 * @return int 配置结果
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static int autoConfigure(int type, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Returns SUCCESS (1) or RESULT_FAILURE (-1) from applyMobileConfig. It returns
		// RESULT_INVALID_TYPE (-2) for a type other than 0 or 3, and RESULT_NO_CONFIG (2) when no
		// profile matched or applying threw. Checked exceptions from loading the asset propagate
		// before the timeout is touched.
		MobileConfig config = null;

		// 当前激活状态是否和判断条件一致
		if (type == DovilaConfig.TYPE_3675) {

			Log.d("DovilaConfig", "autoConfig 3675!");
			// 判断配置缓存是否存在
			if (config3675 != null) {
				config = config3675;
			} else {// 不存在，则加载配置
				config = loadConfig(type, context);
			}

		} else if (type == DovilaConfig.TYPE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			// 判断配置缓存是否存在
			if (config14700 != null) {
				config = config14700;
			} else {// 不存在，则加载配置
				config = loadConfig(type, context);
			}
		} else {
			// An invalid type sets lastResult to -1 without touching activeType or the timeout.
			lastResult = RESULT_FAILURE;

			return RESULT_INVALID_TYPE;
		}

		// Set before applying, so the new type stays even when no profile is found or applying
		// fails.
		DovilaConfig.activeType = type;

		// 配置期间临时缩短超时时间
		AudioApi.setTimeOut(1000);

		// The finally block restores the timeOut field, not the value in force before this call.
		// Example: a profile with Timeout "5000" makes setTimeout store 5000, so 5000 is restored.
		// A profile with Timeout "n" restores the previous field value, 3000 unless changed. In
		// reflection mode setTimeout leaves the field alone.
		try {
			if (config != null) {
				// A successful or failed apply records its result in lastResult and returns it.
				lastResult = DovilaConfig.applyMobileConfig(config);
				return lastResult;
			}

		} catch (Exception exp) {
			// Runtime errors while applying, such as NumberFormatException from a non-numeric
			// value, are only printed; control falls through to RESULT_NO_CONFIG.
			exp.printStackTrace();
		} finally {
			// 恢复超时时间
			AudioApi.setTimeOut(DovilaConfig.timeOut);
		}

		// lastResult -1 makes getConfigValues return null.
		lastResult = RESULT_FAILURE;

		return RESULT_NO_CONFIG;
	}

	/**
	 * Description 自动检查。<br/>
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            查询类型，仅接受{@code TYPE_3675 == 0}和{@code TYPE_14700 == 3}
	 * 
	 * @return int 配置结果
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static int autoValidate(int type, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Same selection, caching and timeout handling as autoConfigure, but it runs
		// validateConfig. The result of validateConfig, success or failure, is returned without
		// being stored in lastResult; only the invalid-type and no-profile paths set lastResult to
		// -1.
		MobileConfig config = null;

		// 当前激活状态是否和判断条件一致
		if (type == DovilaConfig.TYPE_3675) {

			Log.d("DovilaConfig", "autoConfig 3675!");
			// 判断配置缓存是否存在
			if (config3675 != null) {
				config = config3675;
			} else {// 不存在，则加载配置
				config = loadConfig(type, context);
			}

		} else if (type == DovilaConfig.TYPE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			// 判断配置缓存是否存在
			if (config14700 != null) {
				config = config14700;
			} else {// 不存在，则加载配置
				config = loadConfig(type, context);
			}
		} else {
			lastResult = RESULT_FAILURE;

			return RESULT_INVALID_TYPE;
		}

		DovilaConfig.activeType = type;

		// 配置期间临时缩短超时时间
		AudioApi.setTimeOut(1000);

		try {
			if (config != null) {
				return DovilaConfig.validateConfig(config);
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			// 恢复超时时间
			AudioApi.setTimeOut(DovilaConfig.timeOut);
		}

		lastResult = RESULT_FAILURE;

		return RESULT_NO_CONFIG;
	}

	/**
	 * Description 自动配置。<br/>
	 * 
	 * @param context
	 *            上下文
	 * @return int 配置结果
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static int applyConfig(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		String deviceModel = Build.MODEL;
		// Tries type 3 first: with a matching profile the driver is initialised for type 3, and if
		// changeBaudrate(3) accepts it that profile is applied. Type 0 is tried only when the type
		// 3 profile marks support3675Only as "s" in any case and the type 0 profile has a sample
		// rate. Otherwise the driver is reinitialised for type 3 at 44100 and RESULT_NO_CONFIG is
		// returned with lastResult -1. Unlike autoConfigure, no temporary timeout is set and
		// runtime exceptions from applying propagate.
		MobileConfig config = DovilaConfig.loadConfig(
				DovilaConfig.TYPE_14700, context);
		// Stays false when no type 3 profile matches this device, so such a device never reaches
		// the type 0 branch.
		boolean bonly3675 = false;

		// 高级音轨
		if (null != config) {
			// 是否支持3675组包
			bonly3675 = "s".equals(config.getSupport3675Only().toLowerCase());

			// 初始化采样率
			int sampleRate = 44100;

			// Example: SampleRate "n" keeps 44100, while SampleRate "48000" initialises type 3 at
			// 48000.
			if (!"n".equals(config.getSampleRate())) {
				sampleRate = Integer.valueOf(config.getSampleRate());
			}

			AudioApi.initSDK(DovilaConfig.TYPE_14700, sampleRate);

			// 如果可以切换波特率，则使用高级音轨配置
			if (AudioApi.changeBaudrate(DovilaConfig.TYPE_14700)) {
				DovilaConfig.activeType = DovilaConfig.TYPE_14700;

				// Records the apply result, SUCCESS or -1, in lastResult and returns it; type 0 is
				// not tried even when this apply fails.
				return lastResult = applyMobileConfig(config);
			}
		}

		config = DovilaConfig.loadConfig(DovilaConfig.TYPE_3675,
				context);

		// Unlike the type 3 path there is no 44100 default here, so a type 0 profile with
		// SampleRate "n" skips this branch.
		if (bonly3675 && config != null && !"n".equals(config.getSampleRate())) {
			AudioApi.initSDK(DovilaConfig.TYPE_3675,
					Integer.valueOf(config.getSampleRate()));

			// 如果可以切换波特率，则使用普通音轨配置
			if (AudioApi.changeBaudrate(DovilaConfig.TYPE_3675)) {
				DovilaConfig.activeType = DovilaConfig.TYPE_3675;

				return lastResult = DovilaConfig.applyMobileConfig(config);
			}
		}

		// The fallback reinitialises type 3 at 44100, including after a refused baud-rate change
		// for either type.
		AudioApi.initSDK(DovilaConfig.TYPE_14700, 44100);

		lastResult = RESULT_FAILURE;

		return RESULT_NO_CONFIG;
	}

	/**
	 * Description 发送设置响应延时指令，F0C6000002XXYY
	 * 
	 * @param data2
	 * @return boolean 指令返回长度大于0时为true
	 */
	private static boolean setResponseDelay(int data2) {
		// Sends a 7-byte command built with field 0, the same bytes as buildDelayCommand, and
		// collects the reply in a 7-byte buffer. Returns true only when transCommand returns a
		// positive count; zero, a negative value or any thrown exception gives false.
		int result = 0;

		System.out.println("call setResponseDelay(" + data2 + ")");

		try {
			byte[] _tempCommand = new byte[7];
			byte[] _tempCommand1 = new byte[_tempCommand.length];

			DovilaConfig.fillCommandHeader(_tempCommand, 0, data2);

			if (!DovilaConfig.useReflection) {
				result = AudioApi.transCommand(_tempCommand,
						_tempCommand.length, _tempCommand1);
			} else if (DovilaConfig.useReflection) {
				// The target must declare transCommand(byte[], int, byte[]) itself and return an
				// int, which is unboxed here; a missing method ends in the catch and returns
				// false.
				result = ((Integer) DovilaConfig.targetClass
						.getDeclaredMethod("transCommand", byte[].class, int.class, byte[].class)
						.invoke(DovilaConfig.targetClass, _tempCommand,
								_tempCommand.length, _tempCommand1)).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return result > 0;
	}

	/**
	 * Description 配置最小有效阀值
	 * 
	 * @param data2
	 * @return boolean
	 */
	private static boolean setMinAmplitude(int data2) {
		// Direct mode calls AudioApi, and reflection mode invokes the same name on targetClass. In
		// both modes only a thrown exception, including a missing method, gives false.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setMinAvailableAmplitude(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod(
						"setMinAvailableAmplitude", int.class).invoke(
								DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置PCM预留缓存
	 * 
	 * @param data2 设置PCM缓存
	 * @return boolean
	 **/
	private static boolean setPcmBuffer(int data2) {
		// Stores the value, then uninitialises and initialises audio in that order; if a later
		// call throws, the earlier ones are not undone and false is returned.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setInitBufferArgs(data2);
				AudioApi.uninitAudio();
				AudioApi.initAudio();

				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setInitBufferArgs",
						int.class).invoke(DovilaConfig.targetClass, data2);
				DovilaConfig.targetClass.getDeclaredMethod("uninitAudio")
						.invoke(DovilaConfig.targetClass);
				DovilaConfig.targetClass.getDeclaredMethod("initAudio").invoke(
						DovilaConfig.targetClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置采样率
	 * 
	 * @param data2 采样率
	 * @return boolean
	 **/
	private static boolean setSampleRate(int data2) {
		// No reply is checked; true only means the call did not throw.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.changeSampleRate(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("changeSampleRate",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置按键间隔等待时长
	 * 
	 * @param data2
	 * @return boolean
	 */
	private static boolean setTimeout(int data2) {
		// Only direct mode updates timeOut, the value autoConfigure and autoValidate restore after
		// applying; in reflection mode that field keeps its previous value.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setTimeOut(data2);
				DovilaConfig.timeOut = data2;
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setTimeOut",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置回放延迟
	 * 
	 * @param data2
	 * @return boolean
	 */
	private static boolean setPlayDelay(int data2) {
		// Direct mode calls AudioApi.setSpare, while reflection mode looks up a method named
		// setPlayDelay, so a target class needs that name.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setSpare(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setPlayDelay",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置音轨缓冲区大小
	 * 
	 * @param data2 缓冲区大小
	 * @return boolean
	 **/
	private static boolean setInitTrackBuffer(int data2) {
		// Same store-then-restart sequence as setPcmBuffer, here for the track buffer size.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setInitTrackBufferArgs(data2);
				AudioApi.uninitAudio();
				AudioApi.initAudio();

				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod(
						"setInitTrackBufferArgs", int.class).invoke(
						DovilaConfig.targetClass, data2);
				DovilaConfig.targetClass.getDeclaredMethod("uninitAudio")
						.invoke(DovilaConfig.targetClass);
				DovilaConfig.targetClass.getDeclaredMethod("initAudio").invoke(
						DovilaConfig.targetClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置最大有效声音幅度
	 * 
	 * @param data2
	 * @return boolean
	 */
	private static boolean setMaxAmplitude(int data2) {
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setMaxAmplitude(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setMaxAmplitude",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置Pre头部数据长度
	 * 
	 * @param data2
	 * @return boolean
	 **/
	private static boolean setPreLength(int data2) {
		// Any value reaching here is at least 10, since getPreLength raises smaller numbers and a
		// non-number fails in Integer.valueOf before this call.
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setPreLength(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setPreLength",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 配置End尾部的数据长度
	 * 
	 * @param data2
	 * @return boolean
	 **/
	private static boolean setEndLength(int data2) {
		try {
			if (!DovilaConfig.useReflection) {
				AudioApi.setEndLength(data2);
				return true;
			} else if (DovilaConfig.useReflection) {
				DovilaConfig.targetClass.getDeclaredMethod("setEndLength",
						int.class).invoke(DovilaConfig.targetClass, data2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 发送响应头部长度指令
	 * 
	 * @param data2
	 * @return boolean 指令返回长度大于0时为true
	 */
	private static boolean setResponsePreLength(int data2) {
		// Unlike setResponseDelay, builds the command with buildPreLengthCommand and uses a
		// 260-byte reply buffer; success is still a positive transCommand return.
		int result = 0;

		System.out.println("call setResponsePreLength(" + data2 + ")");

		int _tempLength = 260;
		byte[] _tempCommand1 = new byte[_tempLength];
		byte[] _tempCommand = DovilaConfig.buildPreLengthCommand(data2);

		try {
			if (!DovilaConfig.useReflection) {
				result = AudioApi.transCommand(_tempCommand,
						_tempCommand.length, _tempCommand1);
			} else if (DovilaConfig.useReflection) {
				result = ((Integer) DovilaConfig.targetClass
						.getDeclaredMethod("transCommand", byte[].class, int.class, byte[].class)
						.invoke(DovilaConfig.targetClass, _tempCommand,
								_tempCommand.length, _tempCommand1)).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return result > 0;
	}
}
