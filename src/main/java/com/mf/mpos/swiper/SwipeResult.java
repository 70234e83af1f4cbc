/*
 * Swipe outcomes reported to callers, with mappers from the device's ErrorCode and CardReadResult
 * and a Chinese label for display. BaseSwiper maps the error code with fromCode and then refines
 * it with fromCardResult.
 */
package com.mf.mpos.swiper;

import com.mf.mpos.card.ProtocolConstants.CardReadResult;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;

public enum SwipeResult {
    NOERROR,    //成功
    USERCACEL,//用户取消
    FORCEIC,      //强刷IC卡
    TIMEOVER,     //用卡超时
    FAIL,         //交易失败
    OTHERERR,   //其他错误
    CONNFAIL,//连接失败
    CONNDISCONNECT, //设备未连接
    COMMTIMEOUT; //通讯超时

    /**
     * CANCEL maps to USERCACEL and TIMEOUT to COMMTIMEOUT; any unlisted code gives OTHERERR, so
     * FORCEIC, TIMEOVER and FAIL never come from here.
     */
    public static SwipeResult fromCode(ErrorCode code) {
        SwipeResult result = NOERROR;
        switch (code) {
            case NOERROR:
                result = NOERROR;
                break;
            case CONNFAIL:
                result = CONNFAIL;
                break;
            case CONNDISCONNECT:
                result = CONNDISCONNECT;
                break;
            case CANCEL:
                result = USERCACEL;
                break;
            case TIMEOUT:
                result = COMMTIMEOUT;
                break;
            default:
                result = OTHERERR;
        }
        return result;
    }

    /**
     * Only FORCEIC, USERCACEL and TIMEOVER override origin; any other card result, such as MAGCARD
     * or ICCARD, returns origin unchanged.
     */
    public static SwipeResult fromCardResult(SwipeResult origin, CardReadResult cardResult) {
        SwipeResult res = origin;
        switch (cardResult) {
            case FORCEIC:
                res = FORCEIC;
                break;
            case USERCACEL:
                res = USERCACEL;
                break;
            case TIMEOVER:
                res = TIMEOVER;
                break;
        }
        return res;
    }

    /**
     * Every constant but OTHERERR has a fixed Chinese label; OTHERERR falls through to its name,
     * "OTHERERR".
     */
    public String getDescription() {
        String res = null;
        if (this == NOERROR) {
            res = "成功";
        } else if (this == USERCACEL) {
            res = "用户取消";
        } else if (this == FORCEIC) {
            res = "强制IC卡";
        } else if (this == TIMEOVER) {
            res = "用卡超时";
        } else if (this == FAIL) {
            res = "交易失败";
        } else if (this == FAIL) {
            res = "交易失败";
        } else if (this == CONNFAIL) {
            res = "设备连接失败";
        } else if (this == CONNDISCONNECT) {
            res = "设备未连接";
        } else if (this == COMMTIMEOUT) {
            res = "通讯超时";
        } else {
            res = this.name();
        }
        return res;
    }
}
