package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.IdCardFrontOcrActivity;
import com.jalberen.jft.activity.IdCardOcrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The ID card screens hand back what the OCR stand-in reads off the photos. */
@RunWith(RobolectricTestRunner.class)
public class IdCardOcrJobTest extends CardsTestBase {

    @Test
    public void bothSidesAreReadAndHandedBack() throws Exception {
        IdCardOcrActivity ocr = start(IdCardOcrActivity.class, null);
        ocr.findViewById(R.id.image_id_card_front).performClick();
        takePicture(ocr, picture(RealNameJobTest.idFront(RealNameJobTest.ID_CARD)));
        click(ocr, R.id.button_confirm);
        assertEquals("请拍照识别身份信息", ShadowToast.getTextOfLatestToast());
        ocr.findViewById(R.id.image_id_card_back).performClick();
        takePicture(ocr, picture("签发机关 北京市公安局东城分局", "有效期限 2015.03.01-长期"));
        click(ocr, R.id.button_confirm);
        Intent result = shadowOf(ocr).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        assertEquals(RealNameJobTest.NAME + " " + RealNameJobTest.ID_CARD + " 20150301 长期", result.getStringExtra("id_card_name") + " "
                + result.getStringExtra("id_card_num") + " " + result.getStringExtra("id_card_sign_date") + " " + result.getStringExtra("id_card_expiry_date"));

        IdCardFrontOcrActivity front = start(IdCardFrontOcrActivity.class, null);
        front.findViewById(R.id.image_id_card_front).performClick();
        takePicture(front, picture(RealNameJobTest.idFront("11010119900307123X")));
        click(front, R.id.button_confirm);
        assertEquals("11010119900307123X", shadowOf(front).getResultIntent().getStringExtra("id_card_num"));
    }

    @Test
    public void aBackThatIsNotReadHandsBackNoEarlierCardData() throws Exception {
        IdCardOcrActivity earlier = start(IdCardOcrActivity.class, null);
        earlier.findViewById(R.id.image_id_card_back).performClick();
        takePicture(earlier, picture("签发机关 北京市公安局东城分局", "有效期限 2015.03.01-长期"));
        IdCardOcrActivity ocr = start(IdCardOcrActivity.class, null);
        ocr.findViewById(R.id.image_id_card_front).performClick();
        takePicture(ocr, picture(RealNameJobTest.idFront(RealNameJobTest.ID_CARD)));
        File unreadable = File.createTempFile("card", ".jpg");
        unreadable.deleteOnExit();
        ocr.findViewById(R.id.image_id_card_back).performClick();
        takePicture(ocr, unreadable);
        click(ocr, R.id.button_confirm);
        ocr.findViewById(R.id.image_id_card_back).performClick();
        takePicture(ocr, picture("有效期限 2015.03.01-长期"));
        click(ocr, R.id.button_confirm);
        assertEquals("身份证信息不完整,请重新拍照识别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ocr).getResultIntent());
    }

    @Test
    public void aFrontPhotoWhoseNameIsNotReadIsNotHandedBack() throws Exception {
        IdCardFrontOcrActivity front = start(IdCardFrontOcrActivity.class, null);
        front.findViewById(R.id.image_id_card_front).performClick();
        takePicture(front, picture("公民身份号码 11010119900307123X"));
        click(front, R.id.button_confirm);
        assertEquals("身份证信息不完整,请重新拍照识别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(front).getResultIntent());
    }
}
