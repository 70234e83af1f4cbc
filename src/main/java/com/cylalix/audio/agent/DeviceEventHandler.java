package com.cylalix.audio.agent;

import android.content.Context;

/**
 * The audio link for readers of the ICBC driver; it talks to them as AudioManager2 does.
 */
public class DeviceEventHandler extends AudioManager2<Boolean, Context, Object> {
}
