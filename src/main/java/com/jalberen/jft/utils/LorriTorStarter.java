package com.jalberen.jft.utils;

import android.content.Context;

import com.lorritor.config.a_2;
import com.lorritor.config.e_2;
import com.lorritor.component.CompareItemSession;
import com.lorritor.component.b_2;
import com.lorritor.component.f_2;
import com.lorritor.common.l;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 启动工具类
 */
public class LorriTorStarter {

 	private static final String pubKey = "YOUR_PUB_KEY";//公钥
	private static final String securityKey ="YOUR_SECURITY_KEY";//签名私钥

	/**
	 * Chains the SDK builder from the signed request and hands it the context, which starts the
	 * flow; any exception is only printed, so the callback may never fire.
	 */
	public static void startVerification(Context context,e_2 jsonCallback){
		try {
			buildRequest(jsonCallback).
					a(b_2.a().a(true)).
					a(b_2.b()).
					a(b_2.e().
							a(f_2.a(CompareItemSession.a_2.PHOTO_IDENTIFICATION)).
							b(f_2.a(CompareItemSession.a_2.PHOTO_LIVING))).
					a(b_2.f().
							a(f_2.a(CompareItemSession.a_2.PHOTO_LIVING))).
					a(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建请求参数 <br />
	 * 签名方式 sign = l.a("pub_key=商户公钥串|partner_order_id=商户生成的订单号|sign_time=签名时间|security_key=商户私钥串")
	 */
	private static a_2 buildRequest(e_2 jsonCallback) {
		// The order id embeds the current millisecond, so two calls in the same millisecond get
		// the same id.
		String orderId = "jft_" + System.currentTimeMillis();
		// The sign time is local time to the second, e.g. 20240101093005 style digits, in the same
		// form that goes into the signed string.
		String signTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The field order and the "|" separators must match the format in the doc comment above,
		// or the sign will not verify.
		String sb ="pub_key=" + pubKey + "|partner_order_id=" + orderId + "|sign_time=" + signTime + "|security_key=" + securityKey;
		String sign= l.a(sb);
		System.out.println(sign);
		return new a_2(orderId,//orderId
				pubKey, signTime, sign, jsonCallback);
	}

}
