/*
 * Carries the result of a reader operation as a plain mutable record. Every field is public, so
 * reader code and callers fill and read it directly, with no validation or copying. Most
 * byte-array fields start null and are filled only by the operation that produced the response, so
 * callers must null-check any field they read.
 */
package com.elvotro.bluetooth2;

import java.util.List;

import com.elvotro.reader.bluetooth2.callback.ResultCallback;

public class ApduResponse {
    public boolean valid;

    /**
     * Starts at -1 and keeps that value until an operation assigns a status.
     */
    public int status = -1;

    public byte errorCode;

    public byte resultCode;

    /**
     * Defaults to 0x01 rather than zero.
     */
    public byte cardMode = 0x01;
    public byte lastCode;
    public byte[] statusWord;

    /**
     * Both indexes start at -1, so an index that was never set reads as -1 rather than as position
     * 0.
     */
    public int errorIndex = -1;
    public int lastIndex = -1;
    public int dataLength;
    public int index = 0;
    public byte[] responseBytes;
    public byte[] rawData;
    public byte[] track1;
    public byte[] track2;
    public byte[] expiryDate;
    public byte[] cardNumber;
    public byte[] cryptogram;
    public byte[] tlvBytes = null;
    public byte[] aid;
    public byte[] signature;
    public byte[] macData = null;
    public byte[] keyData = null;
    public byte[] cardSerial;
    public byte[] sessionKey = null;
    public byte[] recordData = null;
    public byte[] fileData = null;
    public byte[] payloadBytes = null;
    public byte[] ivData = null;
    public byte[] pdol;
    public byte[] unpredictable;
    public byte[] appLabel;
    public byte[] ackBytes = null;
    public byte[] sequenceNo = null;
    public byte[] dfName;
    public byte[] issuerScript;
    public byte[] keyBytes = null;
    public byte[] iad;
    public byte[] cvm;
    public byte[] certificate;
    public byte[] authCode;
    public byte[] appCryptogram;
    public byte[] pinData = null;
    public byte[] signBytes = null;
    public byte[] challenge = null;
    public byte[] pinBytes = null;
    public byte[] randomData = null;

    /**
     * Stays null until assigned, like the byte-array fields.
     */
    public List<byte[]> records;
    public boolean encrypted;
    public TradeType tradeType;
    public boolean hasTrack;

    public boolean hasExpiry;
    public boolean hasPin;
    public CardTransactionType transactionType;
    public ResultCallback callback = null;

    public byte[] respData = null;
    public byte[] cmdData = null;
    public byte[] statusData = null;
    public byte[] cvmBytes = null;

    public byte[] extraA = null;

    public byte[] extraB = null;

    public byte[] extraC = null;

    public byte[] extraD = null;

    public byte[] extraE = null;

    public byte[] extraF = null;

    public byte[] extraG = null;

    public List<byte[]> extraRecords = null;
    public byte[] extraBytes = null;
}
