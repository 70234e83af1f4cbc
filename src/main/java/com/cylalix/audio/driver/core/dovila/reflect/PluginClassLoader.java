package com.cylalix.audio.driver.core.dovila.reflect;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

/**
 * Loads a class from another installed package's code.
 */
public class PluginClassLoader {
    private final PackageManager packageManager;

    public PluginClassLoader(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public Class<?> loadClass(String packageName, String className)
            throws PackageManager.NameNotFoundException, ClassNotFoundException {
        String apk = packageManager.getApplicationInfo(packageName, 0).sourceDir;
        return new PathClassLoader(apk, PluginClassLoader.class.getClassLoader()).loadClass(className);
    }
}
