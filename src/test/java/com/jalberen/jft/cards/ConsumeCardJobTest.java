package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cylalix.apdu.HexUtil;
import com.cylalix.reader.StandInCardReader;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.AuthConsumeCardActivity;
import com.jalberen.jft.activity.BankCardListActivity;
import com.jalberen.jft.activity.BrushOpenActivity;
import com.jalberen.jft.activity.MainActivity;
import com.torrofen.devicelibrary.StandInReaderLink;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Consume-card auth: T+0 opening without a card leads to the consume-card list, where a card is
 * authenticated by the four elements (reader, ID and card photos, image and SMS codes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReaderLink.OneSocket.class)
public class ConsumeCardJobTest extends CardsTestBase {
    static final String PHONE = "13912345678";
    private DeviceManager manager;
    private BankCardListActivity list;

    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210", PIN_KEY = "1111222233334444555566667777AAAA";

    /** A key under the master key, then its check value, as in the work key block. */
    private static String workKey(String key) {
        return HexUtil.encrypt(MASTER_KEY, key, 0) + HexUtil.encrypt(key, "0000000000000000", 0).substring(0, 8);
    }

    /** The stand-in TY reader, scanned, connected and signed in as the device screens leave it: the selected reader. */
    private PosDevice connectReader(StandInCardReader reader) throws Exception {
        StandInReaderLink.resetReaderStack();
        StandInReaderLink link = new StandInReaderLink(reader, "00:11:22:33:44:55", "MPOSTY0042");
        List<PosDevice> found = new ArrayList<>();
        manager = DeviceManager.getInstance(WalletApplication.getAppContext());
        manager.setListeners(new OuterJKPOSListener.BluetoothListener() {
            public void onFonudPOSDevice(PosDevice device) { found.add(device); }
            public void onBtStateChanged(int state) {}
            public void onBtOpen(boolean isSuccess) {}
            public void onBtClosed(boolean isSuccess) {}
            public void onBtDiscoveryFinish() {}
        }, null);
        manager.startScan();
        link.found();
        manager.connect(found.get(0));
        link.linkUp();
        await(() -> found.get(0).isConnected() && found.get(0).getSn() != null);
        boolean[] signedIn = new boolean[1];
        manager.setListeners(null, new OuterJKPOSListener.POSListener() {
            public void onPosSignIn(boolean ok, PosDevice device) { signedIn[0] = ok; }
            public void onReadPosInfo(PosDevice device, boolean ok) {}
            public void onPosConnect(boolean ok, PosDevice device) {}
            public void onPosDisConnected(PosDevice device) {}
            public void onSwipeCardInfo(com.torrofen.devicelibrary.model.CardInfo2 card) {}
            public void onReadCardNumber(String cardNumber, PosDevice device) {}
            public void onCalMac(String result, PosDevice device) {}
            public void onCalPinDes(String pin, PosDevice device) {}
            public void onError(String error, PosDevice device) {}
            public void onTimeout(com.torrofen.devicelibrary.model.OperationType type, PosDevice device) {}
        });
        manager.loadWorkKey(found.get(0), "000123", workKey(PIN_KEY) + workKey("2222333344445555").replaceFirst("^(.{16})", "$10000000000000000")
                + workKey("99998888777766665555444433332222"));
        await(() -> signedIn[0]);
        WalletApplication.getInstance().setAttribute("selectPos", found.get(0));
        return found.get(0);
    }

    @After
    public void disconnectReader() {
        if (manager != null && manager.getCurrentDevice() != null && manager.getCurrentDevice().isConnected()) {
            manager.disconnect(manager.getCurrentDevice());
            StandInReaderLink.awaitLinkThreadsEnded();
        }
    }

    /** From the home grid through T+0 opening to the consume-card list and its add screen. */
    private AuthConsumeCardActivity openAuthFromBrushOpen() {
        logIn(RealNameJobTest.NAME, RealNameJobTest.ID_CARD, "");
        MainActivity main = startMain();
        clickHomeItem(main, "刷卡开通");
        BrushOpenActivity brush = follow(main, BrushOpenActivity.class);
        await(() -> "07:00".equals(text(brush, R.id.text_time_start)));
        click(brush, R.id.image_t0);
        await(() -> "该卡不支持刷卡开通".equals(dialogMessage()));
        confirmDialog();
        list = follow(brush, BankCardListActivity.class);
        click(list, R.id.image_add);
        return follow(list, AuthConsumeCardActivity.class);
    }

    @Test
    public void aCardReadByTheReaderIsAuthenticatedAndListed() throws Exception {
        StandInCardReader reader = new StandInCardReader("TY71142000000042", "TY71142");
        reader.setMasterKey(MASTER_KEY);
        connectReader(reader);
        AuthConsumeCardActivity auth = openAuthFromBrushOpen();

        reader.presentCard(new StandInCardReader.Card(StandInCardReader.MAGNETIC, "6225880000000000044", "6225880000000000044D25122010000000000",
                "996225880000000000044D1561560000000000000000000000000000000000D000000000000D000000000000", "2512", null, null));
        reader.enterPin("123456");
        click(auth, R.id.button_auth_get_card_number);
        await(() -> "6225880000000000044".equals(text(auth, R.id.text_bank_card)));

        click(auth, R.id.layout_add_id_card);
        takePicture(auth, picture(RealNameJobTest.idFront(RealNameJobTest.ID_CARD)));
        click(auth, R.id.ll_bankcard_takephoto);
        takePicture(auth, picture("招商银行", "6225 8800 0000 0000 044", "信用卡"));
        awaitPool();
        assertEquals(RealNameJobTest.NAME, text(auth, R.id.edit_real_name));
        type(auth, R.id.edit_phone_number, PHONE);
        await(() -> server.imageCode() != null);
        type(auth, R.id.edit_image_code, server.imageCode());
        click(auth, R.id.button_auth_get_code);
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(auth, R.id.text_code, server.smsCode(PHONE));
        click(auth, R.id.button_consume_card);
        await(auth::isFinishing);
        assertEquals("信用卡认证成功", ShadowToast.getTextOfLatestToast());

        click(list, R.id.text_title);
        await(() -> rows(list, R.id.mRrecyclerview).size() == 1);
        View row = rows(list, R.id.mRrecyclerview).get(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_bankcard_no)).getText().toString().endsWith("0044"));
    }

    @Test
    public void anIdNumberFailingItsCheckACardNotReadAndAMissingCardPhotoAreRefused() throws Exception {
        logIn(RealNameJobTest.NAME, RealNameJobTest.ID_CARD, "");
        startMain();
        AuthConsumeCardActivity auth = start(AuthConsumeCardActivity.class, null);
        click(auth, R.id.layout_add_id_card);
        takePicture(auth, picture(RealNameJobTest.idFront("110101199003071234")));
        assertEquals("请输入正确的身份证号", dialogMessage());
        type(auth, R.id.edit_phone_number, PHONE);
        type(auth, R.id.text_code, "123456");
        click(auth, R.id.button_consume_card);
        assertEquals("身份证号有误", dialogMessage());

        click(auth, R.id.layout_add_id_card);
        takePicture(auth, picture(RealNameJobTest.idFront(RealNameJobTest.ID_CARD)));
        click(auth, R.id.button_consume_card);
        assertEquals("请刷卡获取卡号", dialogMessage());
        assertFalse("the card field takes no typing", auth.findViewById(R.id.text_bank_card).requestFocus());
        type(auth, R.id.text_bank_card, "6225880000000000044"); // as the reader fills it
        click(auth, R.id.button_consume_card);
        assertEquals("请上传银行卡照片", dialogMessage());
    }
}
