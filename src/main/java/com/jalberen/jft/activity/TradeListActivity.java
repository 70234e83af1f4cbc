/*
 * Lists one month of transactions for the logged-in merchant in a pull-to-refresh, load-more list.
 * The merchant id is read from encrypted preferences; without it a login prompt is shown and no
 * views are built. Refresh and load-more ask TradeQueryPresenter for one page using merchant id,
 * month, page size and page number, and TradeListResultCallback fills tradeItems, which the
 * adapter shares. After a first-page response the first row is a summary row; tapping it opens a
 * year-month picker whose Finish button sets the month and refreshes, while tapping any other row
 * opens the detail screen.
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
import com.jalberen.jft.adapter.TradeListAdapter;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.ResponseModel.TradeList.RESULTLISTBean.TradeListBean;
import com.jalberen.jft.presenter.TradeListPresenter;
import com.jalberen.jft.presenter2.TradeQueryPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.RecyclerViewDivider;
import com.jalberen.jft.widget.datapicker.YearMonthPicker;
import com.jalberen.jft.widget.datapicker.YearMonthPickerWindow;
import com.jalberen.jft.widget.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler, row click listener, card action listener and picker selecting
 * listener; onDateChanged is left empty.
 */
public class TradeListActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CardActionListener, YearMonthPicker.OnSelectingListener {

    private TextView titleText;
    private ImageView backImage;

    private TextView filterText; // 筛选文本显示

    private XRecyclerView recyclerView;
    private TradeListAdapter adapter;
    /**
     * Shared with the adapter by reference, so the callbacks change this list in place and then
     * call notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<TradeListBean> tradeItems = new ArrayList<>();
    private TextView emptyView;
    private YearMonthPickerWindow datePicker;

    private TradeListPresenter tradeListRequest;
    private int pageSize = 10; // 默认10条记录
    /**
     * One-based page index: reset to 1 on refresh, increased on load more, and stepped back on
     * failure so the same page is asked for again.
     */
    private int pageNum = 1;
    private TradeListResultCallback resultCallback = new TradeListResultCallback();
    /**
     * Month sent with every query; starts at the current year-month and is replaced when the
     * picker's Finish button is pressed.
     */
    private String queryDate = "";
    private String merchantId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_list;
    }

    @Override
    protected void initViews() {
        queryDate = DateUtils.getYearMonth();
        merchantId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        // Returning here leaves every view field null, which is why initData and onDestroy check
        // for null before using them.
        if (TextUtils.isEmpty(merchantId)) {
            showLoginDialog();// 未登录提示
            return;
        }

        tradeListRequest = new TradeQueryPresenter(context, resultCallback);

        findViews();
    }

    // 绑定事件
    @Override
    protected void initData() {
        // backImage is only set by findViews, so null here means the login prompt path was taken
        // and there is nothing to wire.
        if (backImage == null) {
            return;
        }
        backImage.setOnClickListener(this);
        filterText.setOnClickListener(this);
    }

    // 初始化控件
    private void findViews() {
        // 标题栏
        titleText = findViewById(R.id.text_title);
        titleText.setText("交易明细");
        backImage = findViewById(R.id.image_back);

        filterText = findViewById(R.id.cus_text);
        filterText.setText("筛选");

        emptyView = findViewById(R.id.tv_empty);

        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = findViewById(R.id.mRrecyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are split by RecyclerViewDivider; the refresh header also shows its last refresh
        // time.
        recyclerView.addItemDecoration(new RecyclerViewDivider(context, 0));

        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(17);

        // Pull-down and pull-up gestures are forwarded to the activity's own onRefresh and
        // onLoadMore so that paging state stays in one place.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                TradeListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                TradeListActivity.this.onLoadMore();
            }
        });

        // The empty view shows while the adapter has no rows, for example before the first page
        // arrives.
        recyclerView.setEmptyView(emptyView); // 空提示视图
        adapter = new TradeListAdapter(context, tradeItems);
        // The adapter is told the month here and again after each response, so the summary row
        // shows the month that was queried.
        adapter.setMonth(queryDate);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(this);
        adapter.setCardActionListener(TradeListActivity.this);

        // 查询数据
        recyclerView.refresh();
    }

    // 释放下拉刷新控件资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is released and the field nulled; the check also covers the case where
        // initViews returned before the list was created.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_finish belongs to the picker window, which received this activity as its click
            // listener in showDatePicker.
            case R.id.btn_finish: // 日期完成点击
                if (datePicker != null) { // 日期数据，点击完成，关闭窗口，
                    datePicker.dismiss();
                    String pickerResult = datePicker.yearMonthPicker.getDateString();
                    AppLog.debug(pickerResult);
                    if (!TextUtils.isEmpty(pickerResult)) {
                        // The picker text holds the year before "年" and the month between "年" and
                        // "月"; a single-digit month gets a leading zero, so month 7 becomes "07"
                        // and month 11 stays "11", giving the year digits followed by two month
                        // digits.
                        String year = pickerResult.substring(0, pickerResult.indexOf("年"));
                        String month = pickerResult.substring(pickerResult.indexOf("年") + 1, pickerResult.indexOf("月"));
                        queryDate = year + ((Integer.parseInt(month) < 10) ? ("0" + month) : month);

                        AppLog.debug(queryDate);
                        // 查询数据
                        recyclerView.refresh();
                    }
                }
                break;
            // The filter offers bank card and QR code trades; picking an option only shows a toast
            // with its name.
            case R.id.cus_text: // 筛选弹出框，1.银行类交易；2.二维码类交易
                showPayTypeDialog();
                break;
            case R.id.image_back: // 返回按钮
                finish();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void showDatePicker(View view) {
        if (datePicker == null) {
            // Created once and reused; this activity serves as both its click listener and its
            // selecting listener.
            datePicker = new YearMonthPickerWindow(this, this, this);
        }
        if (!datePicker.isShowing()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the tapped view's window token before the popup appears
            // at the bottom centre of the root layout.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏软键盘

            datePicker.showAtLocation((View) findViewById(R.id.root_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 筛选内容，弹出筛选内容选项框
    private void showPayTypeDialog() {
        List<String> items = new ArrayList<>();
        items.add("银行卡类交易");
        items.add("二维码类交易");
        showSelectionDialog((adapterView, view, position, id) -> {
            switch (position) {
                case 0:
                    ToastUtils.showToast(context, "银行卡类交易");
                    break;
                case 1:
                    ToastUtils.showToast(context, "二维码类交易");
                    break;
                default:
                    break;
            }
        }, items);
    }

    // 展示数据选择列表
    private SelectDialog showSelectionDialog(SelectDialog.ItemSelectListener listener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
        // The dialog is not shown while the activity is finishing, but it is still returned to the
        // caller.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions index tradeItems directly; row 0 is the summary row added by the callback, so
        // tapping it opens the month picker instead of a detail screen.
        if (position < tradeItems.size()) {
            TradeListBean tradeListBean = tradeItems.get(position);
            if (tradeListBean != null) {
                if (position == 0) {
                    showDatePicker(view);
                } else {
                    Bundle bundle = new Bundle();
                    // The detail screen reads the row under the key "TradeDetial", spelled as it
                    // stands here.
                    bundle.putParcelable("TradeDetial", tradeListBean);
                    ActivityStack.getInstance().startActivityWithBundle(TradeDetialActivity.class, bundle, false);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied at once so rows of the old month disappear while the new request
        // runs.
        if (tradeItems != null) {
            tradeItems.clear();
            adapter.notifyDataSetChanged();
        }
        pageNum = 1;
        tradeListRequest.loadTradeList(merchantId, queryDate, pageSize, pageNum);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; a failed request steps it back in onFailure.
        pageNum++;
        tradeListRequest.loadTradeList(merchantId, queryDate, pageSize, pageNum);
    }

    /**
     * An action of 1 ends the pull-down refresh, any other value ends the load-more footer, each
     * after a 500 ms delay.
     */
    private void finishLoading(int action, XRecyclerView view) {
        if (view != null) {
            if (1 == action) { // Swipe Down
                new Handler().postDelayed(() -> view.refreshComplete(), 500L);
            } else { // Swipe Up
                new Handler().postDelayed(() -> view.loadMoreComplete(), 500L);
            }
        }
    }

    @Override
    public void onDateChanged(boolean isDateChanged) {

    }

    private class TradeListResultCallback implements DataCallback<ResponseModel.TradeList.RESULTLISTBean> {
        @Override
        public void onSuccess(ResponseModel.TradeList.RESULTLISTBean resultlistBean) {
            // The current page number is passed as the action: page 1 ends the refresh, later
            // pages end the load-more.
            finishLoading(pageNum, recyclerView);
            if (resultlistBean != null && resultlistBean.getTradeList() != null && resultlistBean.getTradeList().size() > 0) {
                // The first page replaces the list and puts a summary row (content type 0) with
                // the server's totals in front; later pages are appended after it.
                if (1 == pageNum) { // 下拉刷新，清空集合
                    tradeItems.clear();

                    TradeListBean totalItem = new TradeListBean();
                    totalItem.setContentType(0);
                    totalItem.setSumCount(resultlistBean.getSumCount());
                    totalItem.setSumAmount(resultlistBean.getSumAmount());
                    tradeItems.add(totalItem);
                }

                for (ResponseModel.TradeList.RESULTLISTBean.TradeListBean item : resultlistBean.getTradeList()) {
                    // Content type 1 marks ordinary trade rows for the adapter, as opposed to the
                    // type 0 summary row.
                    item.setContentType(1);
                    tradeItems.add(item);
                }

                adapter.setMonth(queryDate);
                adapter.notifyDataSetChanged();
            } else { // 没有查询到交易信息
                // An empty first page still gets a summary row with zero count and amount, so the
                // month picker row stays reachable; an empty later page leaves the list as it was.
                if (1 == pageNum) {
                    // 清空集合
                    tradeItems.clear();

                    TradeListBean totalItem = new TradeListBean();
                    totalItem.setContentType(0);
                    totalItem.setSumCount(0);
                    totalItem.setSumAmount(0.00);
                    tradeItems.add(totalItem);
                }
                adapter.setMonth(queryDate);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(context, "没有查询到交易信息");
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            ToastUtils.showToast(context, errorMsg);
            finishLoading(pageNum, recyclerView);
            // Stepping back means the next load more asks for the same page again; page 1 is never
            // lowered.
            if (pageNum > 1) {
                pageNum--;
            }
        }
    }
}
