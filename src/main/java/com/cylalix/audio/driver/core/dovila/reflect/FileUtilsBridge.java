/*
 * Calls a file tool class through reflection. utilsClass comes either from register or from
 * install, which loads it from another package through PluginClassLoader. Each call looks its
 * method up by name, invokes it, and prints and swallows any exception. Most calls pass utilsClass
 * as the receiver, which reflection ignores for static methods, while appendData first obtains an
 * instance through getInstance.
 */
package com.cylalix.audio.driver.core.dovila.reflect;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.dovila.util.DriverLog;
import com.cylalix.audio.driver.core.dovila.util.HexUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge {
    public static final int STATUS_OK = 1, STATUS_NONE = -1;
    public static Class utilsClass;
    public static int utilsStatus = STATUS_NONE;
    private static PluginClassLoader loader;

    /**
     * Has no null check of its own; appendData checks utilsClass before reaching it.
     */
    private static synchronized Object fetchInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = utilsClass.getDeclaredMethod("getInstance");
        return method.invoke(utilsClass);
    }

    public synchronized static Object createInstance(int i, int j) {
        if (utilsClass == null) {
            return null;
        }
        try {
            Method method = utilsClass.getDeclaredMethod("createInstance", int.class, int.class);
            return method.invoke(utilsClass, i, j);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the method named saveDate; a missing method or failed call is printed and ignored.
     */
    public static void saveData(int type, String waveFileName) {
        if (utilsClass == null) {
            return;
        }
        try {
            Method method = utilsClass.getDeclaredMethod("saveDate", int.class, String.class);
            method.invoke(utilsClass, type, waveFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new loader replaces the old one on every call. utilsStatus becomes STATUS_OK only when
     * loading succeeds; on either exception, utilsClass and utilsStatus keep their previous
     * values.
     */
    public static void install(PackageManager pm1) {
        loader = new PluginClassLoader(pm1);
        try {
            utilsClass = loader.loadClass("com.cylalix.dovila.filetool",
                    "com.cylalix.dovila.filetool.FileUtils");
            utilsStatus = STATUS_OK;
            DriverLog.logDebug("FileUtilsReflect", "fileUtils installed");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides any class that install loaded, and the reverse holds too.
     */
    public static void register(Class theClass) {
        DriverLog.logDebug("FileUtilsReflect", "fileUtils registered!");
        utilsClass = theClass;
        utilsStatus = STATUS_OK;
    }

    public static void setIpAddress(String ip) {
        if (utilsClass == null)
        {
            DriverLog.logError("FileUtilsReflect", "fileUtilsClass is null!");
            return;
        }
        try {
            Method method = utilsClass.getDeclaredMethod("setIp", String.class);
            method.invoke(utilsClass, ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh getInstance call supplies the receiver each time, and the method looked up is named
     * appendDate.
     */
    public static void appendData(short[] data) {
        if (utilsClass == null)
            return;
        try {
            HexUtils.shortsToHex(data, 0, data.length);
            Object o = fetchInstance();
            Method method = utilsClass.getDeclaredMethod("appendDate", short[].class);
            method.invoke(o, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
