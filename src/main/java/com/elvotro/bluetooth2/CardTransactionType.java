/*
 * Lists three card transaction kinds as enum constants without behaviour.
 */
package com.elvotro.bluetooth2;

public enum CardTransactionType {
	DIAN_ZHI_XIAN_JIN,
	TRADE_RECORD, // 交易记录
	QUAN_CUN_CORD
}
