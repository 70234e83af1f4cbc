/*
 * Reflection helpers: one loads a class from another installed package's APK, the other calls a
 * method by name, private ones included, and returns null on any failure.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    private static String TAG = "ReflectUtils";
    /**
     * 从apk 里面载 加载一个Class对象
     */
    public static Class<?> loadClassFromApk(PackageManager pm,String pkgName,String clzName)
            throws PackageManager.NameNotFoundException, ClassNotFoundException {
        // Throws NameNotFoundException if the package is not installed; the class is initialized
        // when loaded, so its static initializers run.
        String sourceDir = pm.getApplicationInfo(pkgName, 0).sourceDir;
        PathClassLoader pathClassLoader = new PathClassLoader(sourceDir,ClassLoader.getSystemClassLoader());
        return Class.forName(clzName, true, pathClassLoader);
    }

    /**
     * 反射调用
     * @param method 反射的 方法的名称
     * @param callee 调用方法使用的对象，可以为类的名称,字符串，或者类对象
     * @param args 调用方法传入的参数
     * @param parameterTypes 传入的参数的类型的列表
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Object invokeMethod(String method,Object callee,Object[] args,Class<?>...parameterTypes){
        if(callee==null||method==null)return null;
        if(method.equals(""))return null;
        Class clz=null;
        try {
            // For a Class or String callee, the method is looked up on that class but invoked with
            // callee itself as the receiver; this works for static methods, where the receiver is
            // ignored.
            if(callee instanceof Class)clz=(Class)callee;
            else
                if(callee instanceof String)clz=Class.forName((String)callee);
                else clz = callee.getClass();
            // Only methods declared on that exact class are found, not inherited ones;
            // setAccessible then allows private ones to be called.
            Method md = clz.getDeclaredMethod(method, parameterTypes);
            md.setAccessible(true);
            if(md!=null){
                // A void method also returns null here, which looks the same as the failure result
                // below.
                return  md.invoke(callee, args);
            }
        } catch (NoSuchMethodException e) {
         Log.e(TAG,"class " + clz.getName() + " has no method <" + method + ">(" + parameterTypes + ")");
         e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG,"class " +clz.getName()+" call method <"+method+">("+parameterTypes+") cause IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(TAG,"class "+clz.getName()+" call method <"+method+">("+parameterTypes+") cause IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG,"class "+clz.getName()+" call method <"+method+">("+parameterTypes+") cause InvocationTargetException");
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            Log.e(TAG,"class "+callee+" not found!");
            e.printStackTrace();
        }
        return null;
    }
}
