package com.lorritor.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with each upload, and their MD5 as the device fingerprint; the last
 * fingerprint taken is kept for the log reports.
 */
public enum DeviceFingerprint {
    INSTANCE;

    private static String fingerprint;

    public JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "android");
            info.put("osVersion", Build.VERSION.SDK_INT);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fingerprint = Md5Util.md5(info.toString());
        return info;
    }

    public String getFingerprint(Context context) {
        collect(context);
        return fingerprint;
    }

    public static String getFingerprint() {
        return fingerprint;
    }
}
