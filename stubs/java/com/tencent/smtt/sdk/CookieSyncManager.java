/*
 * Stand-in for Tencent X5's com.tencent.smtt.sdk.CookieSyncManager (the X5 web engine is not served
 * by any registry); it hands on to the platform's android.webkit.CookieManager.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) instance = new CookieSyncManager();
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) throw new IllegalStateException("createInstance must be called first");
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
