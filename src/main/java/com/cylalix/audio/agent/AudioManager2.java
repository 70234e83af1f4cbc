package com.cylalix.audio.agent;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.cylalix.audio.agent.model.AudioConfig;
import com.cylalix.audio.agent.model.DeviceInfo2;
import com.cylalix.audio.agent.util.ConfigLookup;
import com.cylalix.bluetooth.cache.BtConfigCache;
import com.cylalix.audio.agent.util.ConfigXmlHandler;
import com.cylalix.audio.agent.util.DeviceProbe;
import com.cylalix.bluetooth.manage.util.ReflectUtils;
import com.cylalix.audio.agent.util.ResourceLoader;
import com.cylalix.audio.driver.dovila.DovilaSDKInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AudioManager2<T,V,D> implements AudioAgentConfig<Boolean,Context,Object> {

	protected static Context context;
	private static String LOG_TAG="AudioManager";

	private static String CONFIG_FILE = "config.xml";
	private static String CONFIG_KEY="mobileConfigs";
	
	protected static List<AudioConfig> configs;
	protected static AudioAgent session;

	protected static final int TIMEOUT_MS=3000;

	protected static final String DEVICE_ID_A="A100071142";
	protected static final String DEVICE_ID_B="A10071623";

	private static AudioAgent otherSession;


	/**
	 * Prefers the list cached in BtConfigCache. Only when nothing is cached does it build the list
	 * from the SDK config file, link the entries and cache the result.
	 */
	private List<AudioConfig> loadConfigs(Context context) {
		Object obj = BtConfigCache.readObject(context, CONFIG_KEY);
		if(obj != null) {
			List<AudioConfig> cached = (List<AudioConfig>) obj;
			Log.d(LOG_TAG, "已从本地库读取参数配置列表");
			return cached;
		}
		Log.d(LOG_TAG, "从sdk配置文件加载配置参数列表");
		List<DeviceInfo2> infos = ConfigLookup.loadDeviceInfos(context);
		List<AudioConfig> loaded = ConfigLookup.toConfigs(context,infos);
		ConfigLookup.linkConfigs(context, infos, loaded);
		if(BtConfigCache.canCache(context)){
			BtConfigCache.save(context, loaded, CONFIG_KEY);
		}
		return loaded;
	}

	public static List<AudioConfig> parseConfigs(InputStream xml) throws IOException, XmlPullParserException {
		Map<String, String> p = null;
		List<Map<String, String>> pl = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				Log.d("pullParse", "开始解析文件");
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if("mobile".equals(tagName)) {
					p = new HashMap<String, String>();
				}
				if(p != null) {
					if("Name".equals(parser.getName())) {
						p.put("Name", parser.nextText());
					}
					if("PhoneNo".equals(parser.getName())) {
						p.put("PhoneNo", parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if("Person".equals(parser.getName())) {
					pl.add(p);
					p = null;
				}
				break;
			}
			eventType = parser.next();
		}

		Log.d("pullParse", "文件解析完毕");
		return null;
	}


	/**
	 * 判断设备是否在配置列表里(外部接口:判断该设备是否支持)
	 * @param deviceId
	 * @return true:是 false:否
	 */
	public boolean isDeviceSupported(String deviceId){
		try{
			if(context == null){
				Log.d(LOG_TAG, "音频未初始化");
				return false;
			}
			List<AudioConfig> list = loadConfigs(context);
			if (list == null)
				return false;
			if (list.size() == 0)
				return false;
			for (int i = 0; i < list.size(); i++) {
				AudioConfig p = list.get(i);
				if (p == null) {
					Log.d(LOG_TAG, "当前配置项为空");
					return false;
				}
				String pn = p.getPn();
				if (pn != null && pn.equalsIgnoreCase(deviceId))
					return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * (外部接口:创建通讯会话)
	 * @param args 可选,args[0]为设备PN;未传入时通过指令查询设备PN
	 * @return true:创建成功 false:创建失败
	 */
	public boolean connectDevice(Object ... args){
		String deviceId=null;
		String queryResult[]=null;
		try{
			// Shuts down any session left from an earlier call before a new one is built; the
			// boolean result is ignored.
			disconnect();//退出上一次产生的会话
			if(args == null || args.length < 1){
				Log.d(LOG_TAG, "未指定设备PN,准备尝试发送指令获取设备PN");
				queryResult = queryDevicePn();
				// The query result must be exactly two entries with a non-blank PN in slot 0; slot
				// 1 carries the baud index that later becomes the timeout.
				if(queryResult == null || queryResult.length != 2 || queryResult[0] == null || queryResult[0].trim().length() <= 0){
					Log.d(LOG_TAG, "获取设备PN失败，连接失败");
					return false;
				}
				deviceId = queryResult[0];
			}else{
				if(args.length < 1){
					Log.d(LOG_TAG, "接口调用入参不正确,连接失败");
					return false;
				}else{
					deviceId = (String) args[0];
					Log.d(LOG_TAG, "传入的PN:"+deviceId);
				}
			}

			configs = loadConfigs(context);
			if (configs != null) {
				AudioConfig p = ConfigLookup.findConfig(configs,deviceId);
				if (p == null) {
					Log.d(LOG_TAG, "没有找到本机参数");
					// When the PN came from the caller, no query has run yet, so one is issued
					// here to obtain the baud index needed to build a new config.
					if(queryResult == null){
						Log.d(LOG_TAG, "准备通讯获取设备参数");
						queryResult = queryDevicePn();
						if(queryResult == null || queryResult.length != 2 || queryResult[0]==null || queryResult[0].trim().length()<=0){
							Log.d(LOG_TAG, "查询设备信息失败");
							return false;
						}
						Log.d(LOG_TAG, "查询设备信息成功");
					}else{
						Log.d(LOG_TAG, "准备设置查询PN成功时的参数");
					}
					deviceId = queryResult[0];
					// queryResult[1] is always "3" or "0" from queryDevicePn, so this is the baud index
					// that succeeded, not a millisecond value.
					int timeout = Integer.valueOf(queryResult[1]);
					DovilaSDKInterface.reset();
					if(deviceId != null && !deviceId.equals("")){
						Log.d(LOG_TAG, "准备保存配置");
						AudioConfig newConfig = createConfig(deviceId, timeout);
						if(newConfig != null){
							// The new config is appended to the shared static list and persisted,
							// so later lookups for this PN find it without querying again.
							configs.add(newConfig);
							if(BtConfigCache.canCache(context)){
								BtConfigCache.save(context, configs,CONFIG_KEY);
								Log.d(LOG_TAG, "配置保存成功");
							}else{
								Log.d(LOG_TAG, "配置保存失败");
							}
							session = DeviceProbe.createAgent(newConfig, TIMEOUT_MS);
							DeviceProbe.setCurrentAgent(session);
							return true;
						}else{
							Log.d(LOG_TAG, "配置信息生成失败");
						}
					}
					return false;
				} else {
					DovilaSDKInterface.reset();
					session = DeviceProbe.createAgent(p, TIMEOUT_MS);
					DeviceProbe.setCurrentAgent(session);
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * Builds a config for a PN not found in the list, with all flags set to "n". Known PNs map to
	 * their own driver package; any other PN gets the D package and is marked as a custom driver.
	 * Returns null when no config list has been loaded.
	 */
	private AudioConfig createConfig(String pn, int timeout){
		if(configs != null){
			AudioConfig cp = new AudioConfig();
			cp.pn = pn;
			cp.manufacturer = Build.MANUFACTURER;
			cp.model = Build.MODEL;
			cp.flag1 = "n";
			cp.flag2 = "n";
			cp.flag3 = "n";
			cp.flag4 = "n";
			cp.flag5 = "n";
			cp.flag6 = "n";
			cp.flag7 = "n";
			cp.flag8 = "n";
			cp.flag9 = "n";
			cp.flag10 = "n";
			cp.flag11 = "n";
			cp.flag12 = "n";
			cp.flag13 = "n";
			cp.flag14 = "n";
			cp.setTimeout(timeout);
			cp.setCustomDriver(false);
			if (pn.equalsIgnoreCase("D20063240")) {
				cp.setDriverClassName("com.cylalix.audio.driver.VI.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.VI.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.VI.MobileConfig");
			} else if (pn.equalsIgnoreCase(DEVICE_ID_B)) {
				cp.setDriverClassName("com.cylalix.audio.driver.I.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.I.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.I.MobileConfig");
			} else if (pn.equalsIgnoreCase("P20071220")) {
				cp.setDriverClassName("com.cylalix.audio.driver.II.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.II.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.II.MobileConfig");
			} else if(pn.equalsIgnoreCase(DEVICE_ID_A)){
				cp.setDriverClassName("com.cylalix.audio.driver.III.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.III.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.III.MobileConfig");
			} else if(pn.equalsIgnoreCase("D60063314")){
				cp.setDriverClassName("com.cylalix.audio.driver.IV.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.IV.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.IV.MobileConfig");
			} else if(pn.equalsIgnoreCase("D100")){
				cp.setDriverClassName("com.cylalix.audio.driver.V.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.V.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.V.MobileConfig");
			} else {
				cp.setDriverClassName("com.cylalix.audio.driver.D.DovilaSDKInterface");
				cp.setConfigClassName("com.cylalix.audio.config.D.DovilaConfig");
				cp.setMobileClassName("com.cylalix.audio.config.D.MobileConfig");
				cp.setCustomDriver(true);
			}
			return cp;
		}
		return null;
	}

	private static void setFileSaveMode(int controlByte) {
		if(session != null){
			session.setFileSaveMode(controlByte);
		}
	}

	private static void registerFileUtils(Class<?> cls) {
		if(session != null){
			session.registerFileUtils(cls);
		}
	}

	public static void setCmdPrefix(boolean enableCmdPrefix) {
		if(session != null){
			session.setCmdPrefix(enableCmdPrefix);
		}
	}

	@Override
	public synchronized int exchangeData(byte[] cmd, int length, byte[] data,
			long timeout) {

		if(session != null){
			return session.transCommand(cmd, length, data, timeout);
		}else{
			Log.d(LOG_TAG, "音频未初始化");
			// Returns -11 when no session exists.
			return -11;
		}
	}


	@Override
	public Boolean init(Context t, Object... v) {
		// The context is stored in a static field, so every instance shares the last one passed
		// in, and later calls that use it depend on initialize running first.
		this.context = t;

		configs = loadConfigs(t);
		if (configs != null) {
			Log.d(LOG_TAG, "总共有" + configs.size() + "个配置");
			for (int i = 0; i < configs.size(); i++) {
				Log.d(LOG_TAG, "配置" + i + ":"+configs.get(i));
			}
		}
		return true;
	}


	/**
	 * 音频初始化
	 * @return true:成功 false:失败
	 */
	public boolean initAudio(){
		try{
			Log.d(LOG_TAG, "准备初始化音频资源");
			ResourceLoader.load(context);
			disconnect();
			DovilaSDKInterface.setDebugMode(false);
			DovilaSDKInterface.setTimeOut(TIMEOUT_MS);
			DovilaSDKInterface.setCmdPrefix(true);
			DovilaSDKInterface.reset();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 连接设备,device为空时通过指令查询设备PN
	 * @param device 设备PN
	 * @return true:连接成功 false:连接失败
	 */
	@Override
	public synchronized boolean connect(Object device) {
		Log.d(LOG_TAG, "STEP connect");
		ResourceLoader.load(context);
		disconnect();
		DeviceProbe.setPreviousAgent(null);
		return device != null && !device.equals("") ? doConnect(device.toString()) : doConnect(null);
	}


	/**
	 * 解析配置文件
	 * @param xml 配置数据
	 * @return 配置列表,解析失败时为null
	 */
	public List<AudioConfig> parseServerConfigs(InputStream xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持时保持默认设置
			}
			ConfigXmlHandler handler = new ConfigXmlHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(xml));
			List<AudioConfig> list = handler.getConfigs();
			// A null list from the handler is returned as is; the fallback entry below is added
			// only to a non-null list.
			if(list==null) return list;
			for(int i=0;i<list.size();i++){
				AudioConfig p=list.get(i);
				// getPn() is not null-checked here, so an entry without a PN throws and the whole
				// parse returns null through the catch below.
				if (p.getPn().equalsIgnoreCase("D20063240")) {
					p.setDriverClassName("com.cylalix.audio.driver.VI.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.VI.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.VI.MobileConfig");
				} else if (p.getPn().equalsIgnoreCase(DEVICE_ID_B)) {
					p.setDriverClassName("com.cylalix.audio.driver.I.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.I.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.I.MobileConfig");
				} else if (p.getPn().equalsIgnoreCase("P20071220")) {
					p.setDriverClassName("com.cylalix.audio.driver.II.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.II.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.II.MobileConfig");
				} else if(p.getPn().equalsIgnoreCase(DEVICE_ID_A)){
					p.setDriverClassName("com.cylalix.audio.driver.III.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.III.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.III.MobileConfig");
				} else if(p.getPn().equalsIgnoreCase("D60063314")){
					p.setDriverClassName("com.cylalix.audio.driver.IV.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.IV.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.IV.MobileConfig");
				} else if(p.getPn().equalsIgnoreCase("D100")){
					p.setDriverClassName("com.cylalix.audio.driver.V.DovilaSDKInterface");
					p.setConfigClassName("com.cylalix.audio.config.V.DovilaConfig");
					p.setMobileClassName("com.cylalix.audio.config.V.MobileConfig");
				}
			}

			// The trailing entry has no PN and uses the D driver with the custom flag set. It
			// keeps a generic driver available after every successful parse, and doConnect checks
			// this flag to decide whether another driver may be tried.
			AudioConfig cp = new AudioConfig();
			cp.setDriverClassName("com.cylalix.audio.driver.D.DovilaSDKInterface");
			cp.setConfigClassName("com.cylalix.audio.config.D.DovilaConfig");
			cp.setCustomDriver(true);
			cp.setMobileClassName("com.cylalix.audio.config.D.MobileConfig");
			list.add(cp);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tries baud index 3 first and then index 0. On success, slot 1 records which index answered.
	 * If neither answers, both slots stay null, so callers must check slot 0.
	 */
	private String[] queryDevicePn(){
		DovilaSDKInterface.setMinAvailableAmplitude(TIMEOUT_MS);
		String data[] = new String[2];

		if(DovilaSDKInterface.changeBaudrate(3)){
			Log.e(LOG_TAG,"准备进行14700通讯:");

			String pn = DeviceProbe.queryPn();

			if(pn != null && pn.trim().length() != 0){
				data[0] = pn;
				data[1] = "3";
				return data;
			}
			Log.d(LOG_TAG,"14700查询设备PN失败，准备进行3675波特率查询");
		}
		if(DovilaSDKInterface.changeBaudrate(0)){
			Log.e(LOG_TAG,"准备进行3675通讯:");

			String pn = DeviceProbe.queryPn();
			if(pn != null && pn.trim().length() != 0){
				data[0] = pn;
				data[1] = "0";
				return data;
			}
			Log.d(LOG_TAG,"3675查询设备PN失败");
		}

		// Returned even on failure, with both slots null, so the length check alone does not prove
		// that a query succeeded.
		return data;


	}

	@Override
	public boolean disconnect() {
		// With no session there is nothing to shut down, so this reports true.
		if(session == null){
			return true;
		}
		session.applyDefaultParams();
		session.setAutoCheck(true);
		// The session is cleared only when shutdown reports success; on failure it is kept and
		// later connect attempts reuse the same static field.
		boolean res=session.shutdown(context);
		if(res){
			try{
				Thread.sleep(10);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			session = null;
		}
		return res;
	}


	public boolean updateConfigs(String configs) {
		try {
			if(context == null){
				Log.d(LOG_TAG, "音频SDK未初始化");
				return false;
			}
			if(this.configs == null || this.configs.size() == 0){
				Log.d(LOG_TAG, "当前无配置信息,准备保存网络下载的参数");
			}else{
				Log.d(LOG_TAG, "当前已有配置信息,准备更新成网络下载的参数");
			}
			if(configs == null || configs.trim().length()==0){
				Log.d(LOG_TAG, "网络下载的参数为空，更新配置失败");
				return false;
			}else{
				// The downloaded fragments are wrapped in one root element so the SAX parser sees
				// a single document.
				configs="<allConfigs>"+configs+"</allConfigs>";

				Log.d(LOG_TAG, "准备获取所有参数数据");
				List<AudioConfig> parsed = parseServerConfigs(new ByteArrayInputStream(configs.getBytes()));
				if(parsed != null){
					Log.d(LOG_TAG, "总共有" + parsed.size() + "个配置");
					for (int i = 0; i < parsed.size(); i++) {
						Log.d(LOG_TAG, "配置" + i + ":"+parsed.get(i));
					}
					this.configs = parsed;
				}
				// The parse result is saved even when it is null. True is returned only when
				// saving is allowed, regardless of whether parsing succeeded.
				if(BtConfigCache.canCache(context)){
					BtConfigCache.save(context, parsed,CONFIG_KEY);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public boolean cancel() {
		if(session == null){
			Log.d(LOG_TAG, "音频未初始化");
			return false;
		}
		// Holds the reply to the probe command; a transfer returning at least 2 bytes counts as
		// ready.
		byte[] resp=new byte[300];
		try{
			session.setEnableAmpDecode(false);
			session.setMaxAmpDecodeTime(0);
			session.setTimeout(0);
			// The sleeps around the audio restart give the device time to settle before the probe;
			// cutting them may make the first transfer fail.
			Thread.sleep(200);
			session.uninitAudio();
			Thread.sleep(500);
			session.initAudio();
			Thread.sleep(300);
			byte[] cmd={(byte)0xF0,(byte)0xBF,0x00,0x00,0x00};
			int times=1;//设置重试次数
			// The loop runs once; raising times adds retries with the prefix still enabled.
			while(times > 0){
				times--;
				int i = session.transCommand(cmd, cmd.length, resp, 300);
				if(i>=2){
					return true;
				}
			}
			// The second attempt disables the command prefix and waits longer (1000 ms). The
			// finally block turns the prefix back on on every exit path.
			session.setCmdPrefix(false);
			int i =session.transCommand(cmd, cmd.length, resp, 1000);
			if(i>=2){
				return true;
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// session is read again here; if another thread cleared the static session meanwhile,
			// this line throws.
			session.setCmdPrefix(true);
		}
		return false;
	}

	/**
	 * With a PN, connects to that PN directly. Without one, it queries at baud index 3, then index
	 * 0, and finally tries the first configured entry as another driver.
	 */
	protected boolean doConnect(String pn){
		Log.d(LOG_TAG, "STEP doConnect");
		if(pn == null){
			try{

				Log.d(LOG_TAG, "STEP 标准库查询");
				DovilaSDKInterface.setMinAvailableAmplitude(TIMEOUT_MS);
				String queriedPn;
				if(DovilaSDKInterface.changeBaudrate(3)){
					Log.e(LOG_TAG,"STEP 14700:");

					queriedPn = DeviceProbe.queryPn();
					DovilaSDKInterface.reset();

					// The SDK status is passed where tryToConnect expects a timeout, so the agent
					// is created with whatever that status value is.
					if(tryToConnect(queriedPn, DovilaSDKInterface.getState())){
						return true;
					}else{
						if(queriedPn != null && !queriedPn.equals("")){
							// When the strict lookup fails, this fallback builds a session
							// directly from a looser match and does not run the connection test.
							AudioConfig config = ConfigLookup.matchConfig(configs, queriedPn);
							if(config != null){
								AudioAgent agent = new AudioAgent(config);
								agent.initDovilaSdk();
								agent.initAudio();
								session = agent;
								return true;
							}
						}
					}
				}
				if(DovilaSDKInterface.changeBaudrate(0)){
					Log.e(LOG_TAG,"STEP 3675:");

					queriedPn = DeviceProbe.queryPn();
					DovilaSDKInterface.reset();
					if(tryToConnect(queriedPn, DovilaSDKInterface.getState())){
						return true;
					}else{
						if(queriedPn != null && !queriedPn.equals("")){
							AudioConfig config = ConfigLookup.matchConfig(configs, queriedPn);
							if(config != null){
								AudioAgent agent = new AudioAgent(config);
								agent.initDovilaSdk();
								agent.initAudio();
								session = agent;
								return true;
							}
						}
					}
				}

				Log.d(LOG_TAG, "STEP 其他库查询");
				DovilaSDKInterface.reset();
				Log.d(LOG_TAG, "采用其他驱动..");

				//采用其他驱动
				if(configs == null || configs.size()<2){
					return false;
				}
				AudioConfig config = configs.get(0);
				if(config != null){
					if(config.isCustomDriver()){
						return false;
					}else{
						AudioAgent otherAgent = DeviceProbe.createAgent(config, TIMEOUT_MS);
						String otherPn = DeviceProbe.queryAgentPn(otherAgent);
						Log.d(LOG_TAG, "其他驱动查询设备信息:"+otherPn);
						Log.d(LOG_TAG, "当前驱动的设备信息:"+config.getPn());
						// If the other driver reports the same PN as entry 0, its agent is kept as
						// the session.
						if(config.getPn().equals(otherPn)){
							session = otherAgent;
							return true;
						}else{
							// An empty PN, or a PN that already has its own config, releases this
							// agent and retries through that config. otherSession keeps a
							// reference to the released agent.
							if(otherPn == null || otherPn.equals("") || ConfigLookup.findConfig(configs, otherPn) != null){
								DeviceProbe.setPreviousAgent(otherAgent);
								otherAgent.uninitAudio();
								otherSession = otherAgent;
								return tryToConnect(otherPn, TIMEOUT_MS);
							}
							session = otherAgent;
							return true;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			ResourceLoader.load(context);
			return tryToConnect(pn, TIMEOUT_MS);
		}
		return false;
	}

	/**
	 * Returns true only after DeviceProbe.testConnection passes; the session is replaced only on
	 * success. If configs is null, no agent is created and the result is false.
	 */
	protected boolean tryToConnect(String pn,int timeout){
		Log.d(LOG_TAG, "STEP tryToConnect");

		if(pn == null || pn.equals("")){
			return false;
		}else{
			AudioConfig p = null;
			AudioAgent agent = null;
			if(configs != null){
				p=ConfigLookup.findConfig(configs,pn);
				if(p == null){
					Log.d(LOG_TAG, "没有找到本机参数");
					return false;
				}
				agent = DeviceProbe.createAgent(p, timeout);
			}

			if(agent != null){
				boolean result = DeviceProbe.testConnection(agent);
				Log.d(LOG_TAG,"连接结果:"+result);
				if (result){
					session = agent;
					DeviceProbe.setCurrentAgent(session);
				}
				return result;
			}
		}
		return false;
	}


	@Override
	public Object call(Object[] objs) {
		// The array must hold exactly four entries: a String, a target, an Object[] of arguments
		// and a Class[] of parameter types. A wrong element type raises a ClassCastException,
		// which is caught and turned into null.
		if(objs == null || objs.length != 4){
			return null;
		}
		try{
			return ReflectUtils.invokeMethod((String)objs[0],objs[1],(Object[])objs[2],(Class<?>[])objs[3]);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

}
