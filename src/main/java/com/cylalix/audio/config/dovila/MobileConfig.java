/*
 * Holds one device profile parsed by MobileConfigHandler, with every value kept as the raw element
 * text. DovilaConfig treats the value "n" as leaving that setting untouched. Only getPreLength
 * does more than return its field: it rewrites small numbers in place.
 */
package com.cylalix.audio.config.dovila;

/**
 * 声讯音频配置数据实体类
 */
public class MobileConfig {
	/**type大类*/
	private String deviceType;
	/**厂家名称**/
	private String factory;
	/**机型**/
	private String model;
	/**最小有效阀值**/
	private String minAmplitude;
	/**PCM预留缓存**/
	private String pcmBuffer;
	/**采样率**/
	private String sampleRate;
	/**初次发送命令等待时间**/
	private String responseDelayFir;
	/**按键间隔等待时间**/
	private String timeout;
	/**回放延迟**/
	private String playDelay;
	/**音轨缓冲区大小**/
	private String initTrackArgs;
	/**是否支持3675组包**/
	private String support3675Only;
	/**最大有效声音幅度**/
	private String maxAmplitude;
	/**最可靠的响应时长**/
	private String responseDelay;
	/**最适合的头部长度**/
	private String responsePreLength;
	/**HeadLength头部长度**/
	private String preLength;
	/**尾部长度**/
	private String endLength;
	/**是否允许立即执行**/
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
	/**
	 * Set from the mobile element's model attribute, which the handler has already matched against
	 * Build.MODEL.
	 */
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
	/**
	 * applyConfig reads this as the initSDK sample rate, and the apply methods also pass it to
	 * setSampleRate.
	 */
	public String getSampleRate() {
		return sampleRate;
	}
	public void setSampleRate(String sampleRate) {
		this.sampleRate = sampleRate;
	}
	/**
	 * Only applyMobileConfig uses this, sending it as a response-delay command just before the
	 * timeout.
	 */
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
	/**
	 * applyConfig lowercases this and compares it with "s", so "S" also selects the type 0
	 * fallback.
	 */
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
	/**
	 * Together with getResponsePreLength, this is sent twice at the end of applyMobileConfig, and
	 * the replies are ignored.
	 */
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
     * 获取头部长度，小于10时取10
     * @return String 头部长度
     * **/
	public String getPreLength() {
		// Mutates the field, so the first read of a small value fixes it at "10". Example: "4"
		// becomes "10", while "12" stays. A non-numeric value such as "n", or null, makes
		// Integer.valueOf throw; the exception is swallowed and the value is returned unchanged,
		// which keeps the "n" check in DovilaConfig working.
		try{
    		if(Integer.valueOf(preLength).intValue() < 10){
    			preLength = "10";
    		}
    	}catch(Exception exp){}
		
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
	/**
	 * parseConfig applies the profile at once only when this is exactly "true", compared
	 * case-sensitively.
	 */
	public String getImmediate() {
		return immediate;
	}
	public void setImmediate(String immediate) {
		this.immediate = immediate;
	}
}
