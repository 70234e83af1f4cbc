package com.mf.mpos.swiper;

/**
 用于返回收付款交易过程中的提示消息信息。
 */
public interface MessageListener {
    /**
     回调接收消息的方法。
     @param msg 提示消息。
     */
    public void onMessage(String msg);
}
