package com.jalberen.jft.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.presenter.TradePresenter;
import com.jalberen.jft.presenter2.PosManager2;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;

import java.util.List;

/**
 * 刷卡交易: reads the card (and PIN) on the reader chosen before for the amount in "tradeAmount",
 * has the holder sign, lets the reader compute the MAC of the trade and hands it to
 * SignatureConfirmActivity, which sends it. Card payment and phone recharge both run through here.
 */
public class TradeActivity extends BaseActivity implements TradePresenter.Listener, View.OnClickListener {
    private static final int REQUEST_SIGNATURE = 1;

    private TradePresenter posManager;
    private PosDevice posDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.text_title)).setText(CommonUtils.getStringResource(context, R.string.btn_trade));
        String amount = WalletApplication.getInstance().getAttribute("tradeAmount");
        ((TextView) findViewById(R.id.tv_trade_amount)).setText(String.format(java.util.Locale.ROOT, "\uffe5%.2f", Long.parseLong(amount) / 100.0));
        posManager = new PosManager2(this, this);
        posManager.reconnectDevice();
    }

    @Override
    protected void initData() {
        findViewById(R.id.image_back).setOnClickListener(this);
        posDevice = WalletApplication.getInstance().getAttribute("selectPos");
        // The reader was connected on the list, and signed in there for a payment; one whose last
        // sign-in has lapsed (the recharge list only connects) loads a work key first, then reads
        // the card. One that dropped the link since is connected again; PosManager2 hands it back to
        // onDeviceAttached or onTradeFailed, which go on the same way.
        if (posDevice != null && posDevice.isConnected()) {
            onDeviceAttached(posDevice);
        } else {
            posManager.setDeviceConnected(posDevice, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            posManager.confirmTrade();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        posManager.refreshStatus();
        super.onDestroy();
    }

    @Override
    public void onDeviceEvent(CardInfo2 cardResult, PosDevice device) {
        posDevice = device;
        // A trade above the slip limit is signed; below it the holder may leave a phone number.
        if (CommonUtils.isAbovePrintLimit(cardResult.getAmount(), cardResult.getCardType())) {
            startActivityForResult(new Intent(this, SignatureActivity.class), REQUEST_SIGNATURE);
        } else {
            startActivity(new Intent(this, PhoneNoConfirmationActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGNATURE) return;
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        // The signed trade's MAC comes back in onTradeDataLoaded.
        TradeDataModel tradeData = WalletApplication.getInstance().getAttribute("tradeData");
        posManager.showStep(R.string.calc_mac);
        posManager.sendDeviceData(posDevice, posManager.encodeTradeData(tradeData));
    }

    @Override
    public void onTradeDataLoaded(TradeDataModel tradeData) {
        posManager.startTrade();
        WalletApplication.getInstance().setAttribute("tradeData", tradeData);
        Intent intent = new Intent(this, SignatureConfirmActivity.class);
        intent.putExtra("tradeData", tradeData);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTradeCancelled() {
        finish();
    }

    @Override
    public void onDeviceDetached(PosDevice device) {
        finish();
    }

    @Override
    public void onTradeStarted() {
    }

    @Override
    public void onDevicesFound(List<PosDevice> devices) {
    }

    @Override
    public void onTradeError(String message) {
    }

    /** The reader is connected and bound: it signs in when its work key has lapsed, else reads the card. */
    @Override
    public void onDeviceAttached(PosDevice device) {
        if (SpManager.isWorkKeyValid()) posManager.finishTrade();
        else posManager.retryPayment();
    }

    /** PosManager2 reports a reconnected, bound reader here (its serial). */
    @Override
    public void onTradeFailed(String message) {
        onDeviceAttached(posDevice);
    }
}
