/*
 * Holds one device entry's settings as raw strings, exactly as MobileConfigHandler read them from
 * the XML; only the pre length is checked here. DovilaConfig treats "n" as "leave this setting
 * alone" and parses the other values with Integer.valueOf when it applies them. The immediate and
 * _support_3675_only values are compared as text. Fields whose element was absent stay null.
 */
package com.cylalix.audio.config.mobile3;

public class MobileConfig {	
	private String deviceType;
	private String factory; 
	private String model; 
	private String timeout;
	private String responsePreLength;
	private String minAmplitude; 
	private String maxAmplitude;
	private String initTrackArgs; 
	private String playDelay;
	private String pcmBuffer; 
	private String preLength; 
	private String endLength;
	/**
	 * Read as text: "n" makes autoConfigure use 44100 and makes validateAndApply skip the sample
	 * rate step.
	 */
	private String sampleRate;
	private String responseDelay; 
	private String responseDelayFir;
	/**
	 * autoConfigure compares this with "s", ignoring case, before it will try the TYPE_3675 path.
	 */
	private String support3675Only;
	/**
	 * parseConfig applies the entry at once only when this is exactly "true".
	 */
	private String immediate;
	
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
	 * Numeric values below 10 are raised to 10, and the field itself is rewritten. So "4" and "-3"
	 * both read as "10" from then on, while "25" is returned unchanged.
	 */
	public String getPreLength() {
		try{
			if(Integer.valueOf(preLength) < 10){
				preLength = "10";
			}
		} catch (Exception e){
			// non-numeric values are returned unchanged
		}
		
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
