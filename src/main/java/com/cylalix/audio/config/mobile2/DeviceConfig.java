/*
 * Holds one phone model's audio settings as raw text, one string per XML child element.
 * MobileConfigHandler fills it field by field while parsing. DovilaConfig reads it, converts
 * numeric fields with Integer.valueOf and skips any field whose text is "n". Only getPreLength
 * changes a value when it is read.
 */
package com.cylalix.audio.config.mobile2;

/**
 * Every setting is stored as the text found in the XML, and none is checked when it is set.
 */
public class DeviceConfig {
	// 设备类型
	private String deviceType;

	// 厂商
	private String factory;

	// 型号
	private String model;

	// 最小可用振幅
	private String minAmplitude;

	// PCM播放buffer
	private String pcmBuffer;

	// 播放音频采样率
	private String sampleRate;

	// 首次响应延时
	private String responseDelayFir;

	// 读板子应答数据超时
	private String timeout;

	// 发送数据到板子之间的延时
	private String playDelay;

	// 设置播放参数
	private String initTrackArgs;
	
	// 仅支持3675标记
	private String support3675Only;

	// 最大可用振幅
	private String maxAmplitude;

	/**
	 * DovilaConfig sends this to the board twice, after the local settings; a failed send does not
	 * fail the configuration.
	 */
	private String responseDelay;// 响应延时

	private String responsePreLength;// 响应小包长度

	private String preLength; // 插入前导零长度

	private String endLength; // 插入尾部零长度

	/**
	 * loadConfigFromString applies the configuration at once only when this is exactly "true",
	 * case included; any other text only caches the configuration.
	 */
	private String immediate; // 即刻生效值,true 时立即应用配置

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMinAmplitude() {
		return minAmplitude;
	}

	public void setMinAmplitude(String minAmplitude) {
		this.minAmplitude = minAmplitude;
	}

	public String getPcmBuffer() {
		return pcmBuffer;
	}

	public void setPcmBuffer(String pcmBuffer) {
		this.pcmBuffer = pcmBuffer;
	}

	public String getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(String sampleRate) {
		this.sampleRate = sampleRate;
	}

	public String getResponseDelayFir() {
		return responseDelayFir;
	}

	public void setResponseDelayFir(String responseDelayFir) {
		this.responseDelayFir = responseDelayFir;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getPlayDelay() {
		return playDelay;
	}

	public void setPlayDelay(String playDelay) {
		this.playDelay = playDelay;
	}

	public String getInitTrackArgs() {
		return initTrackArgs;
	}

	public void setInitTrackArgs(String initTrackArgs) {
		this.initTrackArgs = initTrackArgs;
	}

	public String getSupport3675Only() {
		return support3675Only;
	}

	public void setSupport3675Only(String support3675Only) {
		this.support3675Only = support3675Only;
	}
	
	public String getMaxAmplitude() {
		return maxAmplitude;
	}

	public void setMaxAmplitude(String maxAmplitude) {
		this.maxAmplitude = maxAmplitude;
	}

	public String getResponseDelay() {
		return responseDelay;
	}

	public void setResponseDelay(String responseDelay) {
		this.responseDelay = responseDelay;
	}

	public String getResponsePreLength() {
		return responsePreLength;
	}

	public void setResponsePreLength(String responsePreLength) {
		this.responsePreLength = responsePreLength;
	}

	/**
	 * Parses the value as an integer and raises anything below 10 to "10". It writes that back
	 * into the field, so later reads also see "10". For example, "4" or "-3" become "10" and "25"
	 * stays "25".
	 */
	public String getPreLength() {

		try {
			if (Integer.valueOf(preLength).intValue() < 0x0a)
				preLength = "10";

		} catch (Exception e) {
			// 非数字时原样返回
		}

		// Text that is not an integer, such as the skip marker "n", ends in the catch and is
		// returned exactly as stored.
		return preLength;
	}

	public void setPreLength(String preLength) {
		this.preLength = preLength;
	}

	public String getEndLength() {
		return endLength;
	}

	public void setEndLength(String endLength) {
		this.endLength = endLength;
	}

	public String getImmediate() {
		return immediate;
	}

	public void setImmediate(String immediate) {
		this.immediate = immediate;
	}

}
