package com.jalberen.jft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalberen.jft.JobTestSupport.clickHomeItem;
import static com.jalberen.jft.JobTestSupport.clickRow;
import static com.jalberen.jft.JobTestSupport.layout;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.SettingActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.activity.SplashActivity;
import com.jalberen.jft.activity.TradeListActivity;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.stubserver.MerchantServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's tabs: which items need a login, and which screen each opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    @After
    public void destroyScreens() {
        JobTestSupport.close(started);
    }

    private MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity main = controller.get();
        layout(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the permission request
        }
        return main;
    }

    @Test
    public void laterStartsSkipTheSplashCountdown() {
        SpManager.markFirstEnterDone();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        started.add(controller);
        SplashActivity splash = controller.get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashClosedBeforeItsAdArrivesDoesNotCrash() throws Exception {
        MerchantServer server = MerchantServer.start();
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            controller.pause().stop().destroy();
            JobTestSupport.answered(); // the ad's list, then its image, answer the closed splash
            // The answer reached the splash (it shows the ad) without crashing it.
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_splash_ad).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeItemsAskForLoginFirst() {
        MainActivity main = startMain();
        clickHomeItem(main, "结算卡");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmCancelDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInHomeItemOpensItsScreen() {
        SpManager.saveEncryptedValue("TOKEN_ID", "token");
        MainActivity main = startMain();
        clickHomeItem(main, "结算卡");
        assertEquals(SettleCardListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineOpensSettingsWithoutLoginButNotTheCardList() {
        MainActivity main = startMain();
        main.findViewById(R.id.rbt_mine).performClick();
        layout(main);
        assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_mine_account)).getText().toString());
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "结算卡");
        assertNull(shadowOf(main).getNextStartedActivity());
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "设置");
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queryTabOpensTheTradeListWhenLoggedIn() {
        SpManager.saveEncryptedValue("TOKEN_ID", "token");
        MainActivity main = startMain();
        main.findViewById(R.id.rbt_query).performClick();
        layout(main);
        clickRow(main, R.id.query_list, R.id.tv_query_item_name, "交易查询");
        assertEquals(TradeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinTwoSecondsLogsOutAndCloses() {
        SpManager.saveEncryptedValue("TOKEN_ID", "token");
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals("token", SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        main.onBackPressed();
        assertEquals("", SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        assertTrue(main.isFinishing());
    }
}
