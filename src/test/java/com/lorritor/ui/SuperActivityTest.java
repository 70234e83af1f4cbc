package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalberen.jft.cards.CardsTestBase;
import com.jalberen.jft.utils.LorriTorStarter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The SDK's flow as a caller starts it (LorriTorStarter.startVerification) against the recognition
 * service stand-in on MerchantServer. The camera is this test: an ID card picture shows the card's
 * printed lines as a QR code and the portrait on its right third; a face picture is the face alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperActivityTest extends CardsTestBase {
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private JSONObject photos;

    /** Starts the flow and runs its ID card step: a front without text is refused once, then the card is read and confirmed. */
    private SuperActivity readCard(BufferedImage face) throws Exception {
        LorriTorStarter.startVerification(RuntimeEnvironment.getApplication(), (code, message, data) -> {
            codes.add(code);
            results.add(message);
            photos = data;
        });
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // also the list the camera is asked through
        SuperActivity activity = start(SuperActivity.class, started);
        takePicture(activity, photo(face));
        takePicture(activity, photo(face, "姓名 张三", "性别 男", "民族 汉", "出生 1949年12月31日", "住址 北京市西城区复兴门内大街1号", "公民身份号码 11010519491231002X"));
        assertEquals("未能识别身份证信息，请重新拍摄", ShadowToast.getTextOfLatestToast());
        takePicture(activity, photo(null, "签发机关 北京市公安局西城分局", "有效期限 2020.01.01-2040.01.01"));
        await(() -> codes.contains(0));
        JSONObject card = new JSONObject(results.get(0));
        assertEquals(List.of("张三", "11010519491231002X", "北京市西城区复兴门内大街1号", "20200101-20400101"),
                List.of(card.getString("name"), card.getString("idNumber"), card.getString("address"), card.getString("validDate")));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("11010519491231002X"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void sameFaceRunsEveryStepOfLorriTorStarter() throws Exception {
        SuperActivity activity = readCard(face(new Color(0xC89070)));
        takePicture(activity, photo(face(new Color(0xC89070))));
        await(() -> codes.size() == 5);
        assertEquals(List.of(0, 4, 2, 8, 9), codes);
        for (String result : results) assertEquals(result, "true", new JSONObject(result).getString("success"));
        for (String photo : new String[]{"sdk_idcard_front_photo", "sdk_idcard_back_photo", "sdk_living_photo"}) {
            assertTrue(photo, photos.get(photo) instanceof Bitmap);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherFaceEndsTheRunAtTheCompare() throws Exception {
        SuperActivity activity = readCard(face(new Color(0xC89070)));
        takePicture(activity, photo(face(new Color(0x5A3A2A))));
        await(activity::isFinishing);
        assertEquals(List.of(0, 4, 2, 8), codes);
        assertEquals("600001", new JSONObject(results.get(3)).getString("errorcode"));
    }

    private static BufferedImage face(Color skin) {
        BufferedImage face = new BufferedImage(120, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = face.createGraphics();
        g.setColor(new Color(0x3060A0));
        g.fillRect(0, 0, 120, 240);
        g.setColor(skin);
        g.fillOval(15, 40, 90, 130);
        g.dispose();
        return face;
    }

    /** The face alone, or a card: its lines as a QR code on the left, the face (if any) on the right third. */
    private static File photo(BufferedImage face, String... lines) throws Exception {
        BufferedImage picture = face;
        if (lines.length > 0) {
            picture = new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB);
            BitMatrix code = new QRCodeWriter().encode(String.join("\n", lines), BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 360; x++) for (int y = 0; y < 240; y++) picture.setRGB(x, y, x < 240 && code.get(x, y) ? 0 : 0xFFFFFF);
            if (face != null) picture.createGraphics().drawImage(face, 240, 0, null);
        }
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        return file;
    }
}
