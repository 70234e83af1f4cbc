/*
 * Loads per-model audio driver settings, from XML assets or from a supplied string, and pushes
 * them into the audio layer. The settings go through static DovilaApi calls, or, after
 * setDriverClass, by reflection on methods of the supplied class. configureDevice tries the 14700
 * settings first, then the 3675 ones, and otherwise falls back to defaults; autoConfig and
 * checkConfig apply a cached or freshly loaded config under a temporary 1000 ms timeout.
 * applyConfig and validateConfig run the same ordered steps and stop at the first one that fails.
 * Static state ties the calls together: the cached configs, selectedType, activeConfig and
 * timeOut. selectedType must be set before applyConfig copies it into activeConfig.
 */
package com.cylalix.audio.config.IV;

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

import com.cylalix.audio.driver.core.IV.DovilaApi;

public class DovilaConfig extends Activity {	
    /**
     * Return codes used below: 1 when everything was applied, -1 (written as a literal) when a
     * step failed, -2 for a type other than 0 or 3, and 2 when no config could be applied.
     */
    public static final int RESULT_OK = 1;
    private static final int RESULT_INVALID = -1;
    private static final int RESULT_UNKNOWN_TYPE = -2;
    private static final int RESULT_FALLBACK = 2;
    private static final boolean FLAG_ON = true;
    private static final boolean FLAG_OFF = false;
    /**
     * Device type codes accepted by loadConfig, loadConfigList, autoConfig and checkConfig. Any
     * other value gives null or RESULT_UNKNOWN_TYPE.
     */
    private static final int TYPE_3675 = 0;
    private static final int TYPE_14700 = 3;

    /**
     * Last parsed entry per type. loadConfig and loadConfigFromString overwrite these, and
     * autoConfig and checkConfig reuse them when non-null instead of reading the asset again.
     */
    private static DeviceConfig config3675;
    private static DeviceConfig config14700;
    /**
     * While hasDriverClass is true, every apply and send step looks up a method by name on
     * driverClass instead of calling DovilaApi.
     */
    private static Class driverClass;
    private static boolean hasDriverClass;
    /**
     * Type whose config was last applied in full, or -1. getConfigValues returns null while it is
     * -1.
     */
    private static int activeConfig = -1;
    /**
     * Type picked by the latest configure, load-from-string, auto or check call. applyConfig
     * copies it into activeConfig.
     */
    private static int selectedType;
    /**
     * Value that autoConfig and checkConfig restore after their 1000 ms window. Only applyTimeout
     * on the DovilaApi path changes it.
     */
    private static int timeOut = 3000;
    
    /**
     * Both files are opened through context.getAssets(), so they must be present in the app's
     * asset folder under these relative paths.
     */
    private static final String CONFIG_3675_PATH = "IV/mobileConfig3675.xml";
    private static final String CONFIG_14700_PATH = "IV/mobileConfig14700.xml";

    /**
     * Tries the 14700 settings first: it loads them, starts the SDK with their sample rate and
     * keeps them if changeBaudrate6 reports success. Only when that entry has "s" in its 3675-only
     * flag is the 3675 entry tried the same way. If neither is kept, the SDK is started as 14700
     * at 44100 and RESULT_FALLBACK is returned. A kept config returns applyConfig's result, which
     * may be -1. Exceptions from applyConfig are not caught here.
     */
    public static int configureDevice(Context context) throws IOException, ParserConfigurationException, SAXException {
        String model = Build.MODEL;
        DeviceConfig config;
        boolean supports3675Only = FLAG_OFF;

        config = loadConfig(TYPE_14700, context);

        // loadConfig returns null when the asset has no entry for this Build.MODEL.
        // supports3675Only then stays false, so the 3675 attempt below is skipped as well.
        if (config != null) {
            supports3675Only = "s".equals(config.getSupport3675Only().toLowerCase());
            // An unset ("n") rate defaults to 44100. Any other text must parse as an integer, or a
            // NumberFormatException leaves this method.
            int sampleRate = ("n".equals(config.getSampleRate()) ? 44100 : Integer.valueOf(config.getSampleRate()).intValue());
            
            DovilaApi.initSdk(TYPE_14700, sampleRate);
            boolean initResult6 = DovilaApi.changeBaudrate6(TYPE_14700);
            if (initResult6) {
            	selectedType = TYPE_14700;
            	return applyConfig(config);
			}
		}

        config = loadConfig(TYPE_3675, context);
        // Unlike the 14700 branch, an unset ("n") sample rate rules 3675 out here instead of
        // defaulting to 44100.
        if (supports3675Only && config != null && !"n".equals(config.getSampleRate())) {
        	DovilaApi.initSdk(TYPE_3675, Integer.valueOf(config.getSampleRate()).intValue());
            boolean initResult2 = DovilaApi.changeBaudrate6(TYPE_3675);
            if (initResult2) {
            	selectedType = TYPE_3675;
            	return applyConfig(config);
			}
		}
        
        // The fallback leaves the SDK started as 14700 at 44100, even if the 3675 initSdk call
        // above ran and its baud change failed.
        DovilaApi.initSdk(TYPE_14700, 44100);
        // -1 tells getConfigValues that no config is active. applyConfig sets it on success.
        activeConfig = -1;

        return RESULT_FALLBACK;
    }
    
    /**
     * Pushes each field that is not "n", in this fixed order: min amplitude, PCM buffer, sample
     * rate, first response delay, timeout, play delay, track buffer, max amplitude, pre length and
     * end length. The first step that returns false ends the method with -1; earlier steps stay
     * applied and activeConfig is left unchanged. The pre length goes through getPreLength, so "4"
     * is sent as 10. A null field throws from equals and non-numeric text throws from
     * Integer.valueOf. Neither exception is caught here.
     */
    protected static int applyConfig(DeviceConfig deviceConfig){
    	DeviceConfig config = deviceConfig;
    	String _null = "n";
    	//最小可用波形幅度
        if(!config.getMinAmplitude().equals(_null))
        	if(!applyMinAvailableAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue()))
        		return -1;
        //PCM数据缓冲区大小
        if(!config.getPcmBuffer().equals(_null))
        	if(!applyPcmBuffer(Integer.valueOf(config.getPcmBuffer()).intValue()))
        		return -1;
        //输出音频的采样率
        if(!config.getSampleRate().equals(_null))
        	if(!applySampleRate(Integer.valueOf(config.getSampleRate())))
        		return -1;
        //延时
        if(!config.getResponseDelayFir().equals(_null))
        	if(!sendResponseDelay(Integer.valueOf(config.getResponseDelayFir())))
        		return -1;
        //超时时间
        if(!config.getTimeout().equals(_null))
        	if(!applyTimeout(Integer.valueOf(config.getTimeout())))
        		return -1;
        //播放前延时
        if(!config.getPlayDelay().equals(_null))
        	if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay())))
        		return -1;
        //InitAudioTrack数据缓冲区大小
        if(!config.getInitTrackArgs().equals(_null))
        	if(!applyInitTrackBuffer(Integer.valueOf(config.getInitTrackArgs())))
        		return -1;
        //最大波形幅度
        if(!config.getMaxAmplitude().equals(_null))
        	if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude())))
        		return -1;
        //发送指令前置0长度
        if(!config.getPreLength().equals(_null))
        	if(!applyPreLength(Integer.valueOf(config.getPreLength())))
        		return -1;
        //发送指令尾部追加0长度
        if(!config.getEndLength().equals(_null))
        	if(!applyEndLength(Integer.valueOf(config.getEndLength())))
        		return -1;
        //构建空数据指令，返回值未使用
        wrapPayload(new byte[0]);
        //发送响应延时和响应前置0长度，共2次
        for(int i=0;i<2;i++){
        	// The results of these sends are discarded, so a failed response command never makes
        	// applyConfig fail.
        	if(!config.getResponseDelay().equals(_null))
        		sendResponseDelay(Integer.valueOf(config.getResponseDelay()));
        	if(!config.getResponsePreLength().equals(_null))
        		sendResponsePreLength(Integer.valueOf(config.getResponsePreLength()));
        }
        // Reached only after every required step succeeded. getConfigValues relies on activeConfig
        // being set here.
        activeConfig = selectedType;
        return RESULT_OK;
    }
    
    /**
     * Fills the first 7 bytes of packet in place: five fixed leading bytes (the fourth one is i),
     * then valueLen as two bytes. Below 255 the high byte is 0, so 100 gives 0x00 0x64. From 255
     * up the value is split high byte first, so 300 gives 0x01 0x2C. Bits above 16 are dropped, so
     * the caller's array must hold at least 7 bytes.
     */
    private static void fillPacket(byte[] packet, int i, int valueLen) {
        packet[0] = (byte) 240;
        packet[1] = (byte) 198;
        packet[2] = (byte) 00;
        packet[3] = (byte) i;
        packet[4] = (byte) 02;
        if (valueLen < 255) {
            packet[5] = (byte) 0;
            packet[6] = (byte) valueLen;
            return;
        }
        packet[5] = (byte) ((valueLen >> 8) & 0xFF);
        packet[6] = (byte) (valueLen & 0xFF);
    }

	/**
	 * Prints 0 to standard output and touches no configuration state.
	 */
	public static void main(String[] args) {
		System.out.print(0);
	}

    /**
     * Returns a fixed string; its suffix equals BuildInfo.BUILD_ID, but it is not read from that
     * constant.
     */
    public static String getSdkVersion() {
        return "V1.00.00.B1172";
    }
    
    /**
     * Switches every apply and send step back to the DovilaApi calls.
     */
    public static void clearDriverClass(){
    	hasDriverClass = false;
    	driverClass = null;
    }
    
    /**
     * Every later step looks up methods on cls by name and invokes them with the Class object as
     * receiver, which the language only accepts for static methods. A missing method or a wrong
     * signature makes that step return false.
     */
    public static void setDriverClass(Class cls){
    	hasDriverClass = true;
    	driverClass = cls;
    }

    /**
     * Puts five fixed leading bytes in front of payload; the last of them is the payload length,
     * cast to a byte. A length of 300 is therefore stored as 44. An empty payload gives just the 5
     * leading bytes.
     */
    public static byte[] wrapPayload(byte[] payload) {
    	byte[] command = new byte[payload.length+5];
        command[0] = (byte) 240;
        command[1] = (byte) 195;
        command[2] = (byte) 00;
        command[3] = (byte) 00;
        command[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
        	command[5+i] = payload[i];
        }
        return command;
    }
    
    /**
     * Same 7-byte layout and length split as fillPacket, with position 3 fixed at 0 but a
     * different second byte. sendResponsePreLength sends it.
     */
    public static byte[] buildPreLengthCommand(int valueLen) {
        byte[] command = new byte[7];
        command[0] = (byte) 240;
        command[1] = (byte) 199;
        command[2] = (byte) 00;
        command[3] = (byte) 00;
        command[4] = (byte) 02;
        if (valueLen < 255) {
            command[5] = (byte) 0;
            command[6] = (byte) valueLen;
            return command;
        }
        command[5] = (byte) ((valueLen >> 8) & 0xFF);
        command[6] = (byte) (valueLen & 0xFF);
        return command;
    }
    
    /**
     * Produces the same bytes that fillPacket(packet, 0, valueLen) writes, but in a new array.
     */
    public static byte[] buildLengthCommand(int valueLen) {
        byte[] result = new byte[7];
        result[0] = (byte) 240;
        result[1] = (byte) 198;
        result[2] = (byte) 00;
        result[3] = (byte) 00;
        result[4] = (byte) 02;
        if (valueLen < 255) {
            result[5] = (byte) 0;
            result[6] = (byte) valueLen;
            return result;
        }
        result[5] = (byte) ((valueLen >> 8) & 0xFF);
        result[6] = (byte) (valueLen & 0xFF);
        return result;
    }

    /**
     * Parses the asset for type and returns every entry that matches Build.MODEL, since
     * MobileConfigHandler builds entries only for that model. A file without such an entry gives
     * an empty list, and any other type gives null after a log line. The cached configs are not
     * touched.
     */
    public static List loadConfigList(int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        XMLReader saxReader;
        AssetManager assets = context.getAssets();
        if (type == TYPE_3675) {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            saxReader = parser.getXMLReader();
            MobileConfigHandler parser2 = new MobileConfigHandler();
            saxReader.setContentHandler(parser2);
            saxReader.parse(new InputSource(assets.open(CONFIG_3675_PATH)));
            return parser2.getConfigs();
        }
        
        if (type == TYPE_14700) {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            saxReader = parser.getXMLReader();
            MobileConfigHandler parser2 = new MobileConfigHandler();
            saxReader.setContentHandler(parser2);
            saxReader.parse(new InputSource(assets.open(CONFIG_14700_PATH)));
            return parser2.getConfigs();
        }
        
        Log.d("DovilaConfig", "getConfigInfo finish...");
        return null;
    }
    
    /**
     * Parses configStr instead of an asset and caches its matching entry for type. Later
     * autoConfig and checkConfig use that entry until loadConfig overwrites it. A string with no
     * entry for this Build.MODEL sets the cache to null. When the entry's immediate text is
     * "true", autoConfig applies it right away.
     */
    public static void loadConfigFromString(String configStr, int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader saxReader = parser.getXMLReader();
        // 不解析外部实体
        saxReader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any external entity resolves to empty input, so a DOCTYPE reference adds no text
                // to the parse.
                return new InputSource(new StringReader(""));
            }
        });
        MobileConfigHandler parser2 = new MobileConfigHandler();
        saxReader.setContentHandler(parser2);
        StringReader reader = new StringReader(configStr);
        saxReader.parse(new InputSource(reader));
        // selectedType changes even for a type that neither branch below handles.
        selectedType = type;
        if (type == TYPE_3675) {
        	config3675 = parser2.getCurrentConfig();
            if (config3675 != null && config3675.getImmediate().equals("true")){
            	autoConfig(type, context);
            }
        } else if (type == TYPE_14700) {
        	config14700 = parser2.getCurrentConfig();
            if (config14700 != null && config14700.getImmediate().equals("true")){
            	autoConfig(type, context);
            }
        }
    }
    
    /**
     * Re-reads the asset file, so values from loadConfigFromString are not returned. The 8 slots
     * follow the order used in applyConfig. It returns null until applyConfig has succeeded.
     */
    public static String[] getConfigValues(Context context) throws IOException, ParserConfigurationException, SAXException{
    	if(activeConfig == -1){
    		return null;
    	}else if(selectedType == TYPE_3675){
    		DeviceConfig config = loadConfig(TYPE_3675, context);
    		String[] configValue = new String[8];
    		// The slots hold raw strings, so an unset field comes back as "n".
    		configValue[0] = config.getMinAmplitude();
    		configValue[1] = config.getPcmBuffer();
    		configValue[2] = config.getSampleRate();
    		configValue[3] = config.getResponseDelayFir();
    		configValue[4] = config.getTimeout();
    		configValue[5] = config.getPlayDelay();
    		configValue[6] = config.getInitTrackArgs();
    		configValue[7] = config.getMaxAmplitude();
    		return configValue;
    	}else{
    		DeviceConfig config = loadConfig(TYPE_14700, context);
    		String[] configValue = new String[8];
    		configValue[0] = config.getMinAmplitude();
    		configValue[1] = config.getPcmBuffer();
    		configValue[2] = config.getSampleRate();
    		configValue[3] = config.getResponseDelayFir();
    		configValue[4] = config.getTimeout();
    		configValue[5] = config.getPlayDelay();
    		configValue[6] = config.getInitTrackArgs();
    		configValue[7] = config.getMaxAmplitude();
    		return configValue;
    	}
    }

    /**
     * Uses the same type choice and timeout window as autoConfig, but runs validateConfig, which
     * never sets activeConfig. A null config or a thrown exception sets activeConfig to -1 and
     * returns RESULT_FALLBACK.
     */
    public static int checkConfig(int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        DeviceConfig config;
        if (type == TYPE_3675) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            
            config = (config3675 != null) ? config3675 : loadConfig(type, context);
            
        } else if (type == TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            
            config = (config14700 != null) ? config14700 : loadConfig(type, context);
            
        } else {
            activeConfig = -1;
            
            return RESULT_UNKNOWN_TYPE;
        }
        
        selectedType = type;
        
        // A short 1000 ms timeout is used while settings are pushed, and the finally block
        // restores the Timeout value the config last applied (3000 ms until one does).
        DovilaApi.setTimeOut5(1000);
        
        try{
        	if(config != null){
            	// A -1 from a failed step is returned as is, with activeConfig unchanged. Only a
            	// null config or an exception reaches the fallback below.
            	return validateConfig(config);
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	DovilaApi.setTimeOut5(timeOut);
        }
        
        activeConfig = -1;
        return RESULT_FALLBACK;
    }
    /**
     * 按设备类型加载并应用配置
     */
    public static int autoConfig(int deviceType, Context context) throws IOException, ParserConfigurationException, SAXException {
        DeviceConfig config;
        if (deviceType == TYPE_3675) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            
            // A cached config, from loadConfigFromString or an earlier loadConfig, is used instead
            // of reading the asset again.
            config = (config3675 != null) ? config3675 : loadConfig(deviceType, context);
            
        } else if (deviceType == TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            
            config = (config14700 != null) ? config14700 : loadConfig(deviceType, context);
            
        } else {
            activeConfig = -1;
            
            return RESULT_UNKNOWN_TYPE;
        }
        
        selectedType = deviceType;
        
        // Same temporary 1000 ms timeout as checkConfig, so the settings are pushed under a short
        // timeout.
        DovilaApi.setTimeOut5(1000);
        
        try{
        	if(config != null){
            	// If the config sets a Timeout, applyTimeout updates timeOut first. The finally
            	// block then restores the new value, for example 5000, rather than 3000.
            	return applyConfig(config);
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	DovilaApi.setTimeOut5(timeOut);
        }
        
        // Reached when this model has no config, or when applyConfig threw, for example on a null
        // or non-numeric field.
        activeConfig = -1;
        return RESULT_FALLBACK;
    }
    
    /**
     * Runs applyConfig's steps without the first response delay, the empty wrapPayload call and
     * the response commands, and never sets activeConfig. It still changes driver settings, so
     * calling it is not a dry run.
     */
    protected static int validateConfig(DeviceConfig deviceConfig){
		DeviceConfig config = deviceConfig;
    	String _null = "n";
    	//最小可用波形幅度
        if(!config.getMinAmplitude().equals(_null))
        	if(!applyMinAvailableAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue()))
        		return -1;
        //PCM数据缓冲区大小
        if(!config.getPcmBuffer().equals(_null))
        	if(!applyPcmBuffer(Integer.valueOf(config.getPcmBuffer()).intValue()))
        		return -1;
        //输出音频的采样率
        if(!config.getSampleRate().equals(_null))
        	if(!applySampleRate(Integer.valueOf(config.getSampleRate())))
        		return -1;
        //超时时间
        if(!config.getTimeout().equals(_null))
        	if(!applyTimeout(Integer.valueOf(config.getTimeout())))
        		return -1;
        //播放前延时
        if(!config.getPlayDelay().equals(_null))
        	if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay())))
        		return -1;
        //InitAudioTrack数据缓冲区大小
        if(!config.getInitTrackArgs().equals(_null))
        	if(!applyInitTrackBuffer(Integer.valueOf(config.getInitTrackArgs())))
        		return -1;
        //最大波形幅度
        if(!config.getMaxAmplitude().equals(_null))
        	if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude())))
        		return -1;
        //发送指令前置0长度
        if(!config.getPreLength().equals(_null))
        	if(!applyPreLength(Integer.valueOf(config.getPreLength())))
        		return -1;
        //发送指令尾部追加0长度
        if(!config.getEndLength().equals(_null))
        	if(!applyEndLength(Integer.valueOf(config.getEndLength())))
        		return -1;
        return RESULT_OK;
    }
    
    /**
     * Reads the 3675 asset whatever the selected type is. It returns the attribute of the last
     * version element as text, or "null" when there is none.
     */
    public static String readConfigVersion(Context context) throws IOException, ParserConfigurationException, SAXException{
    	AssetManager assets = context.getAssets();
    	SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader saxReader = parser.getXMLReader();
        MobileConfigHandler parser2 = new MobileConfigHandler();
        saxReader.setContentHandler(parser2);
        saxReader.parse(new InputSource(assets.open(CONFIG_3675_PATH)));
        return parser2.getVersion() + "";
    }

    /**
     * Reopens and parses the asset for the type and replaces the cached config with the entry for
     * Build.MODEL, or null when there is none. This discards what loadConfigFromString stored. Any
     * other type gives null without touching either cache.
     */
    public static DeviceConfig loadConfig(int deviceType, Context context) throws IOException, ParserConfigurationException, SAXException {
        XMLReader saxReader;
        AssetManager assets = context.getAssets();
        if (deviceType == TYPE_3675) {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            saxReader = parser.getXMLReader();
            MobileConfigHandler parser2 = new MobileConfigHandler();
            saxReader.setContentHandler(parser2);
            saxReader.parse(new InputSource(assets.open(CONFIG_3675_PATH)));
            config3675 = parser2.getCurrentConfig();
            
            return config3675;
        } else if (deviceType == TYPE_14700) {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            saxReader = parser.getXMLReader();
            MobileConfigHandler parser2 = new MobileConfigHandler();
            saxReader.setContentHandler(parser2);
            saxReader.parse(new InputSource(assets.open(CONFIG_14700_PATH)));
            config14700 = parser2.getCurrentConfig();
            
            return config14700;
        } else {
        	Log.d("DovilaConfig", "getConfigInfo finish...");
        	return null;
        }
    }
    
    /**
     * 应用最小可用波形幅度设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 最小可用波形幅度
     */
    private static boolean applyMinAvailableAmplitude(int value){
    	try{
        	if(hasDriverClass == false){
        		DovilaApi.setMinAvailableAmplitude6(value);
        		return true;
        	}else if(hasDriverClass){
        		// Reflection path: the method is looked up on driverClass by name with one int
        		// parameter. If it is missing or throws, the catch returns false.
        		Method method = driverClass.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用PCM数据缓冲区大小设置并重新初始化音频，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value PCM数据缓冲区大小
     */
    private static boolean applyPcmBuffer(int value){
    	try{
        	if(hasDriverClass == false){
        		DovilaApi.setInitBufferArgs6(value);
        		// On both paths the value is set first and then audio is uninitialised and
        		// initialised again, in this order.
        		DovilaApi.uninitAudio6();
        		DovilaApi.initAudio6();
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setInitBufferArgs", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        		method = driverClass.getDeclaredMethod("uninitAudio");
        		method.invoke(driverClass, new Object[]{});
        		method = driverClass.getDeclaredMethod("initAudio");
        		method.invoke(driverClass, new Object[]{});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用波形采样率设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 采样率
     */
    private static boolean applySampleRate(int value){
    	try{
        	if(hasDriverClass == false){
        		// On the reflection path the method name drops the trailing 6 used by the
        		// DovilaApi call.
        		DovilaApi.changeSampleRate6(value);
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("changeSampleRate", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 发送响应延时指令，如果已经设置了driverClass，则通过反射调用driverClass
     * @param value 响应延时
     */
    private static boolean sendResponseDelay(int value){
    	System.out.println("call setResponseDelay(" + value + ")");
    	int source = 0;
    	try{
    		byte[] command = new byte[7];
    		byte[] bytes = new byte[7];
    		fillPacket(command, 0, value);
    		if (hasDriverClass == false) {
    			source = DovilaApi.transCommand9(command, command.length, bytes);
    		} else if (hasDriverClass) {
    			Method method = driverClass.getDeclaredMethod("transCommand", new Class[] { byte[].class, Integer.TYPE,
    				byte[].class });
    			Object result = method.invoke(driverClass, new Object[] { command, Integer.valueOf(command.length),
    				bytes });
    			source = ((Integer) result).intValue();
    		}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	// The reflection result is unboxed from Integer, so a method returning another type lands
    	// in the catch.
    	if (source > 0) {
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 应用超时时间设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 超时时间
     */
    private static boolean applyTimeout(int value){
    	try{
        	if(hasDriverClass == false){
        		DovilaApi.setTimeOut5(value);
        		// Recording the value lets autoConfig and checkConfig restore it after their 1000
        		// ms window.
        		timeOut = value;
        		return true;
        	}else if(hasDriverClass){
        		// This path leaves timeOut unchanged, so the restore uses whatever value it held
        		// before.
        		Method method = driverClass.getDeclaredMethod("setTimeOut", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用播放前延时设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 播放前延时
     */
    private static boolean applyPlayDelay(int value){
    	try{
        	if(hasDriverClass == false){
        		// The DovilaApi path sends the play delay through setExtra, while the reflection
        		// path calls setPlayDelay.
        		DovilaApi.setExtra(value);
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setPlayDelay", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用AudioTrack缓冲区大小设置并重新初始化音频，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value AudioTrack缓冲区大小
     */
    private static boolean applyInitTrackBuffer(int value){
    	try{
        	if(hasDriverClass == false){
        		DovilaApi.setInitTrackBufferArgs6(value);
        		// As with the PCM buffer, audio is restarted right after the value is set.
        		// applyConfig can therefore restart audio twice, once for each buffer step.
        		DovilaApi.uninitAudio6();
        		DovilaApi.initAudio6();
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        		method = driverClass.getDeclaredMethod("uninitAudio");
        		method.invoke(driverClass, new Object[]{});
        		method = driverClass.getDeclaredMethod("initAudio");
        		method.invoke(driverClass, new Object[]{});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用最大波形幅度设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 最大波形幅度
     */
    private static boolean applyMaxAmplitude(int value){
    	try{
        	if(hasDriverClass == false){
        		DovilaApi.setMaxAmplitude6(value);
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setMaxAmplitude", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用前置0长度设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 前置0长度
     */
    private static boolean applyPreLength(int value){
    	try{
        	if(hasDriverClass == false){
        		// Receives the value after getPreLength has raised anything below 10 to 10.
        		DovilaApi.setPreLength6(value);
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setPreLength", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 应用尾部追加0长度设置，如果已经设置了driverClass，则通过反射设置到driverClass
     * @param value 尾部追加0长度
     */
    private static boolean applyEndLength(int value){
    	try{
        	if(hasDriverClass == false){
        		// No lower bound applies here; the end length is passed through as parsed.
        		DovilaApi.setEndLength6(value);
        		return true;
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("setEndLength", new Class[]{Integer.TYPE });
        		method.invoke(driverClass, new Object[]{value});
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    /**
     * 发送响应前置0长度指令，如果已经设置了driverClass，则通过反射调用driverClass
     * @param value 响应前置0长度
     */
    private static boolean sendResponsePreLength(int value){
    	System.out.println("call setResponsePreLength(" + value + ")");
    	int source = 0;
    	// This reply buffer holds 260 bytes, against 7 in sendResponseDelay. Only the returned
    	// count decides success.
    	byte[] bytes = new byte[260];
    	// Built before the try, which is fine because buildPreLengthCommand cannot throw for any
    	// int.
    	byte[] command = buildPreLengthCommand(value);
    	try{
        	if(hasDriverClass == false){
        		source = DovilaApi.transCommand9(command, command.length, bytes);
        	}else if(hasDriverClass){
        		Method method = driverClass.getDeclaredMethod("transCommand", new Class[]{byte[].class,Integer.TYPE,byte[].class});
        		Object result = method.invoke(driverClass, new Object[]{command,Integer.valueOf(command.length),bytes});
        		source = ((Integer)result).intValue();
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    	// A positive count means success, but applyConfig ignores this result.
    	if (source > 0) {
    		return true;
    	}else{
    		return false;
    	}
    }
}
