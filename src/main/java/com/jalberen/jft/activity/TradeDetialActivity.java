package com.jalberen.jft.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.adapter.TradeListAdapter;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.ResponseModel.TradeList.RESULTLISTBean.TradeListBean;
import com.jalberen.jft.presenter.SlipImagePresenter;
import com.jalberen.jft.presenter2.TicketImagePresenter;
import com.jalberen.jft.presenter2.TradeQueryPresenter;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.ToastUtils;

/**
 * 交易详情：显示列表中选中的交易，并加载该笔交易的电子签购单
 */
public class TradeDetialActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView typeView;
    private TextView amountView;
    private TextView timeView;
    private TextView cardNoView;
    private TextView flowNoView;
    private ImageView slipImage;

    private TradeListBean trade;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_detial;
    }

    @Override
    protected void initViews() {
        backImage = findViewById(R.id.image_back);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.trade_detail_title);
        typeView = findViewById(R.id.tv_trade_detail_type);
        amountView = findViewById(R.id.tv_trade_detail_amount);
        timeView = findViewById(R.id.tv_trade_detail_time);
        cardNoView = findViewById(R.id.tv_trade_detail_card);
        flowNoView = findViewById(R.id.tv_trade_detail_flow);
        slipImage = findViewById(R.id.iv_trade_detail_slip);
        // TradeListActivity puts the row under "TradeDetial" in its bundle.
        Bundle bundle = getIntent().getBundleExtra("Intent_bundle_name");
        if (bundle != null) {
            trade = bundle.getParcelable("TradeDetial");
        }
        if (trade != null) {
            if (!TextUtils.isEmpty(trade.getTradeType())) {
                typeView.setText(TradeListAdapter.tradeTypeName(trade.getTradeType()));
            }
            amountView.setText(String.valueOf(trade.getTradeAmount()));
            timeView.setText(DateUtils.formatDate(DateUtils.parseDate(trade.getTradeDate(), DateUtils.COMPACT_DATETIME_PATTERN), DateUtils.DATETIME_PATTERN));
            if (!TextUtils.isEmpty(trade.getCardNumber())) {
                cardNoView.setText(CommonUtils.maskBankCard(trade.getCardNumber()));
            }
            flowNoView.setText(trade.getFlowingNumber());
        }
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        if (trade != null) {
            new TradeQueryPresenter(context, slipCallback).loadSalesSlip(trade.getUuid());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    /**
     * The slip's address goes to TicketImagePresenter, which fetches the slip (TicketImg) and keeps
     * a copy in the gallery; the slip shows once it has arrived.
     */
    private final DataCallback<ResponseModel.SalesSlip> slipCallback = new DataCallback<ResponseModel.SalesSlip>() {
        @Override
        public void onSuccess(ResponseModel.SalesSlip slip) {
            if (slip != null && !TextUtils.isEmpty(slip.getUrl())) {
                new TicketImagePresenter(context, new SlipImagePresenter.Listener() {
                    @Override
                    public void onSlipImageLoaded(String message) {
                        BannerImageLoader.loadImage(context, slip.getUrl(), slipImage, 0);
                    }

                    @Override
                    public void onSlipImageError(String message) {
                        ToastUtils.show(context, message);
                    }
                }).requestSlipImage(slip.getUrl());
            }
        }

        @Override
        public void onFailure(String error) {
            ToastUtils.show(context, error);
        }
    };
}
