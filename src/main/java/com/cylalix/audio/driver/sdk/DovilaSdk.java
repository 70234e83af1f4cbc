/*
 * Exposes a static facade over the audio-jack core in DovilaApi, where most public methods forward
 * one setting to the core and turn any exception into a false result and a log entry. Static
 * fields cache the current baud code and sample rate and track the readiness flags. Loading the
 * class creates a one-thread executor and initialises the core with code 3 at 44100 Hz. When a
 * headset is plugged in, handleHeadSet runs AutoCheckTask on that executor, which calls autoCheck3
 * to probe the device at code 3 and then code 0. transCommand sends a command and stitches chained
 * replies into the caller's buffer.
 */
package com.cylalix.audio.driver.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.mobile4.DeviceConfig;
import com.cylalix.audio.config.mobile4.DovilaConfig;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSdk
{
    public static final String TAG = "DovilaSDKInterface";
    public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    public static final String STATE_KEY = "Dovila State";
    public static final String HEADSET_STATE_KEY = "Headset Plug State";
    /**
     * Returned by transCommand: -11, -12 and -13 before anything is sent for a bad command, result
     * buffer or length, and -14 for a negative chained length.
     */
    public static final int errCmdNull = -11;
    public static final int errResNull = -12;
    public static final int errLenRange = -13;
    public static final int errUnknown = -14;
    public static final int errConfig = -15;
    public static final int resultOk = 0;
    /**
     * Code 3 is the code autoCheck3 probes first and logs as 14700; code 0 is logged there as
     * 3675.
     */
    public static final int baudCodeHigh = 3;
    public static final int sampleRateHigh = 44100;
    public static final int sampleRateMid = 22050;
    public static final int sampleRateLow = 11025;
    /**
     * Result codes of autoCheck3 and autoCheckFromConfig, which AutoCheckTask compares as literal
     * numbers.
     */
    protected static final int resultDisabled = 1000;
    protected static final int resultFailed = 1001;
    protected static final int resultSuccess = 1002;
    /**
     * Set true when a probe's reply ends in -112 then 0, and set false by the failure paths of
     * autoCheck3 and checkResponse and by the switch failures of autoCheckFromConfig.
     */
    protected static boolean deviceReady;
    /**
     * Cached baud code: it changes only when the core accepts a switch or when initDovila resets
     * it to 3, and getBaudCode returns it.
     */
    private static int currentBaudCode;
    private static int currentSampleRate;
    private static boolean autoConfigEnabled;
    private static boolean autoCheckEnabled;
    private static int pendingCount;
    private static boolean initialized;
    /**
     * True while a probe is running; setAutoCheckEnabled(false) also sets it true, and enabling
     * clears it.
     */
    private static boolean checking;
    /**
     * One worker thread, so auto checks run one at a time; handleHeadSet makes a new one after an
     * unplug has shut it down.
     */
    private static ExecutorService executor;
    
    static {
        DovilaSdk.currentBaudCode = 3;
        DovilaSdk.currentSampleRate = 44100;
        DovilaSdk.autoConfigEnabled = true;
        DovilaSdk.autoCheckEnabled = true;
        DovilaSdk.executor = Executors.newFixedThreadPool(1);
        setLogging(true);
        // Initialises the core on class load, so the first call into DovilaSdk, including
        // handleHeadSet, finds the core at code 3 and 44100 Hz with the command prefix on.
        initDovila();
    }
    
    /**
     * Probes code 3 first and falls back to code 0. For each code it switches the baud code,
     * applies that code's configuration if auto config is on, sets a 1000 ms timeout and sends the
     * five-byte probe into a 260-byte buffer. A reply of at least two bytes whose last two are
     * -112 then 0 counts as success, caches the code and returns 1002. If the switch to code 3
     * fails, code 0 is not tried and 1001 is returned.
     */
    static int autoCheck3(final Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!DovilaSdk.autoCheckEnabled) {
            return 1000;
        }
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.autoCheck().");
        DovilaSdk.checking = true;
        // The same probe bytes are reused for both codes, and each attempt overwrites array2.
        final byte[] array = { -16, -61, 0, 0, 0 };
        final byte[] array2 = new byte[260];
        if (switchBaudrate(3)) {
            autoConfig(3, context);
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(1000);
            final int transCommand8;
            // The length test comes first so the two index lookups never read before index 0; a
            // reply of length 2 holding -112, 0 passes, and a reply of length 1 fails without any
            // indexing.
            if ((transCommand8 = com.cylalix.audio.driver.core.dovila2.DovilaApi.transCommand8(array, array.length, array2)) >= 2 && array2[transCommand8 - 1] == 0 && array2[transCommand8 - 2] == -112) {
                SdkLog.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 14700.");
                DovilaSdk.checking = false;
                DovilaSdk.deviceReady = true;
                DovilaSdk.currentBaudCode = 3;
                return 1002;
            }
            // Reached only when the code 3 probe got no valid reply; the same probe is retried
            // after switching to code 0.
            if (switchBaudrate(0)) {
                autoConfig(0, context);
                com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(1000);
                final int transCommand9;
                if ((transCommand9 = com.cylalix.audio.driver.core.dovila2.DovilaApi.transCommand8(array, array.length, array2)) >= 2 && array2[transCommand9 - 1] == 0 && array2[transCommand9 - 2] == -112) {
                    SdkLog.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 3675.");
                    DovilaSdk.checking = false;
                    DovilaSdk.deviceReady = true;
                    DovilaSdk.currentBaudCode = 0;
                    return 1002;
                }
                SdkLog.error("DovilaSDKInterface", "autoCheck() failed. Current baudrate = 3675.");
            }
        }
        DovilaSdk.checking = false;
        DovilaSdk.deviceReady = false;
        return 1001;
    }
    
    /**
     * Chooses the code from stored configurations instead of probing both. The code 3
     * configuration wins when both exist, code 0 is used when only it exists, and 1001 is returned
     * when neither does. It does not apply the configuration; it only switches the code and then
     * sends the same probe once with a 1000 ms timeout.
     */
    static int autoCheckFromConfig(final Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!DovilaSdk.autoCheckEnabled) {
            return 1000;
        }
        final DeviceConfig lowConfig = DovilaConfig.getConfig(0, context);
        final DeviceConfig highConfig = DovilaConfig.getConfig(3, context);
        // Both lookups happen before any switch, so with neither configuration present nothing is
        // sent to the device.
        if (lowConfig == null && highConfig == null) {
            return 1001;
        }
        if (highConfig != null) {
            if (!switchBaudrate(3)) {
                DovilaSdk.checking = false;
                DovilaSdk.deviceReady = false;
                return 1001;
            }
            DovilaSdk.currentBaudCode = 3;
        }
        else if (lowConfig != null) {
            if (!switchBaudrate(0)) {
                DovilaSdk.checking = false;
                DovilaSdk.deviceReady = false;
                return 1001;
            }
            DovilaSdk.currentBaudCode = 0;
        }
        // checking is set only once the switch has succeeded.
        DovilaSdk.checking = true;
        final byte[] array = { -16, -61, 0, 0, 0 };
        final byte[] array2 = new byte[260];
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(1000);
        final int transCommand8;
        if ((transCommand8 = com.cylalix.audio.driver.core.dovila2.DovilaApi.transCommand8(array, array.length, array2)) >= 2 && array2[transCommand8 - 1] == 0 && array2[transCommand8 - 2] == -112) {
            if (DovilaSdk.currentBaudCode == 0) {
                SdkLog.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 3675.");
            }
            else if (DovilaSdk.currentBaudCode == 3) {
                SdkLog.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 14700.");
            }
            DovilaSdk.checking = false;
            DovilaSdk.deviceReady = true;
            return 1002;
        }
        return 1001;
    }
    
    /**
     * Sends the given command once with the core's current timeout and applies the same test as
     * the probes. On a reply ending in -112, 0 it logs str, marks the device ready and returns
     * 1002; otherwise it marks the device not ready and returns 1001, and both paths clear
     * checking.
     */
    protected static int checkResponse(final byte[] array, final byte[] array2, final String str) {
        final int transCommand8;
        if ((transCommand8 = com.cylalix.audio.driver.core.dovila2.DovilaApi.transCommand8(array, array.length, array2)) >= 2 && array2[transCommand8 - 1] == 0 && array2[transCommand8 - 2] == -112) {
            SdkLog.debug("DovilaSDKInterface", str);
            DovilaSdk.checking = false;
            DovilaSdk.deviceReady = true;
            return 1002;
        }
        DovilaSdk.checking = false;
        DovilaSdk.deviceReady = false;
        return 1001;
    }
    
    /**
     * Returns true only when changeBaudrate5 accepts the code without throwing; otherwise the
     * cached code is left unchanged.
     */
    public static boolean changeBaudrate(final int currentBaudCode) {
        try {
            // Unlike the private switchBaudrate, this makes no range check; any code the core
            // accepts is cached.
            if (com.cylalix.audio.driver.core.dovila2.DovilaApi.changeBaudrate5(currentBaudCode)) {
                DovilaSdk.currentBaudCode = currentBaudCode;
            } else {
                SdkLog.error("DovilaSDKInterface", "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }
            SdkLog.verbose("DovilaSDKInterface", "Success:change baudrate to " + currentBaudCode);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
    }
    
    /**
     * As changeBaudrate: true only when the core reports success, which also updates the cached
     * rate.
     */
    public static boolean changeSampleRate(final int currentSampleRate) {
        try {
            // Also unlike switchSampleRate, the rate is not checked against the three known values
            // before it reaches the core.
            if (com.cylalix.audio.driver.core.dovila2.DovilaApi.changeSampleRate5(currentSampleRate)) {
                DovilaSdk.currentSampleRate = currentSampleRate;
            } else {
                SdkLog.error("DovilaSDKInterface", "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }
            SdkLog.verbose("DovilaSDKInterface", "Success:change samplerate to " + currentSampleRate);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
    }
    
    /**
     * Skipped entirely while autoConfigEnabled is false, which setAutoConfigEnabled controls;
     * autoCheck3 calls it after each successful baud switch.
     */
    private static void autoConfig(final int n, final Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!DovilaSdk.autoConfigEnabled) {
            return;
        }
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.autoConfig(int).");
        DovilaConfig.autoConfig(n, context);
    }
    
    public static void setConfig(final String s, final int n, final Context context) throws IOException, ParserConfigurationException, SAXException {
        DovilaConfig.setConfig(s, n, context);
    }
    
    public static String getConfigInfo(final Context context) throws IOException, ParserConfigurationException, SAXException {
        return DovilaConfig.getConfigInfo(context);
    }
    
    /**
     * Switches core debug output and SdkLog together so both logs agree; the static initialiser
     * calls it with true.
     */
    public static void setLogging(final boolean enabled) {
        if (enabled) {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugEnabled(true);
            SdkLog.enable();
            return;
        }
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugEnabled(false);
        SdkLog.disable();
    }
    
    /**
     * When plugged is true, blocks the calling thread until the auto check finishes and returns
     * its outcome; a failure inside the task surfaces as ExecutionException, and an interrupt
     * while waiting surfaces as InterruptedException. When plugged is false, it stops the
     * executor, tears down core audio and always returns true.
     */
    public static boolean handleHeadSet(final Context context, final boolean plugged) throws InterruptedException, ExecutionException {
        SdkLog.debug("DovilaSDKInterface", "handleHeadSet to " + plugged);
        if (plugged) {
            final AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            // Stream 3 is AudioManager.STREAM_MUSIC, and flag 0 changes the volume without showing
            // any volume UI.
            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
            SdkLog.debug("DovilaSDKInterface", "Set music volumn to max.");
            // An earlier unplug call shuts the executor down, and submitting to a shut-down
            // executor is rejected, so a new one is made here.
            if (DovilaSdk.executor.isShutdown()) {
                DovilaSdk.executor = Executors.newFixedThreadPool(1);
            }
            // Looper.prepare throws if the thread already has a Looper, hence the check before it.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // get() waits for runCheck to end; the cast unboxes its Boolean result.
            if ((Boolean) DovilaSdk.executor.submit(new AutoCheckTask(context)).get()) {
                SdkLog.error("DovilaSDKInterface", "handleHeadSet() success.");
                return true;
            }
            SdkLog.error("DovilaSDKInterface", "handleHeadSet() failed.");
            return false;
        }
        // shutdownNow interrupts the worker, so a check still in its 1500 ms sleep ends with
        // InterruptedException.
        DovilaSdk.executor.shutdownNow();
        com.cylalix.audio.driver.core.dovila2.DovilaApi.uninitAudio5();
        return true;
    }
    
    /**
     * Called once from the static initialiser. It sets the cached code and rate to the same values
     * it passes to initSDK2, so getBaudCode and getSampleRate match the core. It then turns the
     * command prefix and core debug on and sets file save mode 0.
     */
    private static void initDovila() {
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.initDovilaSDK().");
        DovilaSdk.currentBaudCode = 3;
        DovilaSdk.currentSampleRate = 44100;
        com.cylalix.audio.driver.core.dovila2.DovilaApi.initSDK2(DovilaSdk.currentBaudCode, DovilaSdk.currentSampleRate);
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setCmdPrefix5(true);
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugEnabled(true);
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setFileSaveMode5(0);
        SdkLog.debug("DovilaSDKInterface", "initDovilaSDK() finished.");
        DovilaSdk.initialized = true;
    }
    
    /**
     * Re-initialises the core with the given baud code and sample rate but leaves the cached
     * values that getBaudCode and getSampleRate return unchanged; it returns false only if
     * initSDK2 throws.
     */
    public static boolean initSDK(final int n, final int n2) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.initSDK2(n, n2);
            SdkLog.verbose("DovilaSDKInterface", "Success: InitSDK Success, baudrate = " + n + ", samplerate = " + n2);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
    }
    
    public static boolean registerFileUtils(final Class clazz) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.registerFileUtils5(clazz);
            SdkLog.verbose("DovilaSDKInterface", "Success: RegisterFileUtils Success");
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
        }
    }
    
    /**
     * Disabling makes autoCheck3 and autoCheckFromConfig return 1000 at once; it also sets
     * checking true, and enabling clears checking.
     */
    private static void setAutoCheckEnabled(final boolean autoCheckEnabled) {
        if (autoCheckEnabled) {
            SdkLog.debug("DovilaSDKInterface", "openAutoCheck");
            DovilaSdk.autoCheckEnabled = true;
            DovilaSdk.checking = false;
            return;
        }
        SdkLog.debug("DovilaSDKInterface", "closeAutoCheck");
        DovilaSdk.autoCheckEnabled = false;
        DovilaSdk.checking = true;
    }
    
    /**
     * Read by autoConfig; turning it off makes autoCheck3 probe without applying any stored
     * configuration.
     */
    private static void setAutoConfigEnabled(final boolean autoConfigEnabled) {
        DovilaSdk.autoConfigEnabled = autoConfigEnabled;
        if (autoConfigEnabled) {
            SdkLog.debug("DovilaSDKInterface", "openAutoConfig");
            return;
        }
        SdkLog.debug("DovilaSDKInterface", "closeAutoConfig");
    }
    
    /**
     * Stores the record buffer argument, then restarts core audio with uninit before init;
     * setInitBufferArgs stores the same value without restarting.
     */
    public static boolean setAudioRecordBuffer(final int initBufferArgs5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setInitBufferArgs5(initBufferArgs5);
            com.cylalix.audio.driver.core.dovila2.DovilaApi.uninitAudio5();
            com.cylalix.audio.driver.core.dovila2.DovilaApi.initAudio5();
            SdkLog.verbose("DovilaSDKInterface", "Success: set AudioRecordBuffer to " + initBufferArgs5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
    }
    
    /**
     * Same pattern as setAudioRecordBuffer, for the track buffer argument.
     */
    public static boolean setAudioTrackBuffer(final int initTrackBufferArgs5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setInitTrackBufferArgs5(initTrackBufferArgs5);
            com.cylalix.audio.driver.core.dovila2.DovilaApi.uninitAudio5();
            com.cylalix.audio.driver.core.dovila2.DovilaApi.initAudio5();
            SdkLog.verbose("DovilaSDKInterface", "Success: set AudioTrackBuffer to " + initTrackBufferArgs5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
    }
    
    /**
     * AutoCheckTask turns this prefix off during a probe and back to true afterwards, so a value
     * set here while a check runs ends up as true.
     */
    public static boolean setCmdPrefix(final boolean setCmdPrefix5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setCmdPrefix5(setCmdPrefix5);
            SdkLog.verbose("DovilaSDKInterface", "Success: Set CmdPrefix to " + setCmdPrefix5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
    }
    
    /**
     * Returns false only when fixWave2 throws; unlike the other setters, no log entry is written
     * on failure.
     */
    public static boolean setCoreOption(final boolean fixWave2) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.fixWave2(fixWave2);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Returns nothing: any exception from the core is printed and dropped, so callers cannot tell
     * whether the setting took effect.
     */
    public static void setCoreEnabled(final boolean absZero5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setAbsZero5(absZero5);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Touches only core debug output; setLogging also switches SdkLog.
     */
    public static void setCoreDebug(final boolean debugEnabled) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugEnabled(debugEnabled);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes the three flags to setDebugModel unchanged; exceptions are printed and dropped.
     */
    public static void configureCore(final boolean b, final boolean b2, final boolean b3) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugModel(b, b2, b3);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same as configureCore, with a fourth flag and a path string passed to setDebugModelWithPath.
     */
    public static void configureCoreExt(final boolean b, final boolean b2, final boolean b3, final boolean b4, final String s) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setDebugModelWithPath(b, b2, b3, b4, s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void resumeCore() {
        com.cylalix.audio.driver.core.dovila2.DovilaApi.initAudio5();
    }
    
    /**
     * resumeCore starts core audio and resetCore stops it; AutoCheckTask calls resetCore then
     * resumeCore to restart audio before it probes.
     */
    public static void resetCore() {
        com.cylalix.audio.driver.core.dovila2.DovilaApi.uninitAudio5();
    }
    
    /**
     * Accepts only codes 0 and 3, the two the probes use, and any other code fails before it
     * reaches the core. Unlike changeBaudrate, exceptions from the core are not caught and pass up
     * to the probe.
     */
    private static boolean switchBaudrate(final int n) {
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.changeBaudrate(int)");
        if (n != 0 && n != 3) {
            SdkLog.error("DovilaSDKInterface", "Wrong baudrate.");
            return false;
        }
        if (com.cylalix.audio.driver.core.dovila2.DovilaApi.changeBaudrate5(n)) {
            SdkLog.debug("DovilaSDKInterface", "Change baudrate success.");
            DovilaSdk.currentBaudCode = n;
            return true;
        }
        SdkLog.error("DovilaSDKInterface", "Change baudrate failed.");
        return false;
    }
    
    /**
     * Accepts only 44100, 22050 and 11025, and the cached rate changes only when the core reports
     * success.
     */
    private static boolean switchSampleRate(final int n) {
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.changeSamplerate(int)");
        if (n != 44100 && n != 22050 && n != 11025) {
            SdkLog.error("DovilaSDKInterface", "Wrong samplerate.");
            return false;
        }
        if (com.cylalix.audio.driver.core.dovila2.DovilaApi.changeSampleRate5(n)) {
            SdkLog.debug("DovilaSDKInterface", "Change samplerate success.");
            DovilaSdk.currentSampleRate = n;
            return true;
        }
        SdkLog.error("DovilaSDKInterface", "Change samplerate failed.");
        return false;
    }
    
    /**
     * Returns the cached code, which can differ from the core after initSDK.
     */
    public static int getBaudCode() {
        return DovilaSdk.currentBaudCode;
    }
    
    public static int getSampleRate() {
        return DovilaSdk.currentSampleRate;
    }
    
    /**
     * Returns an empty string, not null, when the core throws.
     */
    public static String getSdkVersion() {
        try {
            return com.cylalix.audio.driver.core.dovila2.DovilaApi.getVersion();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
            return "";
        }
    }
    
    public static boolean setMaxAmplitude(final int maxAmplitude5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setMaxAmplitude5(maxAmplitude5);
            SdkLog.verbose("DovilaSDKInterface", "Success: set MaxAmplitude to " + maxAmplitude5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
    }
    
    public static boolean setMinAvailableAmplitude(final int minAvailableAmplitude5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setMinAvailableAmplitude5(minAvailableAmplitude5);
            SdkLog.verbose("DovilaSDKInterface", "Success: set MinAvailableAmplitude to " + minAvailableAmplitude5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
    }
    
    public static boolean setPlayDelay(final int extraValue) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setExtraValue(extraValue);
            SdkLog.verbose("DovilaSDKInterface", "Success: set PlayDelay to " + extraValue);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
    }
    
    /**
     * autoCheck3 sets the timeout to 1000, and AutoCheckTask then sets it to 3000, so a value set
     * here is replaced whenever a check runs.
     */
    public static boolean setTimeOut(final int timeOut4) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(timeOut4);
            SdkLog.verbose("DovilaSDKInterface", "Success: set Timeout to " + timeOut4);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
    }
    
    public static boolean setFileSaveMode(final int fileSaveMode5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setFileSaveMode5(fileSaveMode5);
            SdkLog.verbose("DovilaSDKInterface", "Success: set FileSaveMode to " + fileSaveMode5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
    }
    
    public static boolean setPreLength(final int preLength5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setPreLength5(preLength5);
            SdkLog.verbose("DovilaSDKInterface", "Success: set setPreLength to " + preLength5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
    }
    
    public static boolean setEndLength(final int endLength5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setEndLength5(endLength5);
            SdkLog.verbose("DovilaSDKInterface", "Success: set setEndLength to " + endLength5);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
    }
    
    /**
     * Stores the argument without restarting audio; setAudioRecordBuffer also restarts.
     */
    public static boolean setInitBufferArgs(final int initBufferArgs5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setInitBufferArgs5(initBufferArgs5);
            SdkLog.verbose("DovilaSDKInterface", "Success: setInitBuffer ");
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
    }
    
    /**
     * Stores the argument without restarting audio; setAudioTrackBuffer also restarts.
     */
    public static boolean setInitTrackBufferArgs(final int initTrackBufferArgs5) {
        try {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setInitTrackBufferArgs5(initTrackBufferArgs5);
            SdkLog.verbose("DovilaSDKInterface", "Success: setInitTrackBuffer ");
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.error("DovilaSDKInterface", "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
    }
    
    /**
     * Sends cmd and returns the number of bytes written to res, or a negative code. A reply ending
     * in the chained marker holds payload bytes, two length bytes and the marker. The payload is
     * appended to res and a follow-up command asks for the remaining length, repeating until a
     * reply has a zero length or no marker. Data that would not fit in res is cut off, so the
     * total returned never exceeds res.length.
     */
    public static int transCommand(byte[] array, int n, final byte[] array2) {
        SdkLog.debug("DovilaSDKInterface", "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
        // Checked before any I/O: cmd must hold at least 5 bytes, res at least 250, and cmdLen
        // must lie between 1 and cmd.length.
        if (array == null || array.length < 5) {
            SdkLog.error("DovilaSDKInterface", "cmd is null, or too short.");
            return -11;
        }
        if (array2 == null || array2.length < 250) {
            SdkLog.error("DovilaSDKInterface", "res is null, or too short.");
            return -12;
        }
        if (n <= 0 || n > array.length) {
            SdkLog.error("DovilaSDKInterface", "cmdLen is less than 0, or larger than length of cmd.");
            return -13;
        }
        int n2 = 0;
        byte[] array3;
        int n3;
        while (true) {
            // A new 300-byte buffer each round, so a follow-up reply never mixes with the previous
            // one.
            array3 = new byte[300];
            n3 = com.cylalix.audio.driver.core.dovila2.DovilaApi.transCommand8(array, n, array3);
            // Logs through android.util.Log directly, so this line still appears after
            // setLogging(false) has turned SdkLog off.
            Log.d("DovilaSDKInterface", "complete Dovila Api transCommand...");
            // A zero or negative result from the core is passed straight back, even after earlier
            // chunks were copied into res.
            if (n3 <= 0) {
                return n3;
            }
            // a response ending in 0x88 0x81 is followed by more data; the two bytes before hold the remaining length
            if (n3 < 4 || array3[n3 - 2] != -120 || array3[n3 - 1] != -127) {
                break;
            }
            // Leaves out the two length bytes and the two marker bytes; n3 = 10 with bytes 6..9 =
            // 0, 32, -120, -127 gives dataLen 6 and remaining 32.
            final int dataLen = n3 - 4;
            // The high byte is not masked, so a negative high byte makes remaining negative and
            // leads to the -14 result below; the low byte is masked to 0..255.
            final int remaining = array3[dataLen] << 8 | (array3[n3 - 3] & 0xFF);
            int overflow;
            if (remaining > 0) {
                final int total = n2 + dataLen;
                overflow = total - array2.length;
                // overflow < 0 means the chunk fits with room to spare; a chunk that exactly fills
                // res goes to the cut-off path below, which copies the same bytes.
                if (overflow < 0) {
                    System.arraycopy(array3, 0, array2, n2, dataLen);
                    // The follow-up command has -128 as its second byte and the remaining length
                    // as its last byte; the cast keeps only the low 8 bits, so 300 becomes 44.
                    array = new byte[] { -16, Byte.MIN_VALUE, 0, 0, (byte) remaining };
                    // n2 counts the bytes res holds so far, and cmdLen becomes 5 for the
                    // follow-up.
                    n2 = total;
                    n = 5;
                    continue;
                }
            }
            else {
                if (remaining != 0) {
                    SdkLog.error("DovilaSDKInterface", "Invalid remaining length in response.");
                    return -14;
                }
                // Final chunk: the marker and length bytes are dropped, so only payload is
                // counted.
                final int total = n2 + dataLen;
                overflow = total - array2.length;
                if (overflow < 0) {
                    System.arraycopy(array3, 0, array2, n2, dataLen);
                    return total;
                }
            }
            // Reached when a chunk would fill or overflow res; with res.length 250, n2 240 and
            // dataLen 20, it copies 10 bytes and returns 250.
            final int copyLen = Math.min(dataLen, array2.length - n2);
            System.arraycopy(array3, 0, array2, n2, copyLen);
            return copyLen + n2;
        }
        // A reply without the marker is copied whole, including its last bytes, capped by the
        // 300-byte buffer and by the room left in res.
        final int lastLen = Math.min(Math.min(n3, array3.length), array2.length - n2);
        System.arraycopy(array3, 0, array2, n2, lastLen);
        return n2 + lastLen;
    }
}
