/*
 * SAX handler that finds the mobile entry whose model attribute equals Build.MODEL and copies its
 * child elements' text into a DeviceConfig. Text is gathered only after a matching config exists,
 * so entries for other models never fill a config. It also records the version attribute and the
 * text of immediate elements. After the parse, DovilaConfig reads getCurrentConfig (the last
 * match), getConfigs (every match) or getVersion. No state is reset between documents, so
 * DovilaConfig creates a new handler for each parse.
 */
package com.cylalix.audio.config.IV;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {
	private static final String TAG = "MobileCfgHandler";
	
	/**
	 * Text gathered since the latest start tag. startElement resets it, and so does each stored
	 * field.
	 */
	private String text = "";
	/**
	 * True from a matching mobile start tag until its end tag. Field elements are copied only in
	 * that span.
	 */
	private boolean inMobileBlock = false;
	private DeviceConfig currentConfig;
	private boolean inVersion = false;
	private boolean inImmediate = false;
	private String version;
	/**
	 * Every matched entry, in document order, added when its mobile end tag is seen.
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
	
	/**
	 * Text is kept only inside a matching entry. Each callback appends to the text gathered since
	 * the current element started, so a value split across several calls is kept whole.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Nothing is gathered before the first matching mobile start tag, so text from earlier
		// elements is dropped.
		if (this.currentConfig != null) {
			this.text += new String(ch, start, length);
        }
	}

	public void endDocument() {
		
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Field elements are copied only inside a matching block. Elements with other names are
		// ignored, and their text is dropped at the next start tag.
		if (this.inMobileBlock) {
			if (this.currentConfig != null && "factory".equals(localName)) {
				this.currentConfig.setFactory(this.text);
				this.text = "";
				
            } else if (this.currentConfig != null && "MinAmplitude".equals(localName)) {
            	this.currentConfig.setMinAmplitude(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "PCMBuffer".equals(localName)) {
            	this.currentConfig.setPcmBuffer(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "SampleRate".equals(localName)) {
            	this.currentConfig.setSampleRate(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "ResponseDelayFir".equals(localName)) {
            	this.currentConfig.setResponseDelayFir(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "Timeout".equals(localName)) {
            	this.currentConfig.setTimeout(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "PlayDelay".equals(localName)) {
            	this.currentConfig.setPlayDelay(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "InitTrackArgs".equals(localName)) {
            	this.currentConfig.setInitTrackArgs(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "_support_3675_only".equals(localName)) {
            	this.currentConfig.setSupport3675Only(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "MaxAmplitude".equals(localName)) {
            	this.currentConfig.setMaxAmplitude(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "ResponseDelay".equals(localName)) {
            	this.currentConfig.setResponseDelay(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "ResponsePreLength".equals(localName)) {
            	this.currentConfig.setResponsePreLength(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "PreLength".equals(localName)) {
            	this.currentConfig.setPreLength(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "EndLength".equals(localName)) {
            	this.currentConfig.setEndLength(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "deviceType".equals(localName)) {
            	this.currentConfig.setDeviceType(this.text);
            	this.text = "";
            	
            } else if (this.currentConfig != null && "mobile".equals(localName)) {
            	this.inMobileBlock = false;
            	this.configs.add(this.currentConfig);
            	
            }
		}
		
		if (this.inVersion && "version".equals(localName)) {
			this.inVersion = false;
		}
		
		// immediate is handled outside the block check, so it is stored whenever a config exists.
		// That includes an immediate element that comes after the matched entry, or inside another
		// model's block after it.
		if (this.inImmediate && "immediate".equals(localName)) {
			if (this.currentConfig != null) {
				this.currentConfig.setImmediate(this.text);
			}
			this.text = "";
			this.inImmediate = false;
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Resetting here means a field whose element has child elements keeps only the text after
		// the last child's start tag.
		this.text = "";
		String mobileType = Build.MODEL;
		
		// The match is exact and case-sensitive, and a missing model attribute never matches. A
		// second matching entry replaces currentConfig, so the last match wins.
		if ("mobile".equals(localName) && mobileType.equals(attributes.getValue("model"))) {
			this.currentConfig = new DeviceConfig();
			this.currentConfig.setModel(attributes.getValue("model"));
			this.inMobileBlock = true;
		}
		
		// The version is taken from an attribute, not from element text. A later version element
		// overwrites it.
		if ("version".equals(localName)) {
			this.version = attributes.getValue("version");
			this.inVersion = true;
		}
		
		// Any immediate element sets the flag, inside a mobile block or not.
		if (!("immediate".equals(localName))) {
			return;
		}
		this.inImmediate = true;
	}
}
