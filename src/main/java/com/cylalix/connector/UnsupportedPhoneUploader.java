/*
 * Background thread that sends one phone-information string to the server through
 * AudioConnector.uploadUnsupportPhone on a fixed URL and logs the reply.
 */
package com.cylalix.connector;

import android.util.Log;

/**
 * 上传音频连接失败的手机信息
 */
final class UnsupportedPhoneUploader extends Thread {
	
	final String info;	//手机信息
	UnsupportedPhoneUploader(String info){
		this.info = info;
	}
	
	public void run() {
		String resp = AudioConnector.uploadUnsupportPhone("1", info, "http://203.0.113.10:5001/DeviceConfigsServer/uploadUnsupportPhone");
		Log.d(AudioConnector.TAG, "上传音频连接失败的手机信息到服务器："+resp);
	}
}
