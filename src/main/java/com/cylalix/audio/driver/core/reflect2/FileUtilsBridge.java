/*
 * Calls a file-utility class through reflection, so the class can come from another installed
 * package or be handed in directly. loadFileUtilsClass (through PluginLoader and a fixed package
 * and class name) or registerUtilsClass stores it in the static utilsClass and sets status to
 * STATUS_READY. Every other method does nothing, or returns null, while utilsClass is null.
 * saveDate, setIp and createInstance are invoked as static methods on the class, while appendDate
 * is invoked on the object returned by its static getInstance. Reflection failures are printed and
 * swallowed.
 */
package com.cylalix.audio.driver.core.reflect2;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.V.util.ByteUtils;
import com.cylalix.audio.driver.core.V.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge {


    public static final int STATUS_NOT_READY = -1; //未就绪标志
    public static final int STATUS_READY = 1; //就绪标志
    private static PluginLoader loader;
    public static Class utilsClass = null;
    /**
     * Only ever moves to STATUS_READY here; nothing resets it to STATUS_NOT_READY.
     */
    public static int status = STATUS_NOT_READY;

    /**
     * 获取文件操作工具类实例
     */
    private static synchronized Object getUtilsInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Requires utilsClass to be non-null, which each caller checks first. Because getInstance
        // is static, the class passed as receiver is ignored by invoke.
        Method method = utilsClass.getDeclaredMethod("getInstance");

        return method.invoke(utilsClass);
    }

    public static synchronized Object createUtilsInstance(int sampleRate, int durationMs) {
        if (utilsClass == null) {
            return null;
        }
        try {
            // Returns whatever the target's static createInstance(int, int) returns, or null when
            // the class is unset or the lookup or call fails.
            Method method = utilsClass.getDeclaredMethod("createInstance", new Class[]{int.class, int.class});
            return method.invoke(utilsClass, sampleRate, durationMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 保存接收的数据
     */
    public static void saveData(int format, String appendStr) {
        if (utilsClass == null) {
            return;
        }
        try {
            // The method is looked up by this exact name and signature on every call; a mismatch
            // becomes a NoSuchMethodException that is only printed.
            Method method = utilsClass.getDeclaredMethod("saveDate", new Class[]{int.class, String.class}); //找到保存方法
            method.invoke(utilsClass, format, appendStr); //执行保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 加载FileUtils类并设置标志位
     */
    public static void loadFileUtilsClass(PackageManager pm) {
        // A new PluginLoader replaces the previous one on every call. If the package or class is
        // not found, utilsClass and status keep their earlier values.
        loader = new PluginLoader(pm);
        try {
            utilsClass = loader.loadClass("com.cylalix.dovila.filetool", "com.cylalix.dovila.filetool.FileUtils"); //找到本地保存工具类
            status = STATUS_READY; //设置就绪标志
            Logger.debug("FileUtilsReflect", "fileUtils installed");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips the package lookup entirely and marks the bridge ready with the given class.
     */
    public static void registerUtilsClass(Class<?> aClass) {
        Logger.debug("FileUtilsReflect", "fileUtils registered!");
        utilsClass = aClass;
        status = STATUS_READY;
    }

    public static void setIp(String ip) {
        if (utilsClass == null) {
            Logger.error("FileUtilsReflect", "fileUtilsClass is null!");
            return;
        }
        try {
            Method method = utilsClass.getDeclaredMethod("setIp", new Class[]{String.class});
            method.invoke(utilsClass, ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 附加音频数据
     */
    public static void appendData(short[] data) {
        if (utilsClass == null) {
            return;
        }
        try {
            ByteUtils.toBytes(data, 0, data.length);
            // appendDate is called on an instance, so the shared object from getInstance is
            // fetched first.
            Object obj = getUtilsInstance(); //获取工具类实例
            Method method = utilsClass.getDeclaredMethod("appendDate", new Class[]{short[].class}); //找到附加方法
            method.invoke(obj, new Object[]{data}); //执行附加数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
