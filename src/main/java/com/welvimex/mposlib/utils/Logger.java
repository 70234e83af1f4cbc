package com.welvimex.mposlib.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 调试信息输出类
 */
public class Logger {

    /**
     * 生成日志的调试等级
     * <br/>D: Debug (调试)</br>
     * <br/>I: Info  (提醒)</br>
     * <br/>W: Warn  (警告)</br>
     * <br/>E: Error (错误)</br>
     */
    public enum LogLevel {
        D, I, W, E
    }

    /**
     * 日志开关
     */
    public static final boolean debugEnabled = true;

    /**
     * 默认日志标签
     */
    private static final String defaultTag = "";

    /**
     * 生成Debug (调试)级别的日志
     * @param tag 自定义参数
     * @param msg 信息内容
     */
    public static void debug(String tag, String msg) {
        // Logging can be switched off only at compile time through this constant.
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 生成Debug (调试)级别的日志
     * @param msg 信息内容
     */
    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(formatElement(getCallerElement()), msg);
        }
    }

    /**
     * 生成Info (提醒)级别的日志
     * @param tag 自定义参数
     * @param msg 信息内容
     */
    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * 生成Info (提醒)级别的日志
     * @param msg 信息内容
     */
    public static void info(String msg) {
        if (debugEnabled) {
            Log.i(formatElement(getCallerElement()), msg);
        }
    }

    /**
     * 生成Warn (警告)级别的日志
     * @param tag 自定义参数
     * @param msg 信息内容
     */
    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * 生成Warn (警告)级别的日志
     * @param msg 信息内容
     */
    public static void warn(String msg) {
        if (debugEnabled) {
            Log.w(formatElement(getCallerElement()), msg);
        }
    }

    /**
     * 生成Error (错误)级别的日志
     * @param tag 自定义参数
     * @param msg 信息内容
     */
    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * 生成Error (错误)级别的日志
     * @param msg 信息内容
     */
    public static void error(String msg) {
        if (debugEnabled) {
            Log.e(formatElement(getCallerElement()), msg);
        }
    }

    /**
     * 获取调用日志方法的方法元素
     * @return 方法元素
     */
    private static StackTraceElement getCallerElement() {
        // Index 4 skips getStackTrace, getCallerElement, the public log method and its caller
        // frames as this call chain lays them out; wrapping these methods in another helper shifts
        // the frame and mislabels the tag.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        return traceElements[4];
    }

    /**
     * 打印调用方法的信息
     * @param element 方法元素对象
     * @return 元素信息：类名.方法名(L:行号)
     */
    private static String formatElement(StackTraceElement element) {
        String info = element.getClassName();
        // Keeps only the simple class name, e.g. "a.b.Foo" becomes "Foo", giving a tag like
        // "Foo.run(L:42)".
        String fileName = info.substring(info.lastIndexOf(".") + 1);

        String formatted = String.format("%s.%s(L:%d)", fileName,
                element.getMethodName(), element.getLineNumber());
        // With an empty default tag this prefix is never added.
        if (!TextUtils.isEmpty(defaultTag)) {
            formatted = ":" + formatted;
        }

        return formatted;
    }
}
