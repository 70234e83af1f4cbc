package com.torrofen.devicelibrary;

import static com.torrofen.devicelibrary.StandInReaderLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylalix.apdu.HexUtil;
import com.cylalix.reader.StandInCardReader;
import com.torrofen.devicelibrary.bluetooth.BluetoothPosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.dorvovan.DorvovanDevice;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.OperationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInReaderLink.OneSocket.class)
public class DeviceManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String PIN_KEY = "1111222233334444555566667777AAAA";
    private static final String MAC_KEY = "2222333344445555";
    private static final String TRACK_KEY = "99998888777766665555444433332222";
    private static final String PAN = "6222021234567890123";

    private final StandInCardReader reader = new StandInCardReader("TY71142000000042", "TY71142");
    private StandInReaderLink link;
    private DeviceManager manager;
    private final List<PosDevice> found = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private CardInfo2 card;
    private String mac;

    @Before
    public void setUp() throws Exception {
        StandInReaderLink.resetReaderStack();
        link = new StandInReaderLink(reader, ADDRESS, "MPOSTY0042");
        reader.setMasterKey(MASTER_KEY);
        manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setListeners(new OuterJKPOSListener.BluetoothListener() {
            public void onFonudPOSDevice(PosDevice device) { found.add(device); }
            public void onBtStateChanged(int state) {}
            public void onBtOpen(boolean isSuccess) {}
            public void onBtClosed(boolean isSuccess) {}
            public void onBtDiscoveryFinish() {}
        }, new OuterJKPOSListener.POSListener() {
            public void onReadPosInfo(PosDevice device, boolean ok) { events.add("info " + ok + " " + device.getSn()); }
            public void onPosConnect(boolean ok, PosDevice device) {}
            public void onPosSignIn(boolean ok, PosDevice device) { events.add("signIn " + ok); }
            public void onPosDisConnected(PosDevice device) {}
            public void onSwipeCardInfo(CardInfo2 cardResult) { card = cardResult; }
            public void onReadCardNumber(String cardNumber, PosDevice device) {}
            public void onCalMac(String result, PosDevice device) { mac = result; }
            public void onCalPinDes(String pin, PosDevice device) {}
            public void onError(String error, PosDevice device) { events.add("error " + error); }
            public void onTimeout(OperationType type, PosDevice device) {}
        });
    }

    @After
    public void tearDown() {
        PosDevice device = manager.getCurrentDevice();
        if (device != null && device.isConnected()) {
            manager.disconnect(device);
        }
        StandInReaderLink.awaitLinkThreadsEnded();
    }

    /** The work key block the server sends: PIN key, MAC key, track key, each under the master key with its check value. */
    private static String workKey(String macCheck) {
        return under(PIN_KEY) + check(PIN_KEY)
                + under(MAC_KEY) + "0000000000000000" + (macCheck != null ? macCheck : check(MAC_KEY))
                + under(TRACK_KEY) + check(TRACK_KEY);
    }

    private static String under(String key) {
        return HexUtil.encrypt(MASTER_KEY, key, 0);
    }

    private static String check(String key) {
        return HexUtil.encrypt(key, "0000000000000000", 0).substring(0, 8);
    }

    private PosDevice scanAndConnect() {
        manager.startScan();
        link.found();
        assertEquals(1, found.size());
        PosDevice device = found.get(0);
        manager.connect(device);
        link.linkUp();
        await(() -> !events.isEmpty());
        return device;
    }

    private void signIn(PosDevice device, String workKey) {
        manager.loadWorkKey(device, "000123", workKey);
        await(() -> events.size() > 1);
    }

    @Test
    public void cardPaymentRunsThroughTheReader() {
        PosDevice device = scanAndConnect();
        assertTrue(device instanceof BluetoothPosDevice);
        assertEquals("info true TY71142000000042", events.get(0));
        signIn(device, workKey(null));
        assertEquals("signIn true", events.get(1));

        reader.presentCard(new StandInCardReader.Card(StandInCardReader.IC, PAN, PAN + "D25122010000000000", null,
                "2512", "9F2608A1B2C3D4E5F60718", "01"));
        reader.enterPin("123456");
        manager.startCardRead(device, "000000001000", true, "60");
        await(() -> card != null);
        assertEquals(PAN, card.getCardNo());
        assertEquals(CardType.ICCard, card.getCardType());
        assertEquals("2512", card.getCardExpDate());
        assertEquals(PAN + "D25122010000000000", card.getTrack2());
        assertEquals("9F2608A1B2C3D4E5F60718", card.getIc55());
        assertEquals("001", card.getIcCardSn());
        assertEquals(DeviceType2.TYPOS, card.getVendor());
        assertEquals("TY71142000000042", card.getTerminalSn());
        assertTrue(card.hasPin());
        // The PIN block under the PIN key is the PIN field XOR the card number field.
        String clear = HexUtil.encrypt(PIN_KEY, card.getPinBlock(), 1);
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        assertEquals("06123456FFFFFFFF", xor(clear, panField));

        String macSource = "0200" + PAN + "000000001000";
        manager.calcMac(device, macSource);
        await(() -> mac != null);
        assertEquals(unionPayMac(macSource.getBytes()), mac);
    }

    private static String xor(String a, String b) {
        byte[] x = HexUtil.hexToBytes(a), y = HexUtil.hexToBytes(b);
        for (int i = 0; i < x.length; i++) {
            x[i] ^= y[i];
        }
        return HexUtil.bytesToHex(x);
    }

    /** XOR of the 8-byte blocks as 16 hex characters; first half encrypted, XORed with the second, encrypted; first 8 characters. */
    private static String unionPayMac(byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i++) {
            block[i % 8] ^= data[i];
        }
        String hex = HexUtil.bytesToHex(block);
        String left = HexUtil.encrypt(MAC_KEY, HexUtil.bytesToHex(hex.substring(0, 8).getBytes()), 0);
        String result = HexUtil.encrypt(MAC_KEY, xor(left, HexUtil.bytesToHex(hex.substring(8).getBytes())), 0);
        return HexUtil.bytesToHex(result.substring(0, 8).getBytes()).toLowerCase();
    }

    @Test
    public void workKeyWithWrongCheckValueFailsSignIn() {
        PosDevice device = scanAndConnect();
        signIn(device, workKey("00000000"));
        assertEquals("signIn false", events.get(1));
    }

    @Test
    public void cancelledCardReadIsReported() {
        PosDevice device = scanAndConnect();
        manager.startCardRead(device, "000000001000", true, "60");
        reader.cancel();
        await(() -> events.size() > 1);
        assertEquals("error 用户取消操作", events.get(1));
    }

    /** A second TY reader found after the first one was used reports its own serial number. */
    @Test
    public void secondReaderConnectsAsItself() throws Exception {
        manager.disconnect(scanAndConnect());
        StandInReaderLink.awaitLinkThreadsEnded();
        StandInReaderLink otherLink = new StandInReaderLink(
                new StandInCardReader("TY71142000000043", "TY71142"), "00:11:22:33:44:66", "MPOSTY0043");
        manager.startScan();
        otherLink.found();
        PosDevice second = found.get(1);
        manager.connect(second);
        otherLink.linkUp();
        await(() -> events.contains("info true TY71142000000043"));
        assertEquals("TY71142000000043", second.getSn());
    }

    @Test
    public void callsWithoutConnectedReaderFail() {
        manager.startCardRead(manager.getCurrentDevice(), "000000001000", true, "60");
        manager.startScan();
        link.found();
        manager.calcMac(found.get(0), "0200");
        await(() -> events.size() == 2);
        assertEquals("error 未连接设备", events.get(0));
        assertEquals("error 未连接设备", events.get(1));
        assertNotNull(found.get(0));
    }

    /** No XGD reader answers behind the XGD SDK's stand-in link: the connect fails and calls on the reader are refused. */
    @Test
    public void xgdReaderWithoutAnswerRefusesCalls() throws Exception {
        StandInReaderLink xgdLink = new StandInReaderLink(reader, "66:55:44:33:22:11", "MPOS47950001");
        manager.startScan();
        xgdLink.found();
        PosDevice device = found.get(0);
        assertTrue(device instanceof DorvovanDevice);
        manager.connect(device);
        manager.calcMac(device, "0200");
        await(() -> events.size() == 1);
        assertEquals("error 未连接设备", events.get(0));
    }
}
