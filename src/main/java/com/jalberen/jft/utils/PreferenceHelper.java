/*
 * Static wrapper over the default SharedPreferences. init must run with a Context before any other
 * method, because every getter and setter uses the preferences field that init sets. Each write
 * opens a fresh editor and calls commit(), which saves synchronously.
 */
package com.jalberen.jft.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreference读取与保存
 */
public class PreferenceHelper {
    private static SharedPreferences preferences;
    /**
     * Holds only the editor from the most recent write; every put, remove or clear replaces it.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Later init calls keep the first instance, so the Context passed first decides which
        // preferences are used.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * 删除键值
     */
    public static void remove(String key) {
        editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除全部数据
     */
    public static void clear() {
        editor = preferences.edit();
        editor.clear();
        editor.commit();
    }


    public static void putString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns the boxed Boolean form of the stored or default value.
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

}
