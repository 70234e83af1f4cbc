/*
 * Holds a QR payment's data as strings: serial number, amount and the amount before discount,
 * payer card number, mobile and name, account id hash, card kind, coupon info, and the terminal's
 * id, location and type.
 */
package com.jalberen.jft.model;

public class QRPayModel {
    private String txnNo;
        private String txnAmt;
    private String accNo;
    private String accountIdHash;
    private String cardAttr;
    private String couponInfo;
    private String deviceID;
    private String deviceLocation;
    private String deviceType;
    private String mobile;
    private String name;
    private String origTxnAmt;
    /*
        txnNo[String]：交易流水号
        txnAmt[String]：交易金额
        accNo[String]：付款银行卡卡号
        mobile[String]：付款账号手机号
        name[String]：姓名
        cardAttr[String]：卡账号种类
        accountIdHash[String]：出款账号标识id
        couponInfo[String]：优惠券信息
        origTxnAmt[String]：优惠前原始交易金额
        deviceID[String]：终端设备号
        deviceLocation[String]：终端地理位置
        deviceType[String]：终端类型
        * */
}
