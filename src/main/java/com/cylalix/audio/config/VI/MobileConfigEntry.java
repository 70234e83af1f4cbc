/*
 * Holds one device's settings exactly as text taken from the config XML; MobileConfigHandler fills
 * it and DovilaConfig reads it. No value is converted or checked when set, and an element the XML
 * leaves out stays null. The string "n" is the marker DovilaConfig treats as skip this setting.
 * Only getPreLength alters what it returns.
 */
package com.cylalix.audio.config.VI;

public class MobileConfigEntry {
    private String deviceType;
    private String factory;
    /**
     * Taken from the mobile element's model attribute, which the handler only accepts when it
     * equals Build.MODEL.
     */
    private String model;
    private String minAmplitude;
    private String pcmBuffer;
    /**
     * autoConfigure reads "n" here as 44100, while applySettings reads it as skip.
     */
    private String sampleRate;
    /**
     * Sent through the same 7-byte command as responseDelay, but only once. responseDelay and
     * responsePreLength are sent twice at the end of applySettings.
     */
    private String responseDelayFir;
    private String timeout;
    private String playDelay;
    private String initTrackArgs;
    /**
     * DovilaConfig.autoConfigure compares this case-insensitively with "s" to permit a MODE_3675
     * fallback; a null value makes that call throw.
     */
    private String support3675Only;
    private String maxAmplitude;
    private String responseDelay;
    private String responsePreLength;
    private String preLength;
    private String endLength;
    /**
     * Filled from an immediate element. DovilaConfig.parseConfig applies the entry at once only
     * when this is exactly "true".
     */
    private String immediate;

    public MobileConfigEntry() {
    }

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
        return this.support3675Only;
    }

    public void setSupport3675Only(String support3675Only) {
        this.support3675Only = support3675Only;
    }

    public String getMaxAmplitude() {
        return this.maxAmplitude;
    }

    public void setMaxAmplitude(String maxAmplitude) {
        this.maxAmplitude = maxAmplitude;
    }

    public String getResponseDelay() {
        return this.responseDelay;
    }

    public void setResponseDelay(String responseDelay) {
        this.responseDelay = responseDelay;
    }

    public String getResponsePreLength() {
        return this.responsePreLength;
    }

    public void setResponsePreLength(String responsePreLength) {
        this.responsePreLength = responsePreLength;
    }

    // Numeric values below 10 are raised to 10; non-numeric values are returned unchanged.
    public String getPreLength() {
        // The getter rewrites the field, so once "5" has been read, the stored value and every
        // later read are "10"; "-3" likewise becomes "10". For null, "n" or other non-numeric
        // text, Integer.valueOf throws, the exception is swallowed and the text comes back
        // unchanged.
        try {
            int value = Integer.valueOf(this.preLength).intValue();
            if(value < 10) {
                this.preLength = "10";
            }
        } catch (Exception ignored) {
        }

        return this.preLength;
    }

    public void setPreLength(String preLength) {
        this.preLength = preLength;
    }

    public String getEndLength() {
        return this.endLength;
    }

    public void setEndLength(String endLength) {
        this.endLength = endLength;
    }

    public String getImmediate() {
        return this.immediate;
    }

    public void setImmediate(String immediate) {
        this.immediate = immediate;
    }
}
