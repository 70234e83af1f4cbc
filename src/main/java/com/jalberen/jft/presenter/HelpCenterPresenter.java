package com.jalberen.jft.presenter;

/**
 * Loads the help center's question list and a notice's detail.
 */
public interface HelpCenterPresenter {
    void loadNoticeDetail(String noticeId);

    void loadQuestionList(int isHot, int pageNum, int pageSize);
}
