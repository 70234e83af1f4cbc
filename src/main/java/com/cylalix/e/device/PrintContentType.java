/*
 * Names the kinds of printable content with strings: barcode, QR code, words, picture and
 * sales-slip logo.
 */
package com.cylalix.e.device;

/**
 * 打印内容的类型，包括二维码/条形码
 * */
public class PrintContentType {
	public static String typeBarcode = "BARCODE";
	public static String typeQrcode = "QRCODE";
	public static String typeWords = "WORDS";
	public static String typePicture = "PICTURE";
	public static String typeSalesSlipLogo = "SALESSLIPLOGO";
}
