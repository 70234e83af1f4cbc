package com.elvotro.cswiper;

/**
 * 表计数据模型
 */
public class MeterData {

    /** 设备ID */
    public String deviceId;
    /** 用户编码 */
    public String userCode;
    /** 软件版本号 */
    public String version;

    /** 会话密钥 */
    public byte[] sessionKey = null;
    /** 挑战字 */
    public byte[] challenge = null;
    /** 加密块 */
    public byte[] encryptedBlock = null;
    /** 设备响应包 */
    public byte[] response = null;
    /** 签名数据 */
    public byte[] signature = null;

    /**
     * 获取设备ID
     * @return 设备ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置设备ID
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取用户代码
     * @return 用户代码
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * 设置用户代码
     * @param userCode 用户代码
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * 获取软件版本
     * @return 软件版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置软件版本
     * @param version 软件版本
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取会话密钥
     * @return 会话密钥
     */
    public byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * 设置会话密钥
     * @param sessionKey 会话密钥
     */
    public void setSessionKey(byte[] sessionKey) {
        // The array is stored as is; a later change to the caller's array also changes this key.
        this.sessionKey = sessionKey;
    }

    /**
     * 获取 Challenge 数据
     * @return Challenge 数据
     */
    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * 设置 Challenge 数据
     * @param challenge Challenge 数据
     */
    public void setChallenge(byte[] challenge) {
        // Stores the reference directly; no check is made on the array's length.
        this.challenge = challenge;
    }

    /**
     * 获取加密分组
     * @return 加密分组
     */
    public byte[] getEncryptedBlock() {
        return encryptedBlock;
    }

    /**
     * 设置加密分组
     * @param encryptedBlock 加密分组
     */
    public void setEncryptedBlock(byte[] encryptedBlock) {
        // Stores the reference directly, and a null value is kept as null.
        this.encryptedBlock = encryptedBlock;
    }

    /**
     * 获取签名数据
     * @return 签名数据
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * 设置签名数据
     * @param signature 签名数据
     */
    public void setSignature(byte[] signature) {
        // The same array instance stays shared with the caller.
        this.signature = signature;
    }

    /**
     * 获取会话响应数据
     * @return 会话响应数据
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * 设置会话响应数据
     * @param response 会话响应数据
     */
    public void setResponse(byte[] response) {
        // The same array instance stays shared with the caller.
        this.response = response;
    }

    /**
     * 帧类型
     */
    public int frameType;
    /**
     * 序列号
     */
    public int sequence;
    /**
     * 通道号
     */
    public int channel;
    /**
     * 原始时间戳
     */
    public String timestamp;
    /**
     * 表型号
     */
    public String model;
    /**
     * 制造商
     */
    public String manufacturer;
    /**
     * 区/楼栋编号
     */
    public String location;
    /**
     * 获取帧类型
     * @return 帧类型
     */
    public int getFrameType() {
        return frameType;
    }

    /**
     * 设置帧类型
     * @param frameType 帧类型
     */
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    /**
     * 获取序列号
     * @return 序列号
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * 设置序列号
     * @param sequence 序列号
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 获取通道号
     * @return 通道号
     */
    public int getChannel() {
        return channel;
    }

    /**
     * 设置通道号
     * @param channel 通道号
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * 获取时间戳
     * @return 原始时间戳
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * 设置时间戳
     * @param timestamp 原始时间戳
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取表型号
     * @return 表型号
     */
    public String getModel() {
        return model;
    }

    /**
     * 设置表型号
     * @param model 表型号
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * 获取制造商
     * @return 制造商
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * 设置制造商
     * @param manufacturer 制造商
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * 获取区/楼栋编号
     * @return 区/楼栋编号
     */
    public String getLocation() {
        return location;
    }

    /**
     * 设置区/楼栋编号
     * @param location 区/楼栋编号
     */
    public void setLocation(String location) {
        this.location = location;
    }
}
