/*
 * Streams a config XML through SAX and builds a MobileConfigEntry only from mobile elements whose
 * model attribute equals Build.MODEL, skipping every other device's block. startElement clears the
 * text buffer, characters appends to it, and endElement copies it into the field named by the
 * closing element. Closing the mobile element adds the entry to the list. Callers read getEntry,
 * getEntries or getVersion after parse returns; nothing resets this state, so DovilaConfig creates
 * a new handler for each parse.
 */
package com.cylalix.audio.config.VI;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {
    private static final String TAG = "MobileCfgHandler";
    /**
     * True between the start and end of a matching mobile element; field elements only count while
     * it is set.
     */
    private boolean inMobileBlock = false;
    private boolean inVersion = false;
    private boolean inImmediate = false;
    /**
     * Entry of the most recently started matching mobile element. It stays set after that element
     * closes, so getEntry returns it and a later immediate value lands in it.
     */
    private MobileConfigEntry currentEntry;
    /**
     * Every matching mobile block in document order, each added when its closing tag is seen; a
     * block never closed is not added.
     */
    private List entries;
    /**
     * Text accumulated since the last startElement. SAX may split one element's text over several
     * characters calls, hence the concatenation.
     */
    private String text;
    private String version;

    public MobileConfigHandler() {
        this.text = "";
        this.entries = new ArrayList();
    }

    public String getVersion() {
        return this.version;
    }

    public MobileConfigEntry getEntry() {
        return this.currentEntry;
    }

    public List getEntries() {
        return this.entries;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if(this.currentEntry != null) {
            // Text is collected only once a matching entry exists, so content before the first
            // matching mobile element is dropped.
            this.text = this.text + new String(ch, start, length);
        }

    }

    public void endDocument() {
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if(this.inMobileBlock) {
            // At an element's end, only a stored field value clears the collected text.
            boolean stored = true;
            // Elements are matched by localName, case-sensitively. An unknown element name inside
            // the block leaves its text in place, but the next startElement clears it anyway.
            if(this.currentEntry != null && "factory".equals(localName)) {
                this.currentEntry.setFactory(this.text);
            } else if(this.currentEntry != null && "MinAmplitude".equals(localName)) {
                this.currentEntry.setMinAmplitude(this.text);
            } else if(this.currentEntry != null && "PCMBuffer".equals(localName)) {
                this.currentEntry.setPcmBuffer(this.text);
            } else if(this.currentEntry != null && "SampleRate".equals(localName)) {
                this.currentEntry.setSampleRate(this.text);
            } else if(this.currentEntry != null && "ResponseDelayFir".equals(localName)) {
                this.currentEntry.setResponseDelayFir(this.text);
            } else if(this.currentEntry != null && "Timeout".equals(localName)) {
                this.currentEntry.setTimeout(this.text);
            } else if(this.currentEntry != null && "PlayDelay".equals(localName)) {
                this.currentEntry.setPlayDelay(this.text);
            } else if(this.currentEntry != null && "InitTrackArgs".equals(localName)) {
                this.currentEntry.setInitTrackArgs(this.text);
            } else if(this.currentEntry != null && "_support_3675_only".equals(localName)) {
                this.currentEntry.setSupport3675Only(this.text);
            } else if(this.currentEntry != null && "MaxAmplitude".equals(localName)) {
                this.currentEntry.setMaxAmplitude(this.text);
            } else if(this.currentEntry != null && "ResponseDelay".equals(localName)) {
                this.currentEntry.setResponseDelay(this.text);
            } else if(this.currentEntry != null && "ResponsePreLength".equals(localName)) {
                this.currentEntry.setResponsePreLength(this.text);
            } else if(this.currentEntry != null && "PreLength".equals(localName)) {
                this.currentEntry.setPreLength(this.text);
            } else if(this.currentEntry != null && "EndLength".equals(localName)) {
                this.currentEntry.setEndLength(this.text);
            } else if(this.currentEntry != null && "deviceType".equals(localName)) {
                this.currentEntry.setDeviceType(this.text);
            } else {
                stored = false;
                // Only the matching block's closing tag reaches here with inMobileBlock set, and
                // that is when the entry joins the list.
                if(this.currentEntry != null && "mobile".equals(localName)) {
                    this.inMobileBlock = false;
                    this.entries.add(this.currentEntry);
                }
            }

            if(stored) {
                this.text = "";
            }
        }

        if(this.inVersion && "version".equals(localName)) {
            this.inVersion = false;
        }

        // An immediate element is handled outside the mobile check, so it fills the current entry
        // whether it sits inside the block or after it. One appearing before any matching block is
        // discarded.
        if(this.inImmediate && "immediate".equals(localName)) {
            if(this.currentEntry != null) {
                this.currentEntry.setImmediate(this.text);
            }
            this.text = "";
            this.inImmediate = false;
        }

    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        this.text = "";
        String mobile = Build.MODEL;
        // A mobile element without a model attribute gives null here and never matches. A second
        // matching block replaces currentEntry with a fresh entry.
        if("mobile".equals(localName) && mobile.equals(attributes.getValue("model"))) {
            this.currentEntry = new MobileConfigEntry();
            this.currentEntry.setModel(attributes.getValue("model"));
            this.inMobileBlock = true;
        }

        if("version".equals(localName)) {
            // The version is read from the element's own version attribute, not from its text, and
            // a later version element overwrites it.
            this.version = attributes.getValue("version");
            this.inVersion = true;
        }

        if("immediate".equals(localName)) {
            this.inImmediate = true;
        }

    }
}
