/*
 * Keeps per-device Bluetooth parameters and per-command transfer statistics in Android
 * SharedPreferences and exchanges them with a configuration server over HTTP GET. Parameters are
 * ints in one preference file, written by saveConfigValue and read by getConfigValue or
 * getConfigHighNibble, which fall back to any other stored positive value. Statistics live in a
 * separate file for each MAC address and command type, under the keys total, success and upload;
 * getSuccessRate and getMissingCommands read them, and markUploaded records a completed
 * low-success upload. Each server call rebuilds its URL from AudioConnector's host and port and
 * creates and shuts down its own HTTP client.
 */
package com.cylalix.connector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 蓝牙参数配置工具类
 * 
 */
public class BluetoothParamUtil {

    private static final String TAG = "BluetoothParamUtil";
    private static final String PREF_NAME = "newBluetoothConfig";
    private static final String CONN_STATISTICS_PREF = "CONN_STATISTICS";
    private static final String TRANSCOMMAND_STATISTICS_PREF = "TRANSCOMMAND_STATISTICS";

    private static String connFailedUrl = "http://203.0.113.10:5001/DeviceConfigsServer/uploadConnFailedPhone";
    private static String lowSuccessUrl = "http://203.0.113.10:5001/DeviceConfigsServer/uploadLowSuccessPhone";
    private static String queryBtParamUrl = "http://203.0.113.10:5001/DeviceConfigsServer/queryBtParam";

    /**
     * 问服务器获取可用的蓝牙参数
     * 
     * @param mac
     *            蓝牙设备mac地址
     * 
     */
    public static int queryBtParam(String mac) {

        String productModel = android.os.Build.MODEL;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Connect timeout is 3 s and socket read timeout is 10 s, set through the HttpClient
        // parameter names.
        httpClient.getParams().setIntParameter("http.connection.timeout", 3000);
        httpClient.getParams().setIntParameter("http.socket.timeout", 10000);

        try {
            // The static URL is rebuilt on every call from AudioConnector's host and port, so
            // the initial value is only a default.
            queryBtParamUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort()
                    + "/DeviceConfigsServer/queryBtParam";
            // The query sends the MAC address and the UTF-8 URL-encoded device model.
            String url = queryBtParamUrl + "?" + "mac=" + mac + "&model=" + URLEncoder.encode(productModel, "utf-8");
            // BasicResponseHandler returns the body as a string and throws for an error status,
            // which the catch below turns into -1.
            String response = httpClient.execute(new HttpGet(url), new BasicResponseHandler());
            Log.d(TAG, "connect server success.");

            if (response == null) {
                Log.d(TAG, "服务器没有可用参数");
                return -1;
            }
            // Re-reads the body's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8.
            String result = new String(response.getBytes("ISO-8859-1"), "utf-8");
            Log.d(TAG, "conn=" + result);
            // The body is parsed as hexadecimal, so "35" gives 53; text that is not hex throws and
            // ends in -1.
            return Integer.parseInt(result, 16);
        } catch (Exception e) {
            Log.d(TAG, "connect server fail.");
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // both success and failure.
            httpClient.getConnectionManager().shutdown();
        }
        return -1;
    }

    /**
     * 保存或更新配置值
     * 
     * @param name
     *            配置名称
     * @param value
     *            配置值
     * @param override
     *            未使用
     */
    public static void saveConfigValue(Context ctx, String name, int value, boolean override) {
        // Mode 0 is MODE_PRIVATE; the override flag has no effect and an existing value is always
        // replaced.
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putInt(name, value);
        // commit writes synchronously before returning.
        prefEditor.commit();
    }

    /**
     * 获取配置值
     * 
     * @param name
     *            配置名称
     * @return 配置值 如果属性名没有配置则返回其他配置的值，都没有则返回-1
     */
    public static int getConfigValue(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        Map<String, ?> prefs = null;
        try {
            // A stored value of zero or below counts as missing, the same as an absent key.
            int value = settings.getInt(name, -1);
            if (value > 0) {
                return value;
            }
            prefs = settings.getAll();
            if (prefs != null) {
                // Returns the first positive value under any other key, in the iteration order of
                // the map from getAll; for example if name holds 0 and another key holds 53, the
                // result is 53.
                for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                    if (entry.getKey() != null && !entry.getKey().equals(name)) {
                        // A non-Integer entry throws ClassCastException, which ends the search and
                        // returns -1.
                        value = (Integer) entry.getValue();
                        if (value > 0) {
                            return value;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /*
     * 获取配置值的高4位
     */
    public static int getConfigHighNibble(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        Map<String, ?> prefs = null;
        try {
            int value = settings.getInt(name, -1);
            if (value > 0) {
                // Shifts right by four, so 0x35 (53) gives 3, but 0x135 (309) gives 0x13 (19),
                // since bits above the low byte are kept.
                return value >> 4;
            }
            prefs = settings.getAll();
            if (prefs != null) {
                for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                    // Same fallback to other keys as getConfigValue, applied before the shift.
                    if (entry.getKey() != null && !entry.getKey().equals(name)) {
                        value = (Integer) entry.getValue();
                        if (value > 0) {
                            return value >> 4;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 是否存在蓝牙设备参数配置
     * 
     * @param ctx
     * @return
     */
    public static boolean hasBluetoothConfig(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, 0);
        Map<String, ?> map = settings.getAll();
        // True for any stored entry, including one whose value is zero or negative.
        if (map.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 打印命令传输统计信息
     */
    public static boolean logTransStatistics(Context ctx, String mac, int commType) {

        // Statistics file names join the prefix, the MAC and the command type, so each device and
        // command pair has its own file.
        SharedPreferences settings = ctx.getSharedPreferences(TRANSCOMMAND_STATISTICS_PREF + mac + commType, 0);
        int count = settings.getInt("total", 0);
        int successCount = settings.getInt("success", 0);

        Log.d(TAG, "count/successCount:" + count + "/" + successCount);
        return true;
    }

    /*
     * 获取配置值的高4位
     */
    public static int getHigh4Bits(int value) {
        // Arithmetic shift: 0x35 gives 3, and a negative value stays negative.
        return value >> 4;
    }

    /*
     * 获取配置值的低4位
     */
    public static int getLow4Bits(int value) {
        // Masks the low four bits: 0x35 gives 5.
        return value & 0xF;
    }

    public static Float getSuccessRate(Context ctx, String mac, int commType) {
        SharedPreferences settings = ctx.getSharedPreferences(TRANSCOMMAND_STATISTICS_PREF + mac + commType, 0);
        int count = settings.getInt("total", 0);
        int successCount = settings.getInt("success", 0);
        if (count > 0) {
            // For example 3 successes out of a total of 4 gives 0.75; with no recorded total the
            // result is null.
            return successCount * 1.0f / count;
        }
        return null;
    }

    /**
     * 上传服务器，是否成功
     */
    public static boolean isUploaded(Context ctx, String mac, int commType) {
        SharedPreferences settings = ctx.getSharedPreferences(TRANSCOMMAND_STATISTICS_PREF + mac + commType, 0);
        int upload = settings.getInt("upload", 0);
        // Only a stored 1 counts as uploaded; a missing key reads as 0.
        return upload == 1;
    }

    /**
     * 标记为已上传服务器
     * 
     * @param ctx
     * @param mac
     * @param commType
     */
    public static void markUploaded(Context ctx, String mac, int commType) {
        SharedPreferences settings = ctx.getSharedPreferences(TRANSCOMMAND_STATISTICS_PREF + mac + commType, 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putInt("upload", 1);
        prefEditor.commit();
    }

    public static void uploadLowSuccessPhone(Context ctx, String mac, int commType) {
        String productModel = Build.MODEL;
        String factory = Build.MANUFACTURER;
        String OSVersion = android.os.Build.VERSION.RELEASE;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Shorter timeouts than queryBtParam: 1.5 s to connect and 5 s to read.
        httpClient.getParams().setIntParameter("http.connection.timeout", 1500);
        httpClient.getParams().setIntParameter("http.socket.timeout", 5000);

        try {
            lowSuccessUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort()
                    + "/DeviceConfigsServer/uploadLowSuccessPhone";
            String url = lowSuccessUrl + "?" + "model=" + URLEncoder.encode(productModel, "utf-8") + "&factory="
                    + URLEncoder.encode(factory, "utf-8") + "&OSVersion=" + URLEncoder.encode(OSVersion, "utf-8")
                    + "&commType=" + commType + "&mac=" + mac + "&percent="
                    + getSuccessRate(ctx, mac, commType);
            String response = httpClient.execute(new HttpGet(url), new BasicResponseHandler());
            new String(response.getBytes("ISO-8859-1"), "utf-8");
            Log.d("HttpClientConnector", "connect server success.");
            // Runs only when the request completed without an exception, so a failed upload can be
            // attempted again.
            markUploaded(ctx, mac, commType);
        } catch (Exception e) {
            Log.d("HttpClientConnector", "connect server fail.");
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static void uploadConnFailedPhone(Context ctx, String mac, int commType) {
        String productModel = Build.MODEL;
        String factory = Build.MANUFACTURER;
        String OSVersion = android.os.Build.VERSION.RELEASE;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter("http.connection.timeout", 1500);
        httpClient.getParams().setIntParameter("http.socket.timeout", 5000);

        try {
            connFailedUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort()
                    + "/DeviceConfigsServer/uploadConnFailedPhone";
            String url = connFailedUrl + "?" + "model=" + URLEncoder.encode(productModel, "utf-8") + "&factory="
                    + URLEncoder.encode(factory, "utf-8") + "&OSVersion=" + URLEncoder.encode(OSVersion, "utf-8")
                    + "&commType=" + commType + "&mac=" + mac;
            String response = httpClient.execute(new HttpGet(url), new BasicResponseHandler());
            new String(response.getBytes("ISO-8859-1"), "utf-8");
            Log.d("HttpClientConnector", "connect server success.");
        } catch (Exception e) {
            Log.d("HttpClientConnector", "connect server fail.");
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 判断某个命令的请求次数是否为0
     *
     * @param ctx
     * @param mac
     * @param commType
     * @return
     */
    private static boolean isTotalZero(Context ctx, String mac, int commType) {
        SharedPreferences settings = ctx.getSharedPreferences(TRANSCOMMAND_STATISTICS_PREF + mac + commType, 0);
        // A missing statistics file or key reads as zero, so a command never counted counts as
        // zero.
        int count = settings.getInt("total", 0);
        return count == 0;
    }

    /**
     * 获取缺失的命令
     *
     * @param ctx
     * @param mac
     * @return
     */
    public static int[] getMissingCommands(Context ctx, String mac) {
        int[] missingCommands = new int[2];
        // Slot 0 stands for command 81 and slot 1 for command 82; a slot holds the command number
        // when its total is zero and stays 0 otherwise, so with only 82 uncounted the result is
        // {0, 82}.
        if (isTotalZero(ctx, mac, 81)) {
            missingCommands[0] = 81;
        }
        if (isTotalZero(ctx, mac, 82)) {
            missingCommands[1] = 82;
        }

        return missingCommands;
    }
}
