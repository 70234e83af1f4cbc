package com.mf.mpos.card;

import android.content.Context;

import com.mf.mpos.card.ProtocolConstants.ConnectionType;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.KeyIndex;
import com.mf.mpos.card.ProtocolConstants.MacAlgorithm;
import com.mf.mpos.card.ProtocolConstants.MagSignalMode;
import com.mf.mpos.card.ProtocolConstants.TransFunc;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.PayloadResponse;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.ResultBase;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.Status2;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.VersionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the MF mpos SDK's reader controller (com.mf.mpos.card.PosController, not in the
 * tree), with the members that the MF reader chain (MfposDevice, TransactionRequest,
 * ReadCardResult2, ProtocolConstants) calls. No MF reader is reachable in this build: connecting
 * fails, and every reader command answers ErrorCode.CONNFAIL.
 */
public class PosController {

    public static Locale locale = Locale.CHINA;
    public static byte manufacturerId;
    public static DeviceListener deviceListener;

    public interface DeviceListener {
        void onDevicePlugIn(String address);

        void onDevicePlugOut(String address);
    }

    public static void initializeWithManufacturer(Context ctx, ConnectionType type, int manufacturer) {
        manufacturerId = (byte) manufacturer;
    }

    public static boolean isConnected() {
        return false;
    }

    public static Status2 connectDevice(String address) {
        Status2 status = new Status2();
        status.code = ErrorCode.CONNFAIL.ordinal();
        status.message = ErrorCode.CONNFAIL.getMessage() + " " + address;
        return status;
    }

    public static void disconnectDevice() {
    }

    /** Cancels the reader's current command. */
    public static void setConnectionKeepAlive() {
    }

    public static void checkReady() {
    }

    /** The EMV tags asked for with a transaction; no extra tags here. */
    public static List<byte[]> buildFunctionTags(TransFunc func) {
        return new ArrayList<byte[]>();
    }

    /** One-byte tag, two-byte big-endian length, then the text's bytes, as TlvMessage reads them. */
    public static byte[] buildQrCodeData(int tag, String content) {
        byte[] text = content.getBytes();
        byte[] data = new byte[text.length + 3];
        data[0] = (byte) tag;
        data[1] = (byte) (text.length >> 8);
        data[2] = (byte) text.length;
        System.arraycopy(text, 0, data, 3, text.length);
        return data;
    }

    public static VersionResponse loadDeviceInfo() {
        return failed(new VersionResponse());
    }

    public static FlagResponse prepareCardOperation(KeyIndex index, MagSignalMode mode, byte[] keys, int length) {
        return failed(new FlagResponse());
    }

    /** Card type 6 is a read error. */
    public static ReadCardResult2 processTransaction(TransactionRequest request) {
        ReadCardResult2 result = failed(new ReadCardResult2());
        result.cardType = 6;
        return result;
    }

    public static Transaction requestConfirmation(byte type, byte timeoutSeconds, String pan) {
        return failed(new Transaction());
    }

    public static ResultBase sendSecureData(int tag, int timeoutSeconds, byte[] data) {
        return failed(new ResultBase());
    }

    public static PayloadResponse sendEncryptedData(byte[] pan, String pin) {
        return failed(new PayloadResponse());
    }

    public static SessionKeyResponse sendCardData(MacAlgorithm algorithm, byte[] data, int length) {
        return failed(new SessionKeyResponse());
    }

    private static <T extends ResultBase> T failed(T result) {
        result.resultCode = ErrorCode.CONNFAIL;
        return result;
    }
}
