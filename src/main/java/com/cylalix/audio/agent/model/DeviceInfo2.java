package com.cylalix.audio.agent.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One <mobile> entry of the audio SDK's own config file: its child elements by name (pn,
 * manufacturer, model, flag1 to flag14, driver, config, mobile).
 */
public class DeviceInfo2 {
    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String name) {
        return values.get(name);
    }

    public void put(String name, String value) {
        values.put(name, value);
    }
}
