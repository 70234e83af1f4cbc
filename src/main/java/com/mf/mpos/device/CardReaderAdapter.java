/*
 * Adapts the device API's card-reader interface to PosController calls. readCard waits for a card
 * and then branches on the kind detected: a magnetic card has its tracks read, while a chip card
 * starts an EMV payment and has a fixed list of TLV tags queried and parsed into one CardInfo that
 * is handed to the listener. sendOnlineResponse packs the host's field 55, response code and
 * authorization code as TLVs and passes the approve or decline decision back to the card. The
 * terminal id and transaction type from the setters go with every card request, so they must be
 * set before readCard.
 */
package com.mf.mpos.device;

import android.util.Log;

import com.pos.device.api.CardReader;
import com.pos.device.api.CardInfo;
import com.pos.device.api.CardReadListener;
import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.card.TlvEntry;
import com.mf.mpos.g.response.EmvData;
import com.mf.mpos.g.response.TrackDataResponse;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CardReaderAdapter implements CardReader {
    public static String LOG_TAG = "MPosCardReadermf";
    /**
     * Replaced with a new instance at the start of every readCard, and the listener receives that
     * same object, so it holds only the most recent card's data.
     */
    CardInfo cardInfo = null;
    String terminalId ="";
    /**
     * Default transaction type text sent with each card request until setTransType replaces it.
     */
    String transType ="消费";

    @Override
    public void reset()
    {
        // Only asks PosController to keep the connection alive; no card state held here is
        // cleared.
        PosController.setConnectionKeepAlive();
    }
    @Override
    public void sendOnlineResponse(String wUnpackOnlineResp, byte[] field55, byte[] f39, byte[] f38)
    {
        // All three TLVs must fit in this fixed 1024-byte buffer. writeTlv returns the bytes it
        // wrote, so len is always the next free offset. field55, f39 and f38 must be non-null
        // because their lengths are read.
        byte[] buf = new byte[1024];
        int len = 0;
        len += ByteUtils2.writeTlv(buf, len, EmvTag.ONLINE_ICC_DATA, EmvTag.ONLINE_ICC_DATA.length, field55, field55.length);
        len += ByteUtils2.writeTlv(buf, len, EmvTag.ONLINE_RESPONSE_CODE, EmvTag.ONLINE_RESPONSE_CODE.length, f39, f39.length);
        len += ByteUtils2.writeTlv(buf, len, EmvTag.ONLINE_AUTH_CODE, EmvTag.ONLINE_AUTH_CODE.length, f38, f38.length);
        // Approval is a plain string comparison: "00" approves and any other code, such as "05",
        // declines, but the same TLV buffer is sent either way.
        PosController.sendCardDecision(wUnpackOnlineResp.equals("00"), buf, len);
        PosController.queryStatus();
    }
    /**
     * Turns the 'D' separators of track text into '=' before encoding, for example "1234D5678"
     * becomes the bytes of "1234=5678". getBytes uses the platform default charset.
     */
    byte[] encodeTrack(String v)
    {
        return v.replace("D", "=").getBytes();
    }

    /**
     * Repeats the card request only when it succeeds at transport level but reports CHECKERR. Any
     * other outcome, errors included, is returned to the caller. There is no retry limit, and each
     * attempt waits the full timeout again.
     */
    TypedResponse waitForCard(long timeout, int cardTypeFlag)
    {
        while (true) {
            TypedResponse response =PosController.requestTransaction(this.transType, timeout, cardTypeFlag, ProtocolConstants.CardType.COMBINED, this.terminalId);
            if (response.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                if (response.resultType.equals(ProtocolConstants.CardReadResult.CHECKERR)) {
                    Log.w(CardReaderAdapter.LOG_TAG, "OpenCardReader + CommEnum.SWIPECARDTYPE.CHECKERR");
                    continue;
                }
            }
            return response;
        }
    }

    @Override
    public void readCard(long timeout, int cardTypeFlag, CardReadListener callback) {

        // The controller is checked before the listener is told to expect a card.
        PosController.checkReady();

        // Called before the blocking card request, so the UI can prompt while waitForCard runs.
        callback.onWaitingForCard();

        this.cardInfo = new CardInfo();
        TypedResponse res = this.waitForCard(timeout,cardTypeFlag);
        // Any transport-level error is reported as a failed read, without looking at the result
        // type.
        if (!res.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            callback.onReadFailed();
            return;
        }
        if (res.resultType.equals(ProtocolConstants.CardReadResult.MAGCARD)) {
            // The tracks are requested unmasked, so the PAN and track data arrive in clear.
            // setIcCard(false) is applied whether or not the track read succeeds.
            TrackDataResponse trackResponse = PosController.executeTradeStep(ProtocolConstants.TrackType.COMBINED_N, ProtocolConstants.MaskMode.NOMASK);
            this.cardInfo.setIcCard(false);
            if (trackResponse.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                this.cardInfo.setCardNo(trackResponse.pan);
                this.cardInfo.setTrack2(encodeTrack(trackResponse.track2));
                this.cardInfo.setTrack3(encodeTrack(trackResponse.track3));
                callback.onCardRead(this.cardInfo);
            } else {
                callback.onReadFailed();
            }
        } else if (res.resultType.equals(ProtocolConstants.CardReadResult.ICCARD)) {
            // Starts the chip transaction with the sale function and the same timeout used for
            // card detection.
            StateResponse paymentResponse = PosController.sendPayment(timeout, 0L, ProtocolConstants.TransFunc.FUNC_SALE, ProtocolConstants.AccessPermit.FORBIT, ProtocolConstants.ClearScope.FULL, ProtocolConstants.YesNoFlag.YES);
            this.cardInfo.setIcCard(true);
            if (!paymentResponse.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                callback.onReadFailed();
            } else if (paymentResponse.state.equals(ProtocolConstants.TransResult.REJECT) || paymentResponse.state.equals(ProtocolConstants.TransResult.FAIL)) {
                callback.onReadFailed();
            } else {
                // The tags are sent to the device in this order. Only some of them are copied into
                // named CardInfo fields below; the rest reach the caller only through the raw ICC
                // data.
                List tags = new ArrayList<>();
                tags.add(EmvTag.AID);
                tags.add(EmvTag.APP_LABEL);
                tags.add(EmvTag.CARDHOLDER_NAME);
                tags.add(EmvTag.SERVICE_CODE);
                tags.add(EmvTag.ISSUER_COUNTRY_CODE);
                tags.add(EmvTag.AMOUNT_AUTHORIZED);
                tags.add(EmvTag.AMOUNT_OTHER);
                tags.add(EmvTag.PAN);
                tags.add(EmvTag.EXPIRY_DATE);
                tags.add(EmvTag.PAN_SEQUENCE_NUMBER);
                tags.add(EmvTag.TRACK2_EQUIVALENT);
                tags.add(EmvTag.TRANSACTION_CURRENCY_CODE);

                tags.add(EmvTag.APP_LABEL);
                tags.add(EmvTag.CARDHOLDER_NAME);
                tags.add(EmvTag.APP_CRYPTOGRAM);
                tags.add(EmvTag.CRYPTOGRAM_INFO_DATA);
                tags.add(EmvTag.ISSUER_APP_DATA);
                tags.add(EmvTag.UNPREDICTABLE_NUMBER);
                tags.add(EmvTag.APP_TRANSACTION_COUNTER);
                tags.add(EmvTag.TERMINAL_VERIFICATION_RESULTS);
                tags.add(EmvTag.TRANSACTION_DATE);
                tags.add(EmvTag.TRANSACTION_TYPE);
                tags.add(EmvTag.APP_INTERCHANGE_PROFILE);
                tags.add(EmvTag.TERMINAL_COUNTRY_CODE);
                tags.add(EmvTag.TERMINAL_CAPABILITIES);
                tags.add(EmvTag.CVM_RESULTS);
                tags.add(EmvTag.TERMINAL_TYPE);
                tags.add(EmvTag.IFD_SERIAL_NUMBER);
                tags.add(EmvTag.DEDICATED_FILE_NAME);
                tags.add(EmvTag.APP_VERSION_NUMBER);
                tags.add(EmvTag.TRANSACTION_SEQUENCE_COUNTER);

                EmvData emvData = PosController.queryTlvData(tags);

                // Only a NOERROR reply is parsed; any other result reports a failed read.
                if (emvData.resultCode==ProtocolConstants.ErrorCode.NOERROR) {
                    Vector<TlvEntry> tlvs = new Vector<TlvEntry>();
                    ByteUtils2.parseTlv(tlvs, emvData.emvAid, emvData.emvAid.length);
                    // The whole TLV blob is stored as ICC data, so tags with no named field, such
                    // as the cryptogram and TVR, stay available to the caller.
                    cardInfo.setIccData(emvData.emvAid);
                    // Each entry is matched against one tag at most. If a tag appears more than
                    // once, the later entry wins because its setter runs last.
                    for (TlvEntry item : tlvs) {
                        if (item.hasTag(EmvTag.PAN)) {
                            this.cardInfo.setCardNo(item.stringValue());
                        } else if (item.hasTag(EmvTag.SERVICE_CODE)) {
                            this.cardInfo.setServiceCode(item.value);
                        } else if (item.hasTag(EmvTag.AMOUNT_AUTHORIZED)) {
                            this.cardInfo.setAmount(item.numberValue());
                        } else if (item.hasTag(EmvTag.AMOUNT_OTHER)) {
                            this.cardInfo.setOtherAmount(item.numberValue());
                        } else if (item.hasTag(EmvTag.APP_LABEL)) {
                            this.cardInfo.setAppLabel(item.value);
                        } else if (item.hasTag(EmvTag.PAN_SEQUENCE_NUMBER)) {
                            this.cardInfo.setCardSequenceNumber(item.stringValue());
                        } else if (item.hasTag(EmvTag.EXPIRY_DATE)) {
                            this.cardInfo.setExpiryDate(item.stringValue());
                        } else if (item.hasTag(EmvTag.CARDHOLDER_NAME)) {
                            this.cardInfo.setCardholderName(item.value);
                        } else if (item.hasTag(EmvTag.ISSUER_COUNTRY_CODE)) {
                            this.cardInfo.setIssuerCountryCode(item.value);
                        } else if (item.hasTag(EmvTag.TRACK2_EQUIVALENT)) {
                            // Track 2 equivalent data is turned into hex text, and its 'D'
                            // separator becomes '=' as for magnetic tracks.
                            this.cardInfo.setTrack2(encodeTrack(item.hexString(true)));
                        } else if (item.hasTag(EmvTag.AID)) {
                            this.cardInfo.setAid(item.value);
                        }
                    }
                    callback.onCardRead(cardInfo);
                    // queryStatus runs after the listener call on both the success path and the
                    // failure path.
                    PosController.queryStatus();
                } else {
                    callback.onReadFailed();
                    PosController.queryStatus();
                }
            }
        } else if (res.resultType == ProtocolConstants.CardReadResult.USERCACEL) {
            // A user cancel on the reader goes to onCancelled rather than onReadFailed.
            callback.onCancelled();
        } else {
            // Any other result type is logged by name and treated as a failed read.
            Log.w(CardReaderAdapter.LOG_TAG, res.resultType.name());
            callback.onReadFailed();
        }
    }

    @Override
    public void setTerminalId(String terminalId) {
        // Used by every later card request in waitForCard.
        this.terminalId =terminalId;
    }

    @Override
    public void setTransType(String transType) {
        this.transType = transType;
    }
}
