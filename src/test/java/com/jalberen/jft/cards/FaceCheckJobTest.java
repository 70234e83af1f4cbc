package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.AuthConsumeCardActivity;
import com.jalberen.jft.activity.FaceCompareActivity;
import com.jalberen.jft.model.ResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.cloudwalk.libproject.LiveStartActivity;

/**
 * The face check of consume-card auth: the channel the server's trade switch names (CloudWalk, or
 * the liveness screen of com.quanoto with com.garrador) takes the face, the app uploads it, and a
 * card photographed afterwards is authenticated by face.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckJobTest extends CardsTestBase {

    /** The consume-card screen as a trade result opens it, on its face tab, and its face check screen. */
    private FaceCompareActivity openFaceCheck() {
        logIn(RealNameJobTest.NAME, RealNameJobTest.ID_CARD, "");
        startMain();
        auth = start(AuthConsumeCardActivity.class, null);
        click(auth, R.id.layout_button_face);
        click(auth, R.id.layout_face);
        return start(FaceCompareActivity.class, askedFor(auth, FaceCompareActivity.class));
    }

    private AuthConsumeCardActivity auth;

    /** Back on the face check screen the face is uploaded; its result goes back to the consume-card screen. */
    private void uploadAndReturn(FaceCompareActivity face) {
        comeBackTo(face);
        await(() -> "银行卡认证成功".equals(dialogMessage()));
        confirmDialog();
        returnResult(auth, face);
        assertEquals("认证成功", text(auth, R.id.text_face_result));
    }

    @Test
    public void cloudWalkFaceCheckAuthenticatesACardByFace() throws Exception {
        FaceCompareActivity face = openFaceCheck();
        click(face, R.id.face_get_post);
        takePicture(follow(face, LiveStartActivity.class), picture("face"));
        uploadAndReturn(face);

        click(auth, R.id.image_add_card);
        takePicture(auth, picture("招商银行", "6225 8800 0000 0000 044", "信用卡"));
        awaitPool();
        click(auth, R.id.button_consume_card_face);
        await(() -> "认证成功".equals(dialogMessage()));
        confirmDialog();
        await(auth::isFinishing);
    }

    @Test
    public void theQuanotoChannelPassesTheFaceCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        FaceCompareActivity face = openFaceCheck();
        ((ResponseModel.TradeSwitch) WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO")).setFaceAuth("QUANOTO");
        click(face, R.id.face_get_post);
        takePicture(face, picture("face"));
        uploadAndReturn(face);
    }
}
