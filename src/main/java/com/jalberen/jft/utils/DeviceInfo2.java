package com.jalberen.jft.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jalberen.jft.BuildConfig;
import com.jalberen.jft.WalletApplication;

/**
 * 设备与应用信息，随请求上送
 */
public class DeviceInfo2 {

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getChannelNo() {
        return BuildConfig.FLAVOR;
    }

    /**
     * The phone's own IMEI needs a privileged permission, so the device's Android id stands in.
     */
    public static String getImei() {
        String id = Settings.Secure.getString(WalletApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
