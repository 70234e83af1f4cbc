package com.jalberen.jft.payment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.cylalix.reader.StandInCardReader;
import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.activity.SignatureActivity;
import com.jalberen.jft.activity.SignatureConfirmActivity;
import com.jalberen.jft.activity.TradeActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.stubserver.CertServer;
import com.jalberen.stubserver.MerchantServer;
import com.torrofen.devicelibrary.StandInReaderLink;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * One payment run, a rule around each test: the server stand-ins, a merchant registered and logged
 * in as the app keeps the session, the stand-in TY reader in Robolectric's Bluetooth and the
 * device's position.
 */
final class PaymentRun extends ExternalResource {
    static final String PHONE = "13800000008", SN = "TY71142000000042", PAN = "6222021234567890123";

    MerchantServer server;
    CertServer certServer;
    final StandInCardReader reader = new StandInCardReader(SN, "TY71142");
    StandInReaderLink link;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The intent that opened the screen next() opened last. */
    Intent lastIntent;

    @Override
    protected void before() throws Exception {
        server = MerchantServer.start();
        certServer = CertServer.start();
        StandInReaderLink.resetReaderStack();
        link = new StandInReaderLink(reader, "00:11:22:33:44:55", "MPOSTY00000042");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AMapLocationClient.setDeviceLocation(new AMapLocation(39.9087, 116.3975, "北京市", "北京市", "东城区", "东长安街", "010", "110101"));
        JobTestSupport.register(server, PHONE, "张三", "110101199001011234", "6222020000000000001");
        RequestModel.Login login = new RequestModel.Login();
        login.setUSER_NAM(PHONE);
        login.setPASS(JobTestSupport.PASS);
        ResponseModel.Login session = (ResponseModel.Login) JobTestSupport.send(login);
        // kept as LoginPresenter keeps a session
        SpManager.saveEncryptedValue("TOKEN_ID", session.getTOKEN_ID());
        SpManager.saveEncryptedValue("MERC_ID", session.getMERC_ID());
        SpManager.saveEncryptedValue("INMNO", session.getInMno());
        SpManager.saveEncryptedValue("LOGIN_NAME", PHONE);
    }

    /** The reader bound to the merchant on the server, as the device manager leaves it. */
    void bindReader() throws Exception {
        RequestModel.BindDevice bind = new RequestModel.BindDevice();
        bind.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        bind.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        bind.setFactSn(SN);
        JobTestSupport.send(bind);
        SpManager.savePosBindList(SN);
    }

    /** The payer's IC card on the reader, then the PIN typed on it. */
    void presentCard(String pan) {
        presentCard(new StandInCardReader.Card(StandInCardReader.IC, pan, pan + "D25122010000000000", null, "2512", "9F2608A1B2C3D4E5F60718", "01"), "123456");
    }

    void presentCard(StandInCardReader.Card card, String pin) {
        reader.presentCard(card);
        reader.enterPin(pin);
    }

    /** The trade screen reads the card; the payer signs, the merchant confirms: the result screen. */
    TradeResultActivity signAndConfirm() {
        TradeActivity trade = next(TradeActivity.class);
        SignatureActivity signature = next(SignatureActivity.class);
        Intent signing = lastIntent;
        View canvas = signature.findViewById(R.id.auth_signature_canvas);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 30, 0));
        signature.findViewById(R.id.confirm_btn).performClick();
        await(signature::isFinishing);
        shadowOf(trade).receiveResult(signing, Activity.RESULT_OK, new Intent());

        SignatureConfirmActivity confirm = next(SignatureConfirmActivity.class);
        await(() -> confirm.findViewById(R.id.confirm_btn).isClickable());
        confirm.findViewById(R.id.confirm_btn).performClick();
        return next(TradeResultActivity.class);
    }

    /** The number, then the face value by its place on the grid (50, 100, 300, 500 yuan). */
    static void recharge(PhoneRechargeActivity recharge, int value) {
        ((EditText) recharge.findViewById(R.id.edit_phone_number)).setText("13912345678");
        ((GridView) recharge.findViewById(R.id.grid_view)).performItemClick(null, value, value);
        recharge.findViewById(R.id.button_yes).performClick();
    }

    static TradeResultActivity assertSucceeded(TradeResultActivity result, String... texts) {
        String shown = JobTestSupport.texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains(result.getString(R.string.trade_success)));
        for (String text : texts) assertTrue(shown, shown.contains(text));
        return result;
    }

    /** The result screen's button: back on the main screen, its account refresh answered, for the session's next trade. */
    MainActivity finish(TradeResultActivity result) {
        result.findViewById(R.id.btn_trade_result_finish).performClick();
        MainActivity main = next(MainActivity.class);
        JobTestSupport.answered();
        return main;
    }

    /** The merchant's trades of this month on the server. */
    static ResponseModel.TradeList tradesOnServer() throws Exception {
        RequestModel.TradeList list = new RequestModel.TradeList();
        list.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        list.setTradeDate(new java.text.SimpleDateFormat("yyyyMM", java.util.Locale.ROOT).format(new java.util.Date()));
        return (ResponseModel.TradeList) JobTestSupport.send(list);
    }

    /** The screen dials the reader (after its own delay) and Android reports the link. */
    void linkUp() {
        await(() -> "00:11:22:33:44:55".equals(com.cylalix.bluetooth.manage.util.BtState.currentAddress));
        link.linkUp();
    }

    @Override
    protected void after() {
        JobTestSupport.close(screens);
        com.torrofen.devicelibrary.device.DeviceManager manager = com.torrofen.devicelibrary.device.DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        if (manager.getCurrentDevice() != null && manager.getCurrentDevice().isConnected()) manager.disconnect(manager.getCurrentDevice());
        StandInReaderLink.awaitLinkThreadsEnded();
        server.stop();
        try {
            certServer.stop();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        WalletApplication.getInstance().removeAttribute("selectPos");
    }

    /**
     * Opens a screen over the one on top, which Android pauses and stops, and lays it out on a
     * phone-sized window; screens that finished are destroyed, as Android does.
     */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        for (ActivityController<?> below : screens) {
            if (below.get().isFinishing() && !below.get().isDestroyed()) below.pause().stop().destroy();
            else if (!below.get().isDestroyed()) below.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        JobTestSupport.layout(controller.get());
        return controller.get();
    }

    /**
     * Opens, as Android would, every screen the app has started since (waiting until one of that
     * class is among them) and returns the one of that class, which must have been started once.
     */
    <T extends Activity> T next(Class<T> screen) {
        List<Intent> started = new ArrayList<>();
        await(() -> {
            started.addAll(started());
            return started.stream().anyMatch(intent -> intent.getComponent().getClassName().equals(screen.getName()));
        });
        T found = null;
        for (Intent intent : started) {
            Activity opened = start(intent);
            if (!screen.isInstance(opened)) continue;
            assertNull(screen.getSimpleName() + " started more than once", found);
            found = screen.cast(opened);
            lastIntent = intent;
        }
        return found;
    }

    /** The app's screens started since the last look. */
    private static List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) started.add(intent);
        }
        return started;
    }

    private Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** How many screens of that class were opened in this run, once those the app has started since are open. */
    int opened(Class<? extends Activity> screen) {
        JobTestSupport.answered();
        for (Intent intent : started()) start(intent);
        return (int) screens.stream().filter(controller -> screen.isInstance(controller.get())).count();
    }

    /** The screen comes back on top once the ones over it have closed. */
    void back(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) controller.restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, its clock included, until the condition holds; fails after 20 s. */
    static void await(BooleanSupplier condition) {
        JobTestSupport.await(condition, Duration.ofMillis(100));
    }
}
