/*
 * Shows a collection QR code for an amount and type chosen on QRCodePayActivity, and lets the
 * merchant query the result, push the code to a POS device, or switch to the scan page. When
 * started without an amount or type it opens the amount screen at once. That screen's result fills
 * amount, type, code data and query uuid, and leaving it without OK closes this page while nothing
 * has been set. Presenter outcomes arrive through PayCallback, which opens TradeResultActivity or
 * shows a waiting dialog or toast. A POS picked on BluetoothListActivity comes back as a PosEvent
 * over the EventBus.
 */
package com.jalberen.jft.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eiozzgh.barcode.core.QrCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.PaymentPresenter;
import com.jalberen.jft.presenter2.QrCodePresenter;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 收款码展示页面
 */
public class UnionPayCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UnionPayCodeActivity";

    private TextView amountText;
    private TextView typeText;
    private ImageView barcodeImage;
    private TextView queryText;
    private TextView setAmountText;
    private LinearLayout showPosLayout;
    private LinearLayout switchLayout;

    private String amount;
    private String queryUuid;
    private String qrcodeType;
    private String qrcodeData;
    private String payTitle;
    /**
     * Side length in pixels of the QR bitmap, fixed in findViews from the screen size before any
     * code is drawn.
     */
    private int barcodeSize;
    private PaymentPresenter payPresenter;
    private PosDevice posDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_code;
    }

    @Override
    protected void initViews() {
        // Registered before anything else and unregistered in onDestroy, so onPosOperateEvent
        // receives POS selections for the whole life of the page.
        EventBus.getDefault().register(this);
        findViews();
        payPresenter = new QrCodePresenter(this, new PayCallback());

        // On first creation both fields are still null, so the amount screen opens at once and
        // this page waits for its result.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(qrcodeType)) {
            openAmountInput();
        }
    }

    @Override
    protected void initData() {
        queryText.setOnClickListener(this);
        setAmountText.setOnClickListener(this);
        showPosLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        findViewById(R.id.tv_union_pay_code_help).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader's listener is attached again each time the page comes back to the front.
        payPresenter.cancelPayment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reader's listener is detached whenever the page goes to the background.
        payPresenter.retryPayment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers backing out of the amount screen: with no amount or type ever set there is
        // nothing to show, so the page closes; otherwise the previous code stays on screen.
        if (resultCode != Activity.RESULT_OK) {
            if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(qrcodeType)) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case QRCodePayActivity.REQUEST_CODE_AMOUNT:
                // The amount screen must return "qrcode_type", since the string switch below needs
                // it non-null; the query uuid read here is what the query button later uses.
                amount = data.getStringExtra("set_amount");
                qrcodeType = data.getStringExtra("qrcode_type");
                qrcodeData = data.getStringExtra("receive_qrcode_data");
                queryUuid = data.getStringExtra("receive_query_uuid");

                amountText.setText(CommonUtils.formatYuanDecimal(amount));

                String typeTextStr = "";
                // Maps the type code to the prompt text and to payTitle, which is later passed to
                // TradeResultActivity; an unknown code leaves the prompt empty and payTitle as it
                // was.
                switch (qrcodeType) {
                    case "31":
                        typeTextStr = "请使用支付宝扫一扫收款";
                        payTitle = "支付宝-收款码";
                        break;
                    case "30":
                        typeTextStr = "请使用微信扫一扫收款";
                        payTitle = "微信-收款码";
                        break;
                    case "32":
                        typeTextStr = "请使用银联App扫一扫收款";
                        payTitle = "银联-收款码";
                        break;
                }
                typeText.setText(typeTextStr);

                showBarcode(qrcodeData);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paycode_setamount:
                openAmountInput();
                break;
            case R.id.tv_paycode_query:
                // Without a uuid from the amount screen or from onPaymentError, a tap does
                // nothing.
                if (!TextUtils.isEmpty(queryUuid)) {
                    payPresenter.queryPayment(queryUuid, qrcodeType);
                }
                break;
            case R.id.ll_paycode_showpos:
                // After the device check passes, a stored and connected POS receives the code
                // directly; a missing or disconnected one sends the user to the Bluetooth list,
                // whose choice comes back as a PosEvent.
                if (checkDeviceStatus()) {
                    posDevice = WalletApplication.getInstance().getAttribute("selectPos");
                    if (posDevice == null) {
                        openPosList();
                    } else {
                        if (posDevice.isConnected()) {
                            sendPosPayment();
                        } else {
                            openPosList();
                        }
                    }
                }
                break;
            case R.id.ll_paycode_switch:
                startActivity(new Intent(this, UnionPayScanActivity.class));
                // Finishing here and in the scan page's matching switch keeps the two pages from
                // stacking up.
                finish();
                break;
            case R.id.tv_union_pay_code_help:
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            default:
                break;
        }
    }

    private void openPosList() {
        Intent i = new Intent(this, BluetoothListActivity.class);
        i.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSwipeCard);
        startActivity(i);
    }

    public void onBack(View v) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosOperateEvent(PosEvent event) {
        // The event's device becomes the stored posDevice; an event without a device is ignored.
        posDevice = event.getPos();
        if (posDevice != null) {
            payPresenter.cancelPayment();
            sendPosPayment();
        }
    }

    private void findViews() {
        amountText = findViewById(R.id.tv_paycode_amount);
        typeText = findViewById(R.id.tv_paycode_type);
        barcodeImage = findViewById(R.id.iv_paycode_barcode);
        queryText = findViewById(R.id.tv_paycode_query);
        setAmountText = findViewById(R.id.tv_paycode_setamount);
        showPosLayout = findViewById(R.id.ll_paycode_showpos);
        switchLayout = findViewById(R.id.ll_paycode_switch);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Example: a 1080 x 1920 screen takes the shorter side 1080, and 1080 * 3 / 4 gives 810
        // pixels, with integer division dropping any fraction.
        barcodeSize = width < height ? width : height;
        barcodeSize = barcodeSize * 3 / 4;
    }

    private void openAmountInput() {
        Intent intent = new Intent(this, QRCodePayActivity.class);
        intent.putExtra("trade_type", QRCodePayActivity.TRADE_TYPE_PAY);
        // Current values are passed so the amount screen can start from them; both are null on the
        // first open.
        intent.putExtra("previous_amount", amount);
        intent.putExtra("qrcode_type", qrcodeType);
        startActivityForResult(intent, QRCodePayActivity.REQUEST_CODE_AMOUNT);
    }

    private void sendPosPayment() {
        // The progress dialog stays until PayCallback dismisses it in onPaymentCancelled or
        // onQueryError.
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.paycode_show_pos_waiting));
        // Sends qrcodeData, so a code must already have come back from the amount screen.
        payPresenter.payWithDevice(posDevice, qrcodeData, null);
    }

    private void showBarcode(String str) {
        // Uses barcodeSize from findViews for the bitmap size; if encoding throws, only the stack
        // trace is printed and the previous image stays.
        QrCodeEncoder encoder = new QrCodeEncoder(str, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), barcodeSize);

        try {
            Bitmap bitmap = encoder.encode();
            barcodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the presenter's outcomes and turns them into result pages, dialogs or toasts using
     * this activity's amount, payTitle and qrcodeType.
     */
    private class PayCallback implements PaymentPresenter.Listener {
        @Override
        public void onQueryResult(boolean success, String errorCode, String message) {
            if (success) {
                openTradeResult(true, TradeResultActivity.TYPE_CONSUME_QRCODE, payTitle, amount, null, errorCode);
            } else {
                // For type "32" an errorCode of "96" shows a waiting dialog instead of the failure
                // page, so the page stays open for another query.
                if ("32".equals(qrcodeType) && "96".equals(errorCode)) {
                    DialogUtils.showConfirmDialog(UnionPayCodeActivity.this, "等待支付中...", null);
                } else {
                    openTradeResult(false, TradeResultActivity.TYPE_CONSUME_QRCODE, payTitle, amount, message, errorCode);
                }
            }
        }

        @Override
        public void onQueryError(String message) {
            DialogUtils.dismissProgressDialog();
            Toast.makeText(UnionPayCodeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPaymentResult(boolean success, String count, String message) {

        }

        @Override
        public void onPaymentError(String queryUuid) {
            // A non-empty uuid is kept so the query button can look the trade up later; an empty
            // one only gets a toast.
            if (!TextUtils.isEmpty(queryUuid)) {
                UnionPayCodeActivity.this.queryUuid = queryUuid;
                DialogUtils.showConfirmDialog(UnionPayCodeActivity.this, "等待支付中...", null);
            } else {
                Toast.makeText(UnionPayCodeActivity.this, "交易结果查询异常！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPaymentCancelled() {
            // Ends the wait started in sendPosPayment and tells the user to look at the POS
            // device.
            DialogUtils.dismissProgressDialog();
            Toast.makeText(UnionPayCodeActivity.this, "显示成功，请在mPOS上查看", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onOrderResult(boolean success, String orderNo, String state, String message) {

        }
    }
}
