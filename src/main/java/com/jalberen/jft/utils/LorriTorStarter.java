/*
 * Starts an identity verification flow. It builds a signed request, then adds components for
 * cropped document OCR, a living capture, a face comparison between the identification photo and
 * the living photo, and an identity check on the living photo, and calls start with the given
 * context. Results reach jsonCallback through the imported AuthBuilder. Any exception thrown while
 * building or starting is only printed, and this code does not notify the callback.
 */
package com.jalberen.jft.utils;

import android.content.Context;

import com.lorritor.config.AuthBuilder;
import com.lorritor.config.JsonCallback;
import com.lorritor.component.CompareItemSession;
import com.lorritor.component.ComponentFactory;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.common.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 启动工具类
 */
public class LorriTorStarter {

 	/**
 	 * pubKey goes both into the signature string and to AuthBuilder; securityKey enters only the
 	 * signature string.
 	 */
 	private static final String pubKey = "YOUR_PUB_KEY";//公钥
	private static final String securityKey ="YOUR_SECURITY_KEY";//签名私钥

	public static void startVerification(Context context,JsonCallback jsonCallback){
		try {
			buildRequest(jsonCallback).
					addComponent(ComponentFactory.createOcr().setCropped(true)).
					addComponent(ComponentFactory.createLiving()).
					addComponent(ComponentFactory.createCompareFace().
							setFirstItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_IDENTIFICATION)).
							setSecondItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING))).
					addComponent(ComponentFactory.createIdVerify().
							setPhoto(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING))).
					start(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建请求参数 <br />
	 * 签名方式 sign = Md5Util.md5("pub_key=商户公钥串|partner_order_id=商户生成的订单号|sign_time=签名时间|security_key=商户私钥串")
	 */
	private static AuthBuilder buildRequest(JsonCallback jsonCallback) {
		// The order id is a fixed prefix plus the current millisecond, so two calls in the same
		// millisecond get the same id.
		String orderId = "jft_" + System.currentTimeMillis();
		// Sign time uses the device's default time zone and is formatted as 14 digits, from the
		// year down to the second.
		String signTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String sb ="pub_key=" + pubKey + "|partner_order_id=" + orderId + "|sign_time=" + signTime + "|security_key=" + securityKey;
		// The MD5 covers pub_key, partner_order_id, sign_time and security_key in that order,
		// joined by '|', so the orderId and signTime given to AuthBuilder must be the same values
		// used here.
		String sign= Md5Util.md5(sb);
		System.out.println(sign);
		return new AuthBuilder(orderId,//orderId
				pubKey, signTime, sign, jsonCallback);
	}

}
