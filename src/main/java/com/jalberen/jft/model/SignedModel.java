/*
 * Collects the data for a card signing request: card number, mobile, id type and id number, an SMS
 * key, an auth message and the original transaction id. Each field is a string with a plain getter
 * and setter. No check or conversion is applied, so values reach callers exactly as they were set,
 * and any field never set stays null.
 */
package com.jalberen.jft.model;

public class SignedModel {
    private String accNo;
    private String mobile;
    private String IDTp;
    private String idNo;
    private String smsKey;
    private String authMsg;

    private String oriTrxId;

    public String getOriTrxId() {
        return oriTrxId;
    }

    public void setOriTrxId(String oriTrxId) {
        this.oriTrxId = oriTrxId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIDTp() {
        return IDTp;
    }

    public void setIDTp(String IDTp) {
        this.IDTp = IDTp;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public void setAuthMsg(String authMsg) {
        this.authMsg = authMsg;
    }
}
