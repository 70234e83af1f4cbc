/*
 * Calls a helper class through reflection, so its methods are reached without a compile-time
 * dependency. The class comes either from install, which loads it by package and class name
 * through ReflectLoader, or from register, which takes a Class directly; both set state to
 * STATE_READY. Each public calling method returns early, or returns null, while fileUtilsClass is
 * null. Reflective failures are printed and swallowed rather than thrown, so callers cannot tell a
 * failed call from a successful one.
 */
package com.cylalix.audio.driver.core.III.reflect;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.III.util.ByteUtils2;
import com.cylalix.audio.driver.core.III.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用FileUtils类
 */
public class FileUtilsReflect {
	public static final int STATE_NONE = -1;
	public static final int STATE_READY = 1;
	/**
	 * Shared by all methods; it stays null until install or register sets it.
	 */
	public static Class  fileUtilsClass;
	private static ReflectLoader loader;
	public static int state = STATE_NONE;
	
	/**
	 * Invokes the static no-argument getInstance, passing the class as the receiver, which is
	 * ignored for static methods. It does not check for a null class itself, so its callers check
	 * first.
	 */
	private synchronized static Object fetchInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return fileUtilsClass.getDeclaredMethod("getInstance").invoke(fileUtilsClass);
	}
	
	/**
	 * Invokes a static createInstance(int, int) with both values boxed. Returns that method's
	 * result, or null when no class is set or any reflective step fails.
	 */
	public synchronized static Object createInstance(int sRate, int bauderate){
		
		if(fileUtilsClass == null)
			return null;
		
		Method createMethod;
		
		try {				
			createMethod = fileUtilsClass.getDeclaredMethod("createInstance",
					new Class[] { int.class, int.class});
			return createMethod.invoke(fileUtilsClass,
					new Object[] { sRate, bauderate});
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return null;
	}
	
	public static void saveData(int type, String date){
		if(fileUtilsClass == null)
			return;
		
		try {				
			// Looks up the method by exact name and by its int and String parameter types on every
			// call; nothing is cached.
			fileUtilsClass.getDeclaredMethod("saveDate",
					new Class[] { int.class, String.class})
					.invoke(fileUtilsClass,
							new Object[] { type, date});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void install(PackageManager packageManager){
		loader = new ReflectLoader(packageManager);
		try {
			// Loads the class from another installed package. If either the package or the class
			// is missing, the assignment never happens, so fileUtilsClass and state keep their
			// previous values.
			fileUtilsClass = loader.loadClass(
					"com.cylalix.dovila.filetool",
					"com.cylalix.dovila.filetool.FileUtils");
			state = STATE_READY;
			Logger.debug("FileUtilsReflect", "fileUtils installed");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs no PackageManager and replaces any class set by install.
	 */
	public static void register(Class fileUtilsClass) {
		Logger.debug("FileUtilsReflect", "fileUtils registered!");
		FileUtilsReflect.fileUtilsClass = fileUtilsClass;
		state = STATE_READY;
	}

	 public static void setIp(String domain_ip){
         if(fileUtilsClass == null){
             Logger.error("FileUtilsReflect", "fileUtilsClass is null!");
             return;
         }

         try {
             fileUtilsClass.getDeclaredMethod("setIp",
                     new Class[]{String.class})
                     .invoke(fileUtilsClass,
                             new Object[]{domain_ip});

         } catch (Exception e) {
             e.printStackTrace();
         }
	 }

	public static void appendData(short[] data){
		if(fileUtilsClass == null)
			return;

		try {
		    ByteUtils2.shortsToBytes(data, 0, data.length);
			// appendDate is an instance method, so it is invoked on the object returned by
			// getInstance, while the other calls pass the class as the receiver.
			Object instance = fetchInstance();
			fileUtilsClass.getDeclaredMethod("appendDate",
		                        new Class[] { short[].class })
		               .invoke(instance,
		                        new Object[] { data });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
