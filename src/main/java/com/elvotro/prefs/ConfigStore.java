/*
 * Stores four integer version numbers and two message strings in one private SharedPreferences
 * file, each behind a static get/set pair keyed by the constants below. Getters return 0 or null
 * when a key has never been saved. Setters write through commit, which blocks until the value is
 * saved. The integer setters ignore commit's result and return the value passed in, while the
 * string setters return whether the write succeeded.
 */
package com.elvotro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
	/**
	 * Every method opens this file with MODE_PRIVATE, so only this app can read it. Renaming the
	 * file would make all previously saved values unreachable.
	 */
	public static final String configFileName = "elvotro_config";
	/**
	 * The keys are public so other code can reach the same entries. Each key must keep a single
	 * type, because getInt on a key that holds a string throws ClassCastException.
	 */
	public static final String aidPackageNoKey = "elvotro_aid_package_no";
	public static final String pubkeyPackageNoKey = "elvotro_pubkey_package_no";
	public static final String inputCardMsgKey = "elvotro_input_card_msg";
	public static final String readCardMsgKey = "elvotro_read_card_msg";
	public static final String i21AidPackageNoKey = "elvotro_i21_aid_package_no";
	public static final String i21PubkeyPackageNoKey = "elvotro_i21_pubkey_package_no";
	/**
	 * All members are static, so an instance holds no state.
	 */
	public ConfigStore(){
	}
	
	//获取AID版本号
	public static int getAidPackageNo(Context ctx){
		int packageNo = 0;
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// A number that was never saved reads as 0, which a caller cannot tell apart from a stored
		// 0.
		packageNo = settings.getInt(aidPackageNoKey, 0);
		return packageNo;
		
	}
	
	//保存AID版本号
	public static int setAidPackageNo(Context ctx, int packageNo){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(aidPackageNoKey, packageNo);
		// The commit result is discarded, so a failed write is invisible to the caller.
		editor.commit();
		return packageNo;
	}
	
	//获取CAPK版本号
	public static int getPubkeyPackageNo(Context ctx){
		int packageNo = 0;
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		packageNo = settings.getInt(pubkeyPackageNoKey, 0);
		return packageNo;
	}
	
	//保存CAPK版本号
	public static int setPubkeyPackageNo(Context ctx, int packageNo){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(pubkeyPackageNoKey, packageNo);
		editor.commit();
		return packageNo;
	}
	
	//获取读卡信息
	public static String getReadCardMsg(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// This returns null until a message has been saved.
		return settings.getString(readCardMsgKey, null);
	}
	
	//保存读卡信息
	public static boolean setReadCardMsg(Context ctx, String msg){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Passing null for msg removes the key, so the next read returns null.
		editor.putString(readCardMsgKey, msg);
		// This is true only when the write reached storage.
		return editor.commit();
	}
	
	//获取输入卡号信息
	public static String getInputCardMsg(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		return settings.getString(inputCardMsgKey, null);
	}
	
	//保存输入卡号信息
	public static boolean setInputCardMsg(Context ctx, String msg){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(inputCardMsgKey, msg);
		return editor.commit();
	}
	
	/************************************** I21 配置信息 ************************************************************/
	
	//获取I21 AID版本号
	public static int getI21AidPackageNo(Context ctx){
		int packageNo = 0;
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// This key is separate from the one read by getAidPackageNo, so the two numbers change
		// independently and both start at 0.
		packageNo = settings.getInt(i21AidPackageNoKey, 0);
		return packageNo;
		
	}
	
	//保存I21 AID版本号
	public static int setI21AidPackageNo(Context ctx, int packageNo){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(i21AidPackageNoKey, packageNo);
		editor.commit();
		return packageNo;
	}
	
	//获取I21 CAPK版本号
	public static int getI21PubkeyPackageNo(Context ctx){
		int packageNo = 0;
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		packageNo = settings.getInt(i21PubkeyPackageNoKey, 0);
		return packageNo;
	}
	
	//保存I21 CAPK版本号
	public static int setI21PubkeyPackageNo(Context ctx, int packageNo){
		SharedPreferences settings = ctx.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// As with the other integer setters, a failed commit still returns packageNo.
		editor.putInt(i21PubkeyPackageNoKey, packageNo);
		editor.commit();
		return packageNo;
	}
	
	
}
