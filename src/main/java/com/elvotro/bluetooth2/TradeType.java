/*
 * Names the two trade kinds a TransactionRecord can carry: online or offline.
 */
package com.elvotro.bluetooth2;

public enum TradeType {
	ONLINE_TRADE, OFFLINE_TRADE
}
