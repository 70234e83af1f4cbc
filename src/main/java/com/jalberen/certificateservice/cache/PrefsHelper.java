/*
 * Wraps one private SharedPreferences file, PREFS_NAME, behind static setters that store every
 * value as a string and typed getters that parse it back. A getter returns its default when the
 * key is missing or holds an empty string. init must run first, because getPrefs reads the static
 * context and every other method goes through getPrefs.
 */
package com.jalberen.certificateservice.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsHelper {

    private static final String PREFS_NAME = "cer_config";

    public static final String EXPIRE_DATE_KEY = "cer_expire_date";

    /**
     * Set only by init; until it is set, every read and write fails inside getPrefs.
     */
    private static Context context;

    public static void init(Context context) {
        PrefsHelper.context = context;
    }

    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply makes the value visible to later reads in this process at once and writes it to disk
     * in the background.
     */
    public static void saveString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void saveBoolean(String key, Boolean value) {
        saveString(key, String.valueOf(value));
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * If reading throws, the key is removed and data stays null, which TextUtils.isEmpty treats as
     * empty, so the default is returned. Any stored text other than "true" in any letter case
     * parses as false.
     */
    public static boolean getBoolean(String key, Boolean defaultValue) {
        String data = null;
        try {
            data = getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            removeKey(key);
        }
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(data);
        }
    }

    public static final int DEFAULT_VALUE = 0;

    public static void saveInt(String key, int value) {
        saveString(key, String.valueOf(value));
    }

    public static int getInt(String key) {
        return getInt(key, DEFAULT_VALUE);
    }

    /**
     * A stored string that is not a number, for example "abc", makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public static int getInt(String key, int defaultValue) {
        String data = getString(key, "");
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        } else {
            return Integer.parseInt(data);
        }
    }

    /**
     * type is not used; only key and value are stored.
     */
    public static void saveFloat(String type, String key, float value) {
        saveString(key, String.valueOf(value));
    }

    public static float getFloat(String key, Float defaultValue) {
        String data = getString(key, "");
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        } else {
            return Float.parseFloat(data);
        }
    }

    public static void saveLong(String key, long value) {
        saveString(key, String.valueOf(value));
    }

    public static long getLong(String key, long defaultValue) {
        String data = getString(key, "");
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        } else {
            return Long.parseLong(data);
        }
    }

    public static void removeKey(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
