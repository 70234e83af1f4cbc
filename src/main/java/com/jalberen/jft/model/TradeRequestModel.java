/*
 * Collects a card trade request as strings: entry mode, serial and batch numbers, amount, track 2
 * and 3 data, user and terminal ids, PIN, terminal time, retry and T0 flags, signature id, MAC, IC
 * data and card serial, card expiry, and further fields for top-ups, location and the order
 * number. Each field has a plain getter and setter that store the value unchanged, and toString
 * renders most of them on one line.
 */
package com.jalberen.jft.model;

public class TradeRequestModel {
    //输入方式
    private String inputMode;
    //流水号
    private String flowingNo;
    //批次号
    private String batNo;
    //交易金额
    private String amount;
    //二磁道
    private String track2;
    //三磁道
    private String track3;
    //用户ID（商户或用户编号）
    private String userId;
    //终端号
    private String terminalSn;
    //个人标识码
    private String pin;
    //终端交易时间
    private String transferTime;
    //交易重试标识
    private String t0Flag;
    //记录签名图片uuid
    private String signatureUUID;
    //刷卡T0开关
    private String tradeT0Flag;
    //是否使用实名结算
    private String isNameCertify;

    //MAC校验值
    private String mac;
    //IC卡数据域
    private String ic55;
    //IC卡序列号
    private String icCardSn;
    //卡有效期
    private String cardExpDate;
    //用户手机号
    private String mobile;
    //充值金额
    private String value;
    //卡券Id
    private String cardid;
    //模式选择
    private String isMposSelect;
    //纬度
    private String latitude;
    //经度
    private String longitude;
    //交易地址
    private String tradeAddress;
    //订单号
    private String payOrderNumber;

    /**
     * This mode choice, tradeT0Flag and isNameCertify are held as strings, not booleans, and their
     * values come only from callers.
     */
    public String getIsMposSelect() {
        return isMposSelect;
    }

    public void setIsMposSelect(String isMposSelect) {
        this.isMposSelect = isMposSelect;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardid() {
        return cardid;
    }

    /**
     * The expiry is stored exactly as given; its getter sits further down, after getTradeT0Flag.
     */
    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

    /**
     * Latitude and longitude are strings, and no numeric range is checked here.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTradeAddress() {
        return tradeAddress;
    }

    public void setTradeAddress(String tradeAddress) {
        this.tradeAddress = tradeAddress;
    }

    public String getIc55() {
        return ic55;
    }

    public void setIc55(String ic55) {
        this.ic55 = ic55;
    }

    public String getIcCardSn() {
        return icCardSn;
    }

    public void setIcCardSn(String icCardSn) {
        this.icCardSn = icCardSn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInputMode() {
        return inputMode;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public String getFlowingNo() {
        return flowingNo;
    }

    public void setFlowingNo(String flowingNo) {
        this.flowingNo = flowingNo;
    }

    public String getBatNo() {
        return batNo;
    }

    public void setBatNo(String batNo) {
        this.batNo = batNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTerminalSn() {
        return terminalSn;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    public String getT0Flag() {
        return t0Flag;
    }

    public void setT0Flag(String t0Flag) {
        this.t0Flag = t0Flag;
    }

    public String getSignatureUUID() {
        return signatureUUID;
    }

    public void setSignatureUUID(String signatureUUID) {
        this.signatureUUID = signatureUUID;
    }

    /**
     * tradeT0Flag is separate from t0Flag, and each is set on its own; toString reports only
     * t0Flag.
     */
    public String getTradeT0Flag() {
        return tradeT0Flag;
    }

    public void setTradeT0Flag(String tradeT0Flag) {
        this.tradeT0Flag = tradeT0Flag;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }

    public void setIsNameCertify(String isNameCertify) {
        this.isNameCertify = isNameCertify;
    }

    public String getIsNameCertify() {
        return isNameCertify;
    }

    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public void setPayOrderNumber(String payOrderNumber) {
        this.payOrderNumber = payOrderNumber;
    }

    @Override
    public String toString() {
        // Builds a single line labelled ITRequestTrade, not the class name, with name=value pairs
        // in field declaration order up to payOrderNumber. It leaves out tradeT0Flag,
        // isNameCertify, isMposSelect, latitude, longitude and tradeAddress, so these never show
        // in the output. Null fields print as "null" through string concatenation.
        return "ITRequestTrade [inputMode=" + inputMode + ", flowingNo=" + flowingNo + ", batNo=" + batNo + ", amount=" + amount + ", track2=" + track2
                + ", track3=" + track3 + ", userId=" + userId + ", terminalSn=" + terminalSn + ", pin=" + pin + ", transferTime=" + transferTime + ", t0Flag="
                + t0Flag + ", signatureUUID=" + signatureUUID + ", mac=" + mac + ", ic55=" + ic55 + ", icCardSn=" + icCardSn
                + "cardExpDate" + cardExpDate + ", mobile=" + mobile + ", value=" + value + ", cardid=" + cardid + ", payOrderNumber=" + payOrderNumber
                + "]";
    }
}
