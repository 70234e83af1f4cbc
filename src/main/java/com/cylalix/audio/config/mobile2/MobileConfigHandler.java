/*
 * A SAX handler that keeps only mobile elements whose model attribute equals Build.MODEL and
 * copies each child element's text into a DeviceConfig, chosen by the element's local name.
 * startElement clears the text buffer and opens a device on a match. characters appends text once
 * a device exists. endElement hands the buffer to the matching setter and adds the device to the
 * list when the mobile element closes. It also records the version attribute of any version
 * element. Its fields are never reset, so a reused instance keeps the devices of earlier parses.
 */
package com.cylalix.audio.config.mobile2;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {
	private static final String TAG = "MobileCfgHandler";
	/**
	 * Collects element text; cleared at every start tag and after each stored field.
	 */
	private String text = "";
	private boolean inDevice = false;
	private boolean inVersion = false;
	private boolean inImmediate = false; // 是否在immediate元素中
	private String version; // version
	private String immediate; // 即刻生效
	
	private DeviceConfig currentDevice;
	/**
	 * Gets one entry per matching mobile element that closes, in document order.
	 */
	private List devices = new ArrayList();

	public String getVersion() {
		return version;
	}

	/**
	 * currentDevice is replaced at each matching start tag, so this is the last match, or null if
	 * there was none.
	 */
	public DeviceConfig getDevice() {
		return currentDevice;
	}

	// 获取所有设备的列表
	public List getDevices() {
		return devices;

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is stored only once a matching device has started, and each chunk is appended to
		// the text gathered since the current element started.
		if (currentDevice != null) {
			// A parser may deliver one element's text in several chunks, so the chunks are
			// concatenated.
			text += new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Field elements are recorded only inside the matching mobile element; an element name not
		// listed here is ignored.
		if (inDevice) {
			// Each stored field clears the buffer. Unknown element names leave it to be cleared at
			// the next start tag.
			if (currentDevice != null && "factory".equals(localName)) {
				currentDevice.setFactory(text);
				text = "";
			} else if (currentDevice != null && "MinAmplitude".equals(localName)) { // 最小可用振幅
				currentDevice.setMinAmplitude(text);
				text = "";
			} else if (currentDevice != null && "PCMBuffer".equals(localName)) {// PCM播放buffer
				currentDevice.setPcmBuffer(text);
				text = "";
			} else if (currentDevice != null && "SampleRate".equals(localName)) {// 播放音频采样率
				currentDevice.setSampleRate(text);
				text = "";
			} else if (currentDevice != null
					&& "ResponseDelayFir".equals(localName)) {
				currentDevice.setResponseDelayFir(text);// 首次响应延时
				text = "";
			} else if (currentDevice != null && "Timeout".equals(localName)) {// 读板子应答数据超时
				currentDevice.setTimeout(text);
				text = "";
			} else if (currentDevice != null && "PlayDelay".equals(localName)) {// 发送数据到板子之间的延时
				currentDevice.setPlayDelay(text);
				text = "";
			} else if (currentDevice != null
					&& "InitTrackArgs".equals(localName)) {// 设置播放参数
				currentDevice.setInitTrackArgs(text);
				text = "";
			} else if (currentDevice != null
					&& "_support_3675_only".equals(localName)) {// 仅支持3675标记
				currentDevice.setSupport3675Only(text);
				text = "";
			} else if (currentDevice != null
					&& "MaxAmplitude".equals(localName)) {// 最大可用振幅
				currentDevice.setMaxAmplitude(text);
				text = "";
			} else if (currentDevice != null
					&& "ResponseDelay".equals(localName)) {
				currentDevice.setResponseDelay(text);// 响应延时
				text = "";
			} else if (currentDevice != null
					&& "ResponsePreLength".equals(localName)) {// 响应小包长度
				currentDevice.setResponsePreLength(text);
				text = "";
			} else if (currentDevice != null && "PreLength".equals(localName)) {// 插入前导零长度
				currentDevice.setPreLength(text);
				text = "";
			} else if (currentDevice != null && "EndLength".equals(localName)) {// 插入尾部零长度
				currentDevice.setEndLength(text);
				text = "";
			} else if (currentDevice != null && "deviceType".equals(localName)) {
				currentDevice.setDeviceType(text);
				text = "";
			} else if (currentDevice != null && "mobile".equals(localName)) {
				// currentDevice is not cleared here, so getDevice still returns this device after
				// its element closes.
				inDevice = false;
				devices.add(currentDevice);
			}
		}
		// The version value comes from the start tag's attribute, so the end tag only clears the
		// flag.
		if (inVersion) { // 处理版本号
			if ("version".equals(localName))
			
				inVersion = false;

		}
		if (inImmediate) { // 处理是否立即生效
			if ("immediate".equals(localName)) {
				// An immediate element outside a matching device is skipped; when it sits inside
				// one, it is read after the field checks above.
				if (currentDevice != null) {
					currentDevice.setImmediate(text);
				}
				text = "";
				inImmediate = false;
			}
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
		// Clearing here means each leaf field gets only its own text, not whitespace left over
		// from earlier elements.
		text = "";

		
		String m = Build.MODEL;
		
		
		// Exact, case-sensitive comparison; a mobile element without a model attribute never
		// matches.
		if ("mobile".equals(localName) && m.equals(attributes.getValue("model"))) {// 判别是哪个型号
			currentDevice = new DeviceConfig();
			currentDevice.setModel(attributes.getValue("model"));
			inDevice = true;
		}
		// Version elements are read wherever they appear, whether or not they sit inside a
		// matching device.
		if ("version".equals(localName)) {
			version = attributes.getValue("version");
			inVersion = true;
		}
		if ("immediate".equals(localName)) {
			inImmediate = true;
		}

	}
}
