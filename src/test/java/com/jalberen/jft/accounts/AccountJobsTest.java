package com.jalberen.jft.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.cards.CardsTestBase;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.AboutActivity;
import com.jalberen.jft.activity.AboutUSDialogActivity;
import com.jalberen.jft.activity.ForgetActivity;
import com.jalberen.jft.activity.GestureEditActivity;
import com.jalberen.jft.activity.GestureVerifyActivity;
import com.jalberen.jft.activity.IdCardFrontOcrActivity;
import com.jalberen.jft.activity.InstructionActivity;
import com.jalberen.jft.activity.LoginActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.ModifyPhoneActivity;
import com.jalberen.jft.activity.ModifyRecordActivity;
import com.jalberen.jft.activity.RegisterResultActivity;
import com.jalberen.jft.activity.SetPasswordActivity;
import com.jalberen.jft.activity.SetPayPasswordActivity;
import com.jalberen.jft.activity.SetVerifyCodeActivity;
import com.jalberen.jft.activity.SettingActivity;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.JKNumberKeyBoard;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Each account and security job as a user runs it, against the merchant server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountScreens {
    @Test
    public void logInFromTheMainScreenStoresTheSession() {
        register("abc12345");
        MainActivity main = start(MainActivity.class, null);
        GridView grid = main.findViewById(R.id.grid_home);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.account, phone);
        type(login, R.id.passguardedit, "abc12345");
        click(login, R.id.btn_action);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        ResponseModel.Login module = (ResponseModel.Login) WalletApplication.getInstance().getAttribute("LOGINMODULE");
        assertEquals(module.getTOKEN_ID(), SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        assertFalse(module.getTOKEN_ID().isEmpty());
        assertEquals(phone, SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
    }

    @Test
    public void registerEndsOnTheResultScreenWhichLogsIn() {
        RegisterResultActivity result = register("abc12345");
        assertEquals("恭喜您，注册成功", ((TextView) result.findViewById(R.id.result_tv)).getText().toString());
        click(result, R.id.btn_action);
        next(MainActivity.class);
        assertEquals(phone, SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        register("abc12345");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forget_pw_Tv);
        ForgetActivity forget = next(ForgetActivity.class);
        type(forget, R.id.edit_phone_number, phone);
        click(forget, R.id.button_next);
        passVerifyCode(next(SetVerifyCodeActivity.class));
        SetPasswordActivity password = next(SetPasswordActivity.class);
        type(password, R.id.password, "new12345");
        click(password, R.id.button_next);
        RegisterResultActivity result = next(RegisterResultActivity.class);
        assertEquals("恭喜您，密码找回成功！", ((TextView) result.findViewById(R.id.result_tv)).getText().toString());
        logIn("new12345");
    }

    @Test
    public void theLogInPasswordIsChangedInTheSettings() {
        register("abc12345");
        changePassword(logIn("abc12345"), "abc12345", "new12345");
        logIn("new12345");
    }

    @Test
    public void aSavedGestureLogsInWithTheStoredPassword() {
        register("abc12345");
        SettingActivity settings = changePassword(logIn("abc12345"), "abc12345", "new12345");
        clickRow(settings, R.id.list_sets, R.id.tv_query_item_name, "手势密码");
        GestureEditActivity edit = next(GestureEditActivity.class);
        draw(edit, "12369");
        draw(edit, "12369");
        assertTrue(edit.isFinishing());
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(login.isFinishing());
        GestureVerifyActivity verify = next(GestureVerifyActivity.class);
        draw(verify, "12369");
        next(MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineAndSettingsShowAboutAndLogOut() {
        register("abc12345");
        MainActivity main = logIn("abc12345");
        click(main, R.id.rbt_mine);
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "关于我们");
        AboutUSDialogActivity aboutUs = next(AboutUSDialogActivity.class);
        assertEquals("关于我们", ((TextView) aboutUs.findViewById(R.id.title)).getText().toString());
        assertEquals("客服电话 400-000-0000", text(aboutUs, R.id.content));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(aboutUs, R.id.confirm); // 拨打
        Intent call = shadowOf(aboutUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());
        click(aboutUs, R.id.cancel);
        assertTrue(aboutUs.isFinishing());
        SettingActivity settings = settings(main);
        clickRow(settings, R.id.list_sets, R.id.tv_query_item_name, "关于我们");
        AboutActivity about = next(AboutActivity.class);
        assertEquals("V2.8.2", ((TextView) about.findViewById(R.id.text_version_content)).getText().toString());
        click(settings, R.id.button_out_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        next(LoginActivity.class);
        assertEquals("", SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
    }

    @Test
    public void thePhoneIsChangedWithTheIdAndCreditCardPhotosAndLogsInAnew() throws Exception {
        register("abc12345");
        ModifyPhoneActivity modify = changePhoneScreen(logIn("abc12345"));
        assertEquals(NAME, ((TextView) modify.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(ID_CARD, ((TextView) modify.findViewById(R.id.edit_id_card)).getText().toString());
        click(modify, R.id.image_add_id_card_tail);
        IdCardFrontOcrActivity front = next(IdCardFrontOcrActivity.class);
        click(front, R.id.image_id_card_front);
        takePicture(front, CardsTestBase.picture("姓名 " + NAME, "公民身份号码 " + ID_CARD));
        click(front, R.id.button_confirm);
        shadowOf(modify).receiveResult(front.getIntent(), shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtils.getExecutor();
        BooleanSupplier encoded = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(); // the photos' Base64
        await(encoded);
        click(modify, R.id.image_add_bank_card);
        takePicture(modify, CardsTestBase.picture("中国工商银行 信用卡", "6258 1010 0000 0002"));
        assertEquals("6258101000000002", ((TextView) modify.findViewById(R.id.text_union_card_content)).getText().toString().replace(" ", ""));
        String newPhone = "137" + phone.substring(3);
        type(modify, R.id.edit_phone, newPhone);
        answered(); // the image code has come
        type(modify, R.id.edit_image_code, server.imageCode());
        click(modify, R.id.phone_code);
        await(() -> server.smsCode(newPhone) != null);
        type(modify, R.id.edit_phone_code, server.smsCode(newPhone).equals("000001") ? "000002" : "000001");
        await(encoded);
        click(modify, R.id.btn_modify_phone_submit);
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast())); // the server refuses; nothing is sent
        type(modify, R.id.edit_phone_code, server.smsCode(newPhone));
        click(modify, R.id.btn_modify_phone_submit);
        assertEquals("手机号修改成功", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        click(changePhoneScreen(logIn(newPhone, "abc12345")), R.id.button_right_sign);
        ModifyRecordActivity record = next(ModifyRecordActivity.class);
        answered();
        layout(record);
        View row = ((ListView) record.findViewById(R.id.lv_modify_record)).getChildAt(0);
        assertEquals(newPhone, ((TextView) row.findViewById(R.id.tv_modify_record_new)).getText().toString());
        assertEquals(phone, ((TextView) row.findViewById(R.id.tv_modify_record_old)).getText().toString());
    }

    /** Opens the change of phone from the settings, once the account's real-name status has come. */
    private ModifyPhoneActivity changePhoneScreen(MainActivity main) {
        await(() -> WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS") != null);
        clickRow(settings(main), R.id.list_sets, R.id.tv_query_item_name, "修改手机号");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ModifyPhoneActivity.class);
    }

    @Test
    public void theLanguageIsSwitchedOnTheLogInScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.image_switch_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_uy).performClick();
        LoginActivity again = next(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("ug", again.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aPayPasswordIsSetAndSetAgainWithAnSmsCodeWhenForgotten() {
        register("abc12345");
        logIn("abc12345");
        typePayPassword(start(SetPayPasswordActivity.class, null), "135790");
        assertEquals("成功", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        SetPayPasswordActivity forgot = start(SetPayPasswordActivity.class, new Intent().putExtra("goSetPay", 1));
        assertEquals(phone, ((TextView) forgot.findViewById(R.id.edit_phone)).getText().toString());
        click(forgot, R.id.button_code);
        await(() -> server.smsCode(phone) != null);
        type(forgot, R.id.edit_code, server.smsCode(phone));
        click(forgot, R.id.button_commit_code);
        await(() -> forgot.findViewById(R.id.layout_set_pass).isShown());
        typePayPassword(forgot, "246802");
        assertEquals("成功", dialogMessage());
    }

    /** Types the six digits twice on the screen's number pad and commits them. */
    private static void typePayPassword(SetPayPasswordActivity screen, String digits) {
        JKNumberKeyBoard keyboard = screen.findViewById(R.id.pay_keyboard);
        for (char key : (digits + digits).toCharArray()) keyboard.onKey(key, null);
        click(screen, R.id.button_commit_new_password);
    }

    @Test
    public void theSecondSplashOpensLogIn() {
        InstructionActivity splash = start(InstructionActivity.class, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }
}
