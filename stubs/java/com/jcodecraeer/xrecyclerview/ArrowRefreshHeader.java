/*
 * Stand-in for com.jcodecraeer:xrecyclerview's refresh header (not served by Maven Central); the
 * stand-in list draws no header, so only the setting the app makes is kept.
 */
package com.jcodecraeer.xrecyclerview;

public class ArrowRefreshHeader {

    private boolean refreshTimeVisible;

    public void setRefreshTimeVisible(boolean visible) {
        refreshTimeVisible = visible;
    }
}
