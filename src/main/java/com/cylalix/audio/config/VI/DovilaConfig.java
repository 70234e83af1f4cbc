/*
 * Loads per-mode audio tuning entries from two XML assets or from an XML string and caches them
 * per mode. It pushes each value into the audio driver: the DovilaSdk statics, or, after
 * setExternalDriver, a same-named static method found by reflection on the given class.
 * applyConfig, verifyConfig and autoConfigure pick an entry, then applySettings or
 * validateSettings walk its fields in a fixed order, skipping any field whose text is "n". All of
 * them share static state: the cached entries, currentMode, the timeout to restore, the driver
 * choice and lastResult, which getConfigSummary reads.
 */
package com.cylalix.audio.config.VI;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.VI.DovilaSdk;

import java.io.IOException;
import java.io.InputStream;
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
     * Mode codes accepted by the load, apply and verify methods; any other mode is rejected or
     * yields null.
     */
    private static final int MODE_3675 = 0;
    private static final int MODE_14700 = 3;
    /**
     * When useExternalDriver is true, each driver call goes through reflection on this class
     * instead of DovilaSdk.
     */
    private static Class externalDriver = null;
    private static boolean useExternalDriver = false;
    private static int currentMode;
    /**
     * Timeout written back to DovilaSdk after each apply or verify pass; applyTimeout updates it
     * only on the DovilaSdk path.
     */
    private static int timeOut = 3000;
    /**
     * Per-mode cache filled by loadConfig and parseConfig; applyConfig and verifyConfig load from
     * assets only while the matching field is null.
     */
    private static MobileConfigEntry cached3675Config;
    private static MobileConfigEntry cached14700Config;
    private static final String CONFIG_3675_PATH = "VI/mobileConfig3675.xml";
    private static final String CONFIG_14700_PATH = "VI/mobileConfig14700.xml";
    /**
     * Starts at -1 and is set to 1 only by a full applySettings pass; getConfigSummary returns
     * null while it is -1.
     */
    private static int lastResult = -1;
    /**
     * Used both as a return value (a driver call failed) and as the stored lastResult for failure.
     */
    private static final int RESULT_FAILED = -1;
    /**
     * Returned when no entry was found or an exception was caught, as distinct from a driver call
     * that returned false.
     */
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_BAD_MODE = -2;
    public static final int RESULT_OK = 1;
    private static final boolean DEFAULT_FALSE = false;
    private static final boolean DEFAULT_TRUE = true;

    public DovilaConfig() {
    }

    // Frame with command byte 0xC7; the value goes into the last two bytes.
    public static byte[] buildRequestFrame(int count) {
        // Layout: header bytes 0-4, with byte 4 = 2 giving the payload size, then a two-byte
        // big-endian value in bytes 5-6.
        byte[] frame = new byte[7];
        frame[0] = -16;
        frame[1] = -57;
        frame[2] = 0;
        frame[3] = 0;
        frame[4] = 2;
        // Both branches give the same bytes for 0..65535: 254 gives 0, (byte)254; 300 gives 1, 44.
        // Only the low 16 bits are kept, so 65536 encodes as 0, 0.
        if(count < 255) {
            frame[5] = 0;
            frame[6] = (byte)count;
        } else {
            frame[5] = (byte)(count >> 8 & 255);
            frame[6] = (byte)(count & 255);
        }

        return frame;
    }

    // Frame with command byte 0xC6; the value goes into the last two bytes.
    public static byte[] buildCommandFrame(int value) {
        // Same layout as buildRequestFrame except the command byte; fillCommandHeader writes these
        // bytes with type 0.
        byte[] buf = new byte[7];
        buf[0] = -16;
        buf[1] = -58;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = 2;
        if(value < 255) {
            buf[5] = 0;
            buf[6] = (byte)value;
        } else {
            buf[5] = (byte)(value >> 8 & 255);
            buf[6] = (byte)(value & 255);
        }

        return buf;
    }

    /**
     * Fills a caller-owned buffer of at least 7 bytes in place; byte 3 carries type, which the
     * other builders leave as 0.
     */
    private static void fillCommandHeader(byte[] buf, int type, int value) {
        buf[0] = -16;
        buf[1] = -58;
        buf[2] = 0;
        buf[3] = (byte)type;
        buf[4] = 2;
        if(value < 255) {
            buf[5] = 0;
            buf[6] = (byte)value;
        } else {
            buf[5] = (byte)(value >> 8 & 255);
            buf[6] = (byte)(value & 255);
        }

    }

    /**
     * Prepends a five-byte header to data; byte 4 holds data.length as one byte, so only its low 8
     * bits are kept (a 300-byte payload records 44).
     */
    public static byte[] wrapFrame(byte[] data) {
        byte[] packet = new byte[5 + data.length];
        packet[0] = -16;
        packet[1] = -61;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = (byte)data.length;

        for(int i = 0; i < data.length; ++i) {
            packet[5 + i] = data[i];
        }

        return packet;
    }

    /**
     * Returns every entry parsed from the mode's asset, unlike loadConfig, which keeps a single
     * entry. Modes other than 0 and 3 only log and return null.
     */
    public static List loadConfigList(int mode, Context context) throws IOException, ParserConfigurationException, SAXException {
        InputStream is = null;
        AssetManager assetManager = context.getAssets();
        if(mode == 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xr.setContentHandler(mobileConfigHandler);
            is = assetManager.open("VI/mobileConfig3675.xml");
            xr.parse(new InputSource(is));
            return mobileConfigHandler.getEntries();
        } else if(mode == 3) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xr.setContentHandler(mobileConfigHandler);
            is = assetManager.open("VI/mobileConfig14700.xml");
            xr.parse(new InputSource(is));
            return mobileConfigHandler.getEntries();
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
            return null;
        }
    }

    /**
     * Always reads the 3675 asset, whatever mode is current, and returns its version converted to
     * a String.
     */
    public static String readVersion(Context context) throws IOException, ParserConfigurationException, SAXException {
        AssetManager assetManager = context.getAssets();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
        xr.setContentHandler(mobileConfigHandler);
        InputStream is = assetManager.open("VI/mobileConfig3675.xml");
        xr.parse(new InputSource(is));
        return "" + mobileConfigHandler.getVersion();
    }

    /**
     * Re-parses the mode's asset on every call and overwrites that mode's cache. Parse and I/O
     * errors propagate to the caller.
     */
    public static MobileConfigEntry loadConfig(int mode, Context context) throws IOException, ParserConfigurationException, SAXException {
        InputStream is = null;
        AssetManager assetManager = context.getAssets();
        if(mode == 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xr.setContentHandler(mobileConfigHandler);
            is = assetManager.open("VI/mobileConfig3675.xml");
            xr.parse(new InputSource(is));
            // Stored so that later applyConfig and verifyConfig calls reuse it without re-reading
            // the asset.
            cached3675Config = mobileConfigHandler.getEntry();
            return cached3675Config;
        } else if(mode == 3) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xr.setContentHandler(mobileConfigHandler);
            is = assetManager.open("VI/mobileConfig14700.xml");
            xr.parse(new InputSource(is));
            cached14700Config = mobileConfigHandler.getEntry();
            return cached14700Config;
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
            return null;
        }
    }

    /**
     * Switches driver calls back to DovilaSdk; cached entries and lastResult stay as they are.
     */
    public static void reset() {
        useExternalDriver = false;
        externalDriver = null;
    }

    public static String getVersion() {
        return "V1.00.00." + BuildInfo.BUILD_TAG;
    }

    /**
     * Returns -2 for an unknown mode, 1 after a full applySettings pass, -1 if a driver call
     * fails, and 2 if no entry exists or an exception (including a non-numeric field) is caught.
     */
    public static int applyConfig(int mode, Context context) throws IOException, ParserConfigurationException, SAXException {
        if(mode == 0) {
            Log.d("DovilaConfig", "autoConfig 3675!");
        } else {
            if(mode != 3) {
                lastResult = -1;
                return RESULT_BAD_MODE;
            }

            Log.d("DovilaConfig", "autoConfig 14700!");
        }

        MobileConfigEntry entry;
        if(mode == 0) {
            if(cached3675Config != null) {
                entry = cached3675Config;
            } else {
                entry = loadConfig(mode, context);
            }
        } else if(cached14700Config != null) {
            entry = cached14700Config;
        } else {
            entry = loadConfig(mode, context);
        }

        currentMode = mode;
        // The driver timeout is lowered to 1000 while settings are sent; the finally block
        // restores timeOut, which applyTimeout may have changed during this pass.
        DovilaSdk.setTimeOut(1000);

        try {
            if(entry != null) {
                // The finally block still runs before this value is returned.
                return applySettings(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DovilaSdk.setTimeOut(timeOut);
        }

        lastResult = RESULT_FAILED;
        return RESULT_ERROR;
    }

    /**
     * Same flow as applyConfig, but validateSettings leaves out the response-delay and
     * response-pair steps and does not set lastResult on success. Its checks still call the driver
     * setters, so driver state changes.
     */
    public static int verifyConfig(int mode, Context context) throws IOException, ParserConfigurationException, SAXException {
        if(mode == 0) {
            Log.d("DovilaConfig", "autoConfig 3675!");
        } else {
            if(mode != 3) {
                lastResult = RESULT_FAILED;
                return RESULT_BAD_MODE;
            }

            Log.d("DovilaConfig", "autoConfig 14700!");
        }

        MobileConfigEntry entry;
        if(mode == 0) {
            if(cached3675Config != null) {
                entry = cached3675Config;
            } else {
                entry = loadConfig(mode, context);
            }
        } else if(cached14700Config != null) {
            entry = cached14700Config;
        } else {
            entry = loadConfig(mode, context);
        }

        currentMode = mode;
        DovilaSdk.setTimeOut(1000);

        try {
            if(entry != null) {
                return validateSettings(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DovilaSdk.setTimeOut(timeOut);
        }

        lastResult = RESULT_FAILED;
        return RESULT_ERROR;
    }

    /**
     * Lets the caller replace a mode's cached entry with XML from a string. The external general
     * and parameter entity features are turned off before parsing, so the parser does not fetch
     * external entities.
     */
    public static void parseConfig(String xmlString, int mode, Context context) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
        xr.setContentHandler(mobileConfigHandler);
        StringReader sr = new StringReader(xmlString);
        xr.parse(new InputSource(sr));
        // Set before the mode is checked, so currentMode changes even for a mode that is neither 0
        // nor 3, and nothing is cached then.
        currentMode = mode;
        if(mode == 0) {
            cached3675Config = mobileConfigHandler.getEntry();
            if(cached3675Config != null && cached3675Config.getImmediate().equals("true")) {
                // applyConfig finds the entry just cached and sends it without re-reading assets;
                // its return code is discarded here.
                applyConfig(mode, context);
            }
        } else if(mode == 3) {
            cached14700Config = mobileConfigHandler.getEntry();
            if(cached14700Config != null && cached14700Config.getImmediate().equals("true")) {
                applyConfig(mode, context);
            }
        }

    }

    /**
     * Reflection uses getDeclaredMethod, so clazz itself must declare static methods with the same
     * names and int or byte[] parameters; passing the class as receiver works because the methods
     * are static.
     */
    public static void setExternalDriver(Class clazz) {
        useExternalDriver = true;
        externalDriver = clazz;
    }

    /**
     * Tries mode 3 first, falls back to mode 0, and otherwise leaves mode 3 at 44100 and returns
     * 2.
     */
    public static int autoConfigure(Context context) throws IOException, ParserConfigurationException, SAXException {
        String deviceModel = Build.MODEL;
        boolean supports3675Only = false;
        MobileConfigEntry entry = loadConfig(MODE_14700, context);
        if(entry != null) {
            // The 3675 fallback is allowed only when the mode-3 entry's flag lowercases to "s"; if
            // that entry is null the flag stays false, so mode 0 is never tried.
            supports3675Only = "s".equals(entry.getSupport3675Only().toLowerCase());
            // A sample rate of "n" means 44100; any other text must parse as an integer, or
            // NumberFormatException escapes this method.
            int sampleRate = !"n".equals(entry.getSampleRate()) ? Integer.valueOf(entry.getSampleRate()).intValue() : 44100;
            DovilaSdk.configureMode(MODE_14700, sampleRate);
            if(DovilaSdk.isModeAvailable(MODE_14700)) {
                currentMode = MODE_14700;
                // Returns applySettings' result (1 or -1) as soon as the driver reports mode 3
                // available; the fallback is not tried even when this returns -1.
                return applySettings(entry);
            }
        }

        MobileConfigEntry supported3675Entry = loadConfig(MODE_3675, context);
        // Mode 0 needs an explicit sample rate here; unlike mode 3, there is no 44100 default.
        if(supports3675Only && supported3675Entry != null && !"n".equals(supported3675Entry.getSampleRate())) {
            DovilaSdk.configureMode(MODE_3675, Integer.valueOf(supported3675Entry.getSampleRate()).intValue());
            if(DovilaSdk.isModeAvailable(MODE_3675)) {
                currentMode = MODE_3675;
                return applySettings(supported3675Entry);
            }
        }

        DovilaSdk.configureMode(MODE_14700, 44100);
        lastResult = -1;
        return RESULT_ERROR;
    }

    /**
     * Returns eight strings in the order min amplitude, PCM buffer, sample rate, first response
     * delay, timeout, play delay, track args, max amplitude. It re-reads the asset for the current
     * mode, which also refreshes that mode's cache.
     */
    public static String[] getConfigSummary(Context context) throws IOException, ParserConfigurationException, SAXException {
        // -1 is both the initial value and the failure marker, so nothing is summarised until a
        // full apply pass has set it to 1.
        if(lastResult == -1) {
            return null;
        } else if(currentMode == 0) {
            MobileConfigEntry entry = loadConfig(MODE_3675, context);
            return new String[]{entry.getMinAmplitude(), entry.getPcmBuffer(), entry.getSampleRate(), entry.getResponseDelayFir(), entry.getTimeout(), entry.getPlayDelay(), entry.getInitTrackArgs(), entry.getMaxAmplitude()};
        } else {
            MobileConfigEntry entry = loadConfig(MODE_14700, context);
            return new String[]{entry.getMinAmplitude(), entry.getPcmBuffer(), entry.getSampleRate(), entry.getResponseDelayFir(), entry.getTimeout(), entry.getPlayDelay(), entry.getInitTrackArgs(), entry.getMaxAmplitude()};
        }
    }

    public static void main(String[] args) {
        System.out.print(0);
    }

    private static boolean sendResponsePreLength(int len) {
        System.out.println("call setResponsePreLength(" + len + ")");
        // 260-byte buffer to receive the driver's reply; the reply is not read here.
        byte[] output = new byte[260];
        byte[] frame = buildRequestFrame(len);

        int result;
        try {
            if(!useExternalDriver) {
                result = DovilaSdk.transCommand(frame, frame.length, output);
            } else if(useExternalDriver) {
                result = ((Integer)externalDriver.getDeclaredMethod("transCommand", new Class[]{byte[].class, Integer.TYPE, byte[].class}).invoke(externalDriver, new Object[]{frame, Integer.valueOf(frame.length), output})).intValue();
            } else {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Any positive count from transCommand is taken as success; zero, a negative value or a
        // caught exception gives false.
        return result > 0;
    }

    private static boolean sendResponseDelay(int delay) {
        System.out.println("call setResponseDelay(" + delay + ")");

        int result;
        try {
            byte[] command = new byte[7];
            byte[] response = new byte[7];
            // Type 0 makes this frame identical to buildCommandFrame(delay).
            fillCommandHeader(command, 0, delay);
            if(!useExternalDriver) {
                result = DovilaSdk.transCommand(command, command.length, response);
            } else if(useExternalDriver) {
                result = ((Integer)externalDriver.getDeclaredMethod("transCommand", new Class[]{byte[].class, Integer.TYPE, byte[].class}).invoke(externalDriver, new Object[]{command, Integer.valueOf(command.length), response})).intValue();
            } else {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result > 0;
    }

    /**
     * Steps run in a fixed order, and the first failing setter returns -1 with earlier settings
     * left in place. A field of "n" is skipped; any other text must parse as an integer, or the
     * NumberFormatException reaches the caller.
     */
    protected static int applySettings(MobileConfigEntry entry) {
        if(!entry.getMinAmplitude().equals("n") &&
                !applyMinAmplitude(Integer.valueOf(entry.getMinAmplitude()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPcmBuffer().equals("n") &&
                !applyInitBuffer(Integer.valueOf(entry.getPcmBuffer()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getSampleRate().equals("n") &&
                !applySampleRate(Integer.valueOf(entry.getSampleRate()).intValue())) {
            return RESULT_FAILED;
        }

        // The first response delay goes out as a frame, not a setter call, and its failure aborts
        // like the others.
        if(!entry.getResponseDelayFir().equals("n") &&
                !sendResponseDelay(Integer.valueOf(entry.getResponseDelayFir()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getTimeout().equals("n") &&
                !applyTimeout(Integer.valueOf(entry.getTimeout()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPlayDelay().equals("n") &&
                !applyPlayDelay(Integer.valueOf(entry.getPlayDelay()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getInitTrackArgs().equals("n") &&
                !applyInitTrackBuffer(Integer.valueOf(entry.getInitTrackArgs()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getMaxAmplitude().equals("n") &&
                !applyMaxAmplitude(Integer.valueOf(entry.getMaxAmplitude()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPreLength().equals("n") &&
                !applyPreLength(Integer.valueOf(entry.getPreLength()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getEndLength().equals("n") &&
                !applyEndLength(Integer.valueOf(entry.getEndLength()).intValue())) {
            return RESULT_FAILED;
        }

        wrapFrame(new byte[0]);
        // Two passes send the response delay and pre-length frames; their results are ignored, so
        // failures here do not change the returned code.
        int i = 0;

        // The response settings are sent twice.
        while (true) {
            if(i < 2) {
                if(!entry.getResponseDelay().equals("n")) {
                    sendResponseDelay(Integer.valueOf(entry.getResponseDelay()).intValue());
                }

                if(!entry.getResponsePreLength().equals("n")) {
                    sendResponsePreLength(Integer.valueOf(entry.getResponsePreLength()).intValue());
                }

                ++i;
                continue;
            }

            // Only a pass that reaches this point records success for getConfigSummary.
            lastResult = RESULT_OK;
            return RESULT_OK;
        }
    }

    /**
     * Checks the same setter fields as applySettings, minus the first response delay. No response
     * frames are sent and lastResult is left unchanged.
     */
    protected static int validateSettings(MobileConfigEntry entry) {
        if(!entry.getMinAmplitude().equals("n") &&
                !applyMinAmplitude(Integer.valueOf(entry.getMinAmplitude()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPcmBuffer().equals("n") &&
                !applyInitBuffer(Integer.valueOf(entry.getPcmBuffer()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getSampleRate().equals("n") &&
                !applySampleRate(Integer.valueOf(entry.getSampleRate()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getTimeout().equals("n") &&
                !applyTimeout(Integer.valueOf(entry.getTimeout()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPlayDelay().equals("n") &&
                !applyPlayDelay(Integer.valueOf(entry.getPlayDelay()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getInitTrackArgs().equals("n") &&
                !applyInitTrackBuffer(Integer.valueOf(entry.getInitTrackArgs()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getMaxAmplitude().equals("n") &&
                !applyMaxAmplitude(Integer.valueOf(entry.getMaxAmplitude()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getPreLength().equals("n") &&
                !applyPreLength(Integer.valueOf(entry.getPreLength()).intValue())) {
            return RESULT_FAILED;
        }

        if(!entry.getEndLength().equals("n") &&
                !applyEndLength(Integer.valueOf(entry.getEndLength()).intValue())) {
            return RESULT_FAILED;
        }

        return RESULT_OK;
    }

    /**
     * Each apply helper returns true once the call returns and false on any exception, including
     * reflection lookup failures when the external class lacks the method.
     */
    private static boolean applyMinAmplitude(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setMinAvailableAmplitude(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Audio is uninitialised and initialised again right after the new buffer args are set, on
     * both driver paths.
     */
    private static boolean applyInitBuffer(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setInitBufferArgs(value);
                DovilaSdk.uninitAudio();
                DovilaSdk.initAudio();
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setInitBufferArgs", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
                externalDriver.getDeclaredMethod("uninitAudio", new Class[0]).invoke(externalDriver, new Object[0]);
                externalDriver.getDeclaredMethod("initAudio", new Class[0]).invoke(externalDriver, new Object[0]);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applySampleRate(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.changeSampleRate(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("changeSampleRate", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyTimeout(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setTimeOut(value);
                // Stored so that applyConfig and verifyConfig restore this value instead of the
                // 3000 default; the external-driver branch leaves timeOut unchanged.
                timeOut = value;
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setTimeOut", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyPlayDelay(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setPlayDelay(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setPlayDelay", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same restart sequence as applyInitBuffer, applied to the track buffer args.
     */
    private static boolean applyInitTrackBuffer(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setInitTrackBufferArgs(value);
                DovilaSdk.uninitAudio();
                DovilaSdk.initAudio();
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
                externalDriver.getDeclaredMethod("uninitAudio", new Class[0]).invoke(externalDriver, new Object[0]);
                externalDriver.getDeclaredMethod("initAudio", new Class[0]).invoke(externalDriver, new Object[0]);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyMaxAmplitude(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setMaxAmplitude(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setMaxAmplitude", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyPreLength(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setPreLength(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setPreLength", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean applyEndLength(int value) {
        try {
            if(!useExternalDriver) {
                DovilaSdk.setEndLength(value);
            } else if(useExternalDriver) {
                externalDriver.getDeclaredMethod("setEndLength", new Class[]{Integer.TYPE}).invoke(externalDriver, new Object[]{Integer.valueOf(value)});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
