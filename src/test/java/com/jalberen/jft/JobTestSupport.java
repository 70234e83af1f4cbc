package com.jalberen.jft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalberen.certificateservice.cache.TaskExecutor;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.presenter2.LoginPresenter;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.stubserver.MerchantServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the parts' job tests share: the merchant server stand-in for a test class, a merchant
 * registered through the app's own requests and logged in through its LoginPresenter, the screens
 * a test starts (destroyed after it), and the main thread run while the server answers.
 */
public abstract class JobTestSupport {
    public static final String PASS = "pass-cipher";
    protected static MerchantServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MerchantServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void destroyScreens() {
        close(screens);
    }

    /**
     * How every test ends: the answers still on their way come while its screens are open, as they
     * would otherwise reach the next test's main thread; then the screens are destroyed, which
     * takes them off ActivityStack (it outlives a test).
     */
    public static void close(List<? extends ActivityController<?>> screens) {
        answered();
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** Starts the screen as the system would and lays it out on a phone-sized window. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        layout(controller.get());
        return controller.get();
    }

    protected ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) return controller;
        }
        throw new AssertionError("not started here: " + screen);
    }

    /** The main screen once {@code loaded} holds, its permission request dropped. */
    protected MainActivity startMain(BooleanSupplier loaded) {
        MainActivity main = start(MainActivity.class, null);
        await(loaded);
        answered(); // the account refresh it starts reports to it, not to the next screen
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the permission request
        }
        return main;
    }

    /** Waits until the servers have answered every request sent so far, the certificate check's too, and the app has heard them. */
    public static void answered() {
        ThreadPoolExecutor certificate = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        BooleanSupplier done = () -> {
            okhttp3.OkHttpClient client = HttpRequestManager.client; // none before the app's first request
            return (client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount())
                    + certificate.getActiveCount() + certificate.getQueue().size() == 0;
        };
        do {
            await(done);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(); // an answer may send the next request
        } while (!done.getAsBoolean());
    }

    protected MainActivity startMain() {
        return startMain(() -> true);
    }

    /** The screen that {@code from} started last, started as the app asked. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Registers a merchant through the app's requests: the SMS code the server sent, then the registration. */
    public static void register(MerchantServer server, String phone, String name, String idCard, String cardNo) {
        RequestModel.SendVerifyCode sms = new RequestModel.SendVerifyCode();
        sms.setPhone(phone);
        sms.setBusineType("01");
        send(sms);
        RequestModel.Register register = new RequestModel.Register();
        register.setPhone(phone);
        register.setPhoneCode(server.smsCode(phone));
        register.setPwd(PASS);
        register.setTrueName(name);
        register.setIdCard(idCard);
        register.setCardno(cardNo);
        send(register);
    }

    /** Logs the merchant in through the app's LoginPresenter, which keeps the session as the login screen does. */
    protected static void logInThroughPresenter(String phone) {
        boolean[] done = new boolean[1];
        new LoginPresenter(RuntimeEnvironment.getApplication(), new AuthPresenter.Listener() {
            @Override
            public void onAuthSuccess() {
                done[0] = true;
            }

            @Override
            public void onAuthError(String message) {
                throw new AssertionError(message);
            }
        }, null).submitAuth(phone, PASS);
        await(() -> done[0]);
    }

    /** Sends the request through the app's HttpRequestManager and returns the answer; fails on an error. */
    public static ResponseModel send(RequestModel request) {
        Object[] result = exchange(request, null);
        assertNotNull("error " + result[1] + " " + result[2], result[0]);
        return (ResponseModel) result[0];
    }

    /** {response, error code, error message}, once HttpRequestManager has called back on the main thread (or once {@code done}). */
    public static Object[] exchange(RequestModel request, BooleanSupplier done) {
        Object[] result = new Object[3];
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                result[0] = response;
            }

            @Override
            public void onError(String code, String message) {
                result[1] = code;
                result[2] = message;
            }
        });
        await(done != null ? done : () -> result[0] != null || result[1] != null);
        return result;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's messages until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        await(condition, Duration.ZERO);
    }

    /** The same, the main thread's clock going on by {@code step} each round. */
    public static void await(BooleanSupplier condition, Duration step) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; dialog: " + dialogText() + " toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the screen out on a phone-sized window, so lists make their rows. */
    public static void layout(Activity screen) {
        idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Clicks the row of list {@code listId} that shows {@code label} in its view {@code textId}. */
    public static void clickRow(Activity screen, int listId, int textId, String label) {
        layout(screen);
        ViewGroup list = screen.findViewById(listId);
        View row = row(list, textId, label);
        assertNotNull("no row " + label, row);
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).performItemClick(row, ((AdapterView<?>) list).getPositionForView(row), 0);
        } else {
            row.performClick();
        }
        idle();
    }

    public static View row(ViewGroup list, int textId, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && label.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps an item of the home grid. */
    public static void clickHomeItem(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.grid_home);
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                grid.performItemClick(item, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no home item " + label);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The message of an app dialog: an AlertDialog's, or the confirm dialogs' message view. */
    public static String dialogMessage(Dialog dialog) {
        if (dialog instanceof AlertDialog) return shadowOf((AlertDialog) dialog).getMessage().toString();
        return ((TextView) dialog.findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /** The texts of the dialog on top. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** FileProvider keeps the folders of the first test's app in a static cache. */
    public static void forgetFileProviderFolders() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
