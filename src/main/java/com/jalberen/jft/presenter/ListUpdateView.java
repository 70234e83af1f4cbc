package com.jalberen.jft.presenter;

/**
 * View that refreshes a list for a date range and page.
 */
public interface ListUpdateView {
    void updateList(String startDate, String endDate, int page, int count);

    void showError(String message);
}
