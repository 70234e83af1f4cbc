package com.jalberen.jft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.SettingActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.activity.SplashActivity;
import com.jalberen.jft.activity.TradeListActivity;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's tabs: which items need a login, and which screen each opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the permission request
        }
        return main;
    }

    private static void clickHomeItem(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.grid_home);
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                grid.performItemClick(item, i, 0);
                return;
            }
        }
        throw new AssertionError("no home item " + label);
    }

    private static void clickRow(MainActivity main, int listId, int textId, String label) {
        RecyclerView list = main.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void layout(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void laterStartsSkipTheSplashCountdown() {
        SpManager.markFirstEnterDone();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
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
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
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
