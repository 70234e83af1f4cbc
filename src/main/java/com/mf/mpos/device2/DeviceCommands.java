/*
 * Wraps blocking PosController calls into the steps of a card payment and turns each response into
 * an interface-library bean, a boolean or a small integer code. State is kept between calls: key1
 * to key3 collect working-key parts over three loadWorkKey calls, and startWaitCard stores the
 * SwipeCardBean whose amount readIcData reuses, so startWaitCard must run before readIcData. When
 * the device reports a result code other than NOERROR, most methods return null, false or a
 * negative sentinel and leave the error reporting to the caller. connect records the device name
 * and MAC, but the connection itself uses only the MAC.
 */
package com.mf.mpos.device2;

import android.content.Context;

import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.WorkKeyData;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.response.EmvData;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.IcData;
import com.mf.mpos.g.response.TrackDataResponse;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.Status2;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.util.ByteUtils2;

public class DeviceCommands {

    private static final String TAG = "MF60DeviceImpl";
    private String deviceName = "";
    private String deviceMac = "";

    Context context;

    /**
     * Each part starts as 20 zero bytes and is replaced by the matching loadWorkKey call; if a
     * type 3 part arrives before type 1 or 2, those zero-filled defaults go into the combined key.
     */
    byte[] key1 = new byte[20];
    byte[] key2 = new byte[20];
    byte[] key3 = new byte[20];
    /**
     * Set by startWaitCard and read by readIcData without a null check, so it must be set before
     * readIcData is called.
     */
    SwipeCardBean swipeCardBean = null;

    public DeviceCommands(Context context) {
        this.context = context;
    }

    public Status2 connect(String deviceName, String deviceMac) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;

        return PosController.connectDevice(deviceMac);
    }

    public VersionResponse getDeviceInfo() {

        return PosController.loadDeviceInfo();
    }

    /**
     * Key parts arrive one per call, tagged by type. Types 1 and 2 are only buffered and return
     * null. Type 3 completes the set and triggers the device load. Any other type returns null and
     * changes nothing.
     */
    public FlagResponse loadWorkKey(WorkKeyData wkd) {


        if (wkd.type == 1) {
            // Each buffer is reallocated to the length of the incoming part, so parts need not be
            // 20 bytes.
            key1 = new byte[wkd.data.length];
            ByteUtils2.copyBytes(key1, wkd.data, wkd.data.length);
            return null;
        } else if (wkd.type == 2) {
            key2 = new byte[wkd.data.length];
            ByteUtils2.copyBytes(key2, wkd.data, wkd.data.length);
            return null;
        } else if (wkd.type == 3) {
            key3 = new byte[wkd.data.length];
            ByteUtils2.copyBytes(key3, wkd.data, wkd.data.length);

            // Parts are joined in the order 1, 2, 3; for example, three 20-byte parts give a
            // 60-byte buffer with part 2 at offset 20 and part 3 at offset 40.
            byte[] keyByte = new byte[key1.length + key2.length + key3.length];

            System.arraycopy(key1, 0, keyByte, 0, key1.length);
            System.arraycopy(key2, 0, keyByte, key1.length, key2.length);
            System.arraycopy(key3, 0, keyByte, (key1.length + key2.length), key3.length);
            int keyLen = key3.length;

            // This is the only branch that returns a device response. The whole buffer and its
            // length go out with key index 0 and double-magnetic signal mode.
            return PosController.prepareCardOperation(ProtocolConstants.KeyIndex.INDEX0, ProtocolConstants.MagSignalMode.DOUBLEMAG, keyByte, keyByte.length);
        }

        return null;
    }

    /**
     * Replaces the device list by clearing it first and then adding each entry in array order. The
     * first failed add returns false and leaves the list partly filled. An empty array returns
     * true as long as the clear succeeds.
     */
    public boolean updateAid(String[] aids) {
        if (PosController.sendFileBlock(ProtocolConstants.ListOperation.CLEAR, null).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            int i = 0;
            for (int n = 0; n < aids.length; n++) {
                //循环更新公钥到设备中
                String str = aids[n];
                byte[] aidstr = ByteUtils2.stringToBytes(str, str.length(), 0);

                if (!PosController.sendFileBlock(ProtocolConstants.ListOperation.ADD, aidstr).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                    return false;
                }
                i++;
            }

            // i counts the successful adds, and a failure returns early, so when this check is
            // reached i equals the array length.
            if (i == aids.length) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the same clear-then-add sequence as updateAid, but goes through sendFileChunk with
     * RecordListOperation codes.
     */
    public boolean updateRid(String[] rids) {
        if (PosController.sendFileChunk(ProtocolConstants.RecordListOperation.CLEAR, null).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            int i = 0;
            for (int n = 0; n < rids.length; n++) {
                //循环更新公钥到设备中
                String str = rids[n];
                byte[] ridstr = ByteUtils2.stringToBytes(str, str.length(), 0);

                if (!PosController.sendFileChunk(ProtocolConstants.RecordListOperation.ADD, ridstr).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                    return false;
                }
                i++;
            }

            if (i == rids.length) {
                return true;
            }
        }

        return false;
    }


    /**
     * Maps supportPayType to a reader card type: 2 gives RFID, 3 gives MAG_IC_RFID, and 1 or any
     * other value gives COMBINED. It then waits for a card. The result is 1 for a magnetic stripe,
     * 0 for an IC card, -2 for contactless, -998 for any other read result and -999 when the
     * request fails.
     */
    public int startWaitCard(SwipeCardBean scb) {
        swipeCardBean = scb;
        ProtocolConstants.CardType cardType = ProtocolConstants.CardType.COMBINED;
        if (scb.supportPayType == 1) {
            cardType = ProtocolConstants.CardType.COMBINED;
        } else if (scb.supportPayType == 2) {
            cardType = ProtocolConstants.CardType.RFID;
        } else if (scb.supportPayType == 3) {
            cardType = ProtocolConstants.CardType.MAG_IC_RFID;
        }

        // The amount string is parsed as a long, so a non-numeric amount throws
        // NumberFormatException before the device is contacted; the timeout is cast to int.
        TypedResponse vr = PosController.requestTransaction(" ", Long.parseLong(scb.amount), (int) scb.timeout, cardType, "");

        if (vr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            if (vr.resultType == ProtocolConstants.CardReadResult.MAGCARD || vr.resultType == ProtocolConstants.CardReadResult.ICCARD || vr.resultType == ProtocolConstants.CardReadResult.RFID) {
                // 1 = magnetic stripe, 0 = IC card, -2 = contactless
                int cardType2 = -2;
                if (vr.resultType == ProtocolConstants.CardReadResult.MAGCARD) {
                    cardType2 = 1;
                } else if (vr.resultType == ProtocolConstants.CardReadResult.ICCARD) {
                    cardType2 = 0;
                }
                return cardType2;
            } else {
                return -998;
            }

        } else {
            return -999;
        }
    }

    /**
     * Runs the sale process with the amount stored by startWaitCard. Card data is queried only
     * when the state is SUCC, ONLINE or ACCEPT; any other state, or a failed result code, gives
     * null.
     */
    public CardInfo readIcData() {
        StateResponse sr = PosController.sendPayment(Long.parseLong(swipeCardBean.amount), 0L, ProtocolConstants.TransFunc.FUNC_SALE, ProtocolConstants.AccessPermit.FORBIT, ProtocolConstants.ClearScope.FULL, ProtocolConstants.YesNoFlag.YES);

        if (sr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            if (sr.state.equals(ProtocolConstants.TransResult.SUCC) || sr.state.equals(ProtocolConstants.TransResult.ONLINE) || sr.state.equals(ProtocolConstants.TransResult.ACCEPT)) {

                EmvData emvData = PosController.queryFunctionDataEx(ProtocolConstants.TransFunc.FUNC_SALE, false);

                IcData icData = PosController.queryDeviceInfoResult();
                CardInfo ci = new CardInfo();
                ci.setCardNo(ByteUtils2.bytesToString(icData.cardNumber));
                ci.setCardSerial(ByteUtils2.bytesToString(icData.cardSerial));
                ci.setTrack2(ByteUtils2.bytesToString(icData.track2));
                // The IC data field is filled only from the emvAid bytes of the EMV query, while
                // the card number, serial and track 2 come from the device info result.
                ci.setIcData(ByteUtils2.bytesToString(emvData.emvAid));
                return ci;
            } else {
                return null;
            }
        } else {
            return null;
        }


    }

    public CardInfo readMagCard() {

        // Reads the tracks unmasked. The PAN, track 2 and track 3 are copied straight from the
        // response, and track 1 is always an empty string.
        TrackDataResponse vr = PosController.executeTradeStep(ProtocolConstants.TrackType.COMBINED_N, ProtocolConstants.MaskMode.NOMASK);

        if (vr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            CardInfo ci = new CardInfo();
            ci.setCardNo(vr.pan);
            ci.setTrack2(vr.track2);
            ci.setTrack3(vr.track3);
            ci.setTrack1("");
            return ci;
        } else {
            return null;
        }
    }


    public CardInfo inputPin(InputPinBean ipb) {
        // The first argument 0x06 is passed unchanged, and the timeout is cast to a byte, so
        // values above 127 wrap negative; for example, 200 becomes -56.
        Transaction tr = PosController.requestConfirmation((byte) 0x06, (byte) (int) ipb.timeout, ipb.cardNum);
        if (tr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            CardInfo ci = new CardInfo();
            if (tr.waitResult == ProtocolConstants.WaitResult.OK) {
                if (tr.pinLength == 0) { //pinLength=0表示无密码
                    // With a zero-length PIN, the pass is set to sixteen F characters instead of a
                    // converted PIN block.
                    ci.setPass("FFFFFFFFFFFFFFFF");
                } else { //输入密码成功
                    ci.setPass(ByteUtils2.bytesToString(tr.pinBlock));
                }
                return ci;
            } else {
                // Any wait result other than OK gives null, even when the result code is NOERROR.
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Converts the text to bytes and asks the device for a MAC with the ENCRYPTION_MAC_UPAY
     * algorithm. The MAC is read from the response's sessionKey field. A failed result code gives
     * null.
     */
    public byte[] calculateMac(String data) {

        byte[] dataInByte = ByteUtils2.stringToBytes(data, data.length(), 0);
        SessionKeyResponse vr = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, dataInByte, dataInByte.length);
        if (vr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            return vr.sessionKey;
        } else {
            return null;
        }

    }

    public NotifyPBOCData onlineProcess(CallbackPBOCData cbd) {
        // 授权码，"00"表示联机成功，其他失败
        if (PosController.sendCardDecision("00".equals(cbd.getAuthCode()), cbd.getPbocData(), cbd.getPbocData().length).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            return new NotifyPBOCData();
        } else {
            return null;
        }

    }

    /**
     * Reports success at once without sending anything to the device.
     */
    public void displayLines(DisplayLineBean dlb, DisplayLinesListener listener) {
        listener.success();
    }


    public void stopPboc() {

        // The status result is discarded.
        PosController.queryStatus();
    }

    /**
     * Calls setConnectionKeepAlive and then checkReady in that order, and ignores both results.
     */
    public void reset() {
        PosController.setConnectionKeepAlive();
        PosController.checkReady();
    }

}
