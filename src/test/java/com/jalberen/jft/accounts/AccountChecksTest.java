package com.jalberen.jft.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.ForgetActivity;
import com.jalberen.jft.activity.GestureEditActivity;
import com.jalberen.jft.activity.GestureVerifyActivity;
import com.jalberen.jft.activity.LoginActivity;
import com.jalberen.jft.activity.ModifyPasswordActivity;
import com.jalberen.jft.activity.RegisterActivity;
import com.jalberen.jft.activity.RegisterResultActivity;
import com.jalberen.jft.activity.SetPayPasswordActivity;
import com.jalberen.jft.activity.SetVerifyCodeActivity;
import com.jalberen.jft.widget.JKNumberKeyBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** The checks of the account screens and the server's refusals, each showing the app's message. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest extends AccountScreens {
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logInNeedsBothFieldsAndTheRightPassword() {
        register("abc12345");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.account, "");
        click(login, R.id.btn_action);
        assertEquals("手机号不能为空", toast());
        type(login, R.id.account, phone);
        click(login, R.id.btn_action);
        assertEquals("密码不能为空", toast());
        type(login, R.id.passguardedit, "wrong123");
        click(login, R.id.btn_action);
        await(() -> "用户名或密码错误".equals(toast()));
    }

    @Test
    public void anAppBelowTheServersMinimumVersionMustUpgrade() throws Exception {
        register("abc12345");
        server.setting("minVersion", "9.0.0");
        try {
            LoginActivity login = start(LoginActivity.class, null);
            type(login, R.id.account, phone);
            type(login, R.id.passguardedit, "abc12345");
            click(login, R.id.btn_action);
            assertEquals("发现新版本，请更新后使用", dialogMessage());
            forgetFileProviderFolders();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick(); // 立即更新
            Intent[] install = new Intent[1];
            await(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("content://com.jalberen.jft.fileprovider/update_apk/jftupdate.apk", install[0].getDataString());
            try (InputStream apk = login.getContentResolver().openInputStream(install[0].getData())) {
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/jftupdate.apk")), apk.readAllBytes());
            }
        } finally {
            server.setting("minVersion", "1.0.0");
        }
    }

    /** The register result's log-in keeps its presenter: a second forced upgrade downloads again. */
    @Test
    public void eachConfirmedForcedUpgradeDownloadsThePackage() throws Exception {
        RegisterResultActivity result = register("abc12345");
        server.setting("minVersion", "9.0.0");
        try {
            forgetFileProviderFolders();
            for (int attempt = 0; attempt < 2; attempt++) {
                click(result, R.id.btn_action);
                assertEquals("发现新版本，请更新后使用", dialogMessage());
                ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick(); // 立即更新
                await(() -> {
                    Intent install = shadowOf(result).getNextStartedActivity();
                    return install != null && Intent.ACTION_VIEW.equals(install.getAction());
                });
            }
        } finally {
            server.setting("minVersion", "1.0.0");
        }
    }

    @Test
    public void registerChecksThePhoneThePasswordAndTheSmsCode() {
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.et_register_phone, "1380013");
        click(register, R.id.btn_register_code);
        assertEquals("请输入正确的手机号", toast());
        type(register, R.id.et_register_phone, phone);
        click(register, R.id.btn_register_code);
        assertEquals("请输入图形验证码", toast());
        answered(); // the image code has come
        type(register, R.id.edit_image_code, server.imageCode());
        click(register, R.id.btn_register_code);
        await(() -> server.smsCode(phone) != null);
        type(register, R.id.et_register_code, server.smsCode(phone).equals("000000") ? "111111" : "000000");
        type(register, R.id.et_register_name, NAME);
        type(register, R.id.et_register_id_card, ID_CARD);
        type(register, R.id.et_register_card, CARD);
        type(register, R.id.et_register_password, "abc123");
        click(register, R.id.btn_register);
        assertEquals("请输入新密码", dialogMessage());
        type(register, R.id.et_register_password, "abc12345");
        click(register, R.id.btn_register);
        RegisterResultActivity result = next(RegisterResultActivity.class);
        assertEquals("短信验证码错误", text(result, R.id.result_tv));
    }

    @Test
    public void theVerifyCodeScreenChecksBothCodes() {
        register("abc12345");
        ForgetActivity forget = start(ForgetActivity.class, null);
        type(forget, R.id.edit_phone_number, "138001");
        click(forget, R.id.button_next);
        assertEquals("请输入手机号", toast());
        type(forget, R.id.edit_phone_number, phone);
        click(forget, R.id.button_next);
        SetVerifyCodeActivity verify = next(SetVerifyCodeActivity.class);
        click(verify, R.id.btn_action);
        assertEquals("请输入验证码！", dialogMessage());
        answered(); // the image code has come
        type(verify, R.id.edit_image_code, server.imageCode().equals("0000") ? "1111" : "0000");
        click(verify, R.id.code_gen_btn);
        await(() -> "图形验证码错误".equals(toast()));
        type(verify, R.id.edit_image_code, server.imageCode());
        click(verify, R.id.code_gen_btn);
        await(() -> server.smsCode(phone) != null);
        answered(); // the app has shown that the code was sent
        type(verify, R.id.verfy_code, server.smsCode(phone).equals("000000") ? "111111" : "000000");
        click(verify, R.id.btn_action);
        await(() -> "短信验证码错误".equals(toast()));
    }

    @Test
    public void aPasswordIsResetOnlyForARegisteredPhone() {
        ForgetActivity forget = start(ForgetActivity.class, null);
        type(forget, R.id.edit_phone_number, phone);
        click(forget, R.id.button_next);
        answered();
        assertEquals("手机号验证失败", toast());
        for (Intent opened; (opened = shadowOf(forget).getNextStartedActivity()) != null; ) assertNull(opened.getComponent());
    }

    @Test
    public void aNewLogInPasswordNeedsDigitsAndLettersTypedTwiceAndTheOldOne() {
        register("abc12345");
        logIn("abc12345");
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        type(modify, R.id.et_modifypass_idno, ID_CARD.substring(12));
        type(modify, R.id.old_password_et, "abc12345");
        type(modify, R.id.new_password_et, "abcdefgh");
        click(modify, R.id.btn_action);
        assertEquals("输入的新密码需包含数字和字母", toast());
        type(modify, R.id.new_password_et, "new12345");
        type(modify, R.id.reinput_new_password_et, "new54321");
        click(modify, R.id.btn_action);
        assertEquals("两次输入的密码不一致", dialogMessage());
        type(modify, R.id.old_password_et, "old12345");
        type(modify, R.id.reinput_new_password_et, "new12345");
        click(modify, R.id.btn_action);
        await(() -> "原密码错误".equals(toast()));
    }

    @Test
    public void aNewLogInPasswordIsSentWhenTheNetworkCameBackAfterTheScreenOpened() {
        register("abc12345");
        logIn("abc12345");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        type(modify, R.id.et_modifypass_idno, ID_CARD.substring(12));
        type(modify, R.id.old_password_et, "abc12345");
        type(modify, R.id.new_password_et, "new12345");
        type(modify, R.id.reinput_new_password_et, "new12345");
        click(modify, R.id.btn_action);
        assertEquals("密码修改成功", dialogMessage());
    }

    @Test
    public void aGestureNeedsFourPointsTheSameTwiceAndIsCheckedOnLogIn() {
        register("abc12345");
        logIn("abc12345");
        GestureEditActivity edit = start(GestureEditActivity.class, null);
        draw(edit, "123");
        assertTrue(text(edit, R.id.text_tip).startsWith("最少链接4个点"));
        draw(edit, "1478");
        draw(edit, "1236");
        assertEquals("与上一次绘制不一致，请重新绘制", text(edit, R.id.text_tip));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the wrong drawing stays 1.3 s
        draw(edit, "1478");
        assertTrue(edit.isFinishing());
        Bundle bundle = new Bundle();
        bundle.putString("login_type", "login_type_gesture");
        GestureVerifyActivity verify = start(GestureVerifyActivity.class, new Intent().putExtra("Intent_bundle_name", bundle));
        draw(verify, "1236");
        assertEquals("密码错误", text(verify, R.id.text_tip));
    }

    @Test
    public void aPayPasswordMustBeTypedTheSameTwice() {
        register("abc12345");
        logIn("abc12345");
        SetPayPasswordActivity pay = start(SetPayPasswordActivity.class, null);
        JKNumberKeyBoard keyboard = pay.findViewById(R.id.pay_keyboard);
        for (char key : "135790246802".toCharArray()) keyboard.onKey(key, null);
        click(pay, R.id.button_commit_new_password);
        assertEquals("两次密码输入不一致", toast());
    }
}
