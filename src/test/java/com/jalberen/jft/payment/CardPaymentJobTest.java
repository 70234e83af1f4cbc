package com.jalberen.jft.payment;

import static com.jalberen.jft.payment.PaymentRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cylalix.reader.StandInCardReader;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.MerchantSelectActivity;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.activity.SignatureActivity;
import com.jalberen.jft.activity.SignatureConfirmActivity;
import com.jalberen.jft.activity.TradeActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReaderLink.OneSocket.class)
public class CardPaymentJobTest {
    private PaymentRun run;

    @Before
    public void setUp() throws Exception {
        run = new PaymentRun();
        run.bindReader();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** Keys of the amount pad: positions 0-8 are 1-9, 9 is 00, 10 is 0. */
    private static void type(PaymentActivity payment, int... keys) {
        GridView pad = payment.findViewById(R.id.pay_keyboard);
        for (int key : keys) pad.performItemClick(null, key, key);
    }

    private static void sign(SignatureActivity signature) {
        View canvas = signature.findViewById(R.id.auth_signature_canvas);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    @Test
    public void payWithACardOnTheBoundReaderSignAndSeeTheTrade() throws Exception {
        PaymentActivity payment = run.start(PaymentActivity.class, new Intent());
        type(payment, 0, 1, 10, 10, 10); // 120.00, the reader's first trade: its service fee
        payment.findViewById(R.id.ok_button).performClick();

        MerchantSelectActivity merchant = run.next(MerchantSelectActivity.class);
        merchant.findViewById(R.id.btn_merchant_select_confirm).performClick();

        run.next(BluetoothListActivity.class);
        run.link.found();
        run.linkUp();
        run.reader.presentCard(new StandInCardReader.Card(StandInCardReader.IC, PaymentRun.PAN, PaymentRun.PAN + "D25122010000000000", null,
                "2512", "9F2608A1B2C3D4E5F60718", "01"));
        run.reader.enterPin("123456");

        TradeActivity trade = run.next(TradeActivity.class);
        SignatureActivity signature = run.next(SignatureActivity.class);
        Intent signing = run.lastIntent;
        sign(signature);
        signature.findViewById(R.id.confirm_btn).performClick();
        await(signature::isFinishing);
        shadowOf(trade).receiveResult(signing, Activity.RESULT_OK, new Intent());

        SignatureConfirmActivity confirm = run.next(SignatureConfirmActivity.class);
        await(() -> confirm.findViewById(R.id.confirm_btn).isClickable());
        confirm.findViewById(R.id.confirm_btn).performClick();

        TradeResultActivity result = run.next(TradeResultActivity.class);
        assertTrue(PaymentRun.texts(result.getWindow().getDecorView()), PaymentRun.texts(result.getWindow().getDecorView()).contains("120.00"));

        RequestModel.TradeList list = new RequestModel.TradeList();
        list.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        list.setTradeDate(new java.text.SimpleDateFormat("yyyyMM", java.util.Locale.ROOT).format(new java.util.Date()));
        ResponseModel.TradeList trades = (ResponseModel.TradeList) PaymentRun.send(list);
        assertEquals(120.0, trades.getRESULTLIST().getSumAmount(), 0.001);
    }
}
