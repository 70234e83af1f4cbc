/*
 * Stand-in for Tencent X5's com.tencent.smtt.sdk.CookieManager (the X5 web engine is not served by
 * any registry); it hands on to the platform's android.webkit.CookieManager.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
