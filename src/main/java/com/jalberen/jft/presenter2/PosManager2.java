/*
 * Drives a card-payment session on a Bluetooth POS terminal: it scans for and connects the
 * terminal, reads its serial, checks it against the merchant's bound list, binds it if absent,
 * loads a work key, reads the card and later computes a MAC over the encoded trade data. Control
 * passes between two listeners: posListener receives terminal events from DeviceManager,
 * resultCallback receives server results from PosBindHelper, and each handler starts the next step
 * while showStep updates the progress text. setLoading must run before other calls because it
 * creates the DeviceManager and PosBindHelper, and reconnectDevice must register posListener for
 * terminal events to arrive. Results reach the TradePresenter.Listener passed to the constructor.
 */
package com.jalberen.jft.presenter2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.presenter.TradePresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;

import java.util.List;

/**
 * pos机管理辅助类
 */
public final class PosManager2 implements TradePresenter {

    private static String TAG = "ap";
    /**
     * Passed to startCardRead by finishTrade and by the bound-list path; the connect and sign-in
     * paths pass "60" instead.
     */
    private static final String tradeType = "30";

    private Context context;
    private Handler handler;
    private TradePresenter.Listener view;
    private DevicePresenter posBindHelper;
    private DeviceManager deviceManager;
    private TradeDataModel tradeData;

    private List<PosDevice> devices;
    /**
     * Set by sendDeviceData; while true, a bound-list reply that names this terminal without
     * commas leads to MAC calculation instead of onTradeFailed.
     */
    private boolean macPending = false;
    /**
     * Read once from the application attribute in the constructor, so later changes to that
     * attribute are not seen by this instance.
     */
    private String tradeAmount; //交易金额
    private boolean swipeAfterConnect = false; // 设备连接后刷卡标志位，为true是连接pos后开始刷卡

    private static PosManager2 instance;
    /**
     * Set by attachDevice: after device info is read the work key is requested directly, skipping
     * the bound-list check, and a successful sign-in ends on MainActivity instead of a card read.
     */
    private boolean deviceInfoOnly = false;
    /**
     * Kept so the bound-list path can start the MAC calculation after a reconnect.
     */
    private String macSource = "";
    private String deviceSn = ""; // 当前设备连接的SN
    

    public PosManager2(Context context, TradePresenter.Listener view) {
        this.context = context;
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
        tradeAmount = (String) WalletApplication.getInstance().getAttribute("tradeAmount");
    }

    @Override
    public void showStep(int text) {
        DialogUtils.showProgressDialog(context, CommonUtils.getStringResource(context, text));
    }

    @Override
    public void showItemPicker(int text, DialogUtils.ConfirmListener listener) {
        DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, text), listener);
    }

    @Override
    public void startTrade() {
        DialogUtils.dismissProgressDialog();
    }

    /**
     * Turns Bluetooth on if it is off, then builds the DeviceManager, device list and
     * PosBindHelper; loading true also starts a scan. Several methods call this with false when
     * deviceManager is null, but cancelTrade, confirmTrade, getDevice, retryPayment and
     * finishTrade do not check and need it to have run.
     */
    @Override
    public void setLoading(boolean loading) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        deviceManager = DeviceManager.getInstance(WalletApplication.getAppContext());
        devices = deviceManager.getDeviceList();
        posBindHelper = new PosBindHelper(context, resultCallback);
        if (loading)
        {
            cancelTrade();
        }
    }

    @Override
    public void cancelTrade() {
        AppLog.debug("开始扫描蓝牙");
        deviceManager.startScan();
    }

    @Override
    public void setDeviceConnected(PosDevice device, boolean swipeCard) {
        swipeAfterConnect = swipeCard;
        showStep(R.string.DeviceConnection);
        if (deviceManager == null) setLoading(false);
        deviceManager.connect(device);
    }

    /**
     * Joins the trade fields into one string in fixed order: input mode, flowing number, batch
     * number, amount, track data, merchant id, terminal serial, PIN block, ic55 data and signature
     * UUID. The tradeData is kept so onCalMac can attach the MAC to it later.
     */
    @Override
    public String encodeTradeData(TradeDataModel tradeData) {
        this.tradeData = tradeData;

        StringBuffer buffer = new StringBuffer();

        CardType cardType = tradeData.getCardResult().getCardType();
        String cardCode = "";
        // Entry mode code: "02" magnetic, "05" IC, "07" NFC; any other card type leaves it empty,
        // and no track or IC data is appended below.
        if (CardType.MagneticCard.equals(cardType)) {
            cardCode = "02";
        } else if (CardType.ICCard.equals(cardType)) {
            cardCode = "05";
        } else if (CardType.NFC.equals(cardType)) {
            cardCode = "07";
        }

        // "1" is appended when a PIN was entered and "2" otherwise, so a magnetic card with PIN
        // gives "021" and an IC card without PIN gives "052"; for other card types the mode is
        // just "1" or "2".
        String inputType;
        if (tradeData.getCardResult().isPinEntered()) {
            inputType = cardCode + "1";
        } else {
            inputType = cardCode + "2";
        }

        //流水号
        String flowingNo = tradeData.getFlowingNo();
        // A new flowing number is drawn only when the trade has none, and it is stored back on
        // tradeData so encoding the same trade again reuses it.
        if (flowingNo == null) {
            flowingNo = generateFlowingNo();
            tradeData.setFlowingNo(flowingNo);
        }

        // The batch number comes from the terminal's stored params, which the work-key reply
        // updates, and is copied onto tradeData.
        String batNo = SpManager.getParams(tradeData.getCardResult().getTerminalSn()).getBatNo();
        tradeData.setBatNo(batNo);
        String amount = tradeData.getCardResult().getAmount();

        buffer.append(inputType);
        buffer.append(flowingNo);
        buffer.append(batNo);
        buffer.append(amount);

        String track2 = tradeData.getCardResult().getTrack2();
        String track3 = tradeData.getCardResult().getTrack3();

        // Magnetic entry always appends track 2, while chip and contactless entry append it only
        // when non-empty; track 3 is appended in both cases only when non-empty.
        if (inputType.startsWith("02")) {
            buffer.append(track2);
            if (!TextUtils.isEmpty(track3)) {
                buffer.append(track3);
            }
        } else if (inputType.startsWith("05") || inputType.startsWith("07")) {
            if (track2.length() > 0) {
                buffer.append(track2);
            }

            if (!TextUtils.isEmpty(track3)) {
                buffer.append(track3);
            }
        }

        String userId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        buffer.append(userId);
        String terminalSn = tradeData.getCardResult().getTerminalSn();
        buffer.append(terminalSn);

        String pinDES = tradeData.getCardResult().getPinDes();
        // pinDES must be non-null here, since length() is called on it; an empty PIN block adds
        // nothing.
        if (pinDES.length() > 0) {
            buffer.append(pinDES);
        }

        String ic55 = "";
        // The ic55 data is appended only for chip and contactless modes.
        if (inputType.startsWith("05") || inputType.startsWith("07")) {
            ic55 = tradeData.getCardResult().getIc55();
            buffer.append(ic55);
        }

        String signatureUUID = tradeData.getSignatureUUID();
        buffer.append(signatureUUID);

        // 磁道数据和密码密文不写入日志
        AppLog.debug("inputMode: " + inputType + "\n" +
                "flowingNo: " + flowingNo + "\n" +
                "batNo: " + batNo + "\n" +
                "amount: " + amount + "\n" +
                "userId: " + userId + "\n" +
                "terminalSn: " + terminalSn + "\n"
                + "signatureUUID: " + signatureUUID + "\n");

        return buffer.toString();
    }

    @Override
    public void sendDeviceData(PosDevice device, String macSource) {
        // If the terminal is already connected the MAC is computed at once; otherwise it connects,
        // and because macPending is set the bound-list check in resultCallback starts calcMac
        // later. Either way the result arrives in posListener.onCalMac.
        macPending = true;
        this.macSource = macSource;
        if (deviceManager == null) setLoading(false);
        AppLog.info(TAG, "计算Mac连接pos");
        if (device.isConnected()) {
            if (TextUtils.isEmpty(macSource)) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.macSource_error), null);
                return;
            }
            AppLog.info(TAG, "开始计算Mac");
            deviceManager.calcMac(device, macSource);
        } else {
            deviceManager.connect(device);
        }
    }

    @Override
    public void confirmTrade() {
        // 停止读卡
        deviceManager.stopRead(deviceManager.getCurrentDevice());
    }

    @Override
    public void submitPayment(String workKey, String workMk) {
        if (deviceManager == null) setLoading(false);
        deviceManager.loadWorkKey(deviceManager.getCurrentDevice(), workKey, workMk);
    }

    @Override
    public PosDevice getDevice() {
        return deviceManager.getCurrentDevice();
    }

    @Override
    public void reconnectDevice() {
        // posListener must be registered here before any terminal callback in this class can run;
        // refreshStatus removes the same listener.
        AppLog.info(TAG, "注册pos监听");
        if (deviceManager == null) setLoading(false);
        deviceManager.setPosListener(posListener);
    }

    @Override
    public void refreshStatus() {
        AppLog.info(TAG, "移除pos监听");
        if (deviceManager == null) setLoading(false);
        deviceManager.removeListener(posListener);
    }

    @Override
    public void attachDevice(PosDevice device) {
        deviceInfoOnly = true;
        if (deviceManager == null) setLoading(false);
        deviceManager.connect(device);
    }

    @Override
    public void retryPayment() {
        // Requests the work key again for the current terminal; the reply goes through
        // resultCallback.onWorkKeyLoaded to loadWorkKey.
        posBindHelper.connectDevice(getDevice());
    }

    @Override
    public void finishTrade() {
        showStep(R.string.doSwipeCard);
        // The PIN flag comes from CommonUtils.isAbovePinAmount on the amount read in the
        // constructor.
        deviceManager.startCardRead(deviceManager.getCurrentDevice(), tradeAmount,
                CommonUtils.isAbovePinAmount(tradeAmount), tradeType);
    }

    /**
     * Receives PosBindHelper results: onError carries the bound-list string, onDisconnected
     * follows a successful bind, and onWorkKeyLoaded carries the key to load into the terminal.
     */
    DevicePresenter.Listener resultCallback = new DevicePresenter.Listener() {
        @Override
        public void onError(String array) {
            showStep(R.string.getPosBindListSuccess);
            deviceSn = deviceManager.getCurrentDevice().getSn();
            // A null list binds the terminal straight away. A list with commas is split and
            // matched exactly, so for "A1,B2" and serial "B2" the terminal counts as bound. A list
            // without commas is searched as a substring, so the empty string sent for code "0002"
            // never matches a non-empty serial and leads to binding.
            if (array == null) {
                posBindHelper.sendDeviceCommand(deviceManager.getCurrentDevice(), deviceSn);
            } else if (array.contains(",")) {
                String[] split = array.split(",");
                Boolean isExist = false;
                for (int i = 0; i < split.length; i++) {
                    if (split[i].equals(deviceSn)) {
                        isExist = true;
                        break;
                    }
                }
                AppLog.info(TAG, "是否已经绑定设备:" + isExist + "\n");
                if (isExist) {
                    // When CommonUtils.isDefaultBatchNo is false for the serial the card is read
                    // at once; when it is true the work key is requested first, and that reply
                    // also updates the stored batch number.
                    if (!CommonUtils.isDefaultBatchNo(deviceSn)) {
                        //读卡
                        if (TextUtils.isEmpty(tradeAmount)) {
                            // Without a trade amount no read is started and only a toast is shown.
                            ToastUtils.showToast(context, R.string.noTradeAmount, Toast.LENGTH_LONG);
                            return;
                        }
                        showStep(R.string.doSwipeCard);
                        deviceManager.startCardRead(deviceManager.getCurrentDevice(), tradeAmount,
                                CommonUtils.isAbovePinAmount(tradeAmount), tradeType);
                        return;
                    }
                    posBindHelper.connectDevice(getDevice());
                } else {
                    posBindHelper.sendDeviceCommand(deviceManager.getCurrentDevice(), deviceSn);
                }
            } else if (array.indexOf(deviceSn) !=  - 1) {
                // In the single-entry case a pending MAC is computed, connecting first if needed;
                // without one the serial goes to onTradeFailed.
                if (macPending) {
                    if (deviceManager.getCurrentDevice().isConnected()) {
                        if (TextUtils.isEmpty(macSource)) {
                            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.macSource_error), null);
                            return;
                        }
                        AppLog.info(TAG, "开始计算Mac");
                        deviceManager.calcMac(deviceManager.getCurrentDevice(), macSource);
                    } else {
                        deviceManager.connect(deviceManager.getCurrentDevice());
                    }
                } else {
                    view.onTradeFailed(deviceSn);
                }
            } else {
                posBindHelper.sendDeviceCommand(deviceManager.getCurrentDevice(), deviceSn);
            }

        }

        @Override
        public void onConnectFailed(String code) {
            // Confirming opens MainActivity with extra index 0.
            showItemPicker(R.string.getPosBindListFail, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    DialogUtils.dismissProgressDialog();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("index", 0);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey workResult) {

            showStep(R.string.getWorkKeySuccess);
            String batNo = workResult.getBatNo();
            String wk = workResult.getWk();
            // The reply's batch number and wk are passed to loadWorkKey; the terminal reports the
            // outcome in posListener.onPosSignIn.
            deviceManager.loadWorkKey(deviceManager.getCurrentDevice(), batNo, wk);
        }

        @Override
        public void onSendFailed(String message) {
            showItemPicker(R.string.getWorkKeyFail, null);
        }

        @Override
        public void onDisconnected(String posSn) {
            // A completed bind moves on to requesting the work key for the current terminal.
            showStep(R.string.PosBindSuccess);
            posBindHelper.connectDevice(getDevice());
        }

        @Override
        public void onTimeout(String code) {
            // Bind failures show the server message and cancel the trade.
            ToastUtils.showToast(context, code, Toast.LENGTH_LONG);
            view.onTradeCancelled();
        }

        @Override
        public void onCancelled(String posSn) {}

        @Override
        public void onBusy(String code) {}

    };

    /**
     * Reads the last stored number (default "000000"), adds one and left-pads it to six digits, so
     * "000041" becomes "000042". When the sum reaches 99999 it restarts at 1, so "099998" is
     * followed by "000001". The value is saved before returning, so each call advances the stored
     * counter; a non-numeric stored value throws NumberFormatException.
     */
    private String generateFlowingNo() {
        String flowingNo = SpManager.getDecryptedStringWithDefault("flowingNo", "000000");
        Integer number = Integer.parseInt(flowingNo);
        number += 1;
        if (number == 99999) {
            number = 1;
        }
        String temp = Integer.toString(number);
        flowingNo = "000000".substring(0, 6 - temp.length()) + temp;
        Log.i(TAG, flowingNo);
        SpManager.saveEncryptedValue("flowingNo", flowingNo);
        return flowingNo;
    }

    /**
     * Receives terminal events from DeviceManager once reconnectDevice has registered it.
     */
    OuterJKPOSListener.POSListener posListener = new OuterJKPOSListener.POSListener() {
        @Override
        public void onPosConnect(boolean isConnected, PosDevice device) {
            AppLog.debug("calling method onPosConnect");
            if (isConnected) {
                showStep(R.string.ConnectSuccess);
                // swipeAfterConnect skips the device-info and bound-list steps and reads the card
                // right away.
                if (swipeAfterConnect) {
                    showStep(R.string.doSwipeCard);
                    deviceManager.startCardRead(device, tradeAmount, CommonUtils.isAbovePinAmount(tradeAmount),
                            "60");
                } else {
                    showStep(R.string.getDeviceInfo);
                    deviceManager.getDeviceInfo(device);
                }
            } else {
                // On a failed connection, confirming the dialog dismisses progress and reports the
                // device through onDeviceDetached.
                showItemPicker(R.string.ConnectFail, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        startTrade();
                        view.onDeviceDetached(device);
                    }
                });
            }
        }

        @Override
        public void onReadPosInfo(PosDevice device, boolean ready) {
            AppLog.debug("read pos info = " + (device == null));
            // An empty serial stops the flow with a failure message. Otherwise deviceInfoOnly goes
            // straight to the work key, the only_connect_device attribute ends with
            // onDeviceAttached, and the default path fetches the bound list.
            if (!TextUtils.isEmpty(device.getSn())) {
                showStep(R.string.getDeviceInfoSuccess);
                if (deviceInfoOnly) {
                    posBindHelper.connectDevice(device);
                } else {
                    boolean onlyConnect = false;
                    // The attribute is read only when present, so a missing one counts as false.
                    if (null != WalletApplication.getInstance().getAttribute("only_connect_device")) {
                        onlyConnect = (boolean) WalletApplication.getInstance().getAttribute("only_connect_device");
                    }
                    if (onlyConnect) {
                        DialogUtils.dismissProgressDialog();
                        view.onDeviceAttached(device);
                    } else {
                        posBindHelper.setScanning(true);
                    }
                }
            } else {
                showStep(R.string.getDeviceInfoFail);
            }
        }

        @Override
        public void onReadCardNumber(String cardNumber, PosDevice device) {
        }

        @Override
        public void onSwipeCardInfo(CardInfo2 cardResult) {
            showStep(R.string.cardReadingSuccess);
            // The card result is stored as the CardResult application attribute before the view is
            // told.
            WalletApplication.getInstance().setAttribute("CardResult", cardResult);
            //调用上层交易流程
            view.onDeviceEvent(cardResult, deviceManager.getCurrentDevice());
            startTrade();
        }

        @Override
        public void onPosSignIn(boolean isOk, PosDevice device) {
            if (isOk) {
                showStep(R.string.updateWorkKeySuccess);
                // The success time is stored under the key that PosBindHelper resets to -1 when
                // the bound list comes back as code "0002".
                SpManager.saveLong("UpdateWorkKey_Time", System.currentTimeMillis());
                if (deviceInfoOnly) {
                    showItemPicker(R.string.updateWorkKeySuccess, new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            ActivityStack.getInstance().startActivity(MainActivity.class);
                        }
                    });
                } else {
                    showStep(R.string.doSwipeCard);
                    // 读卡
                    deviceManager.startCardRead(device, tradeAmount, CommonUtils.isAbovePinAmount(tradeAmount),
                            "60");
                }
            } else { // 失败则返回首页
                showItemPicker(R.string.updateWorkKeyFail, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void onPosDisConnected(PosDevice device) {
        }

        @Override
        public void onCalMac(String macResult, PosDevice device) {
            // A MAC is attached only when encodeTradeData has stored tradeData; otherwise the
            // result is dropped.
            if (tradeData != null) {
                tradeData.getCardResult().setMac(macResult);
                view.onTradeDataLoaded(tradeData);
            }
        }

        @Override
        public void onCalPinDes(String pinDES, PosDevice device) {
            // The PIN block result is forwarded through onTradeError.
            view.onTradeError(pinDES);
        }

        @Override
        public void onTimeout(OperationType type, PosDevice device) {
            startTrade();
            // Only a swipe timeout stops the read and cancels the trade; other timeouts only
            // dismiss the progress dialog.
            if (OperationType.SwipeCard.equals(type)) {
                String timeout = CommonUtils.getStringResource(context, R.string.swipecard_timeout);
                ToastUtils.showToast(context, timeout, Toast.LENGTH_LONG);
                deviceManager.stopRead(device);
                view.onTradeCancelled();
            }
        }

        @Override
        public void onError(String error, PosDevice device) {
            // Every terminal error dismisses progress, shows the error, stops the read and cancels
            // the trade.
            startTrade();
            ToastUtils.showToast(context, error, Toast.LENGTH_LONG);
            deviceManager.stopRead(device);
            view.onTradeCancelled();
        }
    };

    @Override
    protected void finalize() throws Throwable {
        // Logs the class of the context this manager was built with when the object is collected.
        AppLog.debug("This object would be kill . Context name is " + context.getClass().getSimpleName());
        super.finalize();
    }
}
