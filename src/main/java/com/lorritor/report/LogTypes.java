/*
 * Groups the string constants used in reporting: event names, level names and channel names.
 * LogBuilder writes a LogLevel's levelName into each entry and a LogChannel's sdkName into each
 * batch. LogReporter compares sdkName to find a channel's static queue and uses it as the
 * pendingEntries key.
 */
package com.lorritor.report;

public class LogTypes {

    /**
     * 生成日志时的环境
     */
    public enum LogEvent {
        INIT("init"), INIT_FAILED("init_failed"), HAS_EDGE("hase_edge"), ALL_EDGE("all_edge"),
        EOOR("ee");
        String eventName;

        LogEvent(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }

    /**
     * 当前日志的等级
     */
    public enum LogLevel {
        /**
         * Entries carry levelName, not the name of the constant.
         */
        D("debug"), I("info"), W("warn"), E("error");
        String levelName;

        LogLevel(String levelName) {
            this.levelName = levelName;
        }

        public String getLevelName() {
            return levelName;
        }
    }


    /**
     * 当前所需上传日志的渠道
     */
    public enum LogChannel {

        //正面OCR图片
        OCR_F("sdk_ocr_front"),
        //反面OCR图片
        OCR_B("sdk_ocr_back"),
        //确认信息
        OCR_C("sdk_ocr_confirm"),
        //活体图片
        LIVE("sdk_liveness"),

        ON_RESULT("sdk_result"),

        AGREEMENT("sdk_license"),

        MANUAL("sdk_ocr_manual");


        /**
         * 每个需要上传日志的渠道的名称
         */
        String sdkName;

        /**
         * Names should stay distinct, because LogReporter matches channels with equals on sdkName.
         * Two channels with one name would share pending items and the same clearChannel branch.
         */
        LogChannel(String name) {
            this.sdkName = name;
        }

        public String getSdkName() {
            return sdkName;
        }
    }
}
