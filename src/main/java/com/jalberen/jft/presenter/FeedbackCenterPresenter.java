package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;

/**
 * Contract for the feedback screens: loads the feedback list, submits feedback and loads a notice
 * detail.
 */
public interface FeedbackCenterPresenter {
    void loadFeedbackList(int pageNum, int pageSize);

    void submitFeedback(RequestModel.AddFeedBack feedBackModel);

    void loadNoticeDetail(String noticeId);
}
