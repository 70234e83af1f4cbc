package com.jalberen.jft.payment;

import static com.jalberen.jft.payment.PaymentRun.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.DeviceDetailActivity;
import com.jalberen.jft.activity.DeviceManagerActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReaderLink.OneSocket.class)
public class DeviceManagerJobTest {
    @Rule
    public final PaymentRun run = new PaymentRun();

    private static String boundOnServer() throws Exception {
        RequestModel.PosBindList list = new RequestModel.PosBindList();
        list.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        try {
            return ((com.jalberen.jft.model.ResponseModel.PosBindList) JobTestSupport.send(list)).getPosList();
        } catch (AssertionError nothingBound) {
            return "";
        }
    }

    /** Only the panel of the screen's state shows, with the views in it. */
    private static void assertShowsOnly(DeviceManagerActivity manager, int panel) {
        JobTestSupport.layout(manager);
        int[][] panelsAndViews = {{R.id.not_bind_device, R.id.button_go_bind_device}, {R.id.next_bind_device, R.id.button_next_bind_device},
                {R.id.has_bind_device, R.id.device_list}};
        for (int[] panelAndView : panelsAndViews) {
            assertEquals(panelAndView[0] == panel, manager.findViewById(panelAndView[0]).isShown());
            assertEquals(panelAndView[0] == panel, manager.findViewById(panelAndView[1]).isShown());
        }
    }

    /** Binding signs the reader in and drops the link; a recharge right after dials it again. */
    @Test
    public void bindAReaderRechargeOnItThenUnbindIt() throws Exception {
        DeviceManagerActivity manager = run.start(DeviceManagerActivity.class, new Intent());
        await(() -> manager.findViewById(R.id.not_bind_device).getVisibility() == View.VISIBLE);
        assertShowsOnly(manager, R.id.not_bind_device);
        manager.findViewById(R.id.button_go_bind_device).performClick();

        BluetoothListActivity list = run.next(BluetoothListActivity.class);
        await(() -> android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
        run.link.found();
        ListView readers = list.findViewById(R.id.bluetooth_listview);
        readers.performItemClick(null, 0, 0);
        run.linkUp();
        await(list::isFinishing);
        run.back(manager);
        assertShowsOnly(manager, R.id.next_bind_device);

        manager.findViewById(R.id.button_next_bind_device).performClick();
        await(() -> SpManager.isWorkKeyValid() && !run.reader.isLinked());
        assertEquals(PaymentRun.SN, boundOnServer());
        assertShowsOnly(manager, R.id.has_bind_device);

        PaymentRun.recharge(run.start(PhoneRechargeActivity.class, new Intent()), 0); // 50 yuan
        run.presentCard(PaymentRun.PAN);
        MainActivity main = run.finish(PaymentRun.assertSucceeded(run.signAndConfirm(), "50.00"));

        JobTestSupport.clickHomeItem(main, "设备管理");
        DeviceManagerActivity again = run.next(DeviceManagerActivity.class);
        await(() -> ((ListView) again.findViewById(R.id.device_list)).getCount() == 1);
        assertShowsOnly(again, R.id.has_bind_device);
        ((ListView) again.findViewById(R.id.device_list)).getChildAt(0).findViewById(R.id.button_unbind).performClick();
        DeviceDetailActivity detail = run.next(DeviceDetailActivity.class);
        ((EditText) detail.findViewById(R.id.edit_info)).setText("不用了");
        detail.findViewById(R.id.button_right).performClick();
        assertEquals("解绑原因须为5到100个字", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit_info)).setText("设备不再使用");
        detail.findViewById(R.id.button_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        await(detail::isFinishing);
        assertEquals("", boundOnServer());
        run.back(again);
        await(() -> again.findViewById(R.id.not_bind_device).getVisibility() == View.VISIBLE);
        assertShowsOnly(again, R.id.not_bind_device);
    }
}
