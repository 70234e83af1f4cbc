/*
 * Drives a card-reading terminal and the server calls around it, turning device events and server
 * replies into calls on one Listener. The constructor takes the DeviceManager and creates a
 * PosBindHelper and a VerifyCodePresenter, each wired to a listener field. Device flow:
 * startTerminal registers posListener; a successful onReadPosInfo stores the device in posDevice;
 * startSwipeCard reads a card; onSwipeCardInfo saves the card data in the application and forwards
 * it together with that stored device. The server calls show a progress dialog until their reply
 * arrives, while the verify-code steps are delegated to verifyCodeManager.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.presenter.TerminalPresenter;
import com.jalberen.jft.presenter.VerifyCodePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CardReaderPresenter implements TerminalPresenter {
    private Context context;
    private Listener callback;
    /**
     * Obtained with the application context rather than the screen context passed to the
     * constructor.
     */
    private DeviceManager posManager;
    /**
     * Set only in onReadPosInfo, and only when the terminal reports a non-empty serial number. It
     * stays null until that happens, and onSwipeCardInfo passes whatever it holds at that moment.
     */
    private PosDevice posDevice;
    private DevicePresenter workKeyManager;
    private VerifyCodePresenter verifyCodeManager;

    public CardReaderPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
        // The device manager gets the application context, while the progress dialogs and toasts
        // use the context passed in.
        posManager = DeviceManager.getInstance(WalletApplication.getAppContext());
        // workKeyListener and verifyCodeListener are field initializers. Java runs these before
        // the constructor body even though they are declared further down, so both are already
        // non-null here.
        workKeyManager = new PosBindHelper(this.context, workKeyListener);
        verifyCodeManager = new com.jalberen.jft.presenter2.VerifyCodePresenter(this.context, verifyCodeListener);
    }

    @Override
    public void connectTerminal(PosDevice device) {
        posManager.connect(device);
    }

    @Override
    public void startSwipeCard(PosDevice device) {
        // The card check reads the card for the amount the screen has set (tradeAmount, 12
        // digits in cents, as the readers take it), without a PIN.
        posManager.startCardRead(device, (String) WalletApplication.getInstance().getAttribute("tradeAmount"), false, "60");
    }

    @Override
    public void disconnectTerminal(PosDevice device) {
        posManager.disconnect(device);
    }

    @Override
    public void startTerminal() {
        // stopTerminal must remove this same posListener instance, so both calls use the field
        // rather than a new listener.
        posManager.startListening(null, posListener);
    }

    @Override
    public void stopTerminal() {
        // Once stopListening has run, device events no longer reach posListener.
        posManager.stopListening(posListener);
    }

    @Override
    public void queryTerminal(final String cardNo) {
        JSONObject traceObject = new JSONObject();
        // JSONObject.put only throws for a null name or a non-finite number, so with a String
        // value the catch is effectively not reached. A null cardNo removes the key instead, and
        // the trade string becomes {}.
        try {
            traceObject.put("pan", cardNo);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        RequestModel.QueryBankCardType model = new RequestModel.QueryBankCardType();
        model.setFlag("1000");
        // The card number travels inside the trade field as JSON text; for example, cardNo "123"
        // gives {"pan":"123"}.
        model.setTrade(traceObject.toString());
        DialogUtils.showProgressDialog(this.context, this.context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.TradeServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.TradeServerResponseModel tradeServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                ResponseModel.QueryBankCardType data = (ResponseModel.QueryBankCardType) tradeServerResponseModel;
                // A successful query passes only the card type, and it goes to onTerminalError.
                // The cast assumes a QueryBankCardType reply; a null reply would throw on getType,
                // after the dialog is already dismissed.
                CardReaderPresenter.this.callback.onTerminalError(data.getType());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                // The error code is dropped; only the message goes to the listener.
                CardReaderPresenter.this.callback.onTerminalFailed(errorMsg);
            }
        });
    }

    @Override
    public void logTerminal(String phoneNum) {
        // The fixed codes "03" and "02" go to every send. The reply comes back through
        // verifyCodeListener.onVerifyCodeSent, and any failure comes back through its onError.
        verifyCodeManager.sendVerifyCode(phoneNum, "03", "02");
    }

    @Override
    public void activateTerminal(String phoneNo, String busiType, String userType, String verifyCode) {
        // A passed check reaches the screen as onTerminalStarted. A failed check only shows a
        // toast.
        verifyCodeManager.checkVerifyCode(phoneNo, busiType, userType, verifyCode);
    }

    @Override
    public void registerTerminal(String bankNum, String phoneNum, String name, String idCardNum, String cardBackPhoto, String terminalId, String idCardPhotoStr) {
        RequestModel.AuthConsumerCard model = new RequestModel.AuthConsumerCard();
        // The token and merchant id come from storage, while all the other fields come from the
        // caller. The session must therefore already be saved before registration.
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        model.setName(name);
        model.setIdCardNo(idCardNum);
        model.setPhoneNum(phoneNum);
        model.setBankNum(bankNum);
        model.setTransCardImg(cardBackPhoto);
        model.setTermainalId(terminalId);
        model.setIdCardImg(idCardPhotoStr);
        DialogUtils.showProgressDialog(this.context, this.context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                // The reply's contents are ignored. Success reaches the listener only as a bare
                // onTerminalStopped.
                CardReaderPresenter.this.callback.onTerminalStopped();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                CardReaderPresenter.this.callback.onTerminalIdleError(errorMsg);
            }
        });
    }

    /**
     * Only the pos-info, swipe, timeout and error events reach the Listener. The connect,
     * card-number, PIN, MAC, sign-in and disconnect handlers do nothing.
     */
    OuterJKPOSListener.POSListener posListener = new OuterJKPOSListener.POSListener() {
        @Override
        public void onPosConnect(boolean success, PosDevice pos) {
        }

        @Override
        public void onReadPosInfo(PosDevice pos, boolean success) {
            // TextUtils.isEmpty counts null as empty, so a missing serial is treated the same as a
            // failed read and goes to onTerminalDisconnected. On that path posDevice keeps its
            // earlier value.
            if (success && !TextUtils.isEmpty(pos.getSn())) {
                posDevice = pos;
                CardReaderPresenter.this.callback.onTerminalConnected(pos);
            } else {
                CardReaderPresenter.this.callback.onTerminalDisconnected(pos);
            }
        }

        @Override
        public void onReadCardNumber(String cardNo, PosDevice pos) {
        }

        @Override
        public void onSwipeCardInfo(CardInfo2 cardInfo) {
            // The card data is stored under "CardResult" before the listener runs, so it is
            // already in the application when the listener reacts. posDevice is null here if no
            // successful onReadPosInfo came first.
            WalletApplication.getInstance().setAttribute("CardResult", cardInfo);
            CardReaderPresenter.this.callback.onTerminalEvent(cardInfo, posDevice);
        }

        @Override
        public void onCalPinDes(String calPinResult, PosDevice pos) {
            AppLog.error("AuthConsumerCard.onCalPinDes");
        }

        @Override
        public void onCalMac(String macResult, PosDevice pos) {
        }

        @Override
        public void onTimeout(OperationType operationType, PosDevice pos) {
            // Every operation type is reported the same way, because the operationType argument is
            // not inspected.
            CardReaderPresenter.this.callback.onTerminalReady();
        }

        @Override
        public void onError(String error, PosDevice pos) {
            // The error text is not forwarded; the listener only learns that an error happened.
            CardReaderPresenter.this.callback.onTerminalIdle();
        }

        @Override
        public void onPosSignIn(boolean success, PosDevice pos) {
        }

        @Override
        public void onPosDisConnected(PosDevice pos) {
        }
    };

    DevicePresenter.Listener workKeyListener = new DevicePresenter.Listener() {
        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey data) {

        }

        @Override
        public void onError(String errMsg) {

        }

        @Override
        public void onConnectFailed(String errMsg) {

        }

        @Override
        public void onSendFailed(String errMsg) {

        }

        @Override
        public void onDisconnected(String errMsg) {

        }

        @Override
        public void onTimeout(String errMsg) {

        }

        @Override
        public void onCancelled(String errMsg) {

        }

        @Override
        public void onBusy(String errMsg) {

        }
    };

    VerifyCodePresenter.Listener verifyCodeListener = new VerifyCodePresenter.Listener() {
        @Override
        public void onVerifyCodeSent(ResponseModel.SendVerifyCode data) {
            // Only the code taken from the send reply is forwarded, and it goes to
            // onTerminalReadyError.
            CardReaderPresenter.this.callback.onTerminalReadyError(data.getVerifyCode());
        }

        @Override
        public void onVerifyCodeChecked(ResponseModel.VerifyCode data) {
            CardReaderPresenter.this.callback.onTerminalStarted();
        }

        @Override
        public void onError(String errMsg) {
            // Failures of both sending and checking end here as a toast on the stored context. The
            // screen's Listener is not called.
            ToastUtils.showToast(CardReaderPresenter.this.context, errMsg, Toast.LENGTH_SHORT);
        }
    };
}
