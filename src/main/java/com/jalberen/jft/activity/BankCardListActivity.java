/*
 * Lists magnetic-stripe card verification records loaded through the presenter's authBankCard. The
 * list reloads on pull-to-refresh and on every onResume. CardListCallback refills the shared
 * cardList in place, updates cardCount and notifies the adapter. Success and failure both end the
 * refresh spinner after a 500 ms delay. The add icon opens AuthConsumeCardActivity only while
 * fewer than pageSize cards are loaded, and a title tap reloads without pulling.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.BankCardListAdapter;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankCardAuthPresenter;
import com.jalberen.jft.presenter2.AuthBankCardPresenter;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定消费卡列表
 */
public class BankCardListActivity extends BaseActivity
        implements View.OnClickListener, ItemClickListener {
    @Override
    protected void initViews() {
        // cardCallback is a field initialised at construction, so it is already set when the
        // presenter is created, before any view exists.
        this.cardPresenter = new AuthBankCardPresenter(context, cardCallback);
        bindViews();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // refresh() shows the pull spinner and fires the loading listener's onRefresh, which calls
        // loadCards. The list therefore reloads each time the screen comes back into view,
        // including after adding a card.
        if(this.recyclerView != null) {
            this.recyclerView.refresh();
        }
    }

    private void bindViews() {
        this.backButton = findViewById(R.id.image_back);

        this.titleView = findViewById(R.id.text_title);
        this.titleView.setText("磁条卡认证");

        this.addButton = findViewById(R.id.image_add);
        this.addButton.setVisibility(View.VISIBLE);

        this.emptyView = findViewById(R.id.tv_empty);

        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView = findViewById(R.id.mRrecyclerview);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        this.recyclerView.setRefreshProgressStyle(22);
        this.recyclerView.setLoadingMoreProgressStyle(17);

        // Load-more is off, so each load returns and replaces the whole list.
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCards();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // XRecyclerView shows emptyView instead of the list while the adapter has no items.
        this.recyclerView.setEmptyView(this.emptyView);
        cardAdapter = new BankCardListAdapter(context, cardList);
        this.recyclerView.setAdapter(cardAdapter);
        cardAdapter.setItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_add:
                // The add limit counts the cards from the last successful load, capped at
                // pageSize (10).
                if (cardCount < pageSize) {
                    startActivity(new Intent(this, AuthConsumeCardActivity.class));
                }else {
                    // Shows a single-button dialog with the limit; its button only dismisses the
                    // dialog.
                    DialogUtils.showSingleButtonDialog(
                            context,
                            CommonUtils.getStringResource(context, R.string.dialog_title_text),
                            "最多可以添加"+pageSize+"张消费卡",
                            CommonUtils.getStringResource(context, R.string.dialog_button_confirm),
                            true,
                            true,
                            (dialog) -> dialog.dismiss()
                    );
                }
                break;

            case R.id.text_title:
                // Reloads without the pull spinner; the callback still posts refreshComplete
                // afterwards.
                this.cardPresenter.authBankCard();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int pos) {

    }

    public void loadCards() {
        this.cardPresenter.authBankCard();
    }
    /**
     * Ends the spinner 500 ms later rather than at once. Each call posts its own runnable, so
     * back-to-back loads each schedule one refreshComplete.
     */
    private void stopRefreshDelayed() {
        Handler handler = new Handler();
        Runnable runnable = () -> recyclerView.refreshComplete();
        handler.postDelayed(runnable, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_list;
    }

    private ImageView backButton;
    private ImageView addButton;
    private TextView titleView;

    private TextView emptyView;
    private XRecyclerView recyclerView;

    private BankCardListAdapter cardAdapter;
    private BankCardAuthPresenter cardPresenter;
    private List<ResponseModel.AuthBankCard.RESULTLISTBean> cardList
            = new ArrayList<ResponseModel.AuthBankCard.RESULTLISTBean>();

    /**
     * Stays 0 until the first successful load, so adding is allowed before any data arrives.
     */
    private int cardCount = 0;
    /**
     * Caps how many cards the add icon allows; it is not used as a paging size because load-more
     * is off.
     */
    private final int pageSize = 10;

    private CardListCallback cardCallback = new CardListCallback();

    private class CardListCallback implements DataCallback<ResponseModel.AuthBankCard> {

        @Override
        public void onSuccess(ResponseModel.AuthBankCard data) {
            // A null result keeps the old list and cardCount; an empty result clears them.
            if(data != null) {
                cardList.clear();
                for(ResponseModel.AuthBankCard.RESULTLISTBean item: data.getRESULTLIST()) {
                    cardList.add(item);
                }
                cardCount = cardList.size();
                cardAdapter.notifyDataSetChanged();
            }
            // Runs whether or not data was null, so the spinner always stops after a successful
            // load.
            stopRefreshDelayed();
        }

        @Override
        public void onFailure(String errorMsg) {
            // On failure the current list and cardCount are kept, and the error is shown as a
            // toast.
            stopRefreshDelayed();
            ToastUtils.show(BankCardListActivity.this.context, errorMsg);
        }
    };

}
