package com.cylalix.audio.agent.util;

import android.content.Context;

import com.cylalix.audio.driver.core.dovila.reflect.FileUtilsBridge;

/**
 * Loads what the audio driver takes from outside the app: the recording file tool, when it is
 * installed.
 */
public class ResourceLoader {
    public static void load(Context context) {
        FileUtilsBridge.install(context.getPackageManager());
    }
}
