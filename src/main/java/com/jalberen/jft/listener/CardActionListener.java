package com.jalberen.jft.listener;

/**
 * 列表的下拉刷新与加载更多
 */
public interface CardActionListener {
    void onRefresh();

    void onLoadMore();
}
