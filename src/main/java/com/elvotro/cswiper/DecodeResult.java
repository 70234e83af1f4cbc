package com.elvotro.cswiper;

/**
 * Outcomes of decoding the reader's data.
 */
public enum DecodeResult {
	/**
	 * 解码成功
	 */
	DECODE_SUCCESS,
	/**
	 * 刷卡错误
	 */
	DECODE_SWIPE_FAIL,
	/**
	 * CRC 效验错误
	 */
	DECODE_CRC_ERROR,
	/**
	 * 通信错误
	 */
	DECODE_COMM_ERROR,
	/**
	 * 未知错误
	 */
	DECODE_UNKNOWN_ERROR,
	/**
	 * 数据错误
	 */
	DATA_ERROR,
	/**
	 * 加密失败的错误
	 */
	ENCRYPTION_FAILURE_ERROR
}
