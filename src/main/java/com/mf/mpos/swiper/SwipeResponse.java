/*
 * Holds the outcome of one swipe: the result, which card interface was used, and card fields
 * filled by BaseSwiper from magnetic tracks, an EMV query or an IC info query. Fields a given path
 * does not reach keep Java defaults of null, false and 0.
 */
package com.mf.mpos.swiper;

import com.mf.mpos.util.ByteUtils2;

/**
 记录磁道信息的类。
 */
public class SwipeResponse {
    // 交易结果
    public SwipeResult swipeResult;
    // 是否IC卡。
    public boolean isIcCard;
    // 是否磁条卡。
    public boolean isMagCard;
    // 是否非接卡。
    public boolean isContactless;
    // 是否FallBack.
    public boolean isFallback;
    // 强制IC卡。
    public boolean forceIc;

    // 主账号。
    public String mainAccount;
    // 卡有效期。
    public String cardExpiry;
    // 服务代码。
    public String serviceCode;
    // 二磁道数据长度
    public int track2Length;
    // 三磁道数据长度
    public int track3Length;
    // 磁道二数据。
    public String track2Data;
    // 磁道三数据。
    public String track3Data;
    // 磁道随机数。
    public byte[] randomData;
    // 卡片序列号
    public String cardSerial;
    // IC卡数据。
    public byte[] icData;
    // IC卡数据长度。
    public int icDataLength;
    // 附加数据。
    public byte[] extraData;

    /**
     * Builds a Chinese-labelled summary, one field per line; swipeResult must be non-null here, as
     * its description is read directly.
     */
    @Override
    public String toString() {
        String res = "结果:" + this.swipeResult.getDescription() + "\n";
        res += "是否磁条卡:" + (isMagCard ? "是" : "否") + "\n";
        res += "是否强制ic卡:" + (forceIc ? "是" : "否") + "\n";
        res += "是否IC卡:" + (isIcCard ? "是" : "否") + "\n";
        res += "是否非接:" + (isContactless ? "是" : "否") + "\n";
        res += "是否FallBack:" + (isFallback ? "是" : "否") + "\n";
        res += "主账号:" + mainAccount + "\n";
        res += "卡有效期:" + cardExpiry + "\n";
        res += "服务代码:" + serviceCode + "\n";
        res += "二磁道长度:" + track2Length + "\n";
        res += "磁道二信息:" + track2Data + "\n";
        res += "三磁道长度:" + track3Length + "\n";
        res += "磁道三信息:" + track3Data + "\n";
        res += "数据随机数:" + ByteUtils2.toHexString(randomData) + "\n";
        res += "卡片序列号:" + cardSerial + "\n";
        res += "IC卡数据:" + ByteUtils2.bytesToHex(icData, icDataLength, 0) + "\n";
        return res;
    }
}
