package com.jalberen.jft.presenter;

/**
 * Loads the trades of one date page by page, and a trade's sales slip.
 */
public interface TradeListPresenter {
    void loadTradeList(String mercId, String tradeDate, int pageSize, int pageNum);

    void loadSalesSlip(String orderNo);
}
