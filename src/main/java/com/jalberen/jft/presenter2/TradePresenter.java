/*
 * Completes a card trade after signing. It disconnects the card reader, builds a trade-result
 * request from the card data in a TradeDataModel plus values held in WalletApplication attributes
 * and preferences, and sends it. The outcome goes to the SignaturePresenter listener and a
 * trade-result screen. printTrade is the main path, saveSignature uploads the signature image on
 * its own, and cardListener passes loaded trade data to the same view. An input mode built from
 * card type and PIN presence decides which track and chip fields are sent. Application attributes
 * read at call time say whether the flow is an authorisation swipe or a phone recharge, and this
 * changes both the request and how the reply is shown.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.BaseActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.PhoneRechargeModel;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.model.TradeType;
import com.jalberen.jft.presenter.SignaturePresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.CardInfo2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 交易业务处理类
 */

public final class TradePresenter implements SignaturePresenter {


    /**
     * Used only for the trade-type log line in printTrade.
     */
    private static String TAG = "bj";
    private com.jalberen.jft.presenter.SignaturePresenter.Listener view;
    private Context context;
    //设备管理器
    private DeviceManager deviceManager;

    public TradePresenter(Context context, com.jalberen.jft.presenter.SignaturePresenter.Listener view) {
        this.context = context;
        this.view = view;
        // The device manager is looked up with the application context, not with the constructor's
        // context.
        deviceManager = DeviceManager.getInstance(WalletApplication.getAppContext());
    }

    /**
     * Only onTradeDataLoaded does anything: it passes the data model to the view's
     * onTradeUploaded. Every other device and trade callback is ignored.
     */
    com.jalberen.jft.presenter.TradePresenter.Listener cardListener = new com.jalberen.jft.presenter.TradePresenter.Listener() {
        @Override
        public void onDevicesFound(List<PosDevice> devices) {

        }

        @Override
        public void onDeviceAttached(PosDevice device) {

        }

        @Override
        public void onDeviceDetached(PosDevice device) {

        }

        @Override
        public void onTradeStarted() {

        }

        @Override
        public void onTradeCancelled() {

        }

        @Override
        public void onTradeDataLoaded(TradeDataModel dataModel) {
            view.onTradeUploaded(dataModel);
        }

        @Override
        public void onTradeFailed(String errorMsg) {

        }

        @Override
        public void onTradeError(String errorMsg) {

        }

        @Override
        public void onDeviceEvent(CardInfo2 event, PosDevice device) {

        }
    };

    @Override
    public void startSignature() {
    }
    @Override
    public void finishSignature() {
        // Disconnects whatever device the manager reports as current. printTrade calls this first,
        // so the reader is released before the trade result is sent.
        deviceManager.disconnectDevice(deviceManager.getCurrentDevice());
    }

    @Override
    public void uploadTrade(TradeDataModel dataModel) {
    }

    @Override
    public void uploadSignature(String base64Data) {
    }

    @Override
	public void clearSignature() {
	}

    @Override
    public void saveSignature(String imageBase64, String signGuid) {
        // Same request as the stand-alone signature uploader, with the stored INMNO as user id and
        // the signature GUID in the terminal serial field. Results go to onSignatureUploaded or
        // onUploadError.
        RequestModel.UploadSignature request = new RequestModel.UploadSignature();
        request.setUserId(SpManager.getDecryptedStringOrEmpty("INMNO"));
        request.setTerminalSn(signGuid);
        request.setSignatureBuffer(imageBase64);
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.UploadSignature>() {
            @Override
            public void onSuccess(ResponseModel.UploadSignature responseModel) {
                DialogUtils.dismissProgressDialog();
                view.onSignatureUploaded(responseModel);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onUploadError(message);
            }
        });
    }

    @Override
    public void printTrade(TradeDataModel tradeDataModel) {
        finishSignature();//此时一条业务流水才算完结
        // Taken from the device clock when printTrade runs, as year-month-day, a space, then
        // hour-minute-second (15 characters).
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd HHmmss");
        Calendar c = Calendar.getInstance();
        String transferTime = simpleDate.format(c.getTime());
        String merchantID = SpManager.getDecryptedStringOrEmpty("MERC_ID");//商户ID
        String flowingNo = tradeDataModel.getFlowingNo();
        String batNo = tradeDataModel.getBatNo();
        // getCardResult is read repeatedly below, and track 2 is upper-cased without a null check,
        // so both must be non-null here.
        String cardNo = tradeDataModel.getCardResult().getCardNo();//卡号
        String inputMode = "";
        CardType type = tradeDataModel.getCardResult().getCardType();
        String cardTypeFlag = "";
        // Card type and PIN presence combine into a three-character mode. An IC card with a PIN
        // gives "05" + "1" = "051", and a magnetic stripe card without one gives "02" + "2" =
        // "022".
        if (CardType.MagneticCard.equals(type)) {
            cardTypeFlag = "02";
        } else if (CardType.ICCard.equals(type)) {
            cardTypeFlag = "05";
        }else if (CardType.NFC.equals(type)) {
            cardTypeFlag = "07";
        }
        if (tradeDataModel.getCardResult().hasPin()) {//是否带PIN交易
            inputMode = cardTypeFlag + "1";
        } else {
            inputMode = cardTypeFlag + "2";
        }
        String track2 = tradeDataModel.getCardResult().getTrack2().toUpperCase();
        String track3 = tradeDataModel.getCardResult().getTrack3();
        if (!TextUtils.isEmpty(track3)) {
            track3 = track3.toUpperCase();
        }
        AppLog.debug("track2 length = " + track2.length() + "***** track3 length = " + (track3 == null ? 0 : track3.length()));
        String terminalSn = tradeDataModel.getCardResult().getTerminalSn();
        String ic55 = tradeDataModel.getCardResult().getIc55();//55域
        String signatureGuid = tradeDataModel.getSignatureUUID();
        String pinBlock = tradeDataModel.getCardResult().getPinBlock();
        String mac = tradeDataModel.getCardResult().getMac();//MAC
        String cardExpDate = tradeDataModel.getCardResult().getCardExpDate();
        String icJnlno = tradeDataModel.getCardResult().getIcCardSn();
        String amount = tradeDataModel.getCardResult().getAmount();//单位是分
        // A missing attribute counts as a normal trade. The flag is captured once as final, so
        // both callbacks see the value from the time of sending.
        final boolean isAuthSwiper = WalletApplication.getInstance().getAttribute("Is_Auth_SwiperCard") == null ? false : (Boolean) WalletApplication.getInstance().getAttribute("Is_Auth_SwiperCard");//是否是授权流程
        RequestModel.TradeResult request = new RequestModel.TradeResult();
        request.setInputMode(inputMode);
        request.setFlowingNo(flowingNo);
        request.setBatNo(batNo);
        request.setAmount(amount);
        request.setUserId(merchantID);
        request.setTerminalSn(terminalSn);

        // An empty PIN block leaves the PIN field unset, and only a log line records the no-PIN
        // case.
        if (!TextUtils.isEmpty(pinBlock)) {
            request.setPin(pinBlock);
        } else {
            AppLog.debug("无密码交易");
        }

        request.setEA(tradeDataModel.getEA());
        // cardExpDate must be non-null here; an empty value is simply not sent.
        if (cardExpDate.length() > 0) {
            request.setCardExpDate(cardExpDate);
        }
        request.setT0Flag("0");
        request.setTransferTime(transferTime);

        request.setSignatureUUID(signatureGuid);
        // The first two characters of the input mode pick which card fields are sent. An unknown
        // card type leaves the flag empty, so the mode is a single character and no card fields
        // are sent.
        if (inputMode.startsWith("02")) {
            request.setTrack2(track2);
            // Magnetic cards send track 3 only when it is non-empty and at most 255 characters.
            // Chip and NFC cards send it whenever present, together with field 55 and the card
            // sequence number.
            if (!TextUtils.isEmpty(track3) && track3.length() > 0 && track3.length() <= 255) {
                request.setTrack3(track3);
            }
        } else if (inputMode.startsWith("05") || inputMode.startsWith("07")) {
            request.setTrack2(track2);
            request.setIc55(ic55);
            request.setIcCardSn(icJnlno);
            if (!TextUtils.isEmpty(track3)) {
                request.setTrack3(track3);
            }
        }
        request.setMac(mac);
        //交易地址 纬度  经度
        request.setTradeAddress((String) WalletApplication.getInstance().getAttribute("tradeAddress"));
        request.setLatitude((String) WalletApplication.getInstance().getAttribute("LATITUDE"));
        request.setLongitude((String) WalletApplication.getInstance().getAttribute("LONTITUDE"));
        String adress = (String) WalletApplication.getInstance().getAttribute("ADCD");
        if (!TextUtils.isEmpty(adress)) {
            request.setAdcd(adress);
        }
        TradeType tradeType = (TradeType) WalletApplication.getInstance().getAttribute("swipe_trade_type");
        AppLog.info(TAG, "交易类型 = " + tradeType);
        // A phone recharge sends the mobile number, value and card id with code T005, but only if
        // the stored recharge model exists and is flagged; otherwise no trade code is set. Any
        // other trade type, including a missing one, is sent as T001 with an activity status that
        // defaults to "01".
        if (tradeType != null && tradeType == TradeType.PHONE_RECHARGE) {
            PhoneRechargeModel phoneRechargeModel = (PhoneRechargeModel) WalletApplication.getInstance().getAttribute("PhoneRecharge");
            if (phoneRechargeModel != null && phoneRechargeModel.getPhoneRecharge()) {
                request.setMobile(phoneRechargeModel.getPhoneNumber());
                request.setValue(phoneRechargeModel.getPhoneValue());
                request.setCardid(phoneRechargeModel.getCardID());
                request.setTRDE_CODE("T005");//手机充值交易特定值
            }
        } else {
            String activityStatus = (String) WalletApplication.getInstance().getAttribute("service_activity_switch_code");
            if (TextUtils.isEmpty(activityStatus)) {
                activityStatus = "01";
            }
            request.setActivityStatus(activityStatus);
            request.setTRDE_CODE("T001");
        }
        String mposSelect = (String) WalletApplication.getInstance().getAttribute("is_mpos_select");
        request.setIsMposSelect(mposSelect);

        // A route version is added only when MPOS selection is "01" and the smart-service switch
        // is stored as on. It is "1" if entry came through switch one and "2" otherwise.
        if ("01".equals(mposSelect) && SpManager.getBoolean("smart_service_switch_status", false)) {
            if (SpManager.getBoolean("is_smart_service_one", false)) {//从开关一进入判断的
                request.setRouteVerison("1");
            } else {
                request.setRouteVerison("2");
            }
        }

        // Without a network only a toast is shown. The reader has already been disconnected at the
        // top of this method, and no result screen opens.
        if (SecurityUtils.isNetworkAvailable()) {
            DialogUtils.showProgressDialog(context, CommonUtils.getStringResource(context, R.string.operation_ing));
            HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.TradeServerResponseModel>() {
                @Override
                public void onSuccess(ResponseModel.TradeServerResponseModel responseModel) {
                    DialogUtils.dismissProgressDialog();
                    // Called on every success, before the branch on the authorisation flag.
                    view.onSignatureStart();
                    if (isAuthSwiper) {
                        view.onSaveError("04");//通知Activity交易成功
                    } else {
                        // The reply is cast to TradeResult, and its JftOne text and return code
                        // become the message and code on the result screen.
                        ResponseModel.TradeResult tradeResult = (ResponseModel.TradeResult) responseModel;
                        openResult(true, tradeResult.getJftOne(), tradeResult.getRETURNCODE());
                    }
                }

                @Override
                public void onError(String code, String errorMsg) {
                    DialogUtils.dismissProgressDialog();
                    // The view hears about every failure. After that, an authorisation swipe shows
                    // a confirm dialog that returns to MainActivity, while a normal trade opens
                    // the failure result screen with the server's code.
                    view.onPrintError(errorMsg);
                    if (isAuthSwiper) {
                        DialogUtils.showConfirmDialog(context, errorMsg, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityStack.getInstance().startActivity(MainActivity.class);
                            }
                        });
                    } else {
                        openResult(false, errorMsg, code);
                    }
                }
                private void openResult(boolean isTradeSuccess, String result, String errorCode) {
                    // The result screen is opened on whatever activity is on top of the stack,
                    // which must be a BaseActivity. If there is none, nothing is shown.
                    BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                    String tradeCardNo = cardNo;
                    // Card type 1 shows the card number. A phone recharge switches to type 3 and
                    // shows the mobile number from the request instead.
                    int cardType = 1;

                    if (tradeType == TradeType.PHONE_RECHARGE) {
                        tradeCardNo = request != null ? request.getMobile() : null;
                        cardType = 3;//手机充值
                    }
                    // The amount is in fen, so the last two digits become the fractional part:
                    // "12345" gives "123.45". Fewer than three digits are first padded with
                    // leading zeros, so "5" gives "0.05"; leading zeros are dropped by parseInt.
                    String fen = amount;
                    while (fen.length() < 3) {
                        fen = "0" + fen;
                    }
                    // amount must hold only digits, and the part before the last two digits must
                    // fit in an int, or parseInt throws NumberFormatException.
                    String tradeAmount = Integer.parseInt(fen.substring(0, fen.length()-2))+"."+fen.substring(fen.length()-2);
                    if (activity != null) {
                        activity.openTradeResult(isTradeSuccess, cardType, tradeCardNo, tradeAmount, result, errorCode);
                    }
                }
            });
        } else {
            ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.network_err));
        }
    }
}
