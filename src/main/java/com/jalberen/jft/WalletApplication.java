/*
 * Sets up process-wide state at startup and keeps an in-memory key-value store of session data.
 * onCreate stores the static context and instance, installs MultiDex, activity tracking and crash
 * reporting, then returns early when ProcessGuard reports a helper process. Only in other
 * processes does it create AppService and start the certificate update check. setAttribute and
 * getAttribute also save a few keys to storage and read them back when the map has no value.
 */
package com.jalberen.jft;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.jalberen.jft.service.AppService;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.process.guard.ProcessGuard;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 *     App的Context
 */
public class WalletApplication extends Application {
    private static WalletApplication instance;
    private static Context appContext;
    public  AppService appService;
    private Map<String, Object> attributes = new HashMap<String, Object>();
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // These two assignments come first so that getAppContext and getInstance already work for
        // anything started later in onCreate.
        instance = this;
        MultiDex.install(this);
        AppLog.debug("OnCreate");
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        if (ProcessGuard.isInHelperProcess((Context) this)) {
            return;
        }
        ProcessGuard.install(this);
        appService = new AppService(getApplicationContext());
        HttpRequestManager.checkCertificateUpdate();
    }

    public static Context getAppContext() {
        return appContext;
    }


    /**
     * 单例模式实现
     */
    public static WalletApplication getInstance() {
        return instance;
    }

    public void setAttribute(String key, Object value) {
        // The value goes into the map before it is persisted, so it stays readable here even if
        // saving throws. A non-String value for TOKEN_ID, MERC_ID or LOGIN_NAME fails the cast,
        // and the exception is only printed.
        attributes.put(key, value);
        try {
            if ("LOGINMODULE".equals(key)) {
                CommonUtils.saveObject(getAppContext(), key, value);
            }
            if ("TOKEN_ID".equals(key) || "MERC_ID".equals(key)
                    || "LOGIN_NAME".equals(key)) {
                SpManager.saveEncryptedValue(key, (String) value);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> T getAttribute(String key) {
        Object object = null;
        if (attributes.containsKey(key)) {
            object = attributes.get(key);
        }
        // A missing or null map entry falls back to storage, but the loaded value is not put into
        // the map, so each such call reads storage again. The cast to T is unchecked, so a wrong
        // type fails at the caller.
        if (object == null) {
            if ("TOKEN_ID".equals(key) || "MERC_ID".equals(key)
                    || "LOGIN_NAME".equals(key)) {
                object = SpManager.getDecryptedStringWithDefault(key, "");

            }
            if ("LOGINMODULE".equals(key)) {
                try {
                    object = CommonUtils.loadObject(getApplicationContext(), key);
                } catch (Exception e) {
                    AppLog.error("EXCO============获取本地序列化异常==============" + key);
                }
            }
        }
        return (T) object;
    }

    /**
     * Only the in-memory entry goes; copies saved by setAttribute remain, and getAttribute loads
     * them again.
     */
    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public void clearAttributes() {
        attributes.clear();
    }

}
