/*
 * Holds one device's audio settings, all kept as text, filled by MobileConfigHandler from a mobile
 * element whose model matched and read by DovilaConfig. DovilaConfig skips any value equal to the
 * literal "n" and parses every other value with Integer.valueOf, so any other non-numeric text
 * makes that parse throw. getPreLength is the one accessor with logic: it raises small numbers and
 * writes the raised value back into the field.
 */
package com.cylalix.audio.config.mobile4;

public class DeviceConfig {

    private String deviceType;

    /**
     * Set from the factory element's text.
     */
    private String factory;

    /**
     * Set from the model attribute of the matching mobile element, so it always equals Build.MODEL
     * at parse time.
     */
    private String model;

    /**最小音量*/
    private String minAmplitude;
    /**缓冲区大小*/
    private String pcmBuffer;
    /**采样率*/
    private String sampleRate;

    /**
     * Sent once by DovilaConfig.applyConfig as a response-delay command between the sample rate
     * and timeout steps; checkConfig never sends it.
     */
    private String responseDelayFir;
    /**超时时间*/
    private String timeout;
    /**播放延时*/
    private String playDelay;
    /**初始化Track缓冲区参数*/
    private String initTrackArgs;

    /**仅支持3675*/
    private String support3675Only;

    /**最大音量*/
    private String maxAmplitude;

    /**
     * Sent twice by applyConfig after every other setting, alternating with responsePreLength, and
     * its send result is ignored.
     */
    private String responseDelay;
    /**前导长度*/
    private String responsePreLength;

    /**
     * Read only through getPreLength, which changes the stored value on read.
     */
    private String preLength;

    /**
     * Passed to the driver's end-length setter as the last step of applyConfig and checkConfig.
     */
    private String endLength;

    /**是否需要立刻试用*/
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

    public String getPreLength() {
        // 数值小于10时按10处理，非数字保持原样
        try{
            // Example: "4" becomes "10", and the field is overwritten, so later reads also return
            // "10"; "12" is kept. A null or "n" makes valueOf throw; the empty catch swallows that
            // and the value is returned as it was, so the "n" skip in DovilaConfig still works.
            if (Integer.valueOf(preLength).intValue() < 10) {
                preLength = "10";
            }
        }
        catch(Exception e){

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
