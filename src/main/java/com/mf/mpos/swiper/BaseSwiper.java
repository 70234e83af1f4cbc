/*
 * Runs one card read against the PosController device API and reports it as a SwipeResponse.
 * startSwipeRequest resets the reader, loops on the card prompt, then branches on the card type:
 * magnetic cards are read as tracks, while chip and contactless cards go through a payment step,
 * an EMV data query and a card-field query, dropping back to a track read on fallback or forced-IC
 * results. Progress text goes through showMessage, in English or Chinese depending on
 * PosController.locale, to the MessageListener or a Toast. verifyCard sends the card decision for
 * a chip read and resets status afterwards.
 */
package com.mf.mpos.swiper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants.AccessPermit;
import com.mf.mpos.card.ProtocolConstants.AuthResult;
import com.mf.mpos.card.ProtocolConstants.CardReadResult;
import com.mf.mpos.card.ProtocolConstants.CardType;
import com.mf.mpos.card.ProtocolConstants.ClearScope;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.MaskMode;
import com.mf.mpos.card.ProtocolConstants.TrackType;
import com.mf.mpos.card.ProtocolConstants.TransFunc;
import com.mf.mpos.card.ProtocolConstants.TransResult;
import com.mf.mpos.card.ProtocolConstants.YesNoFlag;
import com.mf.mpos.card.TlvEntry;
import com.mf.mpos.g.response.EmvData;
import com.mf.mpos.g.response.IcData;
import com.mf.mpos.g.response.TrackDataResponse;
import com.mf.mpos.g.response.Reply;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

// 专用于刷卡的工具类
public class BaseSwiper implements Swiper2 {
    String tag = "BaseSwiper";
    MessageListener callback = null;
    /**
     * Prompt text per transaction function, sent to requestTransaction; filled only in the
     * constructor, so its language is fixed at construction even though later prompts re-check
     * PosController.locale.
     */
    HashMap<TransFunc, String> funcNames = new HashMap<>();

    public BaseSwiper(MessageListener l) {
        if (PosController.locale.equals(Locale.ENGLISH)) {
            funcNames.put(TransFunc.FUNC_BALANCE, "Balance");
            funcNames.put(TransFunc.FUNC_SALE, "Sale");
            funcNames.put(TransFunc.FUNC_PREAUTH, "Preauth");
            funcNames.put(TransFunc.FUNC_AUTHSALE, "AuthSale");
            funcNames.put(TransFunc.FUNC_REFUND, "Refund");
            funcNames.put(TransFunc.FUNC_VOID_SALE, "VoidSale");
            funcNames.put(TransFunc.FUNC_VOID_PREAUTH, "VoidPreauth");
            funcNames.put(TransFunc.FUNC_VOID_AUTHSALE, "VoidAuthSale");
            funcNames.put(TransFunc.FUNC_VOID_REFUND, "Refund");
        } else {
            funcNames.put(TransFunc.FUNC_BALANCE, "余额查询");
            funcNames.put(TransFunc.FUNC_SALE, "消费");
            funcNames.put(TransFunc.FUNC_PREAUTH, "预授权");
            funcNames.put(TransFunc.FUNC_AUTHSALE, "预授权完成");
            funcNames.put(TransFunc.FUNC_REFUND, "退货");
            funcNames.put(TransFunc.FUNC_VOID_SALE, "消费撤销");
            funcNames.put(TransFunc.FUNC_VOID_PREAUTH, "预授权撤销");
            funcNames.put(TransFunc.FUNC_VOID_AUTHSALE, "预授权完成撤销");
            funcNames.put(TransFunc.FUNC_VOID_REFUND, "撤销退货");

        }
        // A null listener is accepted; showMessage then shows a Toast instead.
        callback = l;
    }

    // 读取磁信息
    void readMagneticCard(boolean forceIc, SwipeResponse swipeResponse) {
        if (PosController.locale.equals(Locale.ENGLISH)) {
            showMessage("Reading magnetic stripe card information..");
        } else {
            showMessage("正在读取磁条卡信息..");
        }
        // forceIc picks TrackType.COMBINED, otherwise COMBINED_N; tracks are always requested
        // unmasked.
        TrackDataResponse trackResult = PosController.readCardTracks(forceIc ? TrackType.COMBINED : TrackType.COMBINED_N, MaskMode.NOMASK);
        // The result is stored even on failure, and card fields are copied only on NOERROR, so on
        // error they keep whatever earlier steps put there.
        swipeResponse.swipeResult = SwipeResult.fromCode(trackResult.resultCode);
        if (trackResult.resultCode.equals(ErrorCode.NOERROR)) {
            swipeResponse.isIcCard = false;
            swipeResponse.mainAccount = trackResult.pan;
            swipeResponse.cardExpiry = trackResult.expiry;
            // serviceCode is built from randomBuffer as a string, while randomData is copied
            // separately below.
            swipeResponse.serviceCode = ByteUtils2.bytesToString(trackResult.randomBuffer);
            swipeResponse.track2Data = trackResult.track2;
            swipeResponse.track3Data = trackResult.track3;
            swipeResponse.track2Length = trackResult.track2Length;
            swipeResponse.track3Length = trackResult.track3Length;
            swipeResponse.randomData = trackResult.randomData;
        }
    }

    /**
     * Posts to the main looper so the listener or Toast runs on the UI thread from any caller
     * thread; with no MessageChannel.context the message is dropped without notice.
     */
    public void showMessage(final String message) {
        if (MessageChannel.context != null) {
            Handler handler = new Handler(MessageChannel.context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                @SuppressLint("ShowToast")
                public void run() {
                    if (callback != null) {
                        callback.onMessage(message);
                    } else {
                        Toast.makeText(MessageChannel.context, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Builds a SwipeRequest with no TLV list, so the EMV query uses the function's default data;
     * forceCard becomes emvOnly, which startSwipeRequest reads back as forceCard.
     */
    @Override
    public SwipeResponse startSwipe(long amount, TransFunc func, int timeout, boolean forceCard
    ) {
        SwipeRequest swipeRequest = new SwipeRequest();
        swipeRequest.setAmount(amount);
        swipeRequest.setFunc(func);
        swipeRequest.setTimeout(timeout);
        swipeRequest.setEmvOnly(forceCard);
        swipeRequest.setTlvList(null);
        // For manufacturer id 9, emvOnly is forced on whatever forceCard says, and forceIc is set
        // as well.
        if (PosController.manufacturerId == 9) {
            swipeRequest.setForceIc(true);
            swipeRequest.setEmvOnly(true);
        }
        return startSwipeRequest(swipeRequest);
    }

    /**
     * Returns true only when data is non-empty, the decision is sent with NOERROR and the reply
     * info is SUCC; queryStatus runs afterwards in every case, even for empty data.
     */
    @Override
    public boolean verifyCard(boolean isOnline, byte[] data) {
        boolean res = false;
        if (data.length > 0) {
            Reply reply = PosController.sendCardDecision(isOnline, data, data.length);
            if (reply.resultCode.equals(ErrorCode.NOERROR)) {
                if (reply.info.equals(AuthResult.SUCC)) {//验证成功
                    res = true;
                }
            }
        }
        PosController.queryStatus();
        return res;
    }
    /**
     * Always returns a response; swipeResult is overwritten at each stage, so it holds the outcome
     * of the last device call reached, except that REJECT or FAIL payment states force FAIL.
     */
    @Override
    public SwipeResponse startSwipeRequest(SwipeRequest swipeRequest) {
        long amount = swipeRequest.getAmount();
        TransFunc func = swipeRequest.getFunc();
        int timeout = swipeRequest.getTimeout();
        boolean forceCard = swipeRequest.isEmvOnly();

        Log.w(tag, "StartCSwiper " + PosController.manufacturerId);
        SwipeResponse swipeResponse = new SwipeResponse();
        if (PosController.locale.equals(Locale.ENGLISH)) {
            showMessage("Resetting the card reader..");
        } else {
            showMessage("正在重置读卡器..");
        }
        PosController.checkReady();
        TypedResponse cardResult = null;
        // Prompts again while the device answers NOERROR with CHECKERR; any error code or other
        // card result ends the loop.
        do {
            if (PosController.locale.equals(Locale.ENGLISH)) {
                showMessage("Please insert card or credit card..");
            } else {
                showMessage("请插卡或刷卡..");
            }
            // A func not in funcNames sends a null name.
            cardResult = PosController.requestTransaction(
                    funcNames.get(func),
                    amount,
                    timeout,
                    CardType.MAG_IC_RFID,
                    "");
        } while (cardResult.resultCode.equals(ErrorCode.NOERROR) && cardResult.resultType.equals(CardReadResult.CHECKERR));
        // Timing starts once a card result arrives, so the logged time leaves out the wait for the
        // card.
        long start = System.currentTimeMillis();
        swipeResponse.swipeResult = SwipeResult.fromCode(cardResult.resultCode);
        if (cardResult.resultCode.equals(ErrorCode.NOERROR)) {
            // Refines the code by card result: NOERROR with TIMEOVER becomes TIMEOVER, while with
            // MAGCARD it stays NOERROR.
            swipeResponse.swipeResult = SwipeResult.fromCardResult(swipeResponse.swipeResult, cardResult.resultType);
            // USERCACEL and TIMEOVER match none of the branches below and return with the
            // swipeResult set just above.
            if (cardResult.resultType.equals(CardReadResult.MAGCARD)) {
                swipeResponse.isIcCard = false;
                swipeResponse.isMagCard = true;
                swipeResponse.isContactless = false;
                readMagneticCard(forceCard, swipeResponse);
            } else if (cardResult.resultType.equals(CardReadResult.ICCARD) || cardResult.resultType.equals(CardReadResult.RFID)) {
                if (PosController.locale.equals(Locale.ENGLISH)) {
                    showMessage("Reading card, please don't pull out the card..");
                } else {
                    showMessage("正在读卡，请勿拔卡..");
                }
                // Sends the chip payment step with amount, 0, func, FORBIT, FULL and YES; a reply
                // other than NOERROR skips everything below, including the reset.
                StateResponse paymentResult = PosController.sendPayment(
                        amount,
                        0,
                        func,
                        AccessPermit.FORBIT,
                        ClearScope.FULL,
                        YesNoFlag.YES
                );
                swipeResponse.swipeResult = SwipeResult.fromCode(paymentResult.resultCode);
                // Cleared only when the EMV query succeeds; otherwise queryStatus runs at the end
                // of this block, e.g. after REJECT, FALLBACK or a failed EMV query.
                boolean needReset = true;
                if (paymentResult.resultCode.equals(ErrorCode.NOERROR)) {
                    if (paymentResult.state.equals(TransResult.SUCC) || paymentResult.state.equals(TransResult.ONLINE) || paymentResult.state.equals(TransResult.ACCEPT)) {
                        // RFID marks the card contactless; the other result type reaching here,
                        // ICCARD, marks it contact IC.
                        if (cardResult.resultType.equals(CardReadResult.RFID)) {
                            swipeResponse.isIcCard = false;
                            swipeResponse.isMagCard = false;
                            swipeResponse.isContactless = true;
                        } else {
                            swipeResponse.isIcCard = true;
                            swipeResponse.isMagCard = false;
                            swipeResponse.isContactless = false;
                        }
                        swipeResponse.isFallback = false;
                        EmvData resultEmv;
                        if (PosController.locale.equals(Locale.ENGLISH)) {
                            showMessage("Reading EMV data...");
                        } else {
                            showMessage("正在读取EMV数据..");
                        }
                        // A non-empty caller TLV list overrides the function's default EMV data
                        // set; null or empty falls back to it.
                        if (swipeRequest.getTlvList() != null && swipeRequest.getTlvList().size() != 0) {
                            resultEmv = PosController.queryTlvDataEx(swipeRequest.getTlvList(), false);
                        } else {
                            resultEmv = PosController.queryFunctionDataEx(func, false);
                        }
                        // Copied before the code is checked, so a failed query still fills these
                        // fields and swipeResult carries its error.
                        swipeResponse.icData = resultEmv.emvAid;
                        swipeResponse.icDataLength = resultEmv.emvLength;
                        swipeResponse.randomData = resultEmv.randomData;
                        swipeResponse.swipeResult = SwipeResult.fromCode(resultEmv.resultCode);
                        if (resultEmv.resultCode.equals(ErrorCode.NOERROR)) {
                            needReset = false;
                            // forceCard selects the IC info query with BCD-coded fields; otherwise
                            // the four tags below are requested and parsed as TLV.
                            if (forceCard) {
                                if (PosController.locale.equals(Locale.ENGLISH)) {
                                    showMessage("Reading IC card data..");
                                } else {
                                    showMessage("正在读取IC卡数据..");
                                }
                                IcData icData = PosController.queryDeviceInfoResult();
                                // Reuses cardResult to hold the status of this follow-up read.
                                cardResult.resultCode = icData.resultCode;
                                // A failed read here only leaves the card fields unset;
                                // swipeResult keeps the EMV query's result.
                                if (cardResult.resultCode == ErrorCode.NOERROR) {
                                    // Each BCD field is asked for twice its byte count in digits,
                                    // e.g. 8 bytes give 16; expiry passes false where the others
                                    // pass true.
                                    swipeResponse.cardSerial = ByteUtils2.bcdToString(icData.cardSerial, icData.cardSerial.length * 2, 0, true);
                                    swipeResponse.mainAccount = ByteUtils2.bcdToString(icData.accountNo, icData.accountNo.length * 2, 0, true);
                                    swipeResponse.cardExpiry = ByteUtils2.bcdToString(icData.cardExpiry, icData.cardExpiry.length * 2, 0, false);
                                    swipeResponse.track2Data = ByteUtils2.bcdToString(icData.track2, icData.track2.length * 2, 0, true);
                                    // Length counts decoded characters, not bytes.
                                    swipeResponse.track2Length = swipeResponse.track2Data.length();
                                }
                            } else {
                                List<EmvTag> emvTags = new ArrayList<EmvTag>();
                                emvTags.add(EmvTag.CARD_SERIAL);
                                emvTags.add(EmvTag.ACCOUNT_NO);
                                emvTags.add(EmvTag.TRACK2);
                                emvTags.add(EmvTag.EXPIRY_DATE);
                                // The four tags come back as one TLV buffer, emvLength bytes of
                                // emvAid, which parseTlv splits into entries.
                                EmvData emvData = PosController.queryTlvData(emvTags);
                                cardResult.resultCode = emvData.resultCode;
                                if (cardResult.resultCode == ErrorCode.NOERROR) {
                                    Vector<TlvEntry> list = new Vector<TlvEntry>();
                                    ByteUtils2.parseTlv(list, emvData.emvAid, emvData.emvLength);
                                    // An exception while reading entries ends the loop silently;
                                    // fields set before it are kept.
                                    try {
                                        for (TlvEntry tlv : list) {
                                            if (tlv.isTag(EmvTag.CARD_SERIAL)) {
                                                swipeResponse.cardSerial = tlv.getValue();
                                            } else if (tlv.isTag(EmvTag.ACCOUNT_NO)) {
                                                swipeResponse.mainAccount = tlv.getValue();
                                            } else if (tlv.isTag(EmvTag.EXPIRY_DATE)) {
                                                swipeResponse.cardExpiry = tlv.getValue();
                                            } else if (tlv.isTag(EmvTag.TRACK2)) {
                                                swipeResponse.track2Data = tlv.getValue();
                                                swipeResponse.track2Length = swipeResponse.track2Data.length();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // The expiry is replaced by extractSubstring over the tag
                                    // value and track 2; track2Data is still null here if no
                                    // TRACK2 entry came back.
                                    String returnTrack = swipeResponse.track2Data;
                                    swipeResponse.cardExpiry = PosController.extractSubstring(swipeResponse.cardExpiry, returnTrack);
                                }
                            }
                        }
                    }
                    // Checked for every NOERROR payment, after any data read: REJECT or FAIL force
                    // FAIL, and FALLBACK flags isFallback and lets the track read's result replace
                    // swipeResult.
                    if (paymentResult.state.equals(TransResult.REJECT) || paymentResult.state.equals(TransResult.FAIL)) {
                        swipeResponse.swipeResult = SwipeResult.FAIL;
                    } else if (paymentResult.state.equals(TransResult.FALLBACK)) {
                        swipeResponse.isFallback = true;
                        readMagneticCard(forceCard, swipeResponse);
                    }
                    if (needReset) {
                        PosController.queryStatus();
                    }
                }
            } else if (cardResult.resultType.equals(CardReadResult.FORCEIC)) {
                // swipeResult was FORCEIC from fromCardResult, but the track read below overwrites
                // it with its own result.
                swipeResponse.forceIc = true;
                readMagneticCard(forceCard, swipeResponse);
            }
        }
        // Elapsed milliseconds from card result to return.
        Log.w("MessageComm", String.format("StartCSwiper t=%d ", System.currentTimeMillis() - start));
        return swipeResponse;
    }

}
