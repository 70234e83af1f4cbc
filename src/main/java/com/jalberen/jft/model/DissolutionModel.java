/*
 * Carries a signing number and a bank card number as two plain strings with matching getters and
 * setters.
 */
package com.jalberen.jft.model;

public class DissolutionModel {
    //签约号
    private String sgnNo;
    //银行卡
    private String accNo;

    public String getSgnNo() {
        return sgnNo;
    }

    public void setSgnNo(String sgnNo) {
        this.sgnNo = sgnNo;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }
}
