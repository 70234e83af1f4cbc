/*
 * Builds the two kinds of object the log reporter sends. One is a RequestHolder.RequestItem entry
 * stamped with the current time and an event name, optionally with a level and JSON data. The
 * other is a RequestHolder batch whose settings name its channel. LogReporter queues entries into
 * such batches and uploads them.
 */
package com.lorritor.report;

import com.lorritor.model.RequestHolder;
import com.google.gson.JsonObject;

public class LogBuilder {
    /**
     * 使用所选的类型,生成日志对象
     */
    public static RequestHolder.RequestItem createEntry(String eventName) {
        // The timestamp is taken when the entry is built, not when it is uploaded, so queued
        // entries keep their own times.
        RequestHolder.RequestItem entry = new RequestHolder.RequestItem();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setEventName(eventName);
        return entry;
    }

    /**
     * 使用所选的类型和等级,生成日志对象
     */
    public static RequestHolder.RequestItem createEntryWithLevel(String eventName, LogTypes.LogLevel level) {
        RequestHolder.RequestItem entry = new RequestHolder.RequestItem();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setEventName(eventName);
        entry.setLevel(level.getLevelName());
        return entry;
    }

    /**
     * 使用所选的类型和等级,生成带数据的日志对象
     *
     * @param keyValues 依次排列的key和value
     */
    public static RequestHolder.RequestItem createEntryWithData(String eventName, LogTypes.LogLevel level, String... keyValues) {
        RequestHolder.RequestItem entry = new RequestHolder.RequestItem();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setEventName(eventName);
        entry.setLevel(level.getLevelName());
        try {
            JsonObject object = new JsonObject();
            String key = null;
            // Even indexes are keys and odd indexes are values, so ("step", "1", "mode", "auto")
            // gives {"step":"1","mode":"auto"}. With an odd count, the last key has no value and
            // is dropped.
            for (int i = 0; i < keyValues.length; i++) {
                if (i % 2 == 0) {
                    //是数组内key
                    key = keyValues[i];
                } else {
                    //是数组内的value
                    object.addProperty(key, keyValues[i]);
                }
            }
            entry.setData(object);
        } catch (Exception e) {
            // On any exception the entry is still returned, without data.
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * 根据类型生成client对象
     */
    public static RequestHolder createBatch(LogTypes.LogChannel type) {
        // Only sdkName is set here; LogReporter.uploadBatch fills in the session id and timestamp
        // just before sending.
        RequestHolder log = new RequestHolder();
        log.getSettings().setSdkName(type.getSdkName());
        return log;
    }
}
