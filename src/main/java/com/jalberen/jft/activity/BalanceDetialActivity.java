/*
 * Shows the account's total and withdrawable balances plus a collapsible list of rebate items. The
 * two balances come from the cached "UPDATE_ACCOUNT_AMOUNT" attribute. The rebate total and list
 * arrive through RebateCallback, which is handed to the account presenter whose refreshAccount is
 * called at start-up. The callback fills rebateItems, the same list the adapter already holds, and
 * then notifies the adapter. Tapping the rebate balance row toggles the list's visibility and its
 * arrow icon.
 */
package com.jalberen.jft.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.BalanceListAdapter;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AccountPresenter;
import com.jalberen.jft.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BalanceDetialActivity extends BaseActivity implements View.OnClickListener  {
    @Override
    protected void initViews() {
        // When the attribute is missing, the total and withdrawable views keep their layout
        // defaults.
        this.accountAmount = (ResponseModel.AccountAmount)
                WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_AMOUNT");
        // Binding first also builds the adapter in initRecyclerView, so it already exists if the
        // callback reaches notifyDataSetChanged.
        bindViews();
        if(accountAmount != null) {
            totalBalanceView.setText(accountAmount.getTotalBalance());
            allowedBalanceView.setText(accountAmount.getDrawBalance());
        }
        // The presenter is created only after the views and adapter exist, and refreshAccount is
        // called right away.
        balanceCallbackHolder = new com.jalberen.jft.presenter2.AccountPresenter(context, new RebateCallback());
        balanceCallbackHolder.refreshAccount();
    }

    private void bindViews() {
        this.titleView = findViewById(R.id.text_title);
        this.titleView.setText
                (CommonUtils.getStringResource(context,R.string.balance_detial_list));

        this.backButton = findViewById(R.id.image_back);

        this.totalBalanceView = findViewById(R.id.total_balance_tv);
        this.allowedBalanceView = findViewById(R.id.allowed_balance_tv);
        this.rebateBalanceView = findViewById(R.id.rebate_balance_tv);

        initRecyclerView();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        rebateBalanceView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_balance_detial;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rebate_balance_tv:
                // INVISIBLE hides the list but keeps its space in the layout. The icon points
                // right while the list is hidden and down while it is shown.
                if(balanceListView.getVisibility() == View.VISIBLE) {
                    balanceListView.setVisibility(View.INVISIBLE);
                    rebateBalanceView.setCompoundDrawablesWithIntrinsicBounds
                            (0, 0, R.drawable.icon_next, 0);
                } else {
                    balanceListView.setVisibility(View.VISIBLE);
                    rebateBalanceView.setCompoundDrawablesWithIntrinsicBounds
                            (0, 0, R.drawable.icon_arrow_down, 0);
                }
                break;

            default:
                break;
        }
    }

    private void initRecyclerView() {
        this.balanceListView = findViewById(R.id.balance_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        balanceListView.setLayoutManager(manager);
        balanceListView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));



        // Pull-to-refresh and load-more are both off, so the list changes only when the callback
        // delivers data.
        this.balanceListView.setPullRefreshEnabled(false);
        this.balanceListView.setLoadingMoreEnabled(false);
        // The adapter keeps a reference to rebateItems, which the callback changes in place, so
        // that field must not be reassigned.
        balanceListAdapter = new BalanceListAdapter(context, rebateItems);
        balanceListView.setAdapter(balanceListAdapter);

    }


    private ImageView backButton;
    private TextView titleView;

    private TextView totalBalanceView;
    private TextView allowedBalanceView;
    private TextView rebateBalanceView;

    private XRecyclerView balanceListView;
    private ResponseModel.AccountAmount accountAmount;
    private BalanceListAdapter balanceListAdapter;

    private AccountPresenter balanceCallbackHolder;
    /**
     * Shared with the adapter; the callback clears and refills it rather than replacing it.
     */
    private List<ResponseModel.RebateBalance.RebateBean> rebateItems = new ArrayList<>();

    private class RebateCallback implements DataCallback<ResponseModel.RebateBalance> {

        @Override
        public void onSuccess(ResponseModel.RebateBalance data) {
            // A null result is ignored, so the rebate text and list stay as they were.
            if(data != null) {
                rebateBalanceView.setText(data.getRebateAmount());

                // An empty rebate list leaves any earlier items in place; a non-empty one replaces
                // them all.
                if(data.getRebateList().size() > 0) {
                    rebateItems.clear();
                    for(ResponseModel.RebateBalance.RebateBean item: data.getRebateList()) {
                        rebateItems.add(item);
                    }
                }
                balanceListAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Failures are ignored, so the views keep their current values.
         */
        @Override
        public void onFailure(String errorMsg) {

        }
    }
}
