package com.cylalix.audio.agent.util;

import android.content.Context;
import android.os.Build;

import com.cylalix.audio.agent.model.AudioConfig;
import com.cylalix.audio.agent.model.DeviceInfo2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Finds the audio config of a reader model in the SDK's config file (assets/config.xml) and in
 * the config list.
 */
public class ConfigLookup {
    private static final String[] FLAGS = {"flag1", "flag2", "flag3", "flag4", "flag5", "flag6", "flag7",
            "flag8", "flag9", "flag10", "flag11", "flag12", "flag13", "flag14"};

    /** The entries of the SDK's config file; none when the app carries no such file. */
    public static List<DeviceInfo2> loadDeviceInfos(Context context) {
        ConfigXmlHandler handler = new ConfigXmlHandler();
        try (InputStream in = context.getAssets().open("config.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            return new ArrayList<DeviceInfo2>();
        }
        return handler.getEntries();
    }

    static AudioConfig toConfig(DeviceInfo2 info) {
        AudioConfig config = new AudioConfig();
        config.pn = info.get("pn");
        config.manufacturer = info.get("manufacturer");
        config.model = info.get("model");
        String[] flags = new String[FLAGS.length];
        for (int i = 0; i < FLAGS.length; i++) {
            flags[i] = info.get(FLAGS[i]);
        }
        config.flag1 = flags[0]; config.flag2 = flags[1]; config.flag3 = flags[2]; config.flag4 = flags[3];
        config.flag5 = flags[4]; config.flag6 = flags[5]; config.flag7 = flags[6]; config.flag8 = flags[7];
        config.flag9 = flags[8]; config.flag10 = flags[9]; config.flag11 = flags[10]; config.flag12 = flags[11];
        config.flag13 = flags[12]; config.flag14 = flags[13];
        return config;
    }

    /** The configs of the entries made for this phone. */
    public static List<AudioConfig> toConfigs(Context context, List<DeviceInfo2> infos) {
        List<AudioConfig> configs = new ArrayList<AudioConfig>();
        for (DeviceInfo2 info : infos) {
            if (Build.MODEL.equalsIgnoreCase(info.get("model"))) {
                configs.add(toConfig(info));
            }
        }
        return configs;
    }

    /** Gives each config the driver, config and settings classes its entry names. */
    public static void linkConfigs(Context context, List<DeviceInfo2> infos, List<AudioConfig> configs) {
        for (AudioConfig config : configs) {
            for (DeviceInfo2 info : infos) {
                if (config.pn != null && config.pn.equalsIgnoreCase(info.get("pn"))) {
                    config.setDriverClassName(info.get("driver"));
                    config.setConfigClassName(info.get("config"));
                    config.setMobileClassName(info.get("mobile"));
                }
            }
        }
    }

    /** The config of this reader model made for this phone. */
    public static AudioConfig findConfig(List<AudioConfig> configs, String pn) {
        for (AudioConfig config : configs) {
            if (pn != null && pn.equalsIgnoreCase(config.getPn()) && Build.MODEL.equalsIgnoreCase(config.model)) {
                return config;
            }
        }
        return null;
    }

    /** The config of this reader model, made for any phone. */
    public static AudioConfig matchConfig(List<AudioConfig> configs, String pn) {
        for (AudioConfig config : configs) {
            if (pn != null && pn.equalsIgnoreCase(config.getPn())) {
                return config;
            }
        }
        return null;
    }
}
