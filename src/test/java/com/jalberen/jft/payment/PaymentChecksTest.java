package com.jalberen.jft.payment;

import static com.jalberen.jft.payment.PaymentRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.MerchantSelectActivity;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.activity.TradeActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The checks the payment screens make before a trade, each shown in the app's own words. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReaderLink.OneSocket.class)
public class PaymentChecksTest {
    @Rule
    public final PaymentRun run = new PaymentRun();

    private PaymentActivity payAmount(int... keys) {
        PaymentActivity payment = run.start(PaymentActivity.class, new Intent());
        GridView pad = payment.findViewById(R.id.pay_keyboard);
        for (int key : keys) pad.performItemClick(null, key, key);
        payment.findViewById(R.id.ok_button).performClick();
        return payment;
    }

    @Test
    public void aZeroAmountIsRefused() {
        PaymentActivity payment = payAmount(9); // 00
        assertTrue(JobTestSupport.dialogText().contains(payment.getString(R.string.trade_amount_min)));
    }

    @Test
    public void theReadersFirstTradeMustBeItsServiceFee() throws Exception {
        run.bindReader();
        payAmount(0, 1, 2, 3); // 12.34
        await(() -> JobTestSupport.dialogText().contains("首笔交易金额必须为120元"));
    }

    @Test
    public void aReaderThatIsNotBoundIsNotUsedForAPayment() {
        Intent swipe = new Intent().putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSwipeCard);
        BluetoothListActivity list = run.start(BluetoothListActivity.class, swipe);
        await(() -> android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
        run.link.found();
        ((ListView) list.findViewById(R.id.bluetooth_listview)).performItemClick(null, 0, 0);
        run.linkUp();
        await(() -> JobTestSupport.dialogText().contains("您还未绑定该设备: " + PaymentRun.SN));
    }

    @Test
    public void aRechargeWhoseCheckFailedStartsNoTrade() {
        PhoneRechargeActivity recharge = run.start(PhoneRechargeActivity.class, new Intent());
        run.server.stop(); // the network is down
        PaymentRun.recharge(recharge, 0);
        await(() -> JobTestSupport.dialogText().contains("网络请求失败"));
        assertEquals(0, run.opened(BluetoothListActivity.class) + run.opened(TradeActivity.class));
    }

    @Test
    public void aCreditCardTheMerchantHasNotAuthorisedIsDeclined() throws Exception {
        run.bindReader();
        payAmount(0, 1, 10, 10, 10); // 120.00, the reader's service fee
        run.next(MerchantSelectActivity.class).findViewById(R.id.btn_merchant_select_confirm).performClick();
        run.next(BluetoothListActivity.class);
        run.link.found();
        run.linkUp();
        run.presentCard("4367421234567890128");
        TradeResultActivity result = run.signAndConfirm();
        assertTrue(JobTestSupport.texts(result.getWindow().getDecorView()).contains(result.getString(R.string.trade_failure)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_auth_settle_card).getVisibility());
    }
}
