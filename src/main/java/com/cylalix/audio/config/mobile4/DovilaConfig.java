/*
 * Chooses and applies per-phone audio driver settings from XML assets or from XML text, keeping
 * the parsed configs, the current device type and the last result in static fields shared by every
 * call. configure tries the 14700 config first and keeps it if DovilaApi.changeBaudrate5 accepts
 * that type. It falls back to the 3675 config only when the 14700 config's _support_3675_only
 * value is "s". autoConfig and autoConfigChecked apply a cached or freshly loaded config for one
 * given type. Each setting goes to DovilaApi or, after setDriverClass and until reset, to a
 * same-purpose method looked up by reflection. getConfigValues returns data only after a configure
 * or autoConfig run that did not end in RESULT_FAILED.
 */
package com.cylalix.audio.config.mobile4;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.III.DovilaApi;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DovilaConfig extends Activity {
    /**
     * Type codes handed to DovilaApi.initSDK2 and changeBaudrate5. loadConfig, loadConfigs,
     * autoConfig and parseConfig accept only these two values and treat any other as unknown.
     */
    private static final int TYPE_3675 = 0;
    private static final int TYPE_14700 = 3;
    /**
     * Asset paths opened through the Context's AssetManager; a missing file makes assets.open
     * throw IOException out of the loading methods.
     */
    private static final String CONFIG_PATH_3675 = "III/mobileConfig3675.xml";
    private static final String CONFIG_PATH_14700 = "III/mobileConfig14700.xml";
    /**
     * applyConfig and checkConfig return either this or RESULT_FAILED. ERROR_NO_CONFIG is 2, a
     * positive value, so callers must compare against RESULT_SUCCESS rather than test for a
     * positive result.
     */
    public static final int RESULT_SUCCESS = 1;
    private final static int RESULT_FAILED = -1;

    //未知的设备类型
    private final static int ERROR_UNKNOWN_TYPE = -2;

    //未找到可用的设备配置
    private final static int ERROR_NO_CONFIG = 2;

    //通过反射调用的外部音频驱动类
    private static Class driverClass = null;
    /**
     * Selects the route for every apply and send helper: false goes to DovilaApi, true goes to
     * reflection on driverClass. setDriverClass sets this flag together with driverClass, and
     * reset clears both.
     */
    private static boolean customDriverSet = false;
    /**
     * Outcome of the latest configure, autoConfig or autoConfigChecked run. It starts as
     * RESULT_FAILED, so getConfigValues returns null before any successful run.
     */
    private static int lastResult = RESULT_FAILED;
    /**
     * Chooses which asset getConfigValues reloads. configure sets it only on success, while
     * parseConfig and the autoConfig methods set it before they apply anything.
     */
    private static int currentType = TYPE_3675;
    /**
     * Per-type caches reused by autoConfig and autoConfigChecked. loadConfig and parseConfig
     * overwrite them, with null when no mobile element matched Build.MODEL.
     */
    private static DeviceConfig config3675 = null;
    private static DeviceConfig config14700 = null;

    //配置的超时时间，配置结束后恢复为此值
    private static int timeOut = 3000;

    private static final boolean FLAG_ON = true;
    private static final boolean FLAG_OFF = false;

    /**
     * Returns applyConfig's result for the first type whose changeBaudrate5 probe succeeds, and
     * ERROR_NO_CONFIG otherwise. The 14700 asset is always read, and the 3675 asset is read
     * whenever the 14700 path does not return. Parse and asset errors propagate to the caller.
     */
    public static int configure(Context context) throws IOException, ParserConfigurationException, SAXException {
        String model = Build.MODEL;

        DeviceConfig config = loadConfig(TYPE_14700, context);

        boolean only3675 = false;
        if(config != null) {
            // The comparison is case-insensitive, so "S" also enables the 3675 fallback. When the
            // 14700 config is null, only3675 stays false and 3675 is never tried.
            only3675 = "s".equals(config.getSupport3675Only().toLowerCase());

            // The SDK is initialised with the configured rate, or 44100 when the rate is "n". This
            // happens before changeBaudrate5 probes whether the 14700 type answers.
            DovilaApi.initSDK2(TYPE_14700, !"n".equals(config.getSampleRate()) ? Integer.valueOf(config.getSampleRate()) : 44100);

            // On success, the type is recorded, and applyConfig's result becomes both lastResult
            // and the return value.
            if(DovilaApi.changeBaudrate5(TYPE_14700)) {
                currentType = TYPE_14700;
                return lastResult = applyConfig(config);
            }
        }

        DeviceConfig config3675 = loadConfig(TYPE_3675, context);
        // The fallback also requires a numeric sample rate, because there is no 44100 default on
        // this path; a "n" rate skips straight to the default initialisation below.
        if(only3675 && config3675 != null &&
                !"n".equals(config3675.getSampleRate())) {
            DovilaApi.initSDK2(TYPE_3675, Integer.valueOf(config3675.getSampleRate()));
            if(DovilaApi.changeBaudrate5(TYPE_3675)) {
                currentType = TYPE_3675;
                return (lastResult = applyConfig(config3675));
            }
        }

        //如果没有配置信息可用，则以14700为配置初始化SDK
        DovilaApi.initSDK2(TYPE_14700, 44100);

        // With lastResult set to RESULT_FAILED, getConfigValues returns null until a later
        // configuration succeeds.
        lastResult = RESULT_FAILED;
        return ERROR_NO_CONFIG;
    }

    /**
     * Applies settings in a fixed order, skipping each one whose text is "n" and stopping at the
     * first helper that returns false. Settings applied before a failure stay in effect. Text that
     * is neither "n" nor numeric makes Integer.valueOf throw out of this method instead of
     * returning RESULT_FAILED. Example: MinAmplitude "n" is skipped; PCMBuffer "4096" sets the
     * buffer args and restarts audio, and if that throws, RESULT_FAILED is returned with nothing
     * after it applied.
     */
    protected static int applyConfig(DeviceConfig config){
        if(!config.getMinAmplitude().equals("n") &&
                !applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
            return RESULT_FAILED;
        }
        if(!config.getPcmBuffer().equals("n") &&
                !applyInitBuffer(Integer.valueOf(config.getPcmBuffer()))) {
            return RESULT_FAILED;
        }
        if(!config.getSampleRate().equals("n") &&
                !applySampleRate(Integer.valueOf(config.getSampleRate()))) {
            return RESULT_FAILED;
        }
        if(!config.getResponseDelayFir().equals("n") &&
                !sendResponseDelay(Integer.valueOf(config.getResponseDelayFir()))) {
            return RESULT_FAILED;
        }
        if(!config.getTimeout().equals("n") &&
                !applyTimeout(Integer.valueOf(config.getTimeout()))) {
            return RESULT_FAILED;
        }
        if(!config.getPlayDelay().equals("n") &&
                !applyPlayDelay(Integer.valueOf(config.getPlayDelay()))) {
            return RESULT_FAILED;
        }
        if(!config.getInitTrackArgs().equals("n") &&
                !applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))) {
            return RESULT_FAILED;
        }
        if(!config.getMaxAmplitude().equals("n") &&
                !applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))) {
            return RESULT_FAILED;
        }
        if(!config.getPreLength().equals("n") &&
                !applyPreLength(Integer.valueOf(config.getPreLength()))) {
            return RESULT_FAILED;
        }
        if(!config.getEndLength().equals("n") &&
                !applyEndLength(Integer.valueOf(config.getEndLength()))) {
            return RESULT_FAILED;
        }

        wrapCommand(new byte[0]);
        // Sends the response delay and pre-length commands twice each, alternating. Their results
        // are ignored, so a failed send here still leads to RESULT_SUCCESS.
        for (int i = 0; i < 2; i++) {
            if (!config.getResponseDelay().equals("n")) {
                sendResponseDelay(Integer.valueOf(config.getResponseDelay()));
            }
            if (!config.getResponsePreLength().equals("n")) {
                sendResponsePreLength(Integer.valueOf(config.getResponsePreLength()));
            }
        }

        return RESULT_SUCCESS;
    }

    /**
     * Parses the type's asset with a new handler, then caches and returns the handler's config.
     * When several mobile elements match Build.MODEL, the last one wins; when none match, null is
     * cached and returned. An unknown type returns null and leaves both caches untouched.
     */
    public static DeviceConfig loadConfig(int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        AssetManager assets = context.getAssets();
        if(type == TYPE_3675) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            MobileConfigHandler handler = new MobileConfigHandler();
            reader.setContentHandler(handler);

            reader.parse(new InputSource(assets.open(CONFIG_PATH_3675)));
            config3675 = handler.getCurrentConfig();
            return config3675;
        } else if(type == TYPE_14700) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            MobileConfigHandler handler = new MobileConfigHandler();
            reader.setContentHandler(handler);

            reader.parse(new InputSource(assets.open(CONFIG_PATH_14700)));
            config14700 = handler.getCurrentConfig();
            return config14700;
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
            return null;
        }

    }

    /**
     * Concatenates the fixed prefix with BuildInfo.BUILD_ID, giving "V1.00.00.B1172".
     */
    public static String getVersion(){
        return "V1.00.00." + BuildInfo.BUILD_ID;

    }

    /**
     * From now on, every helper looks up its method on clazz with getDeclaredMethod and the exact
     * parameter types, for example setTimeOut(int). A method the class does not declare makes that
     * helper return false.
     */
    public static void setDriverClass(Class clazz) {
        customDriverSet = true;
        driverClass = clazz;
    }

    /**
     * Parses XML text instead of an asset. currentType is set even for an unknown type, and the
     * type's cache is replaced even with null. autoConfig runs only when the parsed immediate text
     * is exactly "true", and its result is not returned to the caller.
     */
    public static void parseConfig(String content, int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader reader = sp.getXMLReader();
        MobileConfigHandler handler = new MobileConfigHandler();
        reader.setContentHandler(handler);

        reader.parse(new InputSource(new StringReader(content)));

        currentType = type;
        if(type == TYPE_3675){
            config3675 = handler.getCurrentConfig();
            if(config3675 == null ) {
                return;
            }
            if(!config3675.getImmediate().equals("true")) {
                return;
            }
        }
        else if(type == TYPE_14700) {
            config14700 = handler.getCurrentConfig();
            if(config14700 == null) {
                return;
            }
            if(!config14700.getImmediate().equals("true")) {
                return;
            }
        }
        else {
            return;
        }

        autoConfig(type, context);
    }

    /**
     * Applies the cached config for the type, loading the asset only when the cache is null.
     * Returns ERROR_UNKNOWN_TYPE (-2) for any other type, and ERROR_NO_CONFIG when no config
     * matched or applying threw.
     */
    public static int autoConfig(int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        DeviceConfig config = null;

        if(type == TYPE_3675) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            if(config3675 != null) {
                config = config3675;
            } else {
                // Only this load can throw out of the method; exceptions raised while applying are
                // caught below.
                config = loadConfig(type, context);
            }
        } else if(type == TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            if(config14700 != null) {
                config = config14700;
            } else {
                config = loadConfig(type, context);
            }
        } else {
            lastResult = RESULT_FAILED;
            return ERROR_UNKNOWN_TYPE;
        }
        int result;
        currentType = type;

        // The driver timeout is 1000 while the config is applied, and the finally block sets it
        // back to the Timeout value the config last applied (3000 until one does).
        DovilaApi.setTimeOut4(1000);
        try {
            if(config != null) {
                // The return inside the try still runs the finally block first, so the timeout is
                // reset on success as well as on an exception.
                lastResult = result = applyConfig(config);
                return result;
            }
        } catch (Exception e) {
            // An exception from applyConfig, such as a non-numeric value, is printed and ends in
            // the ERROR_NO_CONFIG return with lastResult set to RESULT_FAILED.
            e.printStackTrace();
        } finally {
            // On the custom driver route, applyTimeout does not update timeOut, so this call sets
            // DovilaApi back to the previous value. On the DovilaApi route, a Timeout of "5000"
            // makes this call restore 5000.
            DovilaApi.setTimeOut4(timeOut);
        }
        lastResult = RESULT_FAILED;
        return ERROR_NO_CONFIG;
    }

    /**
     * 与autoConfig相同，但不发送响应延时相关的命令
     */
    public static int autoConfigChecked(int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        // Type handling, caching and timeout handling match autoConfig. Success still updates
        // lastResult, so getConfigValues returns values afterwards.
        DeviceConfig config = null;

        if(type == TYPE_3675) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            if(config3675 != null) {
                config = config3675;
            } else {
                config = loadConfig(type, context);
            }
        } else if(type == TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            if(config14700 != null) {
                config = config14700;
            } else {
                config = loadConfig(type, context);
            }
        } else {
            lastResult = RESULT_FAILED;
            return ERROR_UNKNOWN_TYPE;
        }
        int result;
        currentType = type;

        DovilaApi.setTimeOut4(1000);
        try {
            if(config != null) {
                lastResult = result = checkConfig(config);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DovilaApi.setTimeOut4(timeOut);
        }
        lastResult = RESULT_FAILED;
        return ERROR_NO_CONFIG;
    }

    /**
     * Sends every later helper call back to DovilaApi. Cached configs, lastResult, currentType and
     * timeOut are kept.
     */
    public static void reset() {
        customDriverSet = false;
        driverClass = null;
    }

    /**
     * Like every apply helper, this returns true as soon as the driver call returns without
     * throwing, on either route. Any exception, including a failed reflective lookup, is printed
     * and turned into false.
     */
    private static boolean applyMinAmplitude(int value){
        try {
            if(!customDriverSet) {
                DovilaApi.setMinAvailableAmplitude5(value);
            } else if(customDriverSet){
                driverClass.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{ int.class })
                        .invoke(driverClass, value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Audio is uninitialised and initialised again right after the buffer args are set, on both
     * routes. If a restart call throws, the new args stay set and false is returned.
     */
    private static boolean applyInitBuffer(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.setInitBufferArgs5(value);
                DovilaApi.uninitAudio5();
                DovilaApi.initAudio5();
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setInitBufferArgs", new Class[]{int.class})
                        .invoke(driverClass, value);
                driverClass.getDeclaredMethod("uninitAudio").invoke(driverClass);
                driverClass.getDeclaredMethod("initAudio").invoke(driverClass);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applySampleRate(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.changeSampleRate5(value);
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("changeSampleRate", new Class[]{int.class})
                        .invoke(driverClass, value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a 7-byte frame with fillCommandHeader, using command value 0 and the delay as two
     * big-endian bytes. The send counts as done only when the transfer returns a positive value.
     */
    private static boolean sendResponseDelay(int value) {
        System.out.println("call setResponseDelay(" + value + ")");
        int ret = 0;
        try {
            byte[] cmdData = new byte[7];
            byte[] respData = new byte[7];
            fillCommandHeader(cmdData, 0, value);

            if(!customDriverSet) {

                ret = DovilaApi.transCommand8(cmdData, cmdData.length, respData);
            } else if(customDriverSet){
                // The reflected transCommand must return an int or Integer; any other return type
                // makes the cast throw, and false is returned.
                ret = ((Integer) driverClass.getDeclaredMethod("transCommand",
                        new Class[]{byte[].class, int.class, byte[].class})
                    .invoke(driverClass, cmdData, cmdData.length, respData)).intValue();
            }
            return ret > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the DovilaApi route records the value in timeOut, which autoConfig restores after
     * applying. The custom route leaves timeOut unchanged.
     */
    private static boolean applyTimeout(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.setTimeOut4(value);
                timeOut = value;
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setTimeOut", new Class[]{int.class})
                        .invoke(driverClass, value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The DovilaApi route passes this setting to setExtraValue, while the custom route calls a
     * method named setPlayDelay.
     */
    private static boolean applyPlayDelay(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.setExtraValue(value);
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setPlayDelay", new Class[]{int.class})
                        .invoke(driverClass, value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same set-then-restart sequence as applyInitBuffer, but with the track buffer args.
     */
    private static boolean applyInitTrackArgs(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.setInitTrackBufferArgs5(value);
                DovilaApi.uninitAudio5();
                DovilaApi.initAudio5();
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{int.class})
                        .invoke(driverClass, value);
                driverClass.getDeclaredMethod("uninitAudio").invoke(driverClass);
                driverClass.getDeclaredMethod("initAudio").invoke(driverClass);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyMaxAmplitude(int value) {
        try {
            if (!customDriverSet) {
                DovilaApi.setMaxAmplitude5(value);
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setMaxAmplitude", new Class[]{int.class})
                        .invoke(driverClass, value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Receives the value read through DeviceConfig.getPreLength, so a numeric setting arrives here
     * as at least 10.
     */
    private static boolean applyPreLength(int preLength) {
        try {
            if (!customDriverSet) {
                DovilaApi.setPreLength5(preLength);
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setPreLength", new Class[]{int.class})
                        .invoke(driverClass, preLength);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyEndLength(int endLength) {
        try {
            if (!customDriverSet) {
                DovilaApi.setEndLength5(endLength);
            } else if (customDriverSet) {
                driverClass.getDeclaredMethod("setEndLength", new Class[]{int.class})
                        .invoke(driverClass, endLength);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the frame from buildCommand; the 260-byte buffer receives the reply. Success means the
     * transfer returned a positive value.
     */
    private static boolean sendResponsePreLength(int value) {
        System.out.println("call setResponsePreLength(" + value + ")");
        byte[] bufferOut = new byte[260];
        byte[] command = buildCommand(value);
        int ret = 0;
        try {
            if (!customDriverSet) {
                ret = DovilaApi.transCommand8(command, command.length, bufferOut);
            } else if (customDriverSet) {
                ret = ((Integer) driverClass.getDeclaredMethod("transCommand",
                        new Class[]{byte[].class, int.class, byte[].class})
                        .invoke(driverClass, command, command.length, bufferOut))
                        .intValue();
            }
            return ret > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a fixed two-byte prefix, a zero, the low byte of cmdValue at index 3 and the constant
     * 2 at index 4. extraValue goes into indexes 5 and 6, high byte first. Example: 300 gives
     * 0x01, 0x2C; 200 gives 0x00, 0xC8 through either branch. Bits above the low 16 are dropped.
     */
    private static void fillCommandHeader(byte[] command, int cmdValue, int extraValue) {
        command[0] = -16;
        command[1] = -58;
        command[2] = 0;
        command[3] = ((byte) cmdValue);
        command[4] = 2;
        if (extraValue < 255) {
            command[5] = 0;
            command[6] = ((byte) extraValue);
        } else {
            command[5] = ((byte) (extraValue >> 8 & 0xFF));
            command[6] = ((byte) (extraValue & 0xFF));
        }
    }

    public static void main(String[] args) {
        System.out.print(0);
    }

    /**
     * Uses the same seven-byte layout as fillCommandHeader with command value 0, except for the
     * second byte. Example: 1000 ends with 0x03, 0xE8.
     */
    public static byte[] buildCommand(int value) {
        byte[] buffer = new byte[7];
        buffer[0] = -16;
        buffer[1] = -57;
        buffer[2] = 0;
        buffer[3] = 0;
        buffer[4] = 2;
        if (value < 255) {
            buffer[5] = 0;
            buffer[6] = ((byte) value);
        } else {
            buffer[5] = ((byte) (value >> 8 & 0xFF));
            buffer[6] = ((byte) (value & 0xFF));
        }
        return buffer;
    }

    /**
     * Puts a five-byte header before the payload, with the payload length cast to a byte at index
     * 4. A length of 200 therefore reads as negative, and 256 wraps to 0. An empty payload gives
     * only the header.
     */
    public static byte[] wrapCommand(byte[] userContent) {
        byte[] result = new byte[userContent.length + 5];
        result[0] = -16;
        result[1] = -61;
        result[2] = 0;
        result[3] = 0;
        result[4] = ((byte) userContent.length);
        for (int index = 0; index < userContent.length; index++) {
            result[(index + 5)] = userContent[index];
        }
        return result;
    }

    /**
     * Follows applyConfig's steps and order, without ResponseDelayFir and without the repeated
     * response commands at the end.
     */
    protected static int checkConfig(DeviceConfig config){
        if(!config.getMinAmplitude().equals("n") &&
                !applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
            return RESULT_FAILED;
        }
        if(!config.getPcmBuffer().equals("n") &&
                !applyInitBuffer(Integer.valueOf(config.getPcmBuffer()))) {
            return RESULT_FAILED;
        }
        if(!config.getSampleRate().equals("n") &&
                !applySampleRate(Integer.valueOf(config.getSampleRate()))) {
            return RESULT_FAILED;
        }
        if(!config.getTimeout().equals("n") &&
                !applyTimeout(Integer.valueOf(config.getTimeout()))) {
            return RESULT_FAILED;
        }
        if(!config.getPlayDelay().equals("n") &&
                !applyPlayDelay(Integer.valueOf(config.getPlayDelay()))) {
            return RESULT_FAILED;
        }
        if(!config.getInitTrackArgs().equals("n") &&
                !applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))) {
            return RESULT_FAILED;
        }
        if(!config.getMaxAmplitude().equals("n") &&
                !applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))) {
            return RESULT_FAILED;
        }
        if(!config.getPreLength().equals("n") &&
                !applyPreLength(Integer.valueOf(config.getPreLength()))) {
            return RESULT_FAILED;
        }
        if(!config.getEndLength().equals("n") &&
                !applyEndLength(Integer.valueOf(config.getEndLength()))) {
            return RESULT_FAILED;
        }

        return RESULT_SUCCESS;
    }

    /**
     * Returns every mobile element that matched Build.MODEL, in document order, rather than only
     * the last one. Unlike loadConfig, it leaves the caches unchanged. Unknown types return null.
     */
    public static List loadConfigs(int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        AssetManager assets = context.getAssets();
        if(type == TYPE_3675) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            MobileConfigHandler handler = new MobileConfigHandler();
            reader.setContentHandler(handler);

            reader.parse(new InputSource(assets.open(CONFIG_PATH_3675)));
            return handler.getConfigs();
        } else if(type == TYPE_14700) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            MobileConfigHandler handler = new MobileConfigHandler();
            reader.setContentHandler(handler);

            reader.parse(new InputSource(assets.open(CONFIG_PATH_14700)));
            return handler.getConfigs();
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
            return null;
        }
    }

    /**
     * Produces the same bytes as fillCommandHeader(buffer, 0, cmdValue), so the query value lands
     * in the last two bytes and index 3 stays 0.
     */
    public static byte[] buildQuery(int cmdValue) {
        byte[] queryData = new byte[7];
        queryData[0] = -16;
        queryData[1] = -58;
        queryData[2] = 0;
        queryData[3] = 0;
        queryData[4] = 2;
        if (cmdValue < 255) {
            queryData[5] = 0;
            queryData[6] = ((byte) cmdValue);
        } else {
            queryData[5] = ((byte) (cmdValue >> 8 & 0xFF));
            queryData[6] = ((byte) (cmdValue & 0xFF));
        }
        return queryData;
    }

    /**
     * Reloads the asset for currentType instead of reading the cache, and the reload overwrites
     * that cache. Any type other than 3675 reads the 14700 file. The array has eight values in
     * this order: MinAmplitude, PCMBuffer, SampleRate, ResponseDelayFir, Timeout, PlayDelay,
     * InitTrackArgs, MaxAmplitude.
     */
    public static String[] getConfigValues(Context context)
            throws IOException, ParserConfigurationException, SAXException {
        // This branch is taken only when the last configuration attempt did not report
        // RESULT_FAILED.
        if (lastResult != RESULT_FAILED) {
            if (currentType == TYPE_3675) {
                DeviceConfig config = loadConfig(TYPE_3675, context);
                return new String[] {
                        config.getMinAmplitude(),
                        config.getPcmBuffer(),
                        config.getSampleRate(),
                        config.getResponseDelayFir(),
                        config.getTimeout(),
                        config.getPlayDelay(),
                        config.getInitTrackArgs(),
                        config.getMaxAmplitude()};
            } else {
                DeviceConfig config = loadConfig(TYPE_14700, context);
                return new String[] {
                        config.getMinAmplitude(),
                        config.getPcmBuffer(),
                        config.getSampleRate(),
                        config.getResponseDelayFir(),
                        config.getTimeout(),
                        config.getPlayDelay(),
                        config.getInitTrackArgs(),
                        config.getMaxAmplitude()};
            }
        }
        return null;
    }

    /**
     * Reads only the 3675 asset. Because of the "" + concatenation, a missing version attribute
     * comes back as the text "null".
     */
    public static String readVersion(Context context)
            throws IOException, ParserConfigurationException, SAXException {
        AssetManager assets = context.getAssets();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader reader = sp.getXMLReader();
        MobileConfigHandler handler = new MobileConfigHandler();
        reader.setContentHandler(handler);

        reader.parse(new InputSource(assets.open(CONFIG_PATH_3675)));
        return "" + handler.getVersion();
    }
}
