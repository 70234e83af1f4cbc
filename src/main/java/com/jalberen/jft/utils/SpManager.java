/*
 * Stores app values in the private SharedPreferences file named after the package. Strings are
 * encrypted through CryptoUtils with its default AES key before writing and decrypted on read.
 * Ints, longs and booleans pass through the same encrypted path as their text form and are parsed
 * back, falling back to the caller's default when the key is absent or empty. Fixed-key wrappers
 * cover the POS bind lists, the first-enter flag and the per-terminal TerminalParams, which are
 * stored as Gson JSON under the terminal number. Writes use apply(), which updates memory at once
 * and writes to disk in the background.
 */
package com.jalberen.jft.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.TerminalParams;

/**
 * SpManager管理器
 * 加密保存数据
 */

public class SpManager {

    private static final String POS_BIND_LIST_KEY = "pos_bind_list";
    private static final String POS_BIND_DETAIL_LIST_KEY = "pos_bind_detail_list";
    private static final String CONNECTED_POS_KEY = "connected_pos";
    private static final String FIRST_ENTER_KEY = "first_enter";

    public static final String SHOW_WARNING_KEY = "show_warning";


    /**
     * Shared editor field, replaced on each removeKey or clearAll call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 获取SharedPreferences对象
     */
    public static SharedPreferences getPrefs() {
        return WalletApplication.getInstance().getSharedPreferences(
                WalletApplication.getInstance().getPackageName(),
                Context.MODE_PRIVATE);
    }


    /**
     * 判断工作密钥是否有效
     * 距上次更新超过36小时则判断密钥无效
     */
    public static boolean isWorkKeyValid() {
        // Reads through the encrypted getLong, so the time must have been saved with saveLong
        // under this key; -1 means nothing is stored.
        long updateKeyTime = SpManager.getLong("UpdateWorkKey_Time", -1);
        if (updateKeyTime == -1) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long rgt = currentTime - updateKeyTime;
        // The window is 36*60*60*1000 = 129,600,000 ms, which fits in an int. A stored time of 0
        // or below counts as invalid.
        return updateKeyTime > 0 && rgt < 36 * 60 * 60 * 1000;
    }


    /**
     * 保存pos机绑定列表
     */
    public static void savePosBindList(String trxPosList) {
        saveEncryptedValue(POS_BIND_LIST_KEY, trxPosList);
    }

    /**
     * 获取pos机绑定列表
     */
    public static String getPosBindList() {
        return getDecryptedStringOrEmpty(POS_BIND_LIST_KEY);
    }

    /**
     * 清空pos绑定列表
     */
    public static void clearPosBindList() {
        removeKey(POS_BIND_LIST_KEY);
    }

    /**
     * 保存pos机绑定列表详情
     */
    public static void savePosBindDetailList(String trxPosDetailList) {
        saveEncryptedValue(POS_BIND_DETAIL_LIST_KEY, trxPosDetailList);
    }

    /**
     * 获取pos机绑定列表详情
     */
    public static String getPosBindDetailList() {
        return getDecryptedStringOrEmpty(POS_BIND_DETAIL_LIST_KEY);
    }

    /**
     * 清空pos绑定列表详情
     */
    public static void clearPosBindDetailList() {
        removeKey(POS_BIND_DETAIL_LIST_KEY);
    }


    /**
     * 清除更新的batNo
     */
    public static void clearBatNo() {
        removeKey("batNo");
    }

    /**
     * 清除更新的flowingNo
     */
    public static void clearFlowingNo() {
        removeKey("flowingNo");
    }

    /**
     * 加密保存
     * */
    public static void saveEncryptedString(String key, String value) {
        // Does the same as saveEncryptedValue: encrypts the value, then applies it.
        String str = CryptoUtils.aesEncryptWithDefaultKey(value);
        getPrefs().edit().putString(key, str).apply();
    }
    /**
     * 解密读取
     * */
    public static String getDecryptedString(String key) {
        String str = getPrefs().getString(key, "");
        // Decryption is skipped for a missing or empty entry, which is returned as "".
        if (!TextUtils.isEmpty(str)) {
            str = CryptoUtils.aesDecryptWithDefaultKey(str);
        }
        return str;
    }

    /**
     * 保存交易参数类
     *
     * @param terminalNo 终端号
     */
    public static void saveParams(String terminalNo, TerminalParams appEntity) {
        if (!TextUtils.isEmpty(terminalNo)) {
            // The contains check only picks the log message; the value is written either way. A
            // null or empty terminalNo saves nothing.
            boolean isUpdate = getPrefs().contains(terminalNo);
            if (isUpdate) {
                AppLog.info("SPManager", "updateParams." + terminalNo + " = " + appEntity.toString());
            } else {
                AppLog.info("SPManager", "initParams." + terminalNo + " = " + appEntity.toString());
            }
            saveEncryptedValue(terminalNo, new Gson().toJson(appEntity));
        }
    }


    /**
     * 读取参数类
     *
     * @param terminalNo 终端号
     */
    public static TerminalParams getParams(String terminalNo) {
        // When nothing is stored, a new TerminalParams carrying only the terminal number is
        // returned but not saved.
        String paramStr = getDecryptedStringOrEmpty(terminalNo);
        if (!TextUtils.isEmpty(paramStr)) {
            TerminalParams appEntity = new Gson().fromJson(paramStr, TerminalParams.class);
            AppLog.info("SPManager", "getParams." + terminalNo + " = " + appEntity.toString());
            return appEntity;
        }

        TerminalParams appEntity = new TerminalParams();
        appEntity.setTerminalNo(terminalNo);
        AppLog.info("SPManager", "getInitParams." + terminalNo + " = " + appEntity.toString());
        return appEntity;
    }

    /**
     * 删除键值
     */
    public static void removeKey(String key) {
        editor = getPrefs().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除全部数据
     */
    public static void clearAll() {
        editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }


    /**
     * 加密保存
     */
    public static void saveEncryptedValue(String key, String value) {
        String str = CryptoUtils.aesEncryptWithDefaultKey(value);
        getPrefs().edit().putString(key, str).apply();
    }

    /**
     * 解密读取，无数据时返回空字符串
     */
    public static String getDecryptedStringOrEmpty(String key) {
        return getDecryptedStringWithDefault(key, "");
    }

    /**
     * 从SharedPreference中读取string（加密保存）
     */
    public static String getDecryptedStringWithDefault(String key, String defVal) {
        // Reads the raw encrypted text; a missing or empty entry returns defVal without calling
        // decryption.
        String str = getPrefs().getString(key, "");
        if (TextUtils.isEmpty(str)) {
            return defVal;
        }
        return CryptoUtils.aesDecryptWithDefaultKey(str);
    }

    /**
     * 缓存int
     */
    public static void saveInt(String key, int value) {
        String str = String.valueOf(value);
        saveEncryptedValue(key, str);
    }

    /**
     * 读取int
     */
    public static int getInt(String key, int defaultValue) {
        String str = getDecryptedStringWithDefault(key, "");
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        // Integer.parseInt throws NumberFormatException if the decrypted text is not a whole
        // number. For example, saveInt(k, 42) stores the encrypted form of "42", which parses back
        // to 42.
        return Integer.parseInt(str);
    }

    /**
     * 缓存long
     */
    public static void saveLong(String key, long value) {
        String str = String.valueOf(value);
        saveEncryptedValue(key, str);
    }

    /**
     * 读取long
     */
    public static long getLong(String key, long defaultValue) {
        String str = getDecryptedStringWithDefault(key, "");
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        // Long.parseLong throws NumberFormatException for text that is not a valid long.
        return Long.parseLong(str);
    }

    /**
     * 缓存boolean
     */
    public static void saveBoolean(String key, boolean value) {
        String str = String.valueOf(value);
        saveEncryptedValue(key, str);
    }

    /**
     * 读取boolean
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        String str = getDecryptedStringWithDefault(key, "");
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other stored
        // text reads as false.
        return Boolean.parseBoolean(str);
    }

    /**
     * 判断是否第一次进入
     */
    public static boolean isFirstEnter() {
        // Defaults to true until markFirstEnterDone has stored false.
        return getBoolean(FIRST_ENTER_KEY, true);
    }

    /**
     * 标记非第一次进入
     */
    public static void markFirstEnterDone() {
        saveBoolean(FIRST_ENTER_KEY, false);
    }
    
    

}
