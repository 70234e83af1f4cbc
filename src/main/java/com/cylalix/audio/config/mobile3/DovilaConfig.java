/*
 * Loads per-device audio settings from XML asset files or from a supplied XML string, and pushes
 * them to the driver. The driver calls go through DovilaApi's static methods, or, after
 * setDriverClass, through reflection on a supplied class. Parsing goes through
 * MobileConfigHandler, which keeps only entries whose model matches the running device. The
 * resulting MobileConfig is cached per type (TYPE_3675 or TYPE_14700). Each public apply path
 * sends the settings through validateAndApply or validateOnly, which go in a fixed order and stop
 * at the first step that fails. All state is static and shared by every caller: the cached
 * configs, the active type, the last result, the restored timeout and the driver choice.
 */
package com.cylalix.audio.config.mobile3;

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

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.cylalix.audio.driver.core.II.DovilaApi;

public class DovilaConfig extends Activity{
	
	/**
	 * Last config parsed for TYPE_3675 by loadConfig or parseConfig, and used by applyConfig and
	 * applyBasicConfig instead of rereading the asset. Each parse replaces it, with null when no
	 * entry matches this device's model.
	 */
	private static MobileConfig cached3675Config;
	/**
	 * Same role as cached3675Config, for TYPE_14700.
	 */
	private static MobileConfig cached14700Config;
	
	/**
	 * RESULT_FALLBACK means no config was applied, and RESULT_BAD_TYPE means a type other than
	 * TYPE_3675 or TYPE_14700 was given.
	 */
	public static final int RESULT_OK = 1;
	private static final int RESULT_BAD_TYPE = (-2);
	private static final int RESULT_FAILED = (-1);
	private static final int RESULT_FALLBACK = 2;
	
	private static final boolean VERBOSE = true;
	private static final boolean STRICT_MODE = false;
		
	/**
	 * Asset paths opened through the Context's AssetManager; only entries whose model attribute
	 * equals Build.MODEL are kept from them.
	 */
	private static final String CONFIG_3675_PATH = "II/mobileConfig3675.xml";
	private static final String CONFIG_14700_PATH = "II/mobileConfig14700.xml";
		
	private static final int TYPE_3675 = 0;
	private static final int TYPE_14700 = 3;
	
	/**
	 * getConfigValues reads the TYPE_3675 file when this is TYPE_3675 and the TYPE_14700 file
	 * otherwise. Until it is first set it is 0, which equals TYPE_3675.
	 */
	private static int activeType;
	/**
	 * Timeout value the config last applied; the driver timeout goes back to it after each apply
	 * or validate.
	 */
	private static int timeOut = 3000;
	/**
	 * Starts as RESULT_FAILED, so getConfigValues returns null until something sets it otherwise;
	 * validateAndApply sets it to RESULT_OK when every setting was applied.
	 */
	private static int lastResult = RESULT_FAILED;
	
	// when set, driver calls go through reflection on driverClass
	private static boolean customDriverSet = false;
	/**
	 * Methods are looked up by name with getDeclaredMethod, so they must be declared on this class
	 * itself. They are invoked with the Class object as receiver, so they must be static.
	 */
	private static Class driverClass;
	
	public static void clearDriverClass(){
		customDriverSet = false;
		driverClass = null;
	}

	public DovilaConfig() {
		
	}
	/**
	 * A null clazz makes every reflective step fail and return false, because the lookup throws
	 * inside each helper's try block.
	 */
	public static void setDriverClass(Class clazz){
		customDriverSet = true;
		driverClass = clazz;
	}
	/**
	 * For example, this returns "V1.00.00.B1172".
	 */
	public static String getVersion(){
		return "V1.00.00." + BuildInfo.BUILD_ID;
	}
	
	/**
	 * Tries TYPE_14700 first, then TYPE_3675, and otherwise initializes TYPE_14700 at 44100 and
	 * returns RESULT_FALLBACK. Unlike applyConfig, it sets no 1000 ms timeout and does not catch
	 * exceptions from validateAndApply, so a non-numeric setting reaches the caller as
	 * NumberFormatException.
	 */
	public static int autoConfigure(Context context) throws IOException, ParserConfigurationException, SAXException{
		 String model = Build.MODEL;
		boolean isOnly3675 = false;
		MobileConfig config = loadConfig(TYPE_14700, context);
		if(config != null){
	    	isOnly3675 = "s".equals(config.getSupport3675Only().toLowerCase());
	    	// The SDK is initialized before the baud rate change is tried; a sample rate of "n"
	    	// means 44100.
	    	DovilaApi.initSdkWithSampleRate(TYPE_14700, ("n".equals(config.getSampleRate())? 44100 : Integer.valueOf(config.getSampleRate())));
	    	// Only a true return from changeBaudrate4 commits to this type.
	    	if(DovilaApi.changeBaudrate4(TYPE_14700)){
	    		activeType = TYPE_14700;
	    		return validateAndApply(config);
	    	}
	    }
		// This file is parsed even when the branch below is skipped, and the parse refreshes
		// cached3675Config.
		config = loadConfig(TYPE_3675, context);
		// The 14700 entry must carry "s" (in any case) for _support_3675_only. With no 14700 entry
		// for this model, isOnly3675 stays false, so a 3675 entry alone is never applied here. A
		// 3675 entry whose sample rate is "n" is skipped as well.
		if(isOnly3675 && config != null && !"n".equals(config.getSampleRate())){
			DovilaApi.initSdkWithSampleRate(TYPE_3675, Integer.valueOf(config.getSampleRate()));
			if(DovilaApi.changeBaudrate4(TYPE_3675)){
				activeType = TYPE_3675;
	    		return validateAndApply(config);
	    	}
		}
		// Fallback: marking lastResult as failed makes getConfigValues return null.
		DovilaApi.initSdkWithSampleRate(TYPE_14700, 44100);
		lastResult = RESULT_FAILED;
		return RESULT_FALLBACK;
	}	
	
	/**
	 * Each setting that is not "n" is parsed with Integer.valueOf and sent in this order: minimum
	 * amplitude, PCM buffer, sample rate, ResponseDelayFir, timeout, play delay, init track args,
	 * max amplitude, pre length, end length. The first step that reports failure returns
	 * RESULT_FAILED, and settings already sent stay applied. Every getter is dereferenced, so each
	 * field must be non-null; a null or non-numeric value throws instead of returning.
	 */
	protected static int validateAndApply(MobileConfig config){
		// Reset first, so an early return or an exception leaves it failed; RESULT_OK is set only
		// at the end of this method.
		lastResult = RESULT_FAILED;
		if(!config.getMinAmplitude().equals("n")){
			if(!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))){
				return RESULT_FAILED;
			}
		}
		if(!config.getPcmBuffer().equals("n")){
			if(!applyPcmBuffer(Integer.valueOf(config.getPcmBuffer()))){
				return RESULT_FAILED;
				}
		}
		if(!config.getSampleRate().equals("n")){
			if(!applySampleRate(Integer.valueOf(config.getSampleRate()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getResponseDelayFir().equals("n")){
			// ResponseDelayFir uses the same command as ResponseDelay, but only here is its result
			// checked.
			if(!sendResponseDelay(Integer.valueOf(config.getResponseDelayFir()))){
				return RESULT_FAILED;
			}
		}
		if(!config.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(config.getTimeout()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getMaxAmplitude().equals("n")){
			if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))){
			return RESULT_FAILED;
			}
		}
		// getPreLength raises values below 10, so for example "4" is applied as 10.
		if(!config.getPreLength().equals("n")){
			if(!applyPreLength(Integer.valueOf(config.getPreLength()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getEndLength().equals("n")){
			if(!applyEndLength(Integer.valueOf(config.getEndLength()))){
			return RESULT_FAILED;
			}
		}
		wrapPacket(new byte[0]);
		// response settings are sent twice; their results are not checked
		for(int i = 0; i < 2; i++){
			if(!config.getResponseDelay().equals("n")){
				sendResponseDelay(Integer.valueOf(config.getResponseDelay()));
			}
			if(!config.getResponsePreLength().equals("n")){
				sendResponsePreLength(Integer.valueOf(config.getResponsePreLength()));
		    }
		}
		lastResult = RESULT_OK;
		return RESULT_OK;
	}
	
	/**
	 * Parses an XML string instead of an asset and stores the result as that type's cache. An
	 * entry whose immediate value is exactly "true" is applied at once through applyConfig, which
	 * picks up the cache just set. A string without an entry for this model sets the cache to
	 * null. activeType is set even for an unknown type, which caches nothing.
	 */
	public static void parseConfig(String xml, int type, Context context) throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
	    SAXParser sp = spf.newSAXParser();

	    XMLReader xr = sp.getXMLReader();

	    MobileConfigHandler mobileHandler = new MobileConfigHandler();
	   
	    xr.setContentHandler(mobileHandler);
	    StringReader reader = new StringReader(xml);
	    xr.parse(new InputSource(reader));
	    activeType = type;
	    if(type == TYPE_3675){
	    	cached3675Config = mobileHandler.getConfig();
	    	if(cached3675Config != null){
				if(cached3675Config.getImmediate().equals("true")){
					applyConfig(type, context);
				}
			}
	    }else if(type == TYPE_14700){
			cached14700Config = mobileHandler.getConfig();
	    	if(cached14700Config != null){
				if(cached14700Config.getImmediate().equals("true")){
					applyConfig(type, context); 
				}
			}
		}
	}
	
	/**
	 * Uses the cached config for the type, or loads it from assets. The driver timeout is 1000 ms
	 * during the apply and afterwards the Timeout value the config last applied (3000 ms until one
	 * does). An exception inside the apply is swallowed and reported as RESULT_FALLBACK; an unknown
	 * type returns RESULT_BAD_TYPE without touching activeType.
	 */
	public static int applyConfig(int type, Context context) throws IOException, ParserConfigurationException, SAXException{
		MobileConfig config = null;
		if(type == TYPE_3675){
			Log.d("DovilaConfig","autoConfig 3675!");
			if(cached3675Config != null){
				config = cached3675Config;
			}else{
				config = loadConfig(type, context);				
			}
		}else if(type == TYPE_14700){
			Log.d("DovilaConfig","autoConfig 14700!");
			if(cached14700Config != null){
				config = cached14700Config;
			}else{
				config = loadConfig(type, context);
			}
		}else{
				lastResult = RESULT_FAILED;
			    return RESULT_BAD_TYPE;
        }
		
		// Set once the type is known to be valid, even if the apply then fails.
		activeType = type;
		
		// A Timeout entry in the config can override this during the apply, and the finally block
		// restores that value (3000 until a config sets one).
		DovilaApi.setTimeOut3(1000);
		
		if(config != null){
			try{
				return validateAndApply(config);
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				DovilaApi.setTimeOut3(timeOut); 
			}
		}else{
			DovilaApi.setTimeOut3(timeOut);
		}		
		
		// Reached when no entry matches this model or the apply threw; a RESULT_FAILED from
		// validateAndApply returns above and never reaches this line.
		lastResult = RESULT_FAILED;
		return RESULT_FALLBACK;
	}
	
	
	/**
	 * Prepends a 5-byte header whose last byte is the payload length. The length is cast to byte,
	 * so 300 bytes are labelled 44; empty data gives just the 5 header bytes.
	 */
	public static byte[] wrapPacket(byte[] data){
		byte[] buf = new byte[data.length + 5];
		buf[0] = (byte)0xf0;
		buf[1] = (byte)0xc3;
		buf[2] = 0;
		buf[3] = 0;
		buf[4] = (byte) data.length;
		for(int i = 0; i < data.length; i++){
			buf[5 + i] = data[i];
		}
		return buf;
	}
	
		
	/**
	 * Reparses the asset on every call and overwrites that type's cache, replacing any config set
	 * through parseConfig. Returns null when no entry matches Build.MODEL; if several entries
	 * match, the last one wins. An unknown type returns null without opening a file, and a missing
	 * asset makes am.open throw IOException.
	 */
	public static MobileConfig loadConfig(int type, Context context) throws IOException, ParserConfigurationException, SAXException{
		
		AssetManager am = context.getAssets();
		if(type == TYPE_3675){
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    MobileConfigHandler mobileHandler = new MobileConfigHandler();
		    xr.setContentHandler(mobileHandler);
		    xr.parse(new InputSource(am.open(CONFIG_3675_PATH)));
			cached3675Config = mobileHandler.getConfig();	
			return cached3675Config; 
		}else if(type == TYPE_14700){
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    MobileConfigHandler mobileHandler = new MobileConfigHandler();
		    xr.setContentHandler(mobileHandler);
		    xr.parse(new InputSource(am.open(CONFIG_14700_PATH)));
			cached14700Config = mobileHandler.getConfig();
			return cached14700Config;
		}
		Log.d("DovilaConfig","getConfigInfo finish...");
		return null;
	}
	
	
	/**
	 * Returns the version attribute of the 3675 asset's version element, or the string "null" when
	 * there is none.
	 */
	public static String readDeviceType(Context context) throws IOException, ParserConfigurationException, SAXException{
		AssetManager am = context.getAssets();
		SAXParserFactory spf = SAXParserFactory.newInstance();
	    SAXParser sp = spf.newSAXParser();
	    XMLReader xr = sp.getXMLReader();
	    MobileConfigHandler mobileHandler = new MobileConfigHandler();
	    xr.setContentHandler(mobileHandler);
	    xr.parse(new InputSource(am.open(CONFIG_3675_PATH)));
		return "" + mobileHandler.getVersion();
	}
		
	/**
	 * Returns only the entries whose model matches Build.MODEL, in file order. The list is empty
	 * when none match and null for an unknown type. The caches are not touched.
	 */
	public static List loadMobileList(int type, Context context) throws IOException, ParserConfigurationException, SAXException{
		AssetManager am = context.getAssets();
		if(type == TYPE_3675){
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    MobileConfigHandler mobileHandler = new MobileConfigHandler();
		    xr.setContentHandler(mobileHandler);
		    xr.parse(new InputSource(am.open(CONFIG_3675_PATH)));
			return mobileHandler.getConfigs(); 
		}else if(type == TYPE_14700){
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    MobileConfigHandler mobileHandler = new MobileConfigHandler();
		    xr.setContentHandler(mobileHandler);
		    xr.parse(new InputSource(am.open(CONFIG_14700_PATH)));
			return mobileHandler.getConfigs();
		}
		Log.d("DovilaConfig","getConfigInfo finish...");
		return null;
	}
	
	/**
	 * Returns null while lastResult is RESULT_FAILED. Otherwise it rereads the asset for
	 * activeType through loadConfig, which also replaces that cache. It returns eight raw strings,
	 * including any "n", in the order validateAndApply sends them, without the pre length, end
	 * length or response values.
	 */
	public static String[] getConfigValues(Context context) throws IOException, ParserConfigurationException, SAXException{
		if(lastResult != RESULT_FAILED){
			if(activeType == TYPE_3675){
				MobileConfig mobileConfig = loadConfig(TYPE_3675, context);
				return new String[] { 
						mobileConfig.getMinAmplitude(),
						mobileConfig.getPcmBuffer(),
						mobileConfig.getSampleRate(),
						mobileConfig.getResponseDelayFir(),
						mobileConfig.getTimeout(),
						mobileConfig.getPlayDelay(),
						mobileConfig.getInitTrackArgs(),
						mobileConfig.getMaxAmplitude()};
			}else{
				MobileConfig mobileConfig = loadConfig(TYPE_14700, context);
				return new String[] { 
						mobileConfig.getMinAmplitude(),
						mobileConfig.getPcmBuffer(),
						mobileConfig.getSampleRate(),
						mobileConfig.getResponseDelayFir(),
						mobileConfig.getTimeout(),
						mobileConfig.getPlayDelay(),
						mobileConfig.getInitTrackArgs(),
						mobileConfig.getMaxAmplitude()};
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Sends the same settings as validateAndApply, in the same order and with the same early
	 * RESULT_FAILED return. It skips ResponseDelayFir and the repeated response commands, and it
	 * never changes lastResult.
	 */
	protected static int validateOnly(MobileConfig config){
		if(!config.getMinAmplitude().equals("n")){
			if(!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))){
				return RESULT_FAILED;
			}
		}
		if(!config.getPcmBuffer().equals("n")){
			if(!applyPcmBuffer(Integer.valueOf(config.getPcmBuffer()))){
				return RESULT_FAILED;
			}
		}
		if(!config.getSampleRate().equals("n")){
			if(!applySampleRate(Integer.valueOf(config.getSampleRate()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(config.getTimeout()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getMaxAmplitude().equals("n")){
			if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getPreLength().equals("n")){
			if(!applyPreLength(Integer.valueOf(config.getPreLength()))){
			return RESULT_FAILED;
			}
		}
		if(!config.getEndLength().equals("n")){
			if(!applyEndLength(Integer.valueOf(config.getEndLength()))){
			return RESULT_FAILED;
			}
		}
		return RESULT_OK;
	}
	
	/**
	 * Uses the same cache lookup, timeout handling and result codes as applyConfig, but applies
	 * through validateOnly. Neither success nor a failing step changes lastResult; only a bad type
	 * or the fallback sets it to failed.
	 */
	public static int applyBasicConfig(int type, Context context) throws IOException, ParserConfigurationException, SAXException{
		MobileConfig config = null;
		if(type == TYPE_3675){
			Log.d("DovilaConfig","autoConfig 3675!");
			if(cached3675Config != null){
				config = cached3675Config;
			}else{
				config = loadConfig(type, context);				
			}
		}else if(type == TYPE_14700){

			Log.d("DovilaConfig","autoConfig 14700!");
			if(cached14700Config != null){
				config = cached14700Config;
			}else{
				config = loadConfig(type, context);
			}
		}else{
				lastResult = RESULT_FAILED;
			    return RESULT_BAD_TYPE;
        }
		
		activeType = type;
		
		DovilaApi.setTimeOut3(1000);
		
		if(config != null){
			try{
				return validateOnly(config);
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				DovilaApi.setTimeOut3(timeOut); 
			}
		}else{
			DovilaApi.setTimeOut3(timeOut);
		}		
		
		lastResult = RESULT_FAILED;
		return RESULT_FALLBACK;
	}
	
	/**
	 * Every apply helper follows this pattern: call DovilaApi directly, or look up the named
	 * method on driverClass and invoke it. Any exception, including a missing method or one thrown
	 * by the driver, is printed and turned into false.
	 */
	private static boolean applyMinAmplitude(int minAmplitudeArgs){
        try{
        	if(!customDriverSet){
        		DovilaApi.setMinAvailableAmplitude4(minAmplitudeArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setMinAvailableAmplitude", int.class);
	        	method.invoke(driverClass, minAmplitudeArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		return true;
	}
		
	/**
	 * Audio is uninitialized and initialized again right after the buffer setting. A failure in
	 * any of the three calls returns false, possibly after the setting has already changed.
	 */
	private static boolean applyPcmBuffer(int pcmBufferArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setInitBufferArgs4(pcmBufferArgs); 
        		DovilaApi.uninitAudio4();
        		DovilaApi.initAudio4();
        	}else if(customDriverSet){
        		Method setMethod = driverClass.getDeclaredMethod("setInitBufferArgs", int.class);
        		setMethod.invoke(driverClass, pcmBufferArgs);
        		Method unInitMethod = driverClass.getDeclaredMethod("uninitAudio");
        		unInitMethod.invoke(driverClass);
        		Method initMethod = driverClass.getDeclaredMethod("initAudio");
        		initMethod.invoke(driverClass);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		return true;
	}
		
	private static boolean applySampleRate(int sampleRateArgs){
		try{
        	if(!customDriverSet){
	        	DovilaApi.changeSampleRate4(sampleRateArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("changeSampleRate", int.class);
	        	method.invoke(driverClass, sampleRateArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
	
	/**
	 * Sends the 7-byte command that fillHeader builds with type 0, with a 7-byte reply buffer;
	 * success means transCommand returned a positive value. A custom driver's transCommand must
	 * return an Integer, since the result is cast before unboxing.
	 */
	private static boolean sendResponseDelay(int responseDelayArgs){
		System.out.println("call setResponseDelay("+responseDelayArgs+")");
		int result = 0;
		try{
		    byte[] cmd = new byte[7];
		    byte[] response = new byte[7];
		    fillHeader(cmd, 0, responseDelayArgs);
		    if(!customDriverSet){
			    result = DovilaApi.transCommand7(cmd, cmd.length, response);
		    }else if(customDriverSet){
		    	Method method = driverClass.getDeclaredMethod("transCommand", byte[].class, int.class, byte[].class);
		    	result = ((Integer)method.invoke(driverClass, cmd, cmd.length, response)).intValue();
		    }
	    }catch (Exception e){
		    e.printStackTrace();
		    return false;
	    }
		return result > 0;
	}
	
	// 7-byte command: 0xF0 0xC6, type, then the value in the last two bytes
	private static void fillHeader(byte[] cmd, int type, int value){
	    cmd[0] = (byte) 0xF0;
	    cmd[1] = (byte) 0xC6;
	    cmd[2] = 0x00;
	    cmd[3] = (byte) type;
	    cmd[4] = 0x02;
	    // Values below 0xFF go in the last byte with a zero high byte; others are split high byte
	    // first, so 300 (0x012C) gives 0x01, 0x2C. Bits above 16 are dropped: 70000 (0x11170)
	    // gives 0x11, 0x70, and -1 gives 0x00, 0xFF.
	    if(value < 0xFF){
	      cmd[5] = 0x00;
	      cmd[6] = (byte) value;
	    }else{
	      cmd[5] = (byte) (value >> 8 & 0xFF);
	      cmd[6] = (byte) (value & 0xFF);
	    }
	}
	
	/**
	 * Same layout and value encoding as fillHeader with type 0, but with 0xC7 as the second byte;
	 * sendResponsePreLength sends it.
	 */
	public static byte[] buildCommand(int value){
	    byte[] newCmd = new byte[7];
	    newCmd[0] = (byte) 0xF0;
	    newCmd[1] = (byte) 0xC7;
	    newCmd[2] = 0x00;
	    newCmd[3] = 0x00;
	    newCmd[4] = 0x02;
	    if(value < 0xFF){
	        newCmd[5] = 0x00;
	        newCmd[6] = (byte) value;
	    }else{
	        newCmd[5] = (byte) (value >> 8 & 0xFF);
	        newCmd[6] = (byte) (value & 0xFF);
	    }
	    return newCmd;
	}
	
	/**
	 * Produces exactly the bytes that fillHeader writes for type 0.
	 */
	public static byte[] buildCommandAlt(int value){
	    byte[] newCmd = new byte[7];
	    newCmd[0] = (byte) 0xF0;
	    newCmd[1] = (byte) 0xC6;
	    newCmd[2] = 0x00;
	    newCmd[3] = 0x00;
	    newCmd[4] = 0x02;
	    if(value < 0xFF){
	        newCmd[5] = 0x00;
	        newCmd[6] = (byte) value;
	    }else{
	        newCmd[5] = (byte) (value >> 8 & 0xFF);
	        newCmd[6] = (byte) (value & 0xFF);
	    }
	    return newCmd;
	}
	
	/**
	 * Only the DovilaApi path records the value in timeOut, which applyConfig and applyBasicConfig
	 * restore afterwards. With a custom driver, the earlier timeOut is the one restored.
	 */
	private static boolean applyTimeout(int timeoutArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setTimeOut3(timeoutArgs);
        		timeOut = timeoutArgs;
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setTimeOut", int.class);
	        	method.invoke(driverClass, timeoutArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}	

	/**
	 * The DovilaApi path passes the value to setExtraFlag, while a custom driver receives it
	 * through setPlayDelay.
	 */
	private static boolean applyPlayDelay(int playDelayArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setExtraFlag(playDelayArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setPlayDelay", int.class);
	        	method.invoke(driverClass, playDelayArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
		
	/**
	 * Like applyPcmBuffer, this reinitializes audio after changing the setting.
	 */
	private static boolean applyInitTrackArgs(int initTrackArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setInitTrackBufferArgs4(initTrackArgs);
        		DovilaApi.uninitAudio4();
        		DovilaApi.initAudio4();
        	}else if(customDriverSet){
	        	Method initTrackMethod = driverClass.getDeclaredMethod("setInitTrackBufferArgs", int.class);
	        	initTrackMethod.invoke(driverClass, initTrackArgs);
	        	Method unInitMethod = driverClass.getDeclaredMethod("uninitAudio");
	        	unInitMethod.invoke(driverClass);
	        	Method initMethod = driverClass.getDeclaredMethod("initAudio");
	        	initMethod.invoke(driverClass);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
	
	private static boolean applyMaxAmplitude(int maxAmplitudeArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setMaxAmplitude4(maxAmplitudeArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setMaxAmplitude", int.class);
	        	method.invoke(driverClass, maxAmplitudeArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
		
	private static boolean applyPreLength(int preLengthArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setPreLength4(preLengthArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setPreLength", int.class);
	        	method.invoke(driverClass, preLengthArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
	
	private static boolean applyEndLength(int endLengthArgs){
		try{
        	if(!customDriverSet){
        		DovilaApi.setEndLength4(endLengthArgs);
        	}else if(customDriverSet){
	        	Method method = driverClass.getDeclaredMethod("setEndLength", int.class);
	        	method.invoke(driverClass, endLengthArgs);
        	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
		
		return true;
	}
		
    /**
     * Sends the command from buildCommand with a 260-byte reply buffer; success means a positive
     * result. validateAndApply ignores this return value.
     */
    private static boolean sendResponsePreLength(int responsePreLengthArgs){
		System.out.println("call setResponsePreLength("+responsePreLengthArgs+")");
		int result = 0;
		byte[] retBytes = new byte[260];
		byte[] cmd = buildCommand(responsePreLengthArgs);
		try{
			if(!customDriverSet){
				result = DovilaApi.transCommand7(cmd, cmd.length, retBytes);
			}else if(customDriverSet){
				Method method = driverClass.getDeclaredMethod("transCommand", byte[].class, int.class, byte[].class);
				result = ((Integer)method.invoke(driverClass, cmd, cmd.length, retBytes)).intValue();
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return result > 0;
	}
    
    
    public static void main(String[] args){
    	System.out.print(0);
    }
}
