/*
 * Reflection helpers: one loads a class from another installed package's APK, and the other calls
 * a declared method by name on an object, a class or a class name. invokeMethod catches the usual
 * reflection failures, logs them and returns null, so a caller cannot tell a failure from a method
 * that returned null.
 */
package com.cylalix.usb.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ReflectUtils 类用于反射操作，如通过反射调用方法。
 */
public class ReflectUtils {

    private static String logTag = "ReflectUtils";

    /**
     * 加载类
     */
    public static Class<?> loadClassFromApk(PackageManager packageManager, String apkName,
                                            String pluginMainClass) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        Class<?> cls = null;
        // Throws NameNotFoundException when the package is not installed. The loader reads the APK
        // at its sourceDir with the system class loader as parent, and passing true to forName
        // runs the class's static initializers.
        ApplicationInfo info = packageManager.getApplicationInfo(apkName, 0);
        String apkPath = info.sourceDir;
        PathClassLoader pathClassLoader = new PathClassLoader(apkPath, ClassLoader.getSystemClassLoader());
        cls = Class.forName(pluginMainClass, true, pathClassLoader);
        return cls;
    }

    /**
     * @param methodName             方法名
     * @param cls                    目标对象；调用静态方法时可传类对象或类名
     * @param args                   方法参数
     * @param argClasses             方法形参type数组，没有形参传null即可
     */
    public static Object invokeMethod(String methodName, Object cls, Object[] args , Class<?>... argClasses) {
        Class<?> thisClass = null;
        Object returnObj = null;
        if (cls == null || methodName == null) {
            return returnObj;
        }
        if (methodName.equals("")) {
            return returnObj;
        }
        try {
            // A Class is used as it is, a String is loaded by name, and anything else gives its
            // runtime class. For the first two, cls itself is passed to invoke as the receiver, so
            // only static methods work; instance methods fail with IllegalArgumentException and
            // return null.
            if (cls instanceof Class<?>) {
                thisClass = (Class<?>) cls;
            } else if (cls instanceof String) {
                thisClass = Class.forName((String) cls);
            } else {
                thisClass = cls.getClass();
            }
            // getDeclaredMethod finds any method declared on this class itself, whatever its
            // access, but no inherited ones; a null argClasses means no parameters.
            Method m = thisClass.getDeclaredMethod(methodName, argClasses);
            m.setAccessible(true);
            if (m != null) {
                returnObj = m.invoke(cls, args);
            }

        } catch (NoSuchMethodException e) {
            Log.e(logTag, "class " + thisClass.getName() + " has no method <"
                    + methodName + ">(" + argClasses + ")");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(logTag, "class " + thisClass.getName() + " call method <"
                    + methodName + ">(" + argClasses + ")" + " cause IllegalAccessException");
            e.printStackTrace();
            return returnObj;
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "class " + thisClass.getName() + " call method <"
                    + methodName + ">(" + argClasses + ")" + " cause IllegalArgumentException");
            e.printStackTrace();
            return returnObj;
        } catch (InvocationTargetException e) {
            Log.e(logTag, "class " + thisClass.getName() + " call method <"
                    + methodName + ">(" + argClasses + ")" + " cause InvocationTargetException");
            e.printStackTrace();
            return returnObj;
        } catch (ClassNotFoundException e) {
            // thisClass is still null at this point, so the message uses cls.
            Log.e(logTag, "class " + cls + " not found!");
            e.printStackTrace();
            return null;
        }
        return returnObj;
    }
}
