package com.jalberen.jft.utils;

/**
 * 下载取消标记：置为 true 后 HttpRequestManager.downloadFile 停止读取并取消请求
 */
public class DownloadState {
    public static volatile boolean cancelRequested = false;
}
