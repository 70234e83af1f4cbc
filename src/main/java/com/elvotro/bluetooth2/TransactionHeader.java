/*
 * Gathers date, time, currency and type items and joins their hex encodings into one string, which
 * toBytes converts and getLength measures in bytes. The parts start null and are supplied through
 * setters; encode throws NullPointerException if any of the four it writes is missing.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class TransactionHeader {
	private TransactionDate date;
	private TransactionTime time;
	private CurrencyCode currency;
	private TransactionType type;
	private SequenceCounter counter;

	public String encode() {
		 
		// Items are written in the fixed order date, time, currency, type; the counter field is
		// not read here.
		return new StringBuffer().append(date.encode()).append(time.encode()).append(currency.encode())
				.append(type.encode()).toString();
	}

	public byte[] toBytes() {
		return HexUtil.hexToBytes(encode());
	}

	public int getLength() {
		// The full encoding is rebuilt on every call.
		byte b[] = toBytes();
		return b.length;
	}

	public TransactionDate getDate() {
		return date;
	}

	public void setDate(TransactionDate date) {
		this.date = date;
	}

	public TransactionTime getTime() {
		return time;
	}

	public void setTime(TransactionTime time) {
		this.time = time;
	}

	public CurrencyCode getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyCode currency) {
		this.currency = currency;
	}

	public TransactionType getType() {
		return type;
	}

	public void setType(TransactionType type) {
		this.type = type;
	}

	public SequenceCounter getCounter() {
		return counter;
	}

	public void setCounter(SequenceCounter counter) {
		this.counter = counter;
	}

}
