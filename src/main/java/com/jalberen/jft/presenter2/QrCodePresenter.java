/*
 * Drives QR-code payments. submitOrder asks the server for a QR code and its companion tagged
 * data, and submitOrderDetail sends the same trade request with a different EC value and a
 * hex-encoded POS type. queryPayment polls a result by UUID, and payWithDevice hands an amount to
 * a POS device. Each server call fills and signs a request, adds the optional application-wide
 * ADCD attribute, shows a loading dialog and chooses a listener method from the response code.
 * Replies carry their data as tagged strings in F57, which TlvCodec and decodeQrData unpack. An
 * inner PosListener forwards device events only while cancelPayment has it registered.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.PaymentPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.TlvCodec;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;

import java.io.UnsupportedEncodingException;

public class QrCodePresenter implements PaymentPresenter {

    private Context context;
    private Listener callback;
    /**
     * The device manager comes from the application context, not from the presenter's context.
     */
    private DeviceManager deviceManager;
    /**
     * The presenter creates one listener instance, so cancelPayment registers and retryPayment
     * removes the same object.
     */
    private PosListener posListener;

    public QrCodePresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
        this.posListener = new PosListener();
        deviceManager = DeviceManager.getInstance(WalletApplication.getAppContext());
    }

    @Override
    public void cancelPayment() {
        // Registers posListener in the second listener slot, with null in the first; after this,
        // QR-display and error events from the device reach the Listener.
        deviceManager.setListeners(null, posListener);
    }

    @Override
    public void retryPayment() {
        // Unregisters posListener, so later device events no longer reach the Listener.
        deviceManager.removeListener(posListener);
    }

    @Override
    public void submitOrderDetail(String orderAmount, String posType, String sessionId,
                                  String tradeAddress, String sn, String batNo, String flowingNumber) {
        RequestModel.TradeQRCode request = new RequestModel.TradeQRCode();
        request.setMERC_CD(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setTTXN_AMT(orderAmount);
        request.setEC("31");
        request.setE5(sessionId);
        // posType is UTF-8 encoded and then hex encoded, e.g. "12" becomes bytes 0x31 0x32 and
        // then "3132".
        request.setEB(CommonUtils.bytesToHexString(posType.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        request.setTRADEADDRESS(tradeAddress);
        // The signature is computed from the request as filled so far, because SN, batch number,
        // flowing number and ADCD are set after it.
        request.setSign(CommonUtils.signRequest(context, request));
        request.setSN(sn);
        request.setBATNUMBER(batNo);
        request.setFLOWINGNUMBER(flowingNumber);
        // ADCD is an application-wide attribute, added only when it is non-empty; otherwise the
        // field stays unset.
        String adcd = (String) WalletApplication.getInstance().getAttribute("ADCD");
        if (!TextUtils.isEmpty(adcd))
            request.setAdcd(adcd);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.TradeQRCode>() {
            @Override
            public void onSuccess(ResponseModel.TradeQRCode response) {
                DialogUtils.dismissProgressDialog();
                // Code B0 is treated as a failure whose text is the hex-decoded CC tag from F57;
                // any other code is passed on as a payment result with true.
                if (response.getRspCode().equals("B0")) {
                    // The error is posted 2000 ms later through a Handler on the current thread's
                    // looper, so it arrives after the dialog has already closed.
                    new Handler().postDelayed(() -> QrCodePresenter.this.callback.onPaymentError(
                            decodeQrData(response.getF57(), "CC")
                    ), 2000);
                } else {
                    QrCodePresenter.this.callback.onPaymentResult(true, response.getRspCode(), null);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onPaymentResult(false, code, msg);
            }
        });
    }

    @Override
    public void submitOrder(String orderAmount, String sessionId, String tradeAddress, String sn, String batNo, String flowingNumber) {
        RequestModel.TradeQRCode request = new RequestModel.TradeQRCode();
        request.setMERC_CD(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setTTXN_AMT(orderAmount);
        request.setEC("30");
        request.setE5(sessionId);
        request.setTRADEADDRESS(tradeAddress);
        request.setSN(sn);
        request.setBATNUMBER(batNo);
        request.setFLOWINGNUMBER(flowingNumber);
        // Here the signature is computed after every field except ADCD has been set.
        request.setSign(CommonUtils.signRequest(context, request));
        String adcd = (String) WalletApplication.getInstance().getAttribute("ADCD");
        if (!TextUtils.isEmpty(adcd))
            request.setAdcd(adcd);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.TradeQRCode>() {
            @Override
            public void onSuccess(ResponseModel.TradeQRCode response) {
                DialogUtils.dismissProgressDialog();
                // The CC tag holds hex text, e.g. "3132" becomes bytes 0x31 0x32 and then the
                // string "12" after the GBK decoding below.
                byte[] bytes = CommonUtils.hexToBytes(TlvCodec.extractTaggedString(response.getF57(), "CC", 0));
                try {
                    // This decodes as GBK, while decodeQrData decodes the same tag as UTF-8.
                    String qrCode = new String(bytes, "gbk");
                    AppLog.info("QRCode", "qrcode = " + qrCode);
                    // The second value is the CA tag with its first six characters removed.
                    callback.onOrderResult(true, qrCode,
                            decodeQrData(response.getF57(), "CA"), null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Reached only when the platform lacks the GBK charset; it reports a fixed
                    // failure message and no QR data.
                    callback.onOrderResult(false, null, null, "二维码数据解析失败");
                }

            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                // Only code D3 is kept in the message, e.g. code D3 with message X becomes "D3:X";
                // for other codes only the message is passed on.
                if ("D3".equals(code)) {
                    msg = code + ":" + msg;
                }
                callback.onOrderResult(false, null, null, msg);
            }
        });
    }

    @Override
    public void queryPayment(String uuid, String sessionId) {
        RequestModel.QueryQRCodeResult request = new RequestModel.QueryQRCodeResult();
        request.setUUID(uuid);
        request.setE5(sessionId);
        request.setSign(CommonUtils.signRequest(context, request));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.QueryQRCodeResult>() {
            @Override
            public void onSuccess(ResponseModel.QueryQRCodeResult response) {
                DialogUtils.dismissProgressDialog();
                // Uses the same B0 check as submitOrderDetail, but takes the error text from the
                // CA tag and delivers it at once.
                if (response.getRspCode().equals("B0")) {
                    QrCodePresenter.this.callback.onPaymentError(
                            decodeQrData(response.getF57(), "CA")
                    );
                } else {
                    QrCodePresenter.this.callback.onQueryResult(true, response.getRspCode(), null);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                QrCodePresenter.this.callback.onQueryResult(false, code, msg);
            }
        });
    }

    @Override
    public void payWithDevice(PosDevice device, String amount, String payType) {
        // An empty or null payType falls back to "60".
        if (TextUtils.isEmpty(payType)) {
            payType = "60";
        }
        deviceManager.sendPayment(device, amount, payType);
    }

    // Extracts a tagged field: "CA" drops its 6-character prefix, "CC" is decoded from hex
    private String decodeQrData(String content, String key) {
        // An empty or null extraction becomes an empty string, so callers always receive non-null
        // text.
        String data = TlvCodec.extractTaggedString(content, key, 0);
        if (!TextUtils.isEmpty(data)) {
            if (key.equals("CA")) {
                // For example, "000012QRDATA" becomes "QRDATA"; keys other than CA and CC are
                // returned as extracted.
                data = data.substring(6);
            } else if (key.equals("CC")) {
                data = CommonUtils.hexToUtf8(data);
            }
        } else {
            data = "";
        }
        return data;
    }

    /**
     * Only onDisplayQRCode and onError forward to the Listener; all other device events are
     * ignored.
     */
    private class PosListener implements OuterJKPOSListener.PosExternalListener {

        @Override
        public void onTimeout(OperationType operationType, PosDevice posDevice) {

        }

        @Override
        public void onDisplayQRCode(boolean isSuccess, PosDevice posDevice) {
            // Every QR display event, successful or not, is reported as a cancellation.
            callback.onPaymentCancelled();
        }

        @Override
        public void onError(String error, PosDevice posDevice) {
            // Device errors go to onQueryError with the device's message.
            callback.onQueryError(error);
        }

        @Override
        public void onSwipeCardInfo(CardInfo2 cardInfo) {

        }

        @Override
        public void onReadCardNumber(String cardNumber, PosDevice posDevice) {

        }

        @Override
        public void onCalPinDes(String pinDes, PosDevice posDevice) {

        }

        @Override
        public void onPosSignIn(boolean isSuccess, PosDevice posDevice) {

        }

        @Override
        public void onCalMac(String signature, PosDevice posDevice) {

        }

        @Override
        public void onPosConnect(boolean isSuccess, PosDevice posDevice) {

        }

        @Override
        public void onPosDisConnected(PosDevice posDevice) {

        }

        @Override
        public void onReadPosInfo(PosDevice posDevice, boolean isSuccess) {

        }
    }
}
