package com.jalberen.jft.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.cylalix.reader.StandInCardReader;
import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.MerchantSelectActivity;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.activity.TradeActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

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

    /** Types the amount on the pad (positions 0-8 are 1-9, 9 is 00, 10 is 0) and picks the merchant. */
    private MerchantSelectActivity pay(PaymentActivity payment, int... keys) {
        GridView pad = payment.findViewById(R.id.pay_keyboard);
        for (int key : keys) pad.performItemClick(null, key, key);
        payment.findViewById(R.id.ok_button).performClick();
        MerchantSelectActivity merchant = run.next(MerchantSelectActivity.class);
        merchant.findViewById(R.id.btn_merchant_select_confirm).performClick();
        return merchant;
    }

    /** Two payments in a session: the reader dropped the link after the first and is dialled again, and signed in again, for the second. */
    @Test
    public void payWithAChipThenAMagneticCardOnTheBoundReaderSignAndSeeTheTrades() throws Exception {
        MerchantSelectActivity merchant = pay(run.start(PaymentActivity.class, new Intent()), 0, 1, 10, 10, 10); // 120.00, the reader's first trade: its service fee
        run.next(BluetoothListActivity.class);
        run.link.found();
        run.linkUp();
        run.presentCard(PaymentRun.PAN);
        TradeResultActivity result = PaymentRun.assertSucceeded(run.signAndConfirm(), "120.00");

        JobTestSupport.clickHomeItem(run.finish(result), "刷卡收款");
        SpManager.saveLong("UpdateWorkKey_Time", System.currentTimeMillis() - 36 * 60 * 60 * 1000L); // the reader's sign-in has lapsed
        pay(run.next(PaymentActivity.class), 1, 4, 5, 2, 7); // 256.38
        run.presentCard(new StandInCardReader.Card(StandInCardReader.MAGNETIC, "6222025555666677778", "6222025555666677778D27052010000000000",
                null, "2705", null, null), "135790");
        PaymentRun.assertSucceeded(run.signAndConfirm(), "256.38");

        ResponseModel.TradeList.RESULTLISTBean trades = PaymentRun.tradesOnServer().getRESULTLIST();
        assertEquals(376.38, trades.getSumAmount(), 0.001);
        assertEquals("the trade after the re-sign-in", "000002", run.server.batch(trades.getTradeList().get(0).getUuid()));
        assertEquals(2, run.opened(TradeActivity.class));
        assertFalse("a closed screen still hears the reader list", EventBus.getDefault().isRegistered(merchant));
    }

    /** The reader's link, its driver and the trade log how long the card data are, not the card number. */
    @Test
    public void aPaymentLeavesTheCardNumberOutOfTheLog() throws Exception {
        pay(run.start(PaymentActivity.class, new Intent()), 0, 1, 10, 10, 10);
        run.next(BluetoothListActivity.class);
        run.link.found();
        run.linkUp();
        run.presentCard(PaymentRun.PAN);
        PaymentRun.assertSucceeded(run.signAndConfirm(), "120.00");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(PaymentRun.PAN));
    }

    /** Two recharges in a session: 100 yuan picks the reader on the list, 500 goes straight to the trade. */
    @Test
    public void rechargeAPhoneTwiceWithACardOnTheBoundReader() throws Exception {
        PhoneRechargeActivity recharge = run.start(PhoneRechargeActivity.class, new Intent());
        PaymentRun.recharge(recharge, 1);

        BluetoothListActivity list = run.next(BluetoothListActivity.class);
        Intent picking = run.lastIntent;
        list.findViewById(R.id.cus_text).performClick(); // the list scans when asked
        run.link.found();
        ((ListView) list.findViewById(R.id.bluetooth_listview)).performItemClick(null, 0, 0);
        run.linkUp();
        PaymentRun.await(list::isFinishing);
        shadowOf(recharge).receiveResult(picking, shadowOf(list).getResultCode(), new Intent());

        run.presentCard(PaymentRun.PAN);
        TradeResultActivity result = PaymentRun.assertSucceeded(run.signAndConfirm(), "13912345678", "100.00");

        JobTestSupport.clickHomeItem(run.finish(result), "手机充值");
        PaymentRun.recharge(run.next(PhoneRechargeActivity.class), 3);
        run.presentCard(new StandInCardReader.Card(StandInCardReader.IC, "6222027654321098765", "6222027654321098765D26012010000000000",
                null, "2601", "9F2608A1B2C3D4E5F60718", "02"), "246810");
        PaymentRun.assertSucceeded(run.signAndConfirm(), "13912345678", "500.00");

        assertEquals(600.0, PaymentRun.tradesOnServer().getRESULTLIST().getSumAmount(), 0.001);
        assertEquals(2, run.opened(TradeActivity.class));
    }
}
