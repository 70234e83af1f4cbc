package com.jalberen.jft.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.BalanceDetialActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.SettleDetialActivity;
import com.jalberen.jft.activity.SettleListActivity;
import com.jalberen.jft.activity.TradeDetialActivity;
import com.jalberen.jft.activity.TradeListActivity;
import com.jalberen.jft.model.ResponseModel.TradeList.RESULTLISTBean.TradeListBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

/** The query tab: balance and chart, trade and settlement queries. */
public class TradeQueryTest extends InfoJobTest {

    private TradeListActivity openTradeList() {
        MainActivity main = startMain();
        tab(main, R.id.rbt_query);
        clickRow(main, QUERY_LIST, QUERY_ROW, "交易查询");
        return follow(main, TradeListActivity.class);
    }

    @Test
    public void aTradeMadeOnTheServerShowsInTheTradeListAndItsDetailWithTheSalesSlip() {
        logIn();
        trade("12345");
        TradeListActivity list = openTradeList();
        waitFor(() -> row(list.findViewById(R.id.mRrecyclerview), R.id.tv_trade_amount, "123.45元") != null);
        clickRow(list, R.id.mRrecyclerview, R.id.tv_trade_amount, "123.45元");
        TradeDetialActivity detail = follow(list, TradeDetialActivity.class);
        assertEquals("123.45", text(detail, R.id.tv_trade_detail_amount));
        assertEquals("银联二维码-扫一扫", text(detail, R.id.tv_trade_detail_type));
        ImageView slip = detail.findViewById(R.id.iv_trade_detail_slip);
        waitFor(() -> slip.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aTradeTheServerDoesNotKnowShowsTheFailureAndNoSlip() {
        logIn();
        TradeListBean trade = new TradeListBean();
        trade.setUuid("no-such-trade");
        trade.setTradeDate("20240105120000");
        Bundle bundle = new Bundle();
        bundle.putParcelable("TradeDetial", trade);
        TradeDetialActivity detail = start(TradeDetialActivity.class, new Intent().putExtra("Intent_bundle_name", bundle));
        waitFor(() -> ShadowToast.showedToast("请求失败"));
        answered();
        assertNull(((ImageView) detail.findViewById(R.id.iv_trade_detail_slip)).getDrawable());
    }

    @Test
    public void aMonthWithoutTradesSaysSo() {
        logIn();
        openTradeList();
        waitFor(() -> ShadowToast.showedToast("没有查询到交易信息"));
    }

    @Test
    public void theTradeListPagesOnScrollAndRefreshesOnPull() {
        logIn();
        for (int i = 1; i <= 11; i++) trade(String.valueOf(100 * i));
        TradeListActivity list = openTradeList();
        XRecyclerView view = list.findViewById(R.id.mRrecyclerview);
        // A page holds ten trades under the month's summary row.
        waitFor(() -> view.getAdapter().getItemCount() == 11);
        // The list ends each load half a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.scrollToPosition(10);
        layout(list);
        view.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> view.getAdapter().getItemCount() == 12);

        trade("5000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.scrollToPosition(0);
        layout(list);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 600, 0));
        waitFor(() -> row(view, R.id.tv_trade_amount, "50.0元") != null);
    }

    @Test
    public void theSettlementOfATradeShowsInTheSettlementListAndItsDetail() {
        logIn();
        trade("12345");
        MainActivity main = startMain();
        tab(main, R.id.rbt_query);
        clickRow(main, QUERY_LIST, QUERY_ROW, "结算查询");
        SettleListActivity list = follow(main, SettleListActivity.class);
        // 123.45 less the 0.6 % fee of 0.74
        waitFor(() -> row(list.findViewById(R.id.mRrecyclerview), R.id.tv_trade_amount, "122.71元") != null);
        clickRow(list, R.id.mRrecyclerview, R.id.tv_trade_amount, "122.71元");
        SettleDetialActivity detail = follow(list, SettleDetialActivity.class);
        assertEquals("122.71", text(detail, R.id.tv_settle_amount));
        assertEquals("0.74", text(detail, R.id.tv_settle_fee));
        assertEquals("中国工商银行", text(detail, R.id.tv_bankname));
    }

    @Test
    public void theQueryTabShowsTheBalanceAndChartAndOpensTheBalanceDetail() {
        logIn();
        trade("12345");
        MainActivity main = startMain();
        tab(main, R.id.rbt_query);
        waitFor(() -> "122.71".equals(text(main, R.id.tv_account_balance)));
        LineChartData chart = ((LineChartView) main.findViewById(R.id.line_chart)).getLineChartData();
        assertEquals(12, chart.getLines().get(0).getValues().size());
        assertEquals("日期", chart.getAxisXBottom().getName());

        main.findViewById(R.id.tv_account_balance).performClick();
        BalanceDetialActivity balance = follow(main, BalanceDetialActivity.class);
        assertEquals("122.71", text(balance, R.id.total_balance_tv));
        assertEquals("122.71", text(balance, R.id.allowed_balance_tv));
        waitFor(() -> "0.00".equals(text(balance, R.id.rebate_balance_tv)));
    }
}
