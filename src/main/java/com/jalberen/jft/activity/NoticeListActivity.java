/*
 * Shows a paged list of notices. Pulling to refresh asks the presenter for a page. The inner
 * callback merges the returned notices into the list the adapter draws, then stops the list's
 * loading animation. pageIndex is shared state: the refresh and load-more handlers set it before
 * each request, and the callback reads it to choose between replacing and appending and to pick
 * which animation to end. Tapping a row opens a detail screen with that notice's MID.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.NoticeListAdapter;
import com.jalberen.jft.presenter2.NoticePresenter;
import com.jalberen.jft.presenter.NoticeCenterPresenter;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CardActionListener {

    private TextView titleText;
    private ImageView backButton;
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private List<ResponseModel.Notice> notices = new ArrayList<>();
    private NoticeListAdapter adapter;

    private NoticeCenterPresenter presenter;
    private NoticeListCallback callback = new NoticeListCallback();
    private int pageSize = 20;
    /**
     * Page numbers start at 1, and page 1 means a fresh load that replaces the list.
     */
    private int pageIndex = 1;

    @Override
    protected void initViews() {
        // The presenter must exist before initView runs, because initRecyclerView ends with
        // refresh(), which starts the first request through onRefresh.
        presenter = new NoticePresenter(context, callback);
        initView();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.mRrecyclerview);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setRefreshProgressStyle(22);
        // Load-more is switched off here, so new pages come only from pull-to-refresh unless this
        // is turned on.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                NoticeListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                NoticeListActivity.this.onLoadMore();
            }
        });
        // emptyView is looked up in initView before this method is called; reordering those
        // lookups would pass null here.
        recyclerView.setEmptyView(emptyView);
        // The adapter is given the same notices list the callback fills, so callback changes
        // appear once notifyDataSetChanged runs.
        adapter = new NoticeListAdapter(context, notices);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        recyclerView.refresh();
    }

    private void initView() {
        titleText = findViewById(R.id.text_title);
        titleText.setText("公告通知");
        backButton = findViewById(R.id.image_back);
        emptyView = findViewById(R.id.tv_empty);
        initRecyclerView();
    }

    @RequiresApi(api = 3)
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_back) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores a position past the end of the list instead of throwing.
        if (position < notices.size()) {
            ResponseModel.Notice notice = notices.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("MID", notice.getMID());
            ActivityStack.getInstance().startActivityWithBundle(NoticeDetialActivity.class, bundle, false);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        presenter.loadNoticeList(pageIndex, pageSize);
    }

    @Override
    public void onLoadMore() {
        // For example, after a refresh pageIndex is 1, so the next load asks for page 2 with 20
        // items.
        pageIndex += 1;
        presenter.loadNoticeList(pageIndex, pageSize);
    }

    // Ends the refresh or load-more animation, depending on which page was requested
    private void finishLoading() {
        if (1 == pageIndex) {
            new Handler().postDelayed(() -> recyclerView.refreshComplete(), 500L);
        } else {
            new Handler().postDelayed(() -> recyclerView.loadMoreComplete(), 500L);
        }
    }

    private class NoticeListCallback implements DataCallback<ResponseModel.NoticeList> {

        @Override
        public void onSuccess(ResponseModel.NoticeList data) {
            // A null or empty result leaves the list untouched, even on page 1, so the previously
            // shown notices stay.
            if (data != null && data.getRESULTLIST().size() > 0) {
                // Page 1 replaces the list and later pages append to it; for example, 20 items
                // followed by a second page of 20 gives 40.
                if (1 == pageIndex) {
                    notices.clear();
                }
                for (ResponseModel.Notice notice : data.getRESULTLIST()) {
                    notices.add(notice);
                }
                adapter.notifyDataSetChanged();
            }
            finishLoading();
        }

        @Override
        public void onFailure(String errorMessage) {
            // The animation is also ended on failure, so the spinner does not stay on screen.
            finishLoading();
            ToastUtils.show(context, errorMessage);
        }
    }
}
