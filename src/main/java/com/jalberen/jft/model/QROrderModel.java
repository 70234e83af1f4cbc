/*
 * Holds the QR code text and the platform's transaction voucher number for a QR order.
 */
package com.jalberen.jft.model;

public class QROrderModel {
    private String qrCode;
    private String txnNo;

    /*
    qrcode[String]：二维码(文本)
    txnNo[String]：平台交易凭证号
    * */
}
