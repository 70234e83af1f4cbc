package com.jalberen.jft.model;

/**
 * Trade kinds: user authorization, receiving money, phone recharge and lottery. The ordinals
 * follow this order, from 0 to 3.
 */
public enum TradeType {
    //用户授权
    USER_AUTH,
    //收钱
    RECEIVE_MONEY,
    //手机充值
    PHONE_RECHARGE,
    //彩票
    LOTTERY,
}
