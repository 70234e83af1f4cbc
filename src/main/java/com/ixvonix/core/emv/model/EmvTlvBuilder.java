/*
 * Collects EMV card and terminal data elements as hex text through plain setters and getters, and
 * turns a fixed subset of them into one hex TLV string. The static buildTlv reads 21 of the fields
 * through their getters and converts each with HexUtil.hexToBytes. It stores the bytes in a map
 * keyed by tag and passes that map, with a separate array giving the tag sequence, to
 * TlvMapCodec.encodeNonEmptyTlv. The resulting bytes are turned back into hex. Callers fill an
 * instance first and then hand it to buildTlv, which builds fresh local state on every call.
 */
package com.ixvonix.core.emv.model;

import com.b.a.a.util.HexUtil;
import com.b.a.a.util.TlvMapCodec;

import java.util.HashMap;

/**
 * A mutable holder with no validation: every setter stores whatever text it is given, and buildTlv
 * is the only method with logic. Values are expected as hex text, because buildTlv feeds each
 * emitted one through HexUtil.hexToBytes.
 */
public class EmvTlvBuilder {

    /*
     * 应用主账号
     */
    private String pan;
    /*
     * 交易序列计数器
     */
    private String transactionSequenceCounter;
    /*
     * 卡产品标识信息
     */
    private String cardProductIdentity;
    /*
     * 应用失效日期
     */
    private String expiryDate;
    /*
     * 应用标签
     */
    private String applicationLabel;
    /*
     * 应用标识
     */
    private String applicationIdentifier;

    /*
     * 持卡人姓名
     */
    private String cardholderName;
    /*
     * 2磁道等效数据
     */
    private String trackTwoEquivalentData;
    /*
     * 应用主账号序号
     */
    private String sequenceNumber;
    /*
     * 发卡行国家代码
     */
    private String issuerCountryCode;
    /*
     * 交易货币指数
     */
    private String transactionCurrencyExponent;
    /*
     * 商户类别代码
     */
    private String merchantCategoryCode;
    /*
     * 商户标识
     */
    private String merchantIdentifier;
    /*
     * 终端标识
     */
    private String terminalIdentifier;
    /*
     * 应用版本号
     */
    private String applicationVersion;
    /*
     * 发卡行脚本模板 1
     */
    private String issuerScriptTemplateOne;
    /*
     * 发卡行脚本模板 2
     */
    private String issuerScriptTemplateTwo;
    /*
     * 输入方式
     */
    private String posEntryMode;
    /*
     * 交易时间
     */
    private String transactionTime;
    /*
     * 终端最低限额
     */
    private String terminalFloorLimit;
    /*
     * 发卡行代码表索引
     */
    private String issuerCodeTableIndex;
    /*
     * 发卡行认证数据
     */
    private String issuerAuthenticationData;
    /*
     * 应用密文
     */
    private String applicationCryptogram;
    /*
     * 密文信息数据
     */
    private String cryptogramInformationData;
    /*
     * 发卡行应用数据
     */
    private String issuerApplicationData;
    /*
     * 不可预知数
     */
    private String unpredictableNumber;
    /*
     * 应用交易计数器
     */
    private String applicationTransactionCounter;
    /*
     * 终端验证结果
     */
    private String terminalVerificationResults;
    /*
     * 交易日期
     */
    private String transactionDate;
    /*
     * 交易状态信息
     */
    private String transactionStatusInformation;
    /*
     * 交易类型
     */
    private String transactionType;
    /*
     * 授权金额
     */
    private String amountAuthorized;
    /*
     * 授权响应码 (8A)
     */
    private String authorizationResponseCode;
    /*
     * 授权码 (89)
     */
    private String authorizationCode;
    /*
     * 交易货币代码
     */
    private String transactionCurrencyCode;
    /*
     * 应用交互特征
     */
    private String applicationInterchangeProfile;
    /*
     * 终端国家代码
     */
    private String terminalCountryCode;
    /*
     * 其他金额
     */
    private String amountOther;
    /*
     * 终端性能
     */
    private String terminalCapabilities;
    /*
     * CVM结果
     */
    private String cvmResults;
    /*
     * 终端类型
     */
    private String terminalType;
    /*
     * 接口设备序列号
     */
    private String interfaceDeviceSerialNumber;
    /*
     * 专用文件名称
     */
    private String dfName;

    /**
     * Static, so the holder to encode is passed in; it is only read, never changed. When adding a
     * tag, put it both into the map and into tagOrder at the position it should take in the
     * output. Today both list the same 21 tags in the same sequence.
     */
    public static String buildTlv(EmvTlvBuilder tlvBuilder) {
        // HashMap keeps no insertion order, so the order of the put calls below does not fix the
        // output order; that sequence is carried separately by tagOrder. A tag put twice would
        // keep only its last value.
        HashMap<String, byte[]> tlvs = new HashMap<>();

        // Each getter's hex text is converted to bytes here, before anything is encoded, so the
        // map holds raw values rather than strings.
        tlvs.put("9F26", HexUtil.hexToBytes(tlvBuilder.getApplicationCryptogram()));
        tlvs.put("9F27", HexUtil.hexToBytes(tlvBuilder.getCryptogramInformationData()));
        tlvs.put("9F10", HexUtil.hexToBytes(tlvBuilder.getIssuerApplicationData()));
        tlvs.put("9F37", HexUtil.hexToBytes(tlvBuilder.getUnpredictableNumber()));
        tlvs.put("9F36", HexUtil.hexToBytes(tlvBuilder.getApplicationTransactionCounter()));
        tlvs.put("95", HexUtil.hexToBytes(tlvBuilder.getTerminalVerificationResults()));
        tlvs.put("9A", HexUtil.hexToBytes(tlvBuilder.getTransactionDate()));
        tlvs.put("9C", HexUtil.hexToBytes(tlvBuilder.getTransactionType()));
        tlvs.put("9F02", HexUtil.hexToBytes(tlvBuilder.getAmountAuthorized()));
        tlvs.put("5F2A", HexUtil.hexToBytes(tlvBuilder.getTransactionCurrencyCode()));
        tlvs.put("82", HexUtil.hexToBytes(tlvBuilder.getApplicationInterchangeProfile()));
        tlvs.put("9F1A", HexUtil.hexToBytes(tlvBuilder.getTerminalCountryCode()));
        tlvs.put("9F03", HexUtil.hexToBytes(tlvBuilder.getAmountOther()));
        tlvs.put("9F33", HexUtil.hexToBytes(tlvBuilder.getTerminalCapabilities()));
        tlvs.put("9F34", HexUtil.hexToBytes(tlvBuilder.getCvmResults()));
        tlvs.put("9F35", HexUtil.hexToBytes(tlvBuilder.getTerminalType()));
        // Tag 84 is filled from dfName; applicationIdentifier is not read anywhere in this method.
        tlvs.put("84", HexUtil.hexToBytes(tlvBuilder.getDfName()));
        tlvs.put("9F41", HexUtil.hexToBytes(tlvBuilder.getTransactionSequenceCounter()));
        tlvs.put("9F09", HexUtil.hexToBytes(tlvBuilder.getApplicationVersion()));
        tlvs.put("9F1E", HexUtil.hexToBytes(tlvBuilder.getInterfaceDeviceSerialNumber()));
        // 9F63 is the last tag put, matching the end of tagOrder. Fields not named in this method,
        // such as pan, expiryDate and cardholderName, never reach the output.
        tlvs.put("9F63", HexUtil.hexToBytes(tlvBuilder.getCardProductIdentity()));

        // 标签的输出顺序
        String[] tagOrder = new String[]{
                "9F26",
                "9F27",
                "9F10",
                "9F37",
                "9F36",
                "95",
                "9A",
                "9C",
                "9F02",
                "5F2A",
                "82",
                "9F1A",
                "9F03",
                "9F33",
                "9F34",
                "9F35",
                "84",
                "9F41",
                "9F09",
                "9F1E",
                "9F63"};

        // The codec gets the tag-to-bytes map and the order array and returns bytes; bytesToHex
        // turns them back into text. Callers therefore receive hex, and must convert again if they
        // need raw bytes.
        return HexUtil.bytesToHex(TlvMapCodec.encodeNonEmptyTlv(tlvs, tagOrder));
    }


    public String getPan() {
        return pan;
    }

    /**
     * buildTlv does not read pan, so a value set here stays out of the TLV string.
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    /**
     * Hex text that buildTlv emits under tag 9F41.
     */
    public void setTransactionSequenceCounter(String transactionSequenceCounter) {
        this.transactionSequenceCounter = transactionSequenceCounter;
    }

    public String getCardProductIdentity() {
        return cardProductIdentity;
    }

    /**
     * Hex text that buildTlv emits under tag 9F63, the last tag in the output order.
     */
    public void setCardProductIdentity(String cardProductIdentity) {
        this.cardProductIdentity = cardProductIdentity;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Not read by buildTlv; kept only for callers of getExpiryDate.
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    /**
     * Not read by buildTlv; tag 84 in the output comes from dfName.
     */
    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * Not read by buildTlv, so the cardholder name is never part of the encoded string.
     */
    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getTrackTwoEquivalentData() {
        return trackTwoEquivalentData;
    }

    /**
     * Not read by buildTlv; track-two data stays out of the TLV output.
     */
    public void setTrackTwoEquivalentData(String trackTwoEquivalentData) {
        this.trackTwoEquivalentData = trackTwoEquivalentData;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public String getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public void setTransactionCurrencyExponent(String transactionCurrencyExponent) {
        this.transactionCurrencyExponent = transactionCurrencyExponent;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * Hex text that buildTlv emits under tag 9F09.
     */
    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getIssuerScriptTemplateOne() {
        return issuerScriptTemplateOne;
    }

    public void setIssuerScriptTemplateOne(String issuerScriptTemplateOne) {
        this.issuerScriptTemplateOne = issuerScriptTemplateOne;
    }

    public String getIssuerScriptTemplateTwo() {
        return issuerScriptTemplateTwo;
    }

    public void setIssuerScriptTemplateTwo(String issuerScriptTemplateTwo) {
        this.issuerScriptTemplateTwo = issuerScriptTemplateTwo;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(String terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public String getIssuerCodeTableIndex() {
        return issuerCodeTableIndex;
    }

    public void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    public String getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(String issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    /**
     * Hex text that buildTlv emits under tag 9F26, the first tag in the output order.
     */
    public void setApplicationCryptogram(String applicationCryptogram) {
        this.applicationCryptogram = applicationCryptogram;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    /**
     * Hex text that buildTlv emits under tag 9F27.
     */
    public void setCryptogramInformationData(String cryptogramInformationData) {
        this.cryptogramInformationData = cryptogramInformationData;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    /**
     * Hex text that buildTlv emits under tag 9F10.
     */
    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    /**
     * Hex text that buildTlv emits under tag 9F37.
     */
    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    /**
     * Hex text that buildTlv emits under tag 9F36.
     */
    public void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public String getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    /**
     * Hex text that buildTlv emits under tag 95.
     */
    public void setTerminalVerificationResults(String terminalVerificationResults) {
        this.terminalVerificationResults = terminalVerificationResults;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * Hex text that buildTlv emits under tag 9A.
     */
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public String getTransactionType() {
        return transactionType;
    }

    /**
     * Hex text that buildTlv emits under tag 9C.
     */
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    /**
     * Hex text that buildTlv emits under tag 9F02; it is converted as hex, not parsed as a number.
     */
    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    /**
     * Hex text that buildTlv emits under tag 5F2A.
     */
    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    /**
     * Hex text that buildTlv emits under tag 82.
     */
    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    /**
     * Hex text that buildTlv emits under tag 9F1A.
     */
    public void setTerminalCountryCode(String terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getAmountOther() {
        return amountOther;
    }

    /**
     * Hex text that buildTlv emits under tag 9F03.
     */
    public void setAmountOther(String amountOther) {
        this.amountOther = amountOther;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    /**
     * Hex text that buildTlv emits under tag 9F33.
     */
    public void setTerminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public String getCvmResults() {
        return cvmResults;
    }

    /**
     * Hex text that buildTlv emits under tag 9F34.
     */
    public void setCvmResults(String cvmResults) {
        this.cvmResults = cvmResults;
    }

    public String getTerminalType() {
        return terminalType;
    }

    /**
     * Hex text that buildTlv emits under tag 9F35.
     */
    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getInterfaceDeviceSerialNumber() {
        return interfaceDeviceSerialNumber;
    }

    /**
     * Hex text that buildTlv emits under tag 9F1E.
     */
    public void setInterfaceDeviceSerialNumber(String interfaceDeviceSerialNumber) {
        this.interfaceDeviceSerialNumber = interfaceDeviceSerialNumber;
    }

    public void setAuthorizationResponseCode(String authorizationResponseCode) {
        this.authorizationResponseCode = authorizationResponseCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getDfName() {
        return dfName;
    }

    /**
     * Hex text that buildTlv emits under tag 84.
     */
    public void setDfName(String dfName) {
        this.dfName = dfName;
    }
}
