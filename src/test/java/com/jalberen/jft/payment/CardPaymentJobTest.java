package com.jalberen.jft.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.MerchantSelectActivity;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Card trades on the bound reader: a payment and a phone recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReaderLink.OneSocket.class)
public class CardPaymentJobTest {
    @Rule
    public final PaymentRun run = new PaymentRun();

    @Before
    public void setUp() throws Exception {
        run.bindReader();
    }

    /** Keys of the amount pad: positions 0-8 are 1-9, 9 is 00, 10 is 0. */
    private static void type(PaymentActivity payment, int... keys) {
        GridView pad = payment.findViewById(R.id.pay_keyboard);
        for (int key : keys) pad.performItemClick(null, key, key);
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
        run.presentCard(PaymentRun.PAN);
        TradeResultActivity result = run.signAndConfirm();
        assertTrue(JobTestSupport.texts(result.getWindow().getDecorView()), JobTestSupport.texts(result.getWindow().getDecorView()).contains("120.00"));

        assertEquals(120.0, PaymentRun.tradesOnServer().getRESULTLIST().getSumAmount(), 0.001);
    }

    @Test
    public void rechargeAPhoneWithACardOnTheBoundReader() throws Exception {
        PhoneRechargeActivity recharge = run.start(PhoneRechargeActivity.class, new Intent());
        ((EditText) recharge.findViewById(R.id.edit_phone_number)).setText("13912345678");
        ((GridView) recharge.findViewById(R.id.grid_view)).performItemClick(null, 1, 1); // 100 yuan
        recharge.findViewById(R.id.button_yes).performClick();

        BluetoothListActivity list = run.next(BluetoothListActivity.class);
        Intent picking = run.lastIntent;
        list.findViewById(R.id.cus_text).performClick(); // the list scans when asked
        run.link.found();
        ((ListView) list.findViewById(R.id.bluetooth_listview)).performItemClick(null, 0, 0);
        run.linkUp();
        PaymentRun.await(list::isFinishing);
        shadowOf(recharge).receiveResult(picking, shadowOf(list).getResultCode(), new Intent());

        run.presentCard(PaymentRun.PAN);
        TradeResultActivity result = run.signAndConfirm();
        String shown = JobTestSupport.texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("13912345678") && shown.contains("100.00") && shown.contains(result.getString(R.string.trade_success)));
        assertEquals(100.0, PaymentRun.tradesOnServer().getRESULTLIST().getSumAmount(), 0.001);
    }
}
