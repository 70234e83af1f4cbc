/*
 * Bridges to an external file-tool class through reflection, so the driver can save and append
 * audio data without compiling against it. The class comes either from install, which loads it
 * through PluginLoader from a named package, or from register, which takes it directly; both set
 * state to STATE_READY. Until then the calls below do nothing or return null, because
 * fileUtilsClass is null. setIp, saveData and createInstance invoke methods with the Class object
 * as receiver, while appendData first gets an object from the class's getInstance and calls
 * appendDate on it. Reflection failures are printed and swallowed.
 */
package com.cylalix.audio.driver.core.reflect;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.II.util.ByteUtils2;
import com.cylalix.audio.driver.core.II.util.DriverLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsReflector {
    public static int state = -1;
    public static final int STATE_UNSET = -1;
    public static final int STATE_READY = 1;

    private static PluginLoader loader;
    public static Class fileUtilsClass;

    private synchronized static Object getInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object fileUtilsObj;
        // Calls the class's declared no-argument getInstance; callers check fileUtilsClass for
        // null before reaching this.
        Method method = fileUtilsClass.getDeclaredMethod("getInstance");
        fileUtilsObj = method.invoke(fileUtilsClass);
        return fileUtilsObj;
    }

    public synchronized static Object createInstance(int sampleRate, int timeout) {

        if (fileUtilsClass == null) {
            return null;
        }

        Object fileUtilsObj;
        try {
            // Returns null when the class is unset, or when looking up or invoking
            // createInstance(int, int) throws.
            Method method = fileUtilsClass.getDeclaredMethod("createInstance", int.class,int.class);
            fileUtilsObj = method.invoke(fileUtilsClass, sampleRate, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return fileUtilsObj;
    }

    public static void saveData(int mode, String ip) {
        if (fileUtilsClass == null) {
            return;
        }
        try {
            Method method = fileUtilsClass.getDeclaredMethod("saveDate", int.class,String.class);
            // Method.invoke ignores the receiver for static methods, so passing the Class object
            // here works only if saveDate is static.
            method.invoke(fileUtilsClass, mode, ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动安装插件，手动安装请确保插件已经预先安装在设备内，否则安装会失败，并且可能引起findClass找不到类的错误
     *
     * @param packageManager
     */
    public static void install(PackageManager packageManager) {
        loader = new PluginLoader(packageManager);
        try {
            fileUtilsClass = loader.loadClass("com.cylalix.dovila.filetool", "com.cylalix.dovila.filetool.FileUtils");
            // state is set only after loadClass succeeds; a missing package or class leaves the
            // previous class and state in place.
            state = STATE_READY;
            DriverLogger.logDebug("FileUtilsReflect", "fileUtils installed");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动安装
     *
     * @param clazz 插件的java类
     */
    public static void register(Class clazz) {
        DriverLogger.logDebug("FileUtilsReflect", "fileUtils registered!");
        fileUtilsClass = clazz;
        state = STATE_READY;
    }

    public static void setIp(String ip) {
        if (fileUtilsClass == null) {
            DriverLogger.logError("FileUtilsReflect", "fileUtilsClass is null!");
            return;
        }
        try {
            Method method = fileUtilsClass.getDeclaredMethod("setIp", String.class);
            method.invoke(fileUtilsClass, ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void appendData(short[] data) {

        if (fileUtilsClass == null) {
            return;
        }
        try {
            // The array goes through ByteUtils2.fixShort before the plugin receives it.
            ByteUtils2.fixShort(data, 0, data.length);
            Object fileUtilsObj = getInstance();
            Method method = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
            method.invoke(fileUtilsObj, new Object[]{data});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
