package com.cylalix.audio.agent.util;

import com.cylalix.audio.agent.model.AudioConfig;
import com.cylalix.audio.agent.model.DeviceInfo2;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads audio configs: each <mobile> element with its settings as child elements.
 */
public class ConfigXmlHandler extends DefaultHandler {
    private final List<DeviceInfo2> entries = new ArrayList<DeviceInfo2>();
    private DeviceInfo2 entry;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("mobile".equals(qName)) {
            entry = new DeviceInfo2();
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("mobile".equals(qName)) {
            entries.add(entry);
            entry = null;
        } else if (entry != null) {
            entry.put(qName, text.toString().trim());
        }
    }

    public List<DeviceInfo2> getEntries() {
        return entries;
    }

    public List<AudioConfig> getConfigs() {
        List<AudioConfig> configs = new ArrayList<AudioConfig>();
        for (DeviceInfo2 info : entries) {
            configs.add(ConfigLookup.toConfig(info));
        }
        return configs;
    }
}
