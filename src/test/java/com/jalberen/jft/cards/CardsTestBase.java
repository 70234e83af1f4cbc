package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The cards part's tests run the app's screens against the merchant server stand-in: a merchant
 * is registered on the server and logged in through the app's LoginPresenter, screens are started
 * as the app starts them, and the camera is this test, which hands back the picture the test made.
 */
public abstract class CardsTestBase {
    protected static final String PASS = "pass-cipher";
    protected static MerchantServer server;
    private static int phones;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MerchantServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Destroying the screens takes them off ActivityStack, which outlives a test. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that already went away
            }
        }
    }

    /** Registers a merchant (with a settlement card when cardNo is given) and logs in through the app; returns the phone. */
    protected String logIn(String name, String idCard, String cardNo) {
        String phone = String.format("1390000%04d", ++phones + (int) (System.nanoTime() % 5000));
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
        boolean[] done = new boolean[1];
        new LoginPresenter(RuntimeEnvironment.getApplication(), new AuthPresenter.Listener() {
            public void onAuthSuccess() {
                done[0] = true;
            }

            public void onAuthError(String message) {
                throw new AssertionError(message);
            }
        }, null).submitAuth(phone, PASS);
        await(() -> done[0]);
        return phone;
    }

    /** The main screen after a login, once the account data it loads has come. */
    protected MainActivity startMain() {
        MainActivity main = start(MainActivity.class, null);
        await(() -> WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS") != null
                && WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE") != null
                && WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO") != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the permission request
        }
        return main;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return controller.get();
    }

    /** The screen that {@code from} started last, started as the app asked. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands a result back to the screen that asked for one, as returning from that screen does. */
    protected static void returnResult(Activity from, Activity to) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    /**
     * The camera: the screen's capture request (the OCR camera screen or the device camera) gets
     * the picture, written where the request asks or handed back as the result's data.
     */
    protected void takePicture(Activity from, File picture) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            Activity camera = start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
            takePicture(camera, picture);
            returnResult(from, camera);
            return;
        }
        shadowOf(from).getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null) {
            try (OutputStream out = from.getContentResolver().openOutputStream(output)) {
                out.write(java.nio.file.Files.readAllBytes(picture.toPath()));
            }
        } else {
            data.setData(Uri.fromFile(picture));
        }
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A JPEG picture of a card whose printed lines the picture file carries as comments. */
    protected static File picture(String... lines) throws Exception {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, (x * 4) << 16 | (y * 6) << 8 | lines.length * 40);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        File file = File.createTempFile("card", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, 2);
            for (String line : lines) {
                byte[] text = line.getBytes(StandardCharsets.UTF_8);
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
                out.write(text);
            }
            out.write(bytes, 2, bytes.length - 2);
        }
        return file;
    }

    /** The message of the last dialog still showing, progress dialogs aside. */
    protected static String dialogMessage() {
        Dialog dialog = lastDialog();
        if (dialog instanceof AlertDialog) return shadowOf((AlertDialog) dialog).getMessage().toString();
        return ((TextView) dialog.findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /** Presses the confirming button of the last dialog still showing. */
    protected static void confirmDialog() {
        Dialog dialog = lastDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else dialog.findViewById(R.id.button_confirm).performClick();
        idle();
    }

    private static Dialog lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
        }
        throw new AssertionError("no dialog showing");
    }

    protected static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's messages until the condition holds; fails after 20 seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ResponseModel send(RequestModel request) {
        Object[] result = new Object[2];
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            public void onSuccess(ResponseModel response) {
                result[0] = response;
            }

            public void onError(String code, String message) {
                result[1] = code + " " + message;
            }
        });
        await(() -> result[0] != null || result[1] != null);
        assertNotNull(String.valueOf(result[1]), result[0]);
        return (ResponseModel) result[0];
    }

}
