package com.cylalix.audio.config.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio settings of one phone model at one baud rate, as the driver's config file gives them:
 * each child element of a <mobile> entry by its name.
 */
public class DeviceConfig {
    private final String model;
    private final Map<String, String> values = new HashMap<String, String>();

    public DeviceConfig(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public String get(String name) {
        return values.get(name);
    }

    void put(String name, String value) {
        values.put(name, value);
    }
}
