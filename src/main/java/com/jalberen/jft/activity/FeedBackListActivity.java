/*
 * Lists the user's submitted feedback in a pull-to-refresh XRecyclerView and opens
 * FeedBackDetialActivity for a tapped row. Each time the screen resumes the list refreshes, which
 * resets pageNum to 1 and asks FeedbackPresenter for a page of pageSize rows. ListDataCallback
 * then replaces datas, which the adapter shares, and ends the refresh animation. The add icon
 * opens AddFeedBackActivity and the title reloads the current page.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.FeedBackListAdapter;
import com.jalberen.jft.presenter2.FeedbackPresenter;
import com.jalberen.jft.presenter.FeedbackCenterPresenter;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe FeedBackListActivity
 */


public class FeedBackListActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CardActionListener {

    private XRecyclerView mRrecyclerview;
    private FeedBackListAdapter mFeedBackListAdapter;
    /**
     * This same list object is handed to the adapter, so the callback edits it in place and calls
     * notifyDataSetChanged instead of passing in a new list.
     */
    private List<ResponseModel.FeedBackList.RESULTLISTBean> datas = new ArrayList<>();
    private FeedbackCenterPresenter feedbackPresenter;
    private FeedBackListActivity.ListDataCallback listDataCallback = new ListDataCallback();
    /**
     * pageNum is 1-based: onRefresh resets it to 1, onLoadMore adds one, and stopRefresh reads it
     * to pick which indicator to end.
     */
    private int pageSize = 20;
    private int pageNum = 1;

    private TextView mTitle;
    private ImageView mBack, mAdd;
    private TextView tv_Empty;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViews() {
        // The presenter gets listDataCallback, which its field initializer has already created;
        // initTitleBar then finds the views and builds the list, so the views exist before
        // initData attaches the click handlers.
        feedbackPresenter = new FeedbackPresenter(this.context, this.listDataCallback);
        //标题
        initTitleBar();

    }


    @Override
    protected void initData() {
        mBack.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mTitle.setOnClickListener(this);


    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRrecyclerview = findViewById(R.id.mRrecyclerview);
        mRrecyclerview.setLayoutManager(layoutManager);
        mRrecyclerview.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRrecyclerview.setRefreshProgressStyle(22);
        // Load-more is switched off, so scrolling to the end does not request further pages; only
        // the refresh path loads data here.
        mRrecyclerview.setLoadingMoreEnabled(false);
        mRrecyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                FeedBackListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                FeedBackListActivity.this.onLoadMore();
            }
        });
        // 设置数据为空时候显示
        mRrecyclerview.setEmptyView(tv_Empty);
        // 设置适配器
        mFeedBackListAdapter = new FeedBackListAdapter(this.context, datas);
        mRrecyclerview.setAdapter(mFeedBackListAdapter);

        //监听
        mFeedBackListAdapter.setItemClickListener(FeedBackListActivity.this);
    }


    /**
     * 标题
     */
    private void initTitleBar() {
        mTitle = findViewById(R.id.text_title);
        mTitle.setText("问题反馈");
        mBack = findViewById(R.id.image_back);

        mAdd = findViewById(R.id.image_add);
        mAdd.setVisibility(View.VISIBLE);

        tv_Empty = findViewById(R.id.tv_empty);

        //初始化recyorder
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so an entry added in AddFeedBackActivity appears on return.
        if (mRrecyclerview != null) {
            mRrecyclerview.refresh();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_add:
                ActivityStack.getInstance().startActivity(AddFeedBackActivity.class);
                break;
            case R.id.image_back:
                // 返回
                FeedBackListActivity.this.finish();
                break;
            case R.id.text_title:
                // Reloads the current pageNum without resetting it, so stopRefresh ends whichever
                // indicator matches that page.
                feedbackPresenter.loadFeedbackList(pageNum, pageSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The bound check skips taps on positions outside datas; the time is formatted from
        // getDtCte's millisecond value using DATE_PATTERN.
        if (position < datas.size()) {
            ResponseModel.FeedBackList.RESULTLISTBean feedBackListBean = datas.get(position);
            Intent intent = new Intent(this, FeedBackDetialActivity.class);
            intent.putExtra("FEED_TITLE", feedBackListBean.getTitle());
            intent.putExtra("FEED_PHONE", feedBackListBean.getContract());
            intent.putExtra("FEED_CONTENT", feedBackListBean.getBackContext());
            intent.putExtra("FEED_TIME", DateUtils.formatTimestamp(feedBackListBean.getDtCte().getTime(), DateUtils.DATE_PATTERN));
            startActivity(intent);
        }
    }

    //刷新数据
    @Override
    public void onRefresh() {
        pageNum = 1;
        feedbackPresenter.loadFeedbackList(pageNum, pageSize);
    }

    @Override
    public void onLoadMore() {
        pageNum += 1;
        feedbackPresenter.loadFeedbackList(pageNum, pageSize);
    }

    /**
     * Picks the indicator from pageNum: page 1 ends the pull-to-refresh spinner and any later page
     * ends load-more, each after a 500 ms delay. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one, normally the main thread.
     */
    private void stopRefresh() {
        if (1 == pageNum) {
            new android.os.Handler().postDelayed(() -> mRrecyclerview.refreshComplete(), 500);
        } else {
            new android.os.Handler().postDelayed(() -> mRrecyclerview.loadMoreComplete(), 500);
        }

    }

    /**
     * 回调实现
     */
    private class ListDataCallback implements DataCallback<ResponseModel.FeedBackList> {

        @Override
        public void onSuccess(ResponseModel.FeedBackList object) {
            // Only a non-empty result replaces the rows; an empty page leaves the previous rows on
            // screen, and the empty view shows only if datas was already empty. Either way the
            // indicator is stopped.
            if (object != null && object.getRESULTLIST().size() > 0) {
                datas.clear();
                for (ResponseModel.FeedBackList.RESULTLISTBean data : object.getRESULTLIST()) {
                    datas.add(data);
                }
                mFeedBackListAdapter.notifyDataSetChanged();
            }
            stopRefresh();
        }

        @Override
        public void onFailure(String code) {
            // The failure code is shown as the toast text exactly as it arrives.
            stopRefresh();
            ToastUtils.show(context, code);
        }
    }

}
