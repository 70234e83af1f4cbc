package com.jalberen.jft.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.ADListActivity;
import com.jalberen.jft.activity.AccountInfoActivity;
import com.jalberen.jft.activity.AuthResultSearchActivity;
import com.jalberen.jft.activity.AuthenticationInfoActivity;
import com.jalberen.jft.activity.CommonWebViewActivity;
import com.jalberen.jft.activity.CreditCardActivity;
import com.jalberen.jft.activity.FeedBackListActivity;
import com.jalberen.jft.activity.HelpCenterActivity;
import com.jalberen.jft.activity.InfoManagementActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.NoticeListActivity;
import com.jalberen.jft.activity.VipServerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home banner and grid items and the mine rows of the info part, with the pages they open. */
public class HomeAndMineTest extends InfoJobTest {

    private MainActivity mineTab() {
        MainActivity main = startMain();
        tab(main, R.id.rbt_mine);
        return main;
    }

    @Test
    public void theHomeBannerShowsTheServersAdAndOpensItsSubAdsAndTheirPages() {
        MainActivity main = startMain();
        ImageView banner = main.findViewById(R.id.iv_home_banner);
        // Glide crops the server's ad to the banner's size; the layout's placeholder is narrower.
        waitFor(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == banner.getWidth());
        banner.performClick();
        ADListActivity ads = follow(main, ADListActivity.class);
        clickRow(ads, R.id.list_ad, R.id.text_ad, "刷卡费率0.38%");
        CommonWebViewActivity page = follow(ads, CommonWebViewActivity.class);
        assertEquals(server.baseUrl() + "/ads/rate.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theVipItemShowsTheShareQrCode() {
        logIn();
        MainActivity main = startMain();
        clickHomeItem(main, "VIP服务");
        VipServerActivity vip = follow(main, VipServerActivity.class);
        assertTrue(((ImageView) vip.findViewById(R.id.img_qrcode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theCreditCardItemSaysTheBusinessIsSuspended() {
        logIn();
        MainActivity main = startMain();
        clickHomeItem(main, "信用卡");
        follow(main, CreditCardActivity.class);
        assertEquals("业务暂停，请稍后再试", dialogMessage());
    }

    @Test
    public void eachInfoRowOfTheMineTabOpensItsScreen() {
        logIn();
        MainActivity main = mineTab();
        Object[][] rows = {{"我的信息", AccountInfoActivity.class}, {"认证信息", AuthenticationInfoActivity.class},
                {"认证结果查询", AuthResultSearchActivity.class}, {"信息管理", InfoManagementActivity.class},
                {"公告通知", NoticeListActivity.class}, {"意见反馈", FeedBackListActivity.class}, {"帮助中心", HelpCenterActivity.class}};
        for (Object[] row : rows) {
            clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, (String) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theAccountAndAuthPagesShowTheLoggedInMerchant() {
        String phone = logIn();
        MainActivity main = mineTab();
        // The main screen loads the account data at its start.
        waitFor(() -> WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS") != null);
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "我的信息");
        AccountInfoActivity account = follow(main, AccountInfoActivity.class);
        assertEquals("张三", text(account, R.id.tv_customer_name));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(account, R.id.tv_customer_phone_no));
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "认证信息");
        AuthenticationInfoActivity auth = follow(main, AuthenticationInfoActivity.class);
        assertEquals("张三", text(auth, R.id.tv_account_name));
        assertEquals("已认证", text(auth, R.id.tv_auth_status));
    }

    @Test
    public void theAuthResultPageAsksTheServer() {
        logIn();
        AuthResultSearchActivity result = openMineRow("认证结果查询", AuthResultSearchActivity.class);
        waitFor(() -> "审核通过".equals(text(result, R.id.auth_status_tv)));
        assertEquals("张三", text(result, R.id.name_tv));
    }

    @Test
    public void occupationAndAddressAreSavedOnTheServer() {
        logIn();
        MainActivity main = mineTab();
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "信息管理");
        InfoManagementActivity info = follow(main, InfoManagementActivity.class);
        answered(); // the saved info fills the fields before the user picks, as its progress dialog waits
        info.findViewById(R.id.tv_occupy).performClick();
        choose(1);
        ((TextView) info.findViewById(R.id.et_addr)).setText("北京市西城区西单北大街1号");
        info.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, "信息管理");
        InfoManagementActivity again = follow(main, InfoManagementActivity.class);
        waitFor(() -> "专业技术人员".equals(text(again, R.id.tv_occupy)));
        assertEquals("北京市西城区西单北大街1号", text(again, R.id.et_addr));
    }

    @Test
    public void savingWithoutAnOccupationAsksForOne() {
        logIn();
        InfoManagementActivity info = openMineRow("信息管理", InfoManagementActivity.class);
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择职业", ShadowToast.getTextOfLatestToast());
    }
}
