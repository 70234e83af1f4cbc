package com.jalberen.jft.presenter;

/**
 * View that refreshes a list for a date range and page.
 */
public interface ListUpdateView {
    void updateList(String mercId, String tradeDate, int pageSize, int pageNum);

    void showError(String orderNo);
}
