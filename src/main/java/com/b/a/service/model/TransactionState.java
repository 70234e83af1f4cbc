/*
 * Mutable per-transaction record: a creation timestamp, a send index and retry count starting at
 * 0, and default header, footer and EMV tag arrays that the setters replace whole. The getters
 * return the stored arrays themselves, so changes made through them alter this object.
 */
package com.b.a.service.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 交易状态实体类
 * 包含交易处理所需的各种状态数据
 */
public class TransactionState {

    private String timestamp;
    private int sendIndex = 0;
    private int retryCount = 0;
    /**
     * Must stay declared above the initializer block, which uses it to format the current time as
     * 12 digits: two-digit year, month, day, 24-hour hour, minute and second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
    private byte[] header = {0x01, 0x56};
    private byte[] footer = {(byte) 0xE0, (byte) 0xC0, (byte) 0xC8};
    /**
     * By default, fifteen tag identifiers written as hex strings.
     */
    private String[] emvTags = {"9F26", "9F27", "9F10", "9F37", "9F36", "95",
                                 "9A", "9C", "9F02", "5F2A", "82", "9F1A",
                                 "9F03", "9F33", "9F34"};

    {
        // 使用实例初始化块生成时间戳
        timestamp = dateFormat.format(new Date());
    }

    public int getSendIndex() {
        return sendIndex;
    }

    public void setSendIndex(int index) {
        this.sendIndex = index;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setEmvTags(String[] tags) {
        this.emvTags = tags;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void setFooter(byte[] footer) {
        this.footer = footer;
    }

    public byte[] getHeader() {
        return header;
    }

    public String[] getEmvTags() {
        return emvTags;
    }

    public byte[] getFooter() {
        return footer;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
