/*
 * Takes a QR-code payment amount and type, then submits the order once a location fix arrives. In
 * pay mode (the default) the user picks Alipay, WeChat or UnionPay from a dialog and submitOrder
 * is used; in receive mode the type comes from the intent and submitOrderDetail also sends the
 * scanned QR data. submitAmount only validates and sets submitPending; the first location callback
 * that sees the flag clears it, advances and saves the terminal flow number, and sends the order.
 * PayResultListener then returns the QR data to the caller, offers a payment query, or opens the
 * trade result screen.
 */
package com.jalberen.jft.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.QrCodePresenter;
import com.jalberen.jft.presenter.LocationPresenter;
import com.jalberen.jft.presenter.PaymentPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TerminalParams;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.dialog.SelectDialog;
import com.jalberen.jft.presenter2.LocationPresenterImpl;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码收款/支付金额输入页面
 */
public class QRCodePayActivity extends BaseActivity implements View.OnClickListener {

    private EditText amountInput; // 交易金额
    private Button confirmButton; // 确定
    private TextView payTypeView;

    private int tradeType; // 交易类型：2支付，1收款
    private String previousAmount; // 原交易金额

    private PaymentPresenter payService; // 支付服务
    private LocationPresenter locationService;

    private String qrCodeType; // 二维码支付方式
    private String scanQrCodeData; // 扫一扫二维码
    private String amountText; // 当前交易金额
    private String payTypeLabel;
    /**
     * Set only when a receive-mode order is sent; startPayment clears it after one immediate
     * UnionPay query.
     */
    private boolean awaitingQuery; // 是否等待交易查询
    /**
     * Set by submitAmount once every check passes and cleared by the first location callback that
     * sees it, so one confirm sends at most one order. onLocationError leaves it set, so a later
     * successful fix still sends the order.
     */
    private boolean submitPending; // 是否等待定位后提交订单

    private List<String> snList;
    /**
     * Chosen in readIntentAndParams; keys the saved terminal parameters and goes with every order.
     */
    private String serialNo;
    /**
     * Holds the batch and flow numbers for serialNo; the flow number is increased and saved before
     * each order.
     */
    private TerminalParams terminalParams;

    public static final String ALIPAY_LABEL = "支付宝";
    public static final String WECHAT_LABEL = "微信";
    public static final String UNIONPAY_LABEL = "银联";

    public static final int REQUEST_CODE_AMOUNT = 100;

    public static final String EXTRA_SET_AMOUNT = "set_amount"; // 设置金额
    public static final String EXTRA_RECEIVE_QRCODE_DATA = "receive_qrcode_data"; // 生成二维码
    public static final String EXTRA_RECEIVE_QUERY_UUID = "receive_query_uuid"; // 查询uuid
    public static final String EXTRA_TRADE_TYPE = "trade_type"; // 交易类型
    public static final String EXTRA_SCAN_QRCODE_DATA = "scan_qrcode_data"; //原生成二维码
    public static final String EXTRA_PREVIOUS_AMOUNT = "previous_amount"; // 上一次设置交易金额

    public static final String EXTRA_QRCODE_TYPE = "qrcode_type"; // 二维码类型

    public static final int TRADE_TYPE_RECEIVE = 1; // 收款
    public static final int TRADE_TYPE_PAY = 2; // 支付

    public static final String CODE_ALIPAY = "31"; // 支付宝
    public static final String CODE_WECHAT = "30"; // 微信
    public static final String CODE_UNIONPAY = "32"; // 银联

    /**
     * Parallel to PAY_TYPE_CODES: one dialog position indexes both lists, so the two sets of add
     * calls must stay in the same order.
     */
    public static final ArrayList<String> PAY_TYPE_NAMES = new ArrayList<>();
    public static final ArrayList<String> PAY_TYPE_CODES = new ArrayList<>();

    static {
        PAY_TYPE_NAMES.add(ALIPAY_LABEL);
        PAY_TYPE_NAMES.add(WECHAT_LABEL);
        PAY_TYPE_NAMES.add(UNIONPAY_LABEL);

        PAY_TYPE_CODES.add(CODE_ALIPAY);
        PAY_TYPE_CODES.add(CODE_WECHAT);
        PAY_TYPE_CODES.add(CODE_UNIONPAY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_barcode_amount;
    }

    @Override
    protected void initViews() {

        // Both presenters report back through the inner listener classes, which read and write
        // this activity's fields.
        payService = new QrCodePresenter(this, new PayResultListener());
        locationService = new LocationPresenterImpl(QRCodePayActivity.this, new LocationListener());

        // Intent values must be read before setupViews, which uses tradeType, qrCodeType and
        // previousAmount.
        readIntentAndParams();
        setupViews();
    }

    @Override
    protected void initData() {
        // A fix from this early start arrives with submitPending false and is ignored; only a fix
        // after submitAmount calls requestLocation sends an order.
        locationService.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_barcode_amount_type:
                // Picking an item updates the shown label, the type code and the label passed to
                // the result screen together.
                showSelectDialog(new SelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        payTypeView.setText(PAY_TYPE_NAMES.get(position));
                        qrCodeType = PAY_TYPE_CODES.get(position);
                        payTypeLabel = PAY_TYPE_NAMES.get(position) + "-扫一扫";
                    }
                }, PAY_TYPE_NAMES);
                break;
            case R.id.btn_barcode_amount_confirm:
                submitAmount(); // 确定
                break;
            default:
                break;
        }
    }

    private void readIntentAndParams() {

        Intent data = getIntent();

        if (data != null) {
            // A missing extra means pay mode.
            tradeType = data.getIntExtra(EXTRA_TRADE_TYPE, TRADE_TYPE_PAY);
            scanQrCodeData = data.getStringExtra(EXTRA_SCAN_QRCODE_DATA);
            previousAmount = data.getStringExtra(EXTRA_PREVIOUS_AMOUNT);
            qrCodeType = data.getStringExtra(EXTRA_QRCODE_TYPE);
        }

        String snParams = SpManager.getPosBindList();
        snList = new ArrayList<>();
        // If the stored list is an empty string, split gives one empty entry, so get(0) below
        // returns "" rather than throwing.
        String[] snParam = snParams.split(",");
        snList.addAll(Arrays.asList(snParam));

        PosDevice device = WalletApplication.getInstance().getAttribute("selectPos");
        // Defaults to the first bound serial; if the selected device's serial appears in the list,
        // that entry is used instead.
        serialNo = snList.get(0);
        if (device != null) {
            for (int i = 0; i < snList.size(); i++) {
                if (snList.get(i).equals(device.getSerialNumber())) {
                    serialNo = snList.get(i);
                }
            }
        }
        terminalParams = SpManager.getParams(TextUtils.isEmpty(serialNo) ? "" : serialNo);

    }

    private void setupViews() {
        findViewById(R.id.image_back).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(CommonUtils.getStringResource(this, R.string.barcode_amount_title));

        amountInput = findViewById(R.id.et_barcode_amount);
        // The preset amount is set before the watcher is attached, so it is not checked here;
        // submitAmount checks it later.
        amountInput.setText(previousAmount);
        amountInput.addTextChangedListener(new TextWatcher() {

            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only growth is checked, so deletions always stand. Reverting with setText fires
                // the watcher again, but that text is shorter, so the check does not repeat.
                // Example: typing 5 after "12.34" breaks the two-decimal rule and the field goes
                // back to "12.34".
                if (s.toString().length() > previousText.length()) { // 增长
                    if (!isValidAmount(s.toString().trim(), false)) {
                        amountInput.setText(previousText);
                        // Puts the cursor one character before the end of the restored text,
                        // clamped at 0 for empty text.
                        amountInput.setSelection(Math.max(previousText.length() - 1, 0));
                    }
                }
            }
        });

        payTypeView = findViewById(R.id.tv_barcode_amount_type);
        // payTypeLabel is set here from the intent. Choosing a type later in the dialog
        // updates both qrCodeType and this label.
        if (!TextUtils.isEmpty(qrCodeType)) {
            // A code other than the three known ones leaves the label text and payTypeLabel unset.
            switch (qrCodeType) {
                case CODE_ALIPAY:
                    payTypeView.setText(ALIPAY_LABEL);
                    payTypeLabel = "支付宝-扫一扫";
                    break;
                case CODE_WECHAT:
                    payTypeView.setText(WECHAT_LABEL);
                    payTypeLabel = "微信-扫一扫";
                    break;
                case CODE_UNIONPAY:
                    payTypeView.setText(UNIONPAY_LABEL);
                    payTypeLabel = "银联-扫一扫";
                    break;
            }
        }

        confirmButton = findViewById(R.id.btn_barcode_amount_confirm);
        confirmButton.setOnClickListener(this);

        // Receive mode removes the selector's listener, so the type stays as the intent gave it;
        // pay mode opens the selection dialog on tap.
        switch (tradeType) {
            case TRADE_TYPE_RECEIVE:
                payTypeView.setOnClickListener(null);
                confirmButton.setText("确认收款");
                break;
            case TRADE_TYPE_PAY:
                payTypeView.setOnClickListener(this);
                confirmButton.setText("确认");
                break;
        }
    }


    private void submitAmount() {
        // Kept in a field because the location callbacks and onOrderResult read it after this
        // method returns.
        amountText = amountInput.getText().toString().trim();
        if (!isValidAmount(amountText, true)) {
            return; // 参数错误
        }

        // A valid submit marks the order as pending and requests a location. The order itself is
        // sent from the location callbacks.
        if (!TextUtils.isEmpty(qrCodeType)) {
            // With no switch info held by the application, showLoginDialog is called instead of
            // ordering; when it is present, a type whose switch field holds the listed code calls
            // showTradeSwitchOffDialog and stops.
            ResponseModel.TradeSwitch tradeSwitch = WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO");
            if (tradeSwitch != null) {
                if (CODE_ALIPAY.equals(qrCodeType) && "A02".equals(tradeSwitch.getOpenA())) {
                    showTradeSwitchOffDialog();
                    return;
                } else if (CODE_WECHAT.equals(qrCodeType) && "W02".equals(tradeSwitch.getOpenW())) {
                    showTradeSwitchOffDialog();
                    return;
                } else if (CODE_UNIONPAY.equals(qrCodeType) && "U02".equals(tradeSwitch.getOpenU())) {
                    showTradeSwitchOffDialog();
                    return;
                }
                submitPending = true;
                locationService.requestLocation();
            } else {
                showLoginDialog();
            }
        } else {
          Toast.makeText(this, "请选择二维码类型", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isValidAmount(String amountText, boolean isDirect) {
        // Accepts 0 or an integer of 1 to 10 digits without a leading zero, optionally followed by
        // a lone dot or a dot and one or two decimals. Examples: "0.5", "12." and "1234567890.99"
        // pass; "012", "1.234", "." and "" fail. isDirect only decides whether a toast is shown.
        Pattern p = Pattern.compile("^([1-9]\\d{0,9}|0)([.]?|(\\.\\d{1,2})?)$");
        Matcher m = p.matcher(amountText);
        if (!m.matches()) {
            if (isDirect) {
                Toast.makeText(this, "金额不合法", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    // 开始支付二维码 或者 查询
    private void startPayment(String message) {
        // awaitingQuery is true only after a receive-mode order, so there a UnionPay error
        // triggers one automatic query; every other case shows a dialog where 查询 queries with the
        // same message and 退出 finishes the activity.
        if (awaitingQuery && qrCodeType.equals(CODE_UNIONPAY)) { // 查询银联支付
            awaitingQuery = false;
            payService.queryPayment(message, qrCodeType);
        } else {
            // 提示，等待支付结果
            DialogUtils.showConfirmCancelDialog(this, "提示", "等待支付中...", "查询", "退出", new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    payService.queryPayment(message, qrCodeType);
                }
            }, new DialogUtils.CancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    private class PayResultListener implements PaymentPresenter.Listener {

        @Override
        public void onPaymentCancelled() {

        }

        @Override
        public void onOrderResult(boolean isSuccess, String result, String uuid, String message) {
            // Success returns the amount, type code, QR data and query uuid to the caller as
            // RESULT_OK and closes the page; failure only shows the message.
            if (isSuccess) {
                Intent data = new Intent();
                data.putExtra(EXTRA_SET_AMOUNT, amountText);
                data.putExtra(EXTRA_QRCODE_TYPE, qrCodeType);
                data.putExtra(EXTRA_RECEIVE_QRCODE_DATA, result);
                data.putExtra(EXTRA_RECEIVE_QUERY_UUID, uuid);
                setResult(RESULT_OK, data);
                QRCodePayActivity.this.finish();
            } else {
                Toast.makeText(QRCodePayActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPaymentResult(boolean isSuccess, String transId, String errorMessage) {
            if (isSuccess) {
                // Payment and query results both pass payTypeLabel and the amount currently in the
                // input field to openTradeResult; only a failure passes an error message.
                openTradeResult(true, TradeResultActivity.TYPE_CONSUME_QRCODE, payTypeLabel, amountInput.getText().toString().trim(), null, transId);
            } else {
                openTradeResult(false, TradeResultActivity.TYPE_CONSUME_QRCODE, payTypeLabel, amountInput.getText().toString().trim(), errorMessage, transId);
            }
        }

        @Override
        public void onPaymentError(String message) {
            // A non-empty message goes to startPayment as the query argument; an empty one only
            // shows a toast.
            if (!TextUtils.isEmpty(message)) {
                startPayment(message);
            } else {
                Toast.makeText(QRCodePayActivity.this, "交易结果查询异常！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onQueryResult(boolean isSuccess, String transId, String errorMessage) {
            if (isSuccess) {
                openTradeResult(true, TradeResultActivity.TYPE_CONSUME_QRCODE, payTypeLabel, amountInput.getText().toString().trim(), null, transId);
            } else {
                openTradeResult(false, TradeResultActivity.TYPE_CONSUME_QRCODE, payTypeLabel, amountInput.getText().toString().trim(), errorMessage, transId);
            }
        }

        @Override
        public void onQueryError(String message) {
            DialogUtils.dismissProgressDialog();
            Toast.makeText(QRCodePayActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private class LocationListener implements LocationPresenter.Listener {

        @Override
        public void onAMapLocation(AMapLocation location) {
            // The flag is cleared before any work, so a second fix cannot send the same order
            // again.
            if (!submitPending) {
                return;
            }
            submitPending = false;
            String locationStr = location.getProvince() + "," + location.getCity();
            // Example: saved flow "000041" becomes 42 and is stored and saved as "000042" before
            // the order goes out, so the number is used up even if the order fails. Locale.ENGLISH
            // keeps the digits ASCII.
            int flow = Integer.parseInt(terminalParams.getFlowNo()) + 1;
            String batNo = terminalParams.getBatNo();
            AppLog.info("sn : " +serialNo+ " --批次--"+batNo+ "-- 原流水 -- " + String.format("%06d", Integer.parseInt(terminalParams.getFlowNo())) + "--新流水--" + String.format("%06d", (flow)) +" -- params--"+ terminalParams.toString());
            terminalParams.setFlowNo(String.format(Locale.ENGLISH, "%06d", (flow)));
            SpManager.saveParams(serialNo, terminalParams);
            // Receive mode also sends the scanned QR data and sets awaitingQuery for startPayment;
            // in both modes the amount passes through formatYuanDecimal and then padAmount.
            if(tradeType == TRADE_TYPE_RECEIVE){ // 收款
                awaitingQuery = true;
                payService.submitOrderDetail(CommonUtils.padAmount(CommonUtils.formatYuanDecimal(amountText)), scanQrCodeData, qrCodeType, locationStr, serialNo, batNo, terminalParams.getFlowNo());
            }else if(tradeType == TRADE_TYPE_PAY){
                payService.submitOrder(CommonUtils.padAmount(CommonUtils.formatYuanDecimal(amountText)), qrCodeType, locationStr, serialNo, batNo, terminalParams.getFlowNo());
            }
        }

        @Override
        public void onBDLocation(BDLocation location) {
            // Same steps as onAMapLocation, with this fix's province and city as the location
            // text.
            if (!submitPending) {
                return;
            }
            submitPending = false;

            String mInfo = location.getProvince() + "," + location.getCity();
            int flow = Integer.parseInt(terminalParams.getFlowNo()) + 1;
            String batNo = terminalParams.getBatNo();
            AppLog.info("sn : " +serialNo+ " --批次--"+batNo+ "-- 原流水 -- " + String.format("%06d", Integer.parseInt(terminalParams.getFlowNo())) + "--新流水--" + String.format("%06d", (flow)) +" -- params--"+ terminalParams.toString());
            terminalParams.setFlowNo(String.format(Locale.ENGLISH, "%06d", (flow)));
            SpManager.saveParams(serialNo, terminalParams);
            if(tradeType == TRADE_TYPE_RECEIVE){ // 收款
                awaitingQuery = true;
                payService.submitOrderDetail(CommonUtils.padAmount(CommonUtils.formatYuanDecimal(amountText)), scanQrCodeData, qrCodeType, mInfo, serialNo, batNo, terminalParams.getFlowNo());
            }else if(tradeType == TRADE_TYPE_PAY){
                payService.submitOrder(CommonUtils.padAmount(CommonUtils.formatYuanDecimal(amountText)), qrCodeType, mInfo, serialNo, batNo, terminalParams.getFlowNo());
            }
        }

        /**
         * Nothing is done, so submitPending stays set until a later fix arrives.
         */
        @Override
        public void onLocationError(String error) {

        }
    }
}
