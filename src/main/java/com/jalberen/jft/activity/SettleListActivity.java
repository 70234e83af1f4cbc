/*
 * Shows one month's settlement records for the stored merchant as a paged, pull-to-refresh list.
 * Pull-down and scroll-to-end gestures reach onRefresh and onLoadMore. Each asks the presenter for
 * page pageNum of pageSize rows for queryDate and mercId. SettleListCallback then fills
 * settleList, which the adapter renders from the same list object. A first page always begins with
 * a synthetic summary row holding the order count and amount total, or zeros when the request
 * fails. pageNum is shared state: the callback reads it when the answer arrives to choose between
 * first-page and append handling, so it relies on pageNum still naming the page that was
 * requested.
 */
package com.jalberen.jft.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.SettleListAdapter;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.RecordQueryPresenter;
import com.jalberen.jft.presenter2.SettleListPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.RecyclerViewDivider;
import com.jalberen.jft.widget.datapicker.YearMonthPicker;
import com.jalberen.jft.widget.datapicker.YearMonthPickerWindow;

import java.util.ArrayList;
import java.util.List;

public class SettleListActivity extends BaseActivity implements View.OnClickListener,ItemClickListener, CardActionListener, YearMonthPicker.OnSelectingListener {
    private static String TAG = SettleListActivity.class.getSimpleName();
    private TextView titleView, filterView;
    private ImageView backView;

    private TextView emptyView;
    private XRecyclerView recyclerView;
    private SettleListAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. Once a first page has loaded or failed,
     * index 0 is the summary row and record rows follow in arrival order.
     */
    private List<ResponseModel.SettleList.RESULTLISTBean> settleList = new ArrayList<>();
    /**
     * Page being requested. 1 means a fresh first page, and the callback's branches and
     * finishLoading key off this value.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private SettleListCallback settleCallback = new SettleListCallback();
    private RecordQueryPresenter settleModel;
    /**
     * Month sent with every query. It comes from DateUtils at start; after a picker choice it
     * becomes the year text followed by a two-digit month.
     */
    private String queryDate = "";
    private YearMonthPickerWindow datePicker;
    /**
     * Merchant id read from encrypted preferences. Empty means no login, in which case the list is
     * never set up.
     */
    private String mercId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_list;
    }

    @Override
    protected void initViews() {
        // The presenter gets the callback here, so every query's result flows into
        // SettleListCallback.
        queryDate = DateUtils.getYearMonth();
        settleModel = new SettleListPresenter(context, settleCallback);
        mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        // Without a stored merchant id the login dialog is shown and bindViews is skipped, so no
        // list is created and no query is sent.
        if (TextUtils.isEmpty(mercId)) {
            showLoginDialog();
            return;
        }
        bindViews();

    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        filterView.setOnClickListener(this);
    }

    /**
     * Finds the title bar and empty view and sets the title and filter labels. It then builds the
     * list, which starts the first query.
     */
    private void bindViews() {
        titleView = findViewById(R.id.text_title);
        titleView.setText("结算明细");
        backView = findViewById(R.id.image_back);
        filterView = findViewById(R.id.cus_text);
        filterView.setText("筛选");
        emptyView = findViewById(R.id.tv_empty);
        setupRecyclerView();
    }

    /**
     * Releases the list view and drops the field. Callbacks that arrive later pass a null view to
     * finishLoading, which then skips the completion calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Builds a vertical XRecyclerView whose gestures forward to this activity's onRefresh and
     * onLoadMore. It attaches the adapter over settleList and starts an initial refresh.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.mRrecyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider(context, 0));
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                SettleListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                SettleListActivity.this.onLoadMore();
            }
        });

        recyclerView.setEmptyView(emptyView);
        adapter = new SettleListAdapter(context, settleList);
        // The adapter gets the month here and again whenever the first page loads or fails.
        adapter.setMonth(queryDate);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        adapter.setCardActionListener(this);
        // refresh() goes through the loading listener to onRefresh, which fetches page one. The
        // same call reloads the list after a month is picked.
        recyclerView.refresh();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void onClick(View view) {
        // The filter label opens the month picker. btn_finish is handled only while a picker
        // window exists and acts as its confirm action.
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.cus_text:
                showDatePicker(view);
                break;
            case R.id.btn_finish:
                if (datePicker != null) {
                    datePicker.dismiss();
                    String datestr = datePicker.yearMonthPicker.getDateString();
                    AppLog.debug(datestr);
                    if (!TextUtils.isEmpty(datestr)) {
                        //根据用户选择的查询条件，刷新页面
                        try {
                            // The picked text is split on the 年 and 月 markers: the year is
                            // everything before 年 and the month is the digits between them, padded
                            // to two digits, so month 7 becomes 07 after the year. A missing
                            // marker or a non-numeric month throws and is logged. queryDate stays
                            // unchanged, because it is assigned only after both parts parse.
                            String year = datestr.substring(0, datestr.indexOf("年"));
                            String month = datestr.substring(datestr.indexOf("年") + 1, datestr.indexOf("月"));
                            if (Integer.parseInt(month) < 10) {
                                month = "0" + month;
                            }
                            queryDate = year + month;
                            AppLog.debug(queryDate);
                            // Reloads from page one with the new queryDate. The adapter learns the
                            // month only when that first page returns or fails.
                            recyclerView.refresh();
                        } catch (Exception e) {
                            AppLog.debug(TAG, "日期获取异常");
                        }
                    }
                }
                break;
        }

    }

    /**
     * Creates the picker window once and reuses it. When it is not already visible, this hides the
     * soft keyboard for the tapped view's window and shows the picker at the bottom of root_ll; a
     * call while it is showing does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void showDatePicker(View view) {
        if (datePicker == null) {
            datePicker = new YearMonthPickerWindow(this, this, this);
        }
        if (!datePicker.isShowing()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            datePicker.showAtLocation((View) findViewById(R.id.root_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Intermediate validity changes are ignored; the choice is read only on confirm.
     */
    @Override
    public void onDateChanged(boolean isValid) {
    }

    /**
     * Row 0 is the summary row the callback inserts, so tapping it opens the month picker instead
     * of a detail screen. Other rows pass their record as a Parcelable under SettleDetial to
     * SettleDetialActivity. Positions past the list end and null items are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position < settleList.size()) {
            ResponseModel.SettleList.RESULTLISTBean item = settleList.get(position);
            if (item != null) {
                int contentType = position == 0 ? 0 : 1;
                switch (contentType) {
                    case 0:
                        showDatePicker(view);
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SettleDetial", item);
                        ActivityStack.getInstance().startActivityWithBundle(SettleDetialActivity.class, bundle, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        //清除数据
        if (settleList != null) {
            // Clearing first empties the view at once, so rows from the previous month are not
            // shown while the new first page loads.
            settleList.clear();
            adapter.notifyDataSetChanged();
        }
        // Resetting to 1 is what makes the callback rebuild the summary row rather than append.
        pageNum = 1;
        settleModel.queryRecords(pageNum, pageSize, queryDate, mercId);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request. A failed load rolls it back, so the next
        // scroll asks for the same page again.
        pageNum++;
        settleModel.queryRecords(pageNum, pageSize, queryDate, mercId);
    }

    /**
     * 延时结束刷新或加载更多
     */
    private void finishLoading(int pageNum, XRecyclerView recyclerView) {
        // Ends the list's busy state after 500 ms: page 1 ends the pull-down refresh, and any
        // other page ends load-more. The posted lambda uses the view passed in at call time.
        if (recyclerView != null) {
            if (1 == pageNum) {
                new Handler().postDelayed(() -> recyclerView.refreshComplete(), 500);
            } else {
                new Handler().postDelayed(() -> recyclerView.loadMoreComplete(), 500);
            }
        }
    }

    /**
     * Handles results of both first-page and load-more requests and tells them apart only by the
     * activity's current pageNum.
     */
    private class SettleListCallback implements DataCallback<ResponseModel.SettleList> {
        @Override
        public void onSuccess(ResponseModel.SettleList settleResponse) {
            // Loading is ended first, while pageNum still names the page just answered.
            finishLoading(pageNum, recyclerView);
            // A null response or an empty record list adds nothing, but the adapter is still
            // notified below. On page 1 that leaves the list as onRefresh cleared it, with no
            // summary row.
            if (settleResponse != null && settleResponse.getResultlistBeans().size() > 0) {
                //构建一个条目为新条目，添加到第一条
                if (1 == pageNum) {
                    SettleListActivity.this.settleList.clear();
                    // Summary row: content type 0 plus the response's order count and sum. It
                    // always sits at index 0, which onItemClick relies on.
                    ResponseModel.SettleList.RESULTLISTBean countInfo = new ResponseModel.SettleList.RESULTLISTBean();
                    countInfo.setContentType(0);
                    countInfo.setCountOrder(settleResponse.getCountOrder());
                    countInfo.setSumAmount(settleResponse.getSumAmount());
                    SettleListActivity.this.settleList.add(countInfo);
                    adapter.setMonth(queryDate);
                }
                for (ResponseModel.SettleList.RESULTLISTBean result : settleResponse.getResultlistBeans()) {
                    // Each record is tagged content type 1 and appended after earlier pages.
                    // Example: page 1 with 10 records gives 11 entries, and page 2 with 4 more
                    // gives 15.
                    result.setContentType(1);
                    SettleListActivity.this.settleList.add(result);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            //第一页失败时设置默认汇总条目
            if (1 == pageNum) {
                // On a failed first page the list is replaced by one summary row showing 0 orders
                // and 0 amount, so the month header stays visible.
                SettleListActivity.this.settleList.clear();
                ResponseModel.SettleList.RESULTLISTBean countInfo = new ResponseModel.SettleList.RESULTLISTBean();
                countInfo.setContentType(0);
                countInfo.setCountOrder("0");
                countInfo.setSumAmount("0");
                SettleListActivity.this.settleList.add(countInfo);
                adapter.setMonth(queryDate);
                adapter.notifyDataSetChanged();
            }
            ToastUtils.showToast(context,message);
            // finishLoading runs before the rollback, so it still sees the failed page and ends
            // load-more rather than refresh. Example: if loading page 3 fails, the load-more
            // spinner stops and pageNum drops back to 2.
            finishLoading(pageNum, recyclerView);
            if (pageNum > 1) {
                pageNum--;
            }
        }
    }
}
