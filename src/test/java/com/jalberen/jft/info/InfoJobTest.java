package com.jalberen.jft.info;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.presenter2.LoginPresenter;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.stubserver.MerchantServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The info part's screens against the merchant server stand-in: a merchant registered on the
 * server and logged in through the app's LoginPresenter, screens opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public abstract class InfoJobTest {
    static final String PASS = "pass-cipher", CARD = "6222020000000000001";
    static MerchantServer server;
    private static int users;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MerchantServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Destroyed screens leave ActivityStack, which outlives a test. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /** Registers a new merchant with a settlement card and logs in as the login screen does. */
    String logIn() {
        String phone = String.format("1370000%04d", ++users);
        RequestModel.SendVerifyCode sms = new RequestModel.SendVerifyCode();
        sms.setPhone(phone);
        sms.setBusineType("01");
        send(sms);
        RequestModel.Register register = new RequestModel.Register();
        register.setPhone(phone);
        register.setPhoneCode(server.smsCode(phone));
        register.setPwd(PASS);
        register.setTrueName("张三");
        register.setIdCard("110101199001011234");
        register.setCardno(CARD);
        send(register);
        boolean[] done = new boolean[1];
        new LoginPresenter(WalletApplication.getAppContext(), new AuthPresenter.Listener() {
            @Override
            public void onAuthSuccess() {
                done[0] = true;
            }

            @Override
            public void onAuthError(String message) {
                throw new AssertionError(message);
            }
        }, null).submitAuth(phone, PASS);
        waitFor(() -> done[0]);
        return phone;
    }

    /** A trade of {@code fen} on the server: the customer's pay code scanned (the app's QR trade request). */
    void trade(String fen) {
        RequestModel.TradeQRCode trade = new RequestModel.TradeQRCode();
        trade.setMERC_CD(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        trade.setEC("31");
        trade.setTTXN_AMT(fen);
        trade.setSign(com.jalberen.jft.utils.CommonUtils.signRequest(WalletApplication.getInstance(), trade)); // signed as QrCodePresenter signs it
        send(trade);
    }

    static ResponseModel send(RequestModel request) {
        Object[] result = new Object[1];
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                result[0] = response;
            }

            @Override
            public void onError(String code, String message) {
                result[0] = new AssertionError(code + " " + message);
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        return (ResponseModel) result[0];
    }

    /**
     * Runs the main looper, its clock going along, until {@code done} holds (server answers arrive
     * from OkHttp's threads).
     */
    static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        T activity = controller.get();
        layout(activity);
        return activity;
    }

    /** Comes back to {@code activity} after a screen it opened has closed. */
    void resume(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) controller.pause().resume();
        }
        layout(activity);
    }

    MainActivity startMain() {
        MainActivity main = start(MainActivity.class, null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the permission request
        }
        return main;
    }

    /** Opens the mine tab's row {@code label}, which opens {@code screen}. */
    <T extends Activity> T openMineRow(String label, Class<T> screen) {
        MainActivity main = startMain();
        tab(main, R.id.rbt_mine);
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, label);
        return follow(main, screen);
    }

    /** Starts the screen that {@code from} asked for last and checks it is {@code screen}. */
    <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertTrue(next.getComponent().getClassName(), screen.getName().equals(next.getComponent().getClassName()));
        return start(screen, next);
    }

    static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Clicks the tab and lays the screen out again. */
    static void tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        layout(main);
    }

    /** Clicks the row of {@code list} that shows {@code label} in its view {@code textId}. */
    static void clickRow(Activity activity, int list, int textId, String label) {
        layout(activity);
        ViewGroup view = activity.findViewById(list);
        View row = row(view, textId, label);
        assertNotNull("no row " + label, row);
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).performItemClick(row, ((AdapterView<?>) view).getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }

    static View row(ViewGroup list, int textId, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && label.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (the app's confirm and two-button dialogs). */
    static String dialogMessage() {
        ShadowLooper.idleMainLooper();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /** Picks entry {@code index} of the list dialog shown last (SelectDialog, AlertDialog lists). */
    static void choose(int index) {
        ListView list = ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
    }

    static final int QUERY_LIST = R.id.query_list, QUERY_ROW = R.id.tv_query_item_name;
}
