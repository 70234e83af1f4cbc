package com.jalberen.jft.payment;

import static com.jalberen.jft.payment.PaymentRun.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.BluetoothListActivity;
import com.jalberen.jft.activity.DeviceDetailActivity;
import com.jalberen.jft.activity.DeviceManagerActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void bindAReaderThenUnbindIt() throws Exception {
        DeviceManagerActivity manager = run.start(DeviceManagerActivity.class, new Intent());
        manager.findViewById(R.id.button_go_bind_device).performClick();

        BluetoothListActivity list = run.next(BluetoothListActivity.class);
        await(() -> android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
        run.link.found();
        ListView readers = list.findViewById(R.id.bluetooth_listview);
        readers.performItemClick(null, 0, 0);
        run.linkUp();
        await(list::isFinishing);
        run.back(manager);

        manager.findViewById(R.id.button_next_bind_device).performClick();
        await(() -> SpManager.getPosBindList().contains(PaymentRun.SN));
        assertEquals(PaymentRun.SN, boundOnServer());

        Intent unbind = new Intent().putExtra("device_sn", PaymentRun.SN).putExtra("action", 1);
        DeviceDetailActivity detail = run.start(DeviceDetailActivity.class, unbind);
        ((EditText) detail.findViewById(R.id.edit_info)).setText("设备不再使用");
        detail.findViewById(R.id.button_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        await(detail::isFinishing);
        assertEquals("", boundOnServer());
    }
}
