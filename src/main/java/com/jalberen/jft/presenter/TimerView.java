package com.jalberen.jft.presenter;

/**
 * View that shows an error, or progress for a status as a current value against a total.
 */
public interface TimerView {
    void showError(String noticeId);

    void setProgress(int isHot, int pageNum, int pageSize);
}
