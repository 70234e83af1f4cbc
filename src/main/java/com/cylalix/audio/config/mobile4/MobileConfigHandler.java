/*
 * Reads config XML through SAX and keeps the mobile elements whose model attribute equals
 * Build.MODEL, copying the text of their child elements into a DeviceConfig. startElement clears
 * the text buffer and opens a new DeviceConfig for a matching mobile element. characters appends
 * text once a match exists, and endElement stores the buffer in the field named by the closing
 * tag. When a matching mobile element closes, its config is added to the list. State is not reset
 * at startDocument, so each parse needs a new instance, as DovilaConfig always creates.
 */
package com.cylalix.audio.config.mobile4;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

    private static final String TAG = "MobileCfgHandler";
    /**
     * Holds the text gathered since the last element start, or since a recognised field closed.
     */
    private String text = "";
    /**
     * True from the start of a matching mobile element until its end. Non-matching mobile elements
     * never set it, so their children are ignored.
     */
    private boolean inMobile = false;
    private boolean inVersion = false;
    private String version;
    /**
     * Set by any immediate element, inside or outside a mobile element.
     */
    private boolean inImmediate = false;

    /**
     * Stays set after its mobile element closes. Later immediate elements are still stored on it,
     * and characters keeps collecting text.
     */
    private DeviceConfig currentConfig;

    /**
     * Collects each matching config in document order, added when its mobile element closes.
     */
    private List configs = new ArrayList();

    public String getVersion() {
        return version;
    }

    public DeviceConfig getCurrentConfig() {
        return currentConfig;
    }

    public List getConfigs() {
        return configs;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text is recorded only after a match. Each characters() chunk is appended to the text
        // gathered since the current element started, so a value split across calls is kept whole.
        if(currentConfig!=null) {
            this.text += new String(ch, start, length);
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // 只有识别出的字段元素才清空文本
        fields:
        if (inMobile) {
            // currentConfig is never null while inMobile is true, because a matching startElement
            // sets both together. Example: <SampleRate>44100</SampleRate> inside the match clears
            // text on start, appends "44100" and stores it here on close.
            if (currentConfig != null
                    && "factory".equals(localName)) {
                currentConfig.setFactory(text);
            } else if (currentConfig != null
                    && "MinAmplitude".equals(localName)) {
                currentConfig.setMinAmplitude(text);
            } else if (currentConfig != null
                    && "PCMBuffer".equals(localName)) {
                currentConfig.setPcmBuffer(text);
            } else if (currentConfig != null
                    && "SampleRate".equals(localName)) {
                currentConfig.setSampleRate(text);
            } else if (currentConfig != null
                    && "ResponseDelayFir".equals(localName)) {
                currentConfig.setResponseDelayFir(text);
            } else if (currentConfig != null
                    && "Timeout".equals(localName)) {
                currentConfig.setTimeout(text);
            } else if (currentConfig != null
                    && "PlayDelay".equals(localName)) {
                currentConfig.setPlayDelay(text);
            } else if (currentConfig != null
                    && "InitTrackArgs".equals(localName)) {
                currentConfig.setInitTrackArgs(text);
            } else if (currentConfig != null
                    && "_support_3675_only".equals(localName)) {
                currentConfig.setSupport3675Only(text);
            } else if (currentConfig != null
                    && "MaxAmplitude".equals(localName)) {
                currentConfig.setMaxAmplitude(text);
            } else if (currentConfig != null
                    && "ResponseDelay".equals(localName)) {
                currentConfig.setResponseDelay(text);
            } else if (currentConfig != null
                    && "ResponsePreLength".equals(localName)) {
                currentConfig.setResponsePreLength(text);
            } else if (currentConfig != null
                    && "PreLength".equals(localName)) {
                currentConfig.setPreLength(text);
            } else if (currentConfig != null
                    && "EndLength".equals(localName)) {
                currentConfig.setEndLength(text);
            } else if (currentConfig != null
                    && "deviceType".equals(localName)) {
                currentConfig.setDeviceType(text);
            } else if (currentConfig != null
                    && "mobile".equals(localName)) {
                // The break skips the reset below, so any text after the last field stays until
                // the next startElement clears it.
                inMobile = false;
                configs.add(currentConfig);
                break fields;
            } else {
                // Unrecognised tags inside the match store nothing and leave the buffer as it is.
                break fields;
            }
            text = "";
        }

        if(inVersion
                && "version".equals(localName)) {
            inVersion = false;
        }

        // With no match yet, characters recorded nothing, so an empty text is cleared and nothing
        // is stored.
        if(inImmediate && "immediate".equals(localName)) {
            if (currentConfig != null) {
                currentConfig.setImmediate(text);
            }
            text = "";
            inImmediate = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Because the buffer is cleared at every element start, a field keeps only the text after
        // its last child's start; only leaf elements give their full text.
        text = "";
        String currentModel = Build.MODEL;

        // The comparison is exact and case-sensitive, and a mobile element without a model
        // attribute never matches. Each later match replaces currentConfig, which is why
        // loadConfig sees the last match.
        if ("mobile".equals(localName)
                && currentModel.equals(attributes.getValue("model"))) {
            currentConfig = new DeviceConfig();
            currentConfig.setModel(attributes.getValue("model"));
            inMobile = true;
        }
        // Each version element overwrites the value, with null if the attribute is absent.
        if("version".equals(localName)){
            version = attributes.getValue("version");
            inVersion = true;
        }
        if("immediate".equals(localName)) {
            inImmediate = true;
        }
    }

}
