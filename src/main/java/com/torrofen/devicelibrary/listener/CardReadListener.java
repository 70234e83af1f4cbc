/*
 * Callbacks the device layer sends while reading a card, on top of the EMV controller callbacks:
 * waiting for a card, EMV steps, swipe results and errors.
 */
package com.torrofen.devicelibrary.listener;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;

/**
 * 设备层接口管理
 *
 */
public interface CardReadListener extends EmvControllerListener {
    /**
     * 进入刷卡流程成功，等待刷卡、插卡或者感应回调
     */
    void onWaitingForCard();

    /**
     * 执行Emv流程
     */
    void onEmvTrans(EmvTransInfo emvTransInfo);

    /**
     * 刷磁卡成功回调
     */
    void onSwipResult(SwipResult result);

    /**
     * 刷到M1卡回调
     */
    void onMe11SwipResult(ME11SwipResult result);

    /**
     * Reports a failure as a text message.
     */
    void onError(String error);
}
