/*
 * Extends the base reply with five bank card result fields. They are public and also have getters
 * and setters, so callers can use either form.
 */
package com.lorritor.model;

public class OcrBankResponse extends BaseResponse {
    public String bankCardPhoto;
    public String bankName;
    public String bankCardNo;
    public String cardType;
    public String orgCode;

    /**
     * The explicit empty constructor runs the empty base constructor, which leaves the base json
     * null, so getJsonString returns null for instances made this way.
     */
    public OcrBankResponse() {
    }

    public String getBankCardPhoto() {
        return bankCardPhoto;
    }

    public void setBankCardPhoto(String bankCardPhoto) {
        this.bankCardPhoto = bankCardPhoto;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Overrides the base toString, which returns JSON. It returns a labelled string of the five
     * card fields plus the inherited status fields and sessionId.
     */
    @Override
    public String toString() {
        return "OCRBankResponse{" +
                "bank_card_photo='" + bankCardPhoto + '\'' +
                ", bank_name='" + bankName + '\'' +
                ", bank_card_no='" + bankCardNo + '\'' +
                ", card_type='" + cardType + '\'' +
                ", org_code='" + orgCode + '\'' +
                ", errorcode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", success='" + success + '\'' +
                ", session_id='" + sessionId + '\'' +
                '}';
    }
}
