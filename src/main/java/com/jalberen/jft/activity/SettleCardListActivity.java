/*
 * Lists the merchant's settlement bank cards and lets the user add one, delete one or make one the
 * default. The adapter is given the same cardList instance that the activity owns, so
 * CardListCallback updates the screen by clearing and refilling that list and then calling
 * notifyDataSetChanged. Pull-to-refresh, which initRecyclerView triggers once at start, and each
 * successful add or delete call presenter.deleteBankCards. The result of that call arrives in
 * onBankCardsLoaded. That method also writes shared app attributes: the default card's bank name
 * and account number, a flag for an empty list, and UPDATE_DEFAULT_SETTLE_CARD.
 */
package com.jalberen.jft.activity;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.SettleCardListAdapter;
import com.jalberen.jft.presenter.BankCardPresenter;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.presenter2.BankCardPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class SettleCardListActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {


    private TextView titleView;
    private ImageView backImage;
    private ImageView addImage;

    private XRecyclerView recyclerView;
    private SettleCardListAdapter cardAdapter;
    private TextView emptyView;

    private BankCardPresenter presenter;
    /**
     * Owned here and shared with the adapter. It is refilled in place rather than reassigned,
     * because the adapter keeps this reference.
     */
    private List<ResponseModel.SettleBankCard> cardList;
    /**
     * Reused as the loop variable in onBankCardsLoaded. After a load it holds the last card of the
     * list, or keeps its old value when the list is empty.
     */
    ResponseModel.SettleBankCard selectedCard;
    private int selectedIndex = 0;
    /**
     * Limit checked in onClick. With cardCount at 4 the add screen opens, and with 5 the card_top
     * dialog appears instead.
     */
    private final int maxCards = 5;
    /**
     * Copied from the size of the last non-null list loaded. It stays 0 until such a load, so
     * adding is allowed before the first result arrives.
     */
    private int cardCount = 0;
    private CardListCallback presenterCallback = new CardListCallback();

    public SettleCardListActivity() {
        // The list is created here, before initViews runs, so initRecyclerView can hand a non-null
        // list to the adapter.
        cardList = new ArrayList<>();
        selectedCard = null;
    }

    @Override
    protected void initViews() {
        // presenterCallback is created as a field initialiser, so it exists by the time the
        // presenter is built.
        presenter = new BankCardPresenterImpl(context, presenterCallback);
        findViews();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
    }

    private void findViews(){
        titleView = findViewById(R.id.text_title);
        titleView.setText("结算账户");
        backImage = findViewById(R.id.image_back);
        addImage = findViewById(R.id.image_add);
        addImage.setVisibility(View.VISIBLE);
        emptyView = findViewById(R.id.tv_empty);
        initRecyclerView();
    }

    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.mRrecyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // pull to refresh reloads the card list
            @Override
            public void onRefresh() {
                presenter.deleteBankCards();
            }

            // loading more is disabled
            @Override
            public void onLoadMore() {
            }
        });
        recyclerView.setEmptyView(emptyView);
        cardAdapter = new SettleCardListAdapter(context, cardList);
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.setItemClickListener(this);
        // Starts a refresh straight away, which calls onRefresh and loads the cards. The adapter
        // and listener are set before this so the first result has somewhere to go.
        recyclerView.refresh();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_add:
                // The check uses cardCount rather than cardList.size(); onBankCardsLoaded sets
                // both from the same result.
                if(cardCount < maxCards) {
                    ActivityStack.getInstance().startActivity(AddSettleCardActivity.class);
                }else{
                    DialogUtils.showSingleButtonDialog(context,
                            CommonUtils.getStringResource(context, R.string.dialog_title_text),
                            CommonUtils.getStringResource(context, R.string.card_top),
                            CommonUtils.getStringResource(context, R.string.dialog_button_confirm),
                            true, true, (dialog) -> { dialog.dismiss(); });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the list size are ignored, and so are null entries. The action
        // depends on the id of the tapped child view, and any other id does nothing.
        if(position < cardList.size()) {
            ResponseModel.SettleBankCard card = cardList.get(position);
            if(card == null)return;
            switch (view.getId()) {
                case R.id.tv_bankcard_status:
                    confirmSetDefault(card);
                    break;
                case R.id.tv_bankcard_delete:
                    confirmDelete(card);
                    break;
            }
        }
    }

    private void confirmSetDefault(ResponseModel.SettleBankCard card) {
        DialogUtils.showTwoButtonDialog(context,
                CommonUtils.getStringResource(context, R.string.dialog_title_text),
                CommonUtils.getStringResource(context, R.string.isset_default_card),
                CommonUtils.getStringResource(context, R.string.dialog_button_confirm),
                CommonUtils.getStringResource(context, R.string.dialog_button_cancle),
                true, true,
                (dialog) -> {
                    dialog.dismiss();
                    // card is captured from onItemClick, which already returned on null, so in
                    // practice only the first branch runs.
                    if (card != null) {
                        presenter.updateBankCard(card);
                    } else {
                        AppLog.debug("设置默认卡数据异常...");
                    }
                },
                (dialog) -> { dialog.dismiss(); }
        );
    }

    private void confirmDelete(ResponseModel.SettleBankCard card) {
        DialogUtils.showTwoButtonDialog(context,
                CommonUtils.getStringResource(context, R.string.dialog_title_text),
                CommonUtils.getStringResource(context, R.string.card_delete),
                CommonUtils.getStringResource(context, R.string.dialog_button_confirm),
                CommonUtils.getStringResource(context, R.string.dialog_button_cancle),
                true, true,
                (dialog) -> {
                    dialog.dismiss();
                    // Only cards marked "00" can be deleted. A card marked "01" (the default) gets
                    // a warning, and any other flag value does nothing.
                    if ("01".equals(card.getDefaultFlg())) {
                        DialogUtils.showConfirmDialog(context, "默认银行卡不能删除", (d_log) -> { });
                    } else if("00".equals(card.getDefaultFlg())){
                        presenter.deleteBankCard(card);
                    }
                },
                (dialog) -> { dialog.dismiss(); }
        );
    }


    /**
     * Callback handed to the presenter. Its methods touch the activity's list, adapter, counters
     * and the shared app attributes directly.
     */
    private class CardListCallback implements BankCardPresenter.Listener {
        @Override
        public void onLoadStart() {
            // Sets the global flag and reloads the list (deleteBankCards is the presenter's list
            // query).
            WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD", 1);
            presenter.deleteBankCards();
            cardAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBankCardResult(boolean isSuccess, String errorMsg) {
        }

        @Override
        public void onAddError(String errorMsg) {
            // A failed add only shows the message and leaves the list unchanged.
            ToastUtils.showToast(context, errorMsg, Toast.LENGTH_SHORT);
        }

        @Override
        public void onAddSuccess() {
            // A successful add or delete triggers a fresh list query instead of editing cardList
            // locally, so the rows come from the returned list.
            presenter.deleteBankCards();
        }

        @Override
        public void onDeleteSuccess() {
            presenter.deleteBankCards();
        }

        @Override
        public void onDeleteError(String errorMsg) {
            // A failed delete only shows the message and leaves the rows as they were.
            ToastUtils.showToast(context, errorMsg, Toast.LENGTH_SHORT);
        }

        @Override
        public void onUpdateError(String errorMsg) {

        }

        @Override
        public void onBankCardsLoaded(ResponseModel.SettleBankCardList settleBankCardList) {
            // refreshComplete is posted to run 500 ms later instead of now. It is posted even when
            // the result list turns out to be null.
            new Handler().postDelayed(()-> recyclerView.refreshComplete(),500L);
            // This local cardList hides the field of the same name, which is why the field is
            // reached through SettleCardListActivity.this.
            List<ResponseModel.SettleBankCard> cardList = settleBankCardList.getRESULTLIST();
            if(cardList != null) {
                if(cardList.size() > 0){
                    // The flag is set only when at least one card came back.
                    WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD", 1);
                }
                AppLog.debug("CardList Number: "+cardList.size());
                SettleCardListActivity.this.cardCount = cardList.size();
                SettleCardListActivity.this.cardList.clear();
                for(int itemIndex = 0; itemIndex < cardList.size(); itemIndex++) {
                    selectedCard = cardList.get(itemIndex);
                    // Each card marked "01" overwrites UPDATE_DEFAULT_SETTLE_CARD_INFO with its
                    // bank name and account number, so if several cards are marked, the last one
                    // wins. SettleDetialActivity reads this attribute to show the card number.
                    if ("01".equals(selectedCard.getDefaultFlg())) {
                        ResponseModel.getDefaultCard defaultCard = new ResponseModel.getDefaultCard();
                        defaultCard.setBnkNm(selectedCard.getBANKNAME());
                        defaultCard.setActNo(selectedCard.getACCOUNTNO());
                        WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD_INFO", defaultCard);
                    }
                    // Every card is stored with IS_FOLD set to "1" before it is added.
                    selectedCard.setIS_FOLD("1");
                    SettleCardListActivity.this.cardList.add(selectedCard);
                }
                SettleCardListActivity.this.cardAdapter.notifyDataSetChanged();
                AppLog.debug("Card Number: "+SettleCardListActivity.this.cardCount);
                // An empty list sets bankCardNumEmpty to true and sends the user to
                // AddSettleCardActivity, while a non-empty list sets it to false. With a null list
                // none of this runs and the old rows stay.
                if(SettleCardListActivity.this.cardCount == 0){
                    WalletApplication.getInstance().setAttribute("bankCardNumEmpty", true);
                    ActivityStack.getInstance().startActivity(AddSettleCardActivity.class);
                }else if(SettleCardListActivity.this.cardCount > 0){
                    WalletApplication.getInstance().setAttribute("bankCardNumEmpty", false);
                }
            }
        }

        @Override
        public void onLoadError(String errorMsg) {
            // On failure the refresh indicator is closed the same delayed way, the old rows stay,
            // and the error is shown as a toast.
            new Handler().postDelayed(()-> recyclerView.refreshComplete(),500L);
            ToastUtils.showToast(context, errorMsg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settle_card_list;
    }
}
