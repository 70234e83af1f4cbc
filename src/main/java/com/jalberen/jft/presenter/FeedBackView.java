package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;

/**
 * Callback contract for the feedback screen: a rating result, a submitted feedback model, or an
 * error message.
 */
public interface FeedBackView {
    void onFeedBackRated(int pageNum, int pageSize);

    void onFeedBackSubmitted(RequestModel.AddFeedBack feedBackModel);

    void onFeedBackError(String noticeId);
}
