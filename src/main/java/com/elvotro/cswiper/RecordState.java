package com.elvotro.cswiper;

/**
 * 录入流程的状态
 */
public enum RecordState {

    /** 空闲 */
    STATE_IDLE,

    /** 等待设备 */
    STATE_WAITING_FOR_DEVICE,

    /** 录入中 */
    STATE_RECORDING,

    /** 解码中 */
    STATE_DECODING
}
