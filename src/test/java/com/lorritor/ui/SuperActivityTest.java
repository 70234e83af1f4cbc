package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.lorritor.common.ApiConstants;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.component.CompareItemSession;
import com.lorritor.component.ComponentFactory;
import com.lorritor.config.AuthBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SDK screen against a local server that answers as the recognition service does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuperActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /** Each request as "path header body". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int frontReads;
    private boolean compareFails;
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> results = new ArrayList<>();
    private JSONObject photos;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("header") + " " + body);
            String answer = answer(path);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(ApiConstants.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiConstants.SERVER_SETTING);
        server.stop(0);
    }

    private String answer(String path) {
        if (path.startsWith("/api/upload/")) {
            return ok("{\"text\":\"img" + requests.size() + "\"}");
        } else if (path.startsWith("/api/idcard/front/") && frontReads++ == 0) {
            return "{\"result\":{\"success\":\"false\",\"message\":\"身份证照片模糊\",\"errorcode\":\"700001\"}}";
        } else if (path.startsWith("/api/idcard/front/")) {
            return ok("{\"bizId\":\"biz-1\",\"name\":\"张三\",\"idNumber\":\"11010519491231002X\"}");
        } else if (path.startsWith("/api/idcard/back/")) {
            return ok("{\"address\":\"北京市西城区\",\"validDate\":\"20200101-20400101\"}");
        } else if (path.startsWith("/api/compare/face/") && compareFails) {
            return "{\"result\":{\"success\":\"false\",\"message\":\"比对不通过\",\"errorcode\":\"600001\"}}";
        }
        return ok("{}");
    }

    private static String ok(String data) {
        return "{\"result\":{\"success\":\"true\",\"message\":\"成功\"},\"data\":" + data + "}";
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The builder as LorriTorStarter signs it, reporting into this test. */
    private AuthBuilder builder() {
        return new AuthBuilder("jft_1", "PUB", "20240101093005", "SIGN", (code, message, data) -> {
            codes.add(code);
            try {
                results.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            photos = data;
        });
    }

    private SuperActivity start(AuthBuilder builder) {
        builder.start(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(SuperActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the screen to ask for a picture and hands it a picture file. */
    private void takePicture(SuperActivity activity, int color) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private String request(String pathPrefix) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(pathPrefix)) {
                    return request;
                }
            }
        }
        return null;
    }

    @Test
    public void chainOfLorriTorStarterRunsEachStepThroughTheServer() throws Exception {
        SuperActivity activity = start(builder()
                .addComponent(ComponentFactory.createOcr().setCropped(true))
                .addComponent(ComponentFactory.createLiving())
                .addComponent(ComponentFactory.createCompareFace()
                        .setFirstItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_IDENTIFICATION))
                        .setSecondItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING)))
                .addComponent(ComponentFactory.createIdVerify()
                        .setPhoto(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING))));

        // The first front side is unreadable, so the screen asks for it again.
        takePicture(activity, Color.BLUE);
        takePicture(activity, Color.CYAN);
        takePicture(activity, Color.YELLOW);
        await(() -> codes.contains(0));
        JSONObject card = results.get(0);
        assertEquals("张三", card.getString("name"));
        assertEquals("北京市西城区", card.getString("address"));

        // The confirm step shows what the card gave.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("11010519491231002X"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        takePicture(activity, Color.GREEN);
        await(() -> codes.size() == 5);
        assertEquals(List.of(0, 4, 2, 8, 9), codes);
        for (JSONObject result : results) {
            assertEquals("true", result.getString("success"));
        }
        assertTrue(photos.get("sdk_idcard_front_photo") instanceof Bitmap);
        assertTrue(photos.get("sdk_idcard_back_photo") instanceof Bitmap);
        assertTrue(photos.get("sdk_living_photo") instanceof Bitmap);
        assertTrue(activity.isFinishing());

        // Calls after the front side carry the session the server gave and the signed order.
        assertTrue(request("/api/living/photo/pub_key/PUB").contains("\"session_id\":\"biz-1\""));
        assertTrue(request("/api/living/photo/").contains("\"sign\":\"SIGN\""));
        String compare = request("/api/compare/face/");
        assertTrue(compare.contains("\"bizId\":\"biz-1\""));
        assertTrue(compare.contains("\"photo1\":{\"sourceType\":\"0\",\"imgType\":\"0\"}"));
        assertTrue(compare.contains("\"photo2\":{\"sourceType\":\"0\",\"imgType\":\"1\"}"));
        String verify = request("/api/authenticate/");
        assertTrue(verify.contains("\"idNo\":\"11010519491231002X\""));
        assertTrue(verify.contains("\"name\":\"张三\""));
    }

    @Test
    public void failedStepEndsTheRun() throws Exception {
        compareFails = true;
        SuperActivity activity = start(builder()
                .addComponent(ComponentFactory.createCompareFace()
                        .setFirstItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_IDENTIFICATION))
                        .setSecondItem(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING)))
                .addComponent(ComponentFactory.createIdVerify()
                        .setPhoto(CompareItemFactory.fromSession(CompareItemSession.PhotoType.PHOTO_LIVING))));

        await(activity::isFinishing);
        assertEquals(List.of(8), codes);
        assertEquals("600001", results.get(0).getString("errorcode"));
        assertEquals(null, request("/api/authenticate/"));
        assertFalse(shadowOf(activity).peekNextStartedActivityForResult() != null);
    }
}
