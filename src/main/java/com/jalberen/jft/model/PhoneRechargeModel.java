/*
 * Gathers a phone top-up: a flag marking it as a phone recharge, the target number, the face value
 * and the coupon id. The flag starts false and is read through getPhoneRecharge, not an is-
 * prefixed getter.
 */
package com.jalberen.jft.model;

public class PhoneRechargeModel {

    //手机充值
    private boolean isPhoneRecharge;
    //充值手机号码
    private String PhoneNumber;
    //充值面值
    private String PhoneValue;
    //卡券id
    private String CardID;

    public void setPhoneRecharge(boolean phoneRecharge) {
        isPhoneRecharge = phoneRecharge;
    }

    public boolean getPhoneRecharge() {
        return isPhoneRecharge;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneValue(String phoneValue) {
        PhoneValue = phoneValue;
    }

    public String getPhoneValue() {
        return PhoneValue;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getCardID() {
        return CardID;
    }
}
