package com.quanoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.garrador.GarraDorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The liveness screen the face check opens, with the stand-in detection screen behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs one check; a null picture cancels the camera. Returns the "result" bundle handed back. */
    private Bundle runCheck(File picture) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 200 && shadow.peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowActivity.IntentForResult detect = shadow.getNextStartedActivityForResult();
        assertEquals(GarraDorActivity.class.getName(), detect.intent.getComponent().getClassName());

        GarraDorActivity detector = Robolectric.buildActivity(GarraDorActivity.class, detect.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(detector).getNextStartedActivityForResult();
        shadowOf(detector).receiveResult(camera.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
        shadow.receiveResult(detect.intent, shadowOf(detector).getResultCode(), shadowOf(detector).getResultIntent());
        assertTrue(activity.isFinishing());
        return shadow.getResultIntent().getBundleExtra("result");
    }

    @Test
    public void passedCheckHandsBackTheSealedPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | (x * 2 << 16) | (y * 2 << 8) | ((x * y) & 0xFF));
            }
        }
        File picture = folder.newFile("face.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bundle result = runCheck(picture);

        assertTrue(result.getBoolean("isLivePassed"));
        JSONObject spree = new JSONObject(new String(result.getByteArray("spree")));
        String content = Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.DEFAULT);
        JSONObject reqDate = spree.getJSONObject("reqDate");
        assertEquals(content.substring(200, content.length() - 200), reqDate.getString("imageMiddle"));
        assertNotEquals(content.substring(0, 200), reqDate.getString("imageHeader"));
        assertFalse(spree.getString("reqKey").isEmpty());
        assertFalse(spree.getString("sdkVersion").isEmpty());
    }

    @Test
    public void cancelledCheckIsNotPassed() throws Exception {
        Bundle result = runCheck(null);

        assertFalse(result.getBoolean("isLivePassed"));
        assertFalse(result.containsKey("spree"));
    }
}
