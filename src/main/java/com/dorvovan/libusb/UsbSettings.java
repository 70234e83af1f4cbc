package com.dorvovan.libusb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The USB reader last connected (vendor, product and interface index), kept across runs.
 */
public class UsbSettings {
    private final SharedPreferences preferences;

    public UsbSettings(Context context) {
        preferences = context.getSharedPreferences("dorvovan_usb", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
