package com.jalberen.jft.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.activity.LoginActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.ModifyPasswordActivity;
import com.jalberen.jft.activity.RegisterActivity;
import com.jalberen.jft.activity.RegisterResultActivity;
import com.jalberen.jft.activity.SetVerifyCodeActivity;
import com.jalberen.jft.activity.SettingActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Drives the account screens as a user does, against the merchant server stand-in: types into
 * the views, clicks, waits for the server's answers and starts each screen that the app opens.
 */
abstract class AccountScreens extends JobTestSupport {
    static final String NAME = "张三", ID_CARD = "110101199001011237", CARD = "6222020000000000001";
    private static int phones;
    /** A phone number no test has used yet: each test is a new merchant. */
    final String phone = String.format("139%08d", ++phones);

    /** The next screen the app opens (waiting for the server if need be), started as the system would. */
    <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] intent = new Intent[1];
        await(() -> {
            intent[0] = shadowOf(app).getNextStartedActivity();
            while (intent[0] != null && intent[0].getComponent() == null) intent[0] = shadowOf(app).getNextStartedActivity();
            return intent[0] != null;
        });
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return start(type, intent[0]);
    }

    @After
    @Override
    public void destroyScreens() {
        super.destroyScreens();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened but not followed
        }
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws a gesture through the points (1-9, row by row) of the screen's gesture area. */
    static void draw(Activity screen, String points) {
        layout(screen);
        View line = ((FrameLayout) screen.findViewById(R.id.gesture_container)).getChildAt(0);
        float cell = Math.min(line.getWidth(), line.getHeight()) / 3f;
        for (int i = 0; i < points.length(); i++) {
            int p = points.charAt(i) - '1';
            float x = (p % 3 + 0.5f) * cell, y = (p / 3 + 0.5f) * cell;
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length() - 1) line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last, once the server has answered. */
    static String dialogMessage() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    /** The camera: the OCR camera screen that {@code from} asked for takes {@code picture} and hands it back. */
    void takePicture(Activity from, File picture) throws Exception {
        forgetFileProviderFolders();
        Activity camera = next(CameraActivity.class);
        Files.copy(picture.toPath(), Paths.get(camera.getIntent().getStringExtra("outputFilePath")), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(from).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Registers the test's merchant through LoginActivity and RegisterActivity; ends on the result screen. */
    RegisterResultActivity register(String password) {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register_Tv);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_register_phone, phone);
        answered(); // the image code has come
        type(register, R.id.edit_image_code, server.imageCode());
        click(register, R.id.btn_register_code);
        await(() -> server.smsCode(phone) != null);
        type(register, R.id.et_register_code, server.smsCode(phone));
        type(register, R.id.et_register_name, NAME);
        type(register, R.id.et_register_id_card, ID_CARD);
        type(register, R.id.et_register_card, CARD);
        type(register, R.id.et_register_password, password);
        click(register, R.id.btn_register);
        return next(RegisterResultActivity.class);
    }

    /** Passes SetVerifyCodeActivity with the image code and the SMS code the server issued. */
    void passVerifyCode(SetVerifyCodeActivity screen) {
        answered(); // the image code has come
        type(screen, R.id.edit_image_code, server.imageCode());
        click(screen, R.id.code_gen_btn);
        await(() -> server.smsCode(phone) != null);
        type(screen, R.id.verfy_code, server.smsCode(phone));
        click(screen, R.id.btn_action);
    }

    /** Opens the settings from the main screen's Mine tab. */
    SettingActivity settings(MainActivity main) {
        click(main, R.id.rbt_mine);
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "设置");
        return next(SettingActivity.class);
    }

    /** Changes the log-in password through the settings; ends on the settings screen. */
    SettingActivity changePassword(MainActivity main, String oldPassword, String newPassword) {
        clickRow(settings(main), R.id.list_sets, R.id.tv_query_item_name, "修改登录密码");
        passVerifyCode(next(SetVerifyCodeActivity.class));
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
        type(modify, R.id.et_modifypass_idno, ID_CARD.substring(12));
        type(modify, R.id.old_password_et, oldPassword);
        type(modify, R.id.new_password_et, newPassword);
        type(modify, R.id.reinput_new_password_et, newPassword);
        click(modify, R.id.btn_action);
        assertEquals("密码修改成功", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        return next(SettingActivity.class);
    }

    /** Logs the test's merchant in on LoginActivity; ends on the main screen. */
    MainActivity logIn(String password) {
        return logIn(phone, password);
    }

    MainActivity logIn(String name, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.account, name);
        type(login, R.id.passguardedit, password);
        click(login, R.id.btn_action);
        MainActivity main = next(MainActivity.class);
        answered(); // the account refresh after log-in reports to the main screen
        return main;
    }
}
