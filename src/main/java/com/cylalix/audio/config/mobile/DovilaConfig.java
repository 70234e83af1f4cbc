package com.cylalix.audio.config.mobile;

import android.content.Context;
import android.os.Build;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The audio driver's phone settings: a config file of <mobile model="..."> entries, each with
 * its settings as child elements, read per baud rate; only this phone's model is kept.
 */
public class DovilaConfig {
    private static final Map<Integer, DeviceConfig> configs = new HashMap<Integer, DeviceConfig>();
    private static String version = "";

    public static void parseConfig(String configFilePath, int baudrate, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFilePath));
        version = document.getDocumentElement().getAttribute("version");
        NodeList mobiles = document.getElementsByTagName("mobile");
        for (int i = 0; i < mobiles.getLength(); i++) {
            Element mobile = (Element) mobiles.item(i);
            if (!Build.MODEL.equalsIgnoreCase(mobile.getAttribute("model"))) {
                continue;
            }
            DeviceConfig config = new DeviceConfig(Build.MODEL);
            NodeList settings = mobile.getChildNodes();
            for (int j = 0; j < settings.getLength(); j++) {
                Node setting = settings.item(j);
                if (setting.getNodeType() == Node.ELEMENT_NODE) {
                    config.put(setting.getNodeName(), setting.getTextContent().trim());
                }
            }
            configs.put(baudrate, config);
        }
    }

    /** This phone's settings at the baud rate; null when the config file has none. */
    public static DeviceConfig loadConfig(int baudrate, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        return configs.get(baudrate);
    }

    public static String readConfigVersion(Context context)
            throws IOException, ParserConfigurationException, SAXException {
        return version;
    }

    /** Fails when this phone has no settings at the baud rate. */
    public static void validateAutoConfig(int baudrate, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        if (loadConfig(baudrate, context) == null) {
            throw new SAXException("no settings for " + Build.MODEL + " at baud rate " + baudrate);
        }
    }
}
