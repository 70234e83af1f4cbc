package com.jalberen.jft.presenter;

/**
 * View that shows a progress value for a given status, plus text messages.
 */
public interface ProgressView {
    void updateProgress(int pageNum, int pageSize);

    void showMessage(String messageId);
}
