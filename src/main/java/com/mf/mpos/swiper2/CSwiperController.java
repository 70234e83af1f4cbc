/*
 * Runs a card-reading payment flow through PosController and reports outcomes to a SwiperCallback.
 * The constructor forwards plug-in and plug-out events. connectDevice caches the reader's version
 * info, and setTransaction stores the amount, label and function that the transaction paths read
 * later. startCardRead needs a prior successful connectDevice because it picks its path from the
 * cached serial: serials starting "M60M-READER" use a single processTransaction call, and other
 * readers use a step-by-step exchange of encoded messages. onError codes are 1 for reader error
 * codes, 2 for a failed swipe read, 3 for a rejected or failed IC payment, 4 for other read
 * results and 5 for an unsuccessful authorisation.
 */
package com.mf.mpos.swiper2;

import static com.mf.mpos.card.EmvTag.*;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.card.PosController;
import com.mf.mpos.card.PosController.DeviceListener;
import com.mf.mpos.card.ProtocolConstants.AccessPermit;
import com.mf.mpos.card.ProtocolConstants.AuthResult;
import com.mf.mpos.card.ProtocolConstants.CardReadResult;
import com.mf.mpos.card.ProtocolConstants.CardType;
import com.mf.mpos.card.ProtocolConstants.ClearScope;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.MacAlgorithm;
import com.mf.mpos.card.ProtocolConstants.TransFunc;
import com.mf.mpos.card.ProtocolConstants.TransResult;
import com.mf.mpos.card.ProtocolConstants.YesNoFlag;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.request.TransactionRequest.ByteListener;
import com.mf.mpos.g.response.Reply;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

public class CSwiperController {
    String TAG = "CMFSwiperController";
    SwiperCallback callback;
    /**
     * Set only by connectDevice after a successful connect; startCardRead reads its serial, so it
     * stays null until then.
     */
    VersionResponse deviceInfo;
    Context context;
    long amount;
    /**
     * Holds setTransaction's second argument and becomes the request label on the M60 path.
     */
    String merchantNo;
    String operatorId;
    TransFunc options;

    public CSwiperController(Context ctx, SwiperCallback callback) {
        this.callback = callback;
        this.context = ctx;
        // deviceListener is one static field, so only the most recently constructed controller
        // receives plug events.
        PosController.deviceListener = new DeviceListener() {
            @Override
            public void onDevicePlugIn(String deviceName) {
                Log.i(CSwiperController.this.TAG, "listener device_Plugin " + deviceName);
                CSwiperController.this.callback.onPlugIn();
            }

            @Override
            public void onDevicePlugOut(String deviceName) {
                Log.i(CSwiperController.this.TAG, "listener device_Plugout " + deviceName);
                CSwiperController.this.callback.onPlugOut();
            }
        };
    }

    public void onDeviceSelected(String name) {
    }

    public void startReader() {
        PosController.checkReady();
    }

    public void stopReader() {
        PosController.setConnectionKeepAlive();
    }

    /**
     * On NOERROR, joins a 20-character and a 16-character ASCII field into the serial it reports
     * and returns. On failure it reports error 1 and returns an empty string.
     */
    public String readCardData() {
        Encoder qb = new Encoder(32775);
        ApduMessage informationRsp = MessageChannel.send(qb);
        ErrorCode ec = informationRsp.getStatus();
        if (ec == ErrorCode.NOERROR) {
            String sn = informationRsp.readAscii(20);
            sn += informationRsp.readAscii(16);
            this.callback.onSerialRead(sn);
            return sn;
        }
        this.callback.onError(1, ec.getMessage());
        return "";
    }

    public void setTransaction(String amountStr, String intTimeout, String label, TransFunc option) {
        // amountStr must be a plain integer string, or Long.parseLong throws
        // NumberFormatException.
        this.amount = Long.parseLong(amountStr);
        this.merchantNo = intTimeout;
        this.operatorId = label;
        this.options = option;
    }

    public void startCardRead(int method, byte[] amountHex, byte[] bTimeout, int terminalType) {
        ByteUtils2.logBytes(this.TAG, "startCSwiper", amountHex);
        if (this.deviceInfo.serial.startsWith("M60M-READER")) {
            startM60Transaction(method, amountHex, bTimeout, terminalType);
        } else {
            startLegacyTransaction(method, amountHex, bTimeout, terminalType);
        }
    }

    /**
     * Returns TAG_01 through TAG_33 in numeric order (33 entries), requested as data blocks on the
     * M60 path.
     */
    private List<byte[]> buildTagList() {
        List<byte[]> list = new ArrayList();
        list.add(TAG_01);
        list.add(TAG_02);
        list.add(TAG_03);
        list.add(TAG_04);
        list.add(TAG_05);
        list.add(TAG_06);
        list.add(TAG_07);
        list.add(TAG_08);
        list.add(TAG_09);
        list.add(TAG_10);
        list.add(TAG_11);
        list.add(TAG_12);
        list.add(TAG_13);
        list.add(TAG_14);
        list.add(TAG_15);
        list.add(TAG_16);
        list.add(TAG_17);
        list.add(TAG_18);
        list.add(TAG_19);
        list.add(TAG_20);
        list.add(TAG_21);
        list.add(TAG_22);
        list.add(TAG_23);
        list.add(TAG_24);
        list.add(TAG_25);
        list.add(TAG_26);
        list.add(TAG_27);
        list.add(TAG_28);
        list.add(TAG_29);
        list.add(TAG_30);
        list.add(TAG_31);
        list.add(TAG_32);
        list.add(TAG_33);
        return list;
    }

    public void startM60Transaction(int method, byte[] amountHex, byte[] workingKeySN, int desKeyId) {
        TransactionRequest request = new TransactionRequest();
        request.setAmount(this.amount);
        request.setLabel(this.merchantNo);
        request.setFunc(this.options);
        request.setAutoConfirm(true);
        // Progress byte 1 maps to onWaitCard and 2 maps to onCardDetected; other values are
        // ignored.
        request.setProgressListener(new ByteListener() {
            @Override
            public void onByte(byte progress) {
                switch (progress) {
                    case (byte) 1:
                        CSwiperController.this.callback.onWaitCard();
                        return;
                    case (byte) 2:
                        CSwiperController.this.callback.onCardDetected();
                        return;
                    default:
                        return;
                }
            }
        });
        request.setDataBlocks(buildTagList());
        // The amountHex bytes are decoded with the platform default charset and sent as the
        // operator id.
        request.setOperatorId(new String(amountHex));
        ReadCardResult2 resp = PosController.processTransaction(request);
        if (resp.isValidCard()) {
            String swiperResponse = resp.ksn;
            String tk2 = resp.track2;
            // The reported track 2 length only chooses between 0 and a fixed 24.
            int tk2Len = resp.track2Len > 0 ? 24 : 0;
            int tk3Len = resp.track3Len;
            // A non-zero track 3 length is replaced by a value derived from the track 2 hex
            // string; for example, 112 characters give (112 - 48) / 2 = 32.
            if (tk3Len > 0) {
                tk3Len = (tk2.length() - 48) / 2;
            }
            // The values passed on as expDate and cardSN come from randomData and expiry
            // respectively.
            String expDate = resp.randomData;
            String cardNo = resp.pan;
            String cardSN = resp.expiry;
            int crtype = 0;
            // Device card types 1, 2 and 3 map to 0, 1 and 3, and any other value stays 0. A
            // fallback read then overrides the result with 2.
            switch (resp.cardType) {
                case (byte) 1:
                    crtype = 0;
                    break;
                case (byte) 2:
                    crtype = 1;
                    break;
                case (byte) 3:
                    crtype = 3;
                    break;
            }
            if (resp.fallback) {
                crtype = 2;
            }
            String ncipher = resp.serviceCode;
            new String(workingKeySN);
            // The MAC input joins track 2, the expDate value, the KSN and the hex of workingKeySN,
            // and converts them to bytes that replace workingKeySN. The sessionKey and checkKey
            // bytes from the X99 result are decoded and joined as the MAC text.
            String mac = tk2 + expDate + swiperResponse + ByteUtils2.toHex(workingKeySN);
            workingKeySN = ByteUtils2.toBytes(mac, mac.length(), 0);
            SessionKeyResponse qr = PosController.sendCardData(MacAlgorithm.ENCRYPTION_MAC_X99, workingKeySN, workingKeySN.length);
            mac = new String(qr.sessionKey) + new String(qr.checkKey);
            String icData = resp.icData;
            // Any type other than 1 counts as IC, including fallback reads.
            boolean isIC = resp.cardType != (byte) 1;
            // A null pinBlock would be concatenated as the text null, but the check below replaces
            // the whole field with 24 F characters whenever pinBlock is null or empty.
            String pinBlock = resp.pinBlock + expDate + "FF" + request.getOperatorId();
            String newZT = pinBlock;
            if (resp.pinBlock == null || resp.pinBlock.length() == 0) {
                newZT = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }
            this.callback.onTransactionResult("0", swiperResponse, tk2, 0, tk2Len, tk3Len, expDate, cardNo, cardSN, "", String.valueOf(crtype), mac, icData, isIC, newZT, resp.panSerial);
            return;
        }
        this.callback.onError(1, resp.resultCode.getMessage());
    }

    void startLegacyTransaction(int method, byte[] amountHex, byte[] bTimeout, int terminalType) {
        // onWaitCard fires before requestTransaction, which returns only with the read result.
        this.callback.onWaitCard();
        TypedResponse resp = PosController.requestTransaction(" ", this.amount, terminalType, CardType.COMBINED, "");
        if (!resp.resultCode.equals(ErrorCode.NOERROR)) {
            this.callback.onError(1, resp.resultCode.getMessage());
            return;
        }
        if (resp.resultType.equals(CardReadResult.MAGCARD)) {
            // For a swiped card, amountHex goes in as the header and bTimeout as the payload. A
            // NOERROR reply whose first byte is 0 carries the card fields; any other first byte is
            // reported as error 2.
            Encoder qb = new Encoder(32773);
            qb.setHeader(amountHex);
            qb.appendPayload(bTimeout);
            ApduMessage ckRsp = MessageChannel.send(qb);
            ErrorCode ec = ckRsp.getStatus();
            if (ec == ErrorCode.NOERROR) {
                if (ckRsp.readByte() == (byte) 0) {
                    // Each read consumes the reply in sequence, so these reads must keep this
                    // order and these sizes to match the reply layout.
                    String sZT = ckRsp.readAscii(36);
                    // tk2 is length-prefixed, and more fields follow it in the response.
                    String tk2 = ByteUtils2.toHex(ckRsp.readBytes(true));
                    byte f22TT = ckRsp.readByte();
                    int tk2Len = 0;
                    if (ckRsp.readByte() > (byte) 0) {
                        tk2Len = 24;
                    }
                    int tk3Len = ckRsp.readByte();
                    if (tk3Len > 0) {
                        tk3Len = (tk2.length() - 48) / 2;
                    }
                    String swiperResponse = ByteUtils2.toHex(ckRsp.readBytes(4));
                    String cardNo = ByteUtils2.toHex(ckRsp.readBytes(true));
                    String expiredDate = ByteUtils2.toHex(ckRsp.readBytes(2));
                    // This 3-character field is read only to move past it.
                    ckRsp.readAscii(3);
                    String ncipher = ByteUtils2.toHex(ckRsp.readBytes(8));
                    // A swipe result always reports card type "0", no IC data, isIC false, and no
                    // PIN field or PAN serial.
                    this.callback.onTransactionResult("0", sZT, tk2, f22TT, tk2Len, tk3Len, swiperResponse, cardNo, expiredDate, "", "0", ncipher, null, false, null, null);
                } else {
                    this.callback.onError(2, "读卡失败");
                }
            } else {
                this.callback.onError(1, ec.getMessage());
            }
        } else if (resp.resultType.equals(CardReadResult.ICCARD)) {
            this.callback.onCardDetected();
            this.callback.onIcReady();
            // A REJECT or FAIL state ends with error 3 and the state name; any other state goes on
            // to fetch the card data.
            StateResponse tr = PosController.sendPayment(this.amount, 0L, this.options, AccessPermit.FORBIT, ClearScope.FULL, YesNoFlag.YES);
            if (!tr.resultCode.equals(ErrorCode.NOERROR)) {
                this.callback.onError(1, tr.resultCode.getMessage());
            } else if (!tr.state.equals(TransResult.REJECT) && !tr.state.equals(TransResult.FAIL)) {
                // Unlike buildTagList, this list leaves out TAG_01 and TAG_16, adds TAG_34 and
                // uses its own order, which sets the order of tags in the request.
                List<byte[]> lstTags = new ArrayList();
                lstTags.add(TAG_02);
                lstTags.add(TAG_03);
                lstTags.add(TAG_04);
                lstTags.add(TAG_05);
                lstTags.add(TAG_06);
                lstTags.add(TAG_07);
                lstTags.add(TAG_08);
                lstTags.add(TAG_09);
                lstTags.add(TAG_10);
                lstTags.add(TAG_11);
                lstTags.add(TAG_12);
                lstTags.add(TAG_13);
                lstTags.add(TAG_14);
                lstTags.add(TAG_15);
                lstTags.add(TAG_17);
                lstTags.add(TAG_18);
                lstTags.add(TAG_20);
                lstTags.add(TAG_21);
                lstTags.add(TAG_19);
                lstTags.add(TAG_23);
                lstTags.add(TAG_22);
                lstTags.add(TAG_26);
                lstTags.add(TAG_34);
                lstTags.add(TAG_28);
                lstTags.add(TAG_33);
                lstTags.add(TAG_30);
                lstTags.add(TAG_31);
                lstTags.add(TAG_32);
                lstTags.add(TAG_25);
                lstTags.add(TAG_24);
                lstTags.add(TAG_27);
                lstTags.add(TAG_29);
                // Two passes flatten the tags: the first sums the lengths to size the array, and
                // the second copies each tag at the running offset. For example, tags of 1, 2 and
                // 2 bytes give 5 bytes at offsets 0, 1 and 3.
                int capacity = 0;
                for (byte[] t : lstTags) {
                    capacity += t.length;
                }
                byte[] tags = new byte[capacity];
                int len = 0;
                for (byte[] t : lstTags) {
                    System.arraycopy(t, 0, tags, len, t.length);
                    len += t.length;
                }
                Encoder qb = new Encoder(32774);
                qb.setHeader(amountHex);
                qb.appendPayload(bTimeout);
                qb.appendPayload(tags);
                ApduMessage ckRsp = MessageChannel.send(qb);
                ErrorCode ec = ckRsp.getStatus();
                if (ec == ErrorCode.NOERROR) {
                    // Same field sequence as the swipe reply, followed by a length-prefixed PAN
                    // serial and the remaining bytes as IC data.
                    String sZT = ckRsp.readAscii(36);
                    String tk2 = ByteUtils2.toHex(ckRsp.readBytes(true));
                    byte f22TT = ckRsp.readByte();
                    int tk2Len = 0;
                    if (ckRsp.readByte() > (byte) 0) {
                        tk2Len = 24;
                    }
                    int tk3Len = ckRsp.readByte();
                    if (tk3Len > 0) {
                        tk3Len = (tk2.length() - 48) / 2;
                    }
                    String swiperResponse = ByteUtils2.toHex(ckRsp.readBytes(4));
                    String cardNo = ByteUtils2.toHex(ckRsp.readBytes(true));
                    String expiredDate = ByteUtils2.toHex(ckRsp.readBytes(2));
                    ckRsp.readAscii(3);
                    String ncipher = ByteUtils2.toHex(ckRsp.readBytes(8));
                    String panSerial = ByteUtils2.toHex(ckRsp.readBytes(true));
                    String icData = ByteUtils2.toHex(ckRsp.readRest());
                    this.callback.onTransactionResult("0", sZT, tk2, f22TT, tk2Len, tk3Len, swiperResponse, cardNo, expiredDate, "", "1", ncipher, icData, true, null, panSerial);
                } else {
                    this.callback.onError(1, ec.getMessage());
                }
            } else {
                this.callback.onError(3, tr.state.name());
            }
            // Runs after every IC outcome, including the error branches above.
            PosController.queryStatus();
        } else if (resp.resultType.equals(CardReadResult.USERCACEL)) {
            this.callback.onUserCancel();
        } else if (resp.resultType.equals(CardReadResult.TIMEOVER)) {
            this.callback.onTimeout();
        } else {
            this.callback.onError(4, resp.resultType.getDescription());
        }
    }

    public boolean isConnected() {
        return PosController.isConnected();
    }

    /**
     * The host reply is converted to bytes and sent with the flag true. SUCC gives onStatus(0);
     * any other result gives onStatus(1) and then error 5; a non-NOERROR code gives error 1.
     */
    public void handleOnlineResult(String result) {
        byte[] response = ByteUtils2.toBytes(result, result.length(), 0);
        Reply ar = PosController.sendCardDecision(true, response, response.length);
        if (ar.resultCode.equals(ErrorCode.NOERROR)) {
            if (ar.info.equals(AuthResult.SUCC)) {
                this.callback.onStatus(0, null, null);
                return;
            }
            this.callback.onStatus(1, null, null);
            this.callback.onError(5, ar.info.name());
            return;
        }
        this.callback.onError(1, ar.resultCode.getMessage());
    }

    /**
     * Caches device info only when the connection succeeds, which startCardRead relies on for its
     * serial check.
     */
    public boolean connectDevice(int index, String name) {
        PosController.connectDevice(name);
        boolean connected = PosController.isConnected();
        if (connected) {
            this.deviceInfo = PosController.loadDeviceInfo();
        }
        return connected;
    }

    public void closeChannel() {
        PosController.disconnectDevice();
    }

    /**
     * Calls connectDevice with an empty name and returns isConnected afterwards.
     */
    public boolean releaseChannel() {
        PosController.connectDevice("");
        return PosController.isConnected();
    }

    public void disconnect() {
        PosController.disconnectDevice();
    }
}
