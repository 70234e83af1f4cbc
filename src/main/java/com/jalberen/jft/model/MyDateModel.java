package com.jalberen.jft.model;

/**
 * 服务器返回的日期对象，time 为毫秒时间戳
 */
public class MyDateModel {
    String time;

    public String getTime() {
        return time;
    }
}
