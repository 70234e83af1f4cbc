/*
 * Turns a mobile-configuration XML document into MobileConfig objects for the running device only.
 * startElement opens a profile when a mobile element's model attribute equals Build.MODEL.
 * characters accumulates text while a profile exists. endElement copies that text into the field
 * named by the element and, at the closing mobile tag, appends the profile to the list. One
 * instance serves one parse: afterwards getConfig gives the last matched profile, getConfigs all
 * of them, and getVersion the version attribute.
 */
package com.cylalix.audio.config.dovila;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于解析XML文件的手机机型的音频配置表的解析器 
 */
public class MobileConfigHandler extends DefaultHandler {
	/** 临时存储内容 **/
	private String text = "";
	
	/** 注册的配置对象 **/
	private List configs;
	
	/** 当前的配置对象 **/
	private MobileConfig currentConfig;
	
	/** xml版本信息 **/
	private String version;
	
	/** 日志标签 **/
	private static final String TAG = "MobileCfgHandler";
	
	/** 是否在mobile节点里面 **/
	private boolean inMobileBlock;
	
	/** 是否在version节点里面 **/
	private boolean inVersion;
	
	/** 是否在immediate节点里面 **/
	private boolean inImmediate;
	
	/**
	 * Starts with an empty list, so getConfigs returns an empty list rather than null when nothing
	 * matches.
	 */
	public MobileConfigHandler() {
		inMobileBlock = false;
		inVersion = false;
		inImmediate = false;
		configs = new ArrayList();
	}

	/**
	 * 获取版本号
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 获取配置表对象
	 * @return
	 */
	public MobileConfig getConfig() {
		// Null until a mobile element matches; with several matches it is the last one opened.
		return currentConfig;
	}

	/**
	 * 获取配置表对象列集合
	 * @return
	 */
	public List getConfigs() {
		return configs;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Before the first match nothing is collected, so text stays empty for elements ahead of
		// any matched profile.
		if (currentConfig != null) {
			// Appends each chunk, so a value delivered in several chunks is kept whole.
			text += new String(ch, start, length);
		}
	}

	public void endDocument() {
	}

	/**
	 * Compares the name argument case-sensitively against fixed element names; field elements are
	 * handled only inside a matched mobile block.
	 */
	public void endElement(String s, String name, String q) throws SAXException {
		super.endElement(s, name, q);

		/** 在MobileBlock中的处理 **/
		if (inMobileBlock) {
			// fieldSet stays true only for a recognised field, so text survives the closing mobile
			// tag and unrecognised elements such as immediate; the immediate branch below reads
			// text after this block has run.
			boolean fieldSet = true;
			if (currentConfig != null && "factory".equals(name)) {
				currentConfig.setFactory(text);
			}else if (currentConfig != null && "MinAmplitude".equals(name)) {
				currentConfig.setMinAmplitude(text);
			}else if (currentConfig != null && "PCMBuffer".equals(name)) {
				currentConfig.setPcmBuffer(text);
			}else if (currentConfig != null && "SampleRate".equals(name)) {
				currentConfig.setSampleRate(text);
			}else if (currentConfig != null && "ResponseDelayFir".equals(name)) {
				currentConfig.setResponseDelayFir(text);
			}else if (currentConfig != null && "Timeout".equals(name)) {
				currentConfig.setTimeout(text);
			}else if (currentConfig != null && "PlayDelay".equals(name)) {
				currentConfig.setPlayDelay(text);
			}else if (currentConfig != null && "InitTrackArgs".equals(name)) {
				currentConfig.setInitTrackArgs(text);
			}else if (currentConfig != null && "_support_3675_only".equals(name)) {
				currentConfig.setSupport3675Only(text);
			}else if (currentConfig != null && "MaxAmplitude".equals(name)) {
				currentConfig.setMaxAmplitude(text);
			}else if (currentConfig != null && "ResponseDelay".equals(name)) {
				currentConfig.setResponseDelay(text);
			}else if (currentConfig != null && "ResponsePreLength".equals(name)) {
				currentConfig.setResponsePreLength(text);
			}else if (currentConfig != null && "PreLength".equals(name)) {
				currentConfig.setPreLength(text);
			}else if (currentConfig != null && "EndLength".equals(name)) {
				currentConfig.setEndLength(text);
			}else if (currentConfig != null && "deviceType".equals(name)) {
				currentConfig.setDeviceType(text);
			}else {
				fieldSet = false;
				// Ends the block and registers the profile; currentConfig stays set, so text keeps
				// accumulating for later elements, though each start tag clears it.
				if (currentConfig != null && "mobile".equals(name)) {
					inMobileBlock = false;
					//将配置对象注册到List集合中
					configs.add(currentConfig);
				}
			}
			// 只有设置了配置字段才清空临时内容
			if (fieldSet) {
				text = "";
			}
		}
		/** 在VersionBlock中的处理 **/
		if (inVersion) {
			// The version value was taken from the attribute at the start tag; here only the flag
			// is cleared.
			if ("version".equals(name)) {
				inVersion = false;
			}
		}

		/** 在immediateBlock中的处理 **/
		if (inImmediate) {
			if ("immediate".equals(name)) {
				// The value is dropped when no profile has matched yet, which is also when
				// characters collects nothing; text is cleared in either case.
				if (currentConfig != null) {
					currentConfig.setImmediate(text);
				}
				text = "";
				inImmediate = false;
			}
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String s, String name, String q, Attributes attrs)
			throws SAXException {
		super.startElement(s, name, q, attrs);
		// Clearing text at every start tag keeps text from earlier elements out of the next field.
		text = "";
		String deviceModel = Build.MODEL;

		// Exact, case-sensitive match against Build.MODEL. A later block with the same model
		// replaces currentConfig and is added to the list as well. Blocks for other models are
		// skipped entirely, since inMobileBlock stays false for them.
		if ("mobile".equals(name) && deviceModel.equals(attrs.getValue("model"))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attrs.getValue("model"));

			inMobileBlock = true;
		}

		if ("version".equals(name)) {
			// Each version element overwrites the previous value; a missing attribute leaves null.
			version = attrs.getValue("version");

			inVersion = true;
		}

		if ("immediate".equals(name)) {
			inImmediate = true;
		}
	}
}
