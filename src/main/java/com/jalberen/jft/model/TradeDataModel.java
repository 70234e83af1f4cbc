/*
 * Carries a card swipe's results through a trade: the card data, the user's phone, the signature
 * id, serial and batch numbers, terminal time, retry flag and EA info, each with a plain getter
 * and setter.
 */
package com.jalberen.jft.model;

import com.torrofen.devicelibrary.model.CardInfo2;

import java.io.Serializable;

/**
 * Java serialization of this object succeeds only if the CardInfo2 held in cardResult is itself
 * serializable, because that field is not transient. With no serialVersionUID declared, the JVM
 * derives one from the class shape, so adding or removing fields changes it.
 */
public class TradeDataModel implements Serializable {
    //刷卡交易相关数据
    private CardInfo2 cardResult;
    //用户手机号码
    private String phoneNumber;
    //签名Id
    private String signatureUUID;
    //流水号
    private String flowingNo;
    //批次号
    private String batNo;
    //终端交易时间
    private String transferTime;
    //交易重试标识
    private String t0Flag;

    //EA信息
    private String EA;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public CardInfo2 getCardResult() {
        return cardResult;
    }

    public void setCardResult(CardInfo2 cardResult) {
        this.cardResult = cardResult;
    }

    public String getSignatureUUID() {
        return signatureUUID;
    }

    public void setSignatureUUID(String signatureUUID) {
        this.signatureUUID = signatureUUID;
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
    public String getEA() {
        return EA;
    }

    public void setEA(String EA) {
        this.EA = EA;
    }
}
