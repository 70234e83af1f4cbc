/*
 * Wraps a card-swipe reader created by DeviceEventHandler.create from the given context and
 * listener, and forwards each reader operation to it. The wrapped reader lives in one static field
 * that every SwipeReader instance shares. Most forwarding methods check that field for null first,
 * so after close() they do nothing or return false.
 */
package com.lorrerex;

import android.content.Context;

import com.newland.reader.DeviceEventHandler;

/**
 * 刷卡设备读卡类
 */
public final class SwipeReader extends DeviceEventHandler {
    /**
     * Static, so constructing another SwipeReader replaces the reader that every existing instance
     * forwards to.
     */
    private static DeviceEventHandler reader = null;

    // 监听回调
    public interface SwipeListener {
        void onData(byte[] track, int len);

        void onReady();

        void onInfo(String info);

        void onError(int code, String msg);

        void onDecodeError(DecodeError error);

        void onClose();

        // 超时回调
        void onTimeout();

        void onSwipeStart();

        void onStatus(int status);

        void onCardDetected();
    }

    // 构造函数
    public SwipeReader(Context context, SwipeListener listener) {
        // 获取读卡器对象
        reader = DeviceEventHandler.create(context, listener);
    }

    // 读卡状态
    public enum ReaderStatus {
        /**
         * Codes run 0x01 to 0x04 in declaration order, and getCode returns the value passed here.
         */
        STATUS_IDLE(0x01), STATUS_WAIT_DEVICE(0x02), STATUS_DETECTING(0x03), STATUS_READY(0x04);
        private int code;

        private ReaderStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // 解码错误定义
    public enum DecodeError {
        // 刷卡失败
        DECODE_SWIPE_FAIL(0x01),
        // 校验出错
        DECODE_CRC_ERROR(0x02),
        // 通讯出错
        DECODE_COMM_ERROR(0x03),
        // 解码失败
        DECODE_UNKNOWN_ERROR(0x04);

        /**
         * Codes follow declaration order, from 0x01 for a swipe failure to 0x04 for an unknown
         * decode failure.
         */
        private int code;

        private DecodeError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    ;

    /**
     * 读卡器关闭 注意:关闭后 不能再对该类进行操作
     */
    @Override
    public void close() {
        if (reader != null) {
            reader.close();
        }
        // Cleared even when already null, so a repeated close() is harmless and later guarded
        // calls become no-ops.
        reader = null;
    }

    /**
     * 进入刷卡
     *
     * @param timeOut 超时时间
     */
    @Override
    public void startSwipe(int timeOut) {
        if (reader != null) {
            reader.startSwipe(timeOut);
        }
    }

    /**
     * 向读卡器发送数据
     */
    @Override
    public boolean sendData(byte[] mac) {
        if (reader != null) {
            return reader.sendData(mac);
        }
        // False here means no reader exists, which callers cannot tell apart from a false returned
        // by the reader itself.
        return false;
    }

    /**
     * 读写器主动关闭
     */
    @Override
    public void disconnect() {
        if (reader != null) {
            reader.disconnect();
        }
    }

    /**
     * 获取读卡状态
     *
     * @return ReaderStatus
     */
    @Override
    public ReaderStatus getStatus() {
        return reader.getStatus();
    }

    /**
     * 停止读卡
     */
    @Override
    public void stopSwipe() {
        if (reader != null) {
            reader.stopSwipe();
        }
    }

    /**
     * 重启读卡
     *
     * @return boolean   true:重启读卡成功   false:重启读卡失败
     */
    @Override
    public boolean restartSwipe() {
        if (reader != null) {
            return reader.restartSwipe();
        }
        // As with sendData, false also covers the case where no reader exists.
        return false;
    }
};
