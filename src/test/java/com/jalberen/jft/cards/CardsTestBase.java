package com.jalberen.jft.cards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.MainActivity;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * The cards part's tests run the app's screens against the merchant server stand-in: a merchant
 * is registered on the server and logged in through the app's LoginPresenter, screens are started
 * as the app starts them, and the camera is this test, which hands back the picture the test made.
 */
public abstract class CardsTestBase extends JobTestSupport {
    private static int phones = (int) (System.nanoTime() % 5000);
    private static long lastClick;

    /** FileProvider keeps the folders of the first test's app in a static cache. */
    @Before
    public void forgetFolders() throws Exception {
        forgetFileProviderFolders();
    }

    /** Registers a merchant (with a settlement card when cardNo is given) and logs in through the app; returns the phone. */
    protected String logIn(String name, String idCard, String cardNo) {
        String phone = String.format("1390000%04d", ++phones);
        register(server, phone, name, idCard, cardNo);
        logInThroughPresenter(phone);
        return phone;
    }

    /** The main screen after a login, once the account data it loads has come. */
    @Override
    protected MainActivity startMain() {
        return startMain(() -> WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS") != null
                && WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE") != null
                && WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO") != null);
    }

    /** The user comes back to a screen that another one covered. */
    protected void comeBackTo(Activity screen) {
        controller(screen).pause().stop().restart().resume();
        idle();
    }

    /** What {@code from} asked of the screen of that class (a permission request aside). */
    protected static Intent askedFor(Activity from, Class<?> type) {
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (asked.intent.getComponent() != null && type.getName().equals(asked.intent.getComponent().getClassName())) return asked.intent;
        }
        throw new AssertionError("nothing asked of " + type.getSimpleName());
    }

    /** Hands a result back to the screen that asked for one, as returning from that screen does. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    /**
     * The camera: the screen's capture request (the OCR camera screen or the device camera) gets
     * the picture, written where the request asks or handed back as the result's data.
     */
    protected void takePicture(Activity from, File picture) throws Exception {
        ShadowActivity.IntentForResult asked;
        do {
            await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
            asked = shadowOf(from).getNextStartedActivityForResult();
        } while (asked.intent.getComponent() == null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()));
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            Activity camera = start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
            takePicture(camera, picture);
            returnResult(from, camera);
            return;
        }
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null) {
            // the app's FileProvider names its files folder "files" (res/xml/file_paths.xml)
            assertTrue(output.getPath(), output.getPath().startsWith("/files/"));
            java.nio.file.Files.copy(picture.toPath(), new File(from.getFilesDir(), output.getPath().substring(7)).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.setData(Uri.fromFile(picture));
        }
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A JPEG picture of a card whose printed lines the picture file carries as comments. */
    public static File picture(String... lines) throws Exception {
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
        return dialogMessage(lastDialog());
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

    /** The rows a list shows, laid out as on the screen. */
    protected static List<View> rows(Activity screen, int listId) {
        layout(screen);
        ViewGroup list = screen.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The popup window shown last, such as a picker. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Presses a button of the picker that shows now, where the phone-sized window shows it. */
    protected static void pick(int buttonId) {
        pickerPart(buttonId).performClick();
        idle();
    }

    /** Turns a wheel of the picker that shows now by {@code rows} rows: a finger drags it up that far. */
    protected static void turn(int wheelId, int rows) {
        View wheel = pickerPart(wheelId), root = wheel.getRootView();
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f, to = y - rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    /** A wheel or button of the picker that shows now, laid out on a phone-sized window; it must have room there. */
    private static View pickerPart(int id) {
        await(() -> popup() != null && popup().isShowing());
        View root = popup().getContentView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View part = root.findViewById(id);
        int[] at = new int[2];
        part.getLocationInWindow(at);
        assertTrue("no room for " + part + ": " + part.getWidth() + "x" + part.getHeight() + " at " + at[1],
                part.getWidth() > 0 && part.getHeight() > 0 && at[1] + part.getHeight() <= 1920);
        return part;
    }

    /** Waits for the work the screens hand to the app's thread pool, such as photo encoding. */
    protected static void awaitPool() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtils.getExecutor();
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** A tap, a moment after the last one: screens drop taps that come within half a second. */
    protected static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try {
            Thread.sleep(Math.max(0, lastClick + 600 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastClick = System.currentTimeMillis();
        screen.findViewById(id).performClick();
        idle();
    }

}
