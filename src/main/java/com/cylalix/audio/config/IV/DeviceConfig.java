/*
 * Holds one device's settings as raw strings: MobileConfigHandler fills them from XML element text
 * and DovilaConfig reads them back. DovilaConfig treats the string "n" as unset and parses any
 * other value as an integer. Each accessor is a plain get/set pair except getPreLength, which
 * raises a parsable value below 10 to "10" and stores that back in the field before returning it.
 */
package com.cylalix.audio.config.IV;

public class DeviceConfig {
    private String deviceType;
    private String factory;
    private String model;
    private String minAmplitude;
    private String pcmBuffer;
    private String sampleRate;
    private String responseDelayFir;
    private String timeout;
    private String playDelay;
    private String initTrackArgs;
    /**
     * DovilaConfig.configureDevice lower-cases this and compares it with "s" to decide whether the
     * 3675 settings may be tried after the 14700 ones fail.
     */
    private String support3675Only;
    private String maxAmplitude;
    private String responseDelay;
    private String responsePreLength;
    private String preLength;
    private String endLength;
    /**
     * Set only from an immediate element. DovilaConfig.loadConfigFromString compares it with
     * "true" to decide whether to apply the parsed config at once.
     */
    private String immediate;

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFactory() {
        return this.factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMinAmplitude() {
        return this.minAmplitude;
    }

    public void setMinAmplitude(String minAmplitude) {
        this.minAmplitude = minAmplitude;
    }

    public String getPcmBuffer() {
        return this.pcmBuffer;
    }

    public void setPcmBuffer(String pcmBuffer) {
        this.pcmBuffer = pcmBuffer;
    }

    public String getSampleRate() {
        return this.sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getResponseDelayFir() {
        return this.responseDelayFir;
    }

    public void setResponseDelayFir(String responseDelayFir) {
        this.responseDelayFir = responseDelayFir;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getPlayDelay() {
        return this.playDelay;
    }

    public void setPlayDelay(String playDelay) {
        this.playDelay = playDelay;
    }

    public String getInitTrackArgs() {
        return this.initTrackArgs;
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
	 * Reading also changes the field. For preLength "4" the parse gives 4, so the field becomes
	 * "10" and "10" is returned. Text that does not parse, such as "n" or null, lands in the empty
	 * catch and is returned unchanged, so the "n" check in DovilaConfig still sees it.
	 */
	public String getPreLength() {
		// 前置0长度小于10时按10处理
		try{
			int len = Integer.valueOf(preLength).intValue();
			
			if (len < 10) {
				preLength = "10";
			}
		}catch(Exception e){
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
