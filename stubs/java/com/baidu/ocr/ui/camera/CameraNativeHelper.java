/*
 * Stand-in for the Baidu OCR SDK's native camera helper (not served by any registry). The
 * stand-in camera needs no native quality checks, so there is nothing to start or release.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable error);
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
    }

    public static void release() {
    }
}
