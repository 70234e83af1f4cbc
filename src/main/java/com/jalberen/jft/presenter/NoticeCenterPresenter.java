package com.jalberen.jft.presenter;

/**
 * Loads the notice list page by page and a notice's detail.
 */
public interface NoticeCenterPresenter {
    void loadNoticeList(int pageNum, int pageSize);

    void loadNoticeDetail(String messageId);
}
