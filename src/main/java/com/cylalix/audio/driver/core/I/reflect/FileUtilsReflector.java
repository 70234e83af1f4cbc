/*
 * Reaches a FileUtils class through reflection, so that class's methods can be called without
 * compiling against it. The class comes from installUtils, which loads it through a PluginLoader
 * built on the PackageManager, or from registerUtils, which takes it directly; either one sets
 * state to STATE_READY. While utilsClass is null, the static wrappers return at once, and
 * createInstance returns null. Each wrapper looks its method up by name on every call and prints
 * any reflection failure instead of throwing it.
 */
package com.cylalix.audio.driver.core.I.reflect;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.I.util.ByteUtils;
import com.cylalix.audio.driver.core.I.util.Logger;

import java.lang.reflect.InvocationTargetException;

public class FileUtilsReflector {
    public static final int ERROR_CODE = -1;
    public static final int STATE_READY = 1;
    public static Class utilsClass = null;
    public static int state = -1;
    private static PluginLoader loader;

    /**
     * Calls the loaded class's static no-argument getInstance; appendData sends its data to the
     * object returned here.
     */
    private static synchronized Object getInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return utilsClass.getDeclaredMethod("getInstance").invoke(utilsClass);
    }


    /**
     * Returns null both when no class is loaded and when the reflective call fails, so callers
     * cannot tell the two cases apart.
     */
    public static synchronized Object createInstance(int buffLength, int runKind) {
        if (utilsClass == null) {
            return null;
        }
        Object utilsIns;
        try {
            utilsIns = utilsClass.getDeclaredMethod("createInstance", int.class, int.class).invoke(utilsClass, buffLength, runKind);
        } catch (Exception e) {
            e.printStackTrace();
            utilsIns = null;
        }

        return utilsIns;
    }

    public static void saveData(int mode, String data) {
        if (utilsClass == null) {
            return;
        }

        try {
            utilsClass.getDeclaredMethod("saveDate", int.class, String.class).invoke(utilsClass, mode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the package or class is not found, utilsClass and state keep their earlier values, and
     * only a stack trace is printed.
     */
    public static void installUtils(PackageManager pkm) {
        FileUtilsReflector.loader = new PluginLoader(pkm);
        try {
            utilsClass = FileUtilsReflector.loader.loadClass("com.cylalix.dovila.filetool", "com.cylalix.dovila.filetool.FileUtils");
            state = FileUtilsReflector.STATE_READY;
            Logger.logDebug("FileUtilsReflect", "fileUtils installed");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void registerUtils(Class fileUtilsClass) {
        Logger.logDebug("FileUtilsReflect", "fileUtils registered!");
        FileUtilsReflector.utilsClass = fileUtilsClass;
        state = FileUtilsReflector.STATE_READY;
    }

    public static void setIp(String ip) {
        if (utilsClass == null) {
            Logger.logError("FileUtilsReflect", "fileUtilsClass is null!");
            return;
        }
        try {
            utilsClass.getDeclaredMethod("setIp", String.class).invoke(utilsClass, ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The whole samples array goes through ByteUtils.processSamples before it is handed, as one
     * argument, to appendDate on the getInstance object.
     */
    public static void appendData(short[] samples) {
        if (utilsClass == null) {
            return;
        }

        try {

            ByteUtils.processSamples(samples, 0, samples.length);
            Object instance = getInstance();

            utilsClass.getDeclaredMethod("appendDate", short[].class).invoke(instance, new Object[]{samples});
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
