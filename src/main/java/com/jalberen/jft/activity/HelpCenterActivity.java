/*
 * Shows a paged list of help questions and lets the user open one, switch category or call the
 * service line. Requests go through the presenter with questionType, pageNum and pageSize. Results
 * come back to QuestionListCallback, which fills questionList, the same list object the
 * HelpListAdapter was built with. pageNum is shared state: refresh and category taps reset it to
 * 1, and load more raises it. The callback then uses pageNum to decide whether to clear the list
 * and which loading indicator to close. Tapping an item passes its title and asker text to
 * HelpDetailActivity.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.HelpListAdapter;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.HelpCenterPresenter;
import com.jalberen.jft.presenter2.HelpPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 帮助中心问题列表
 */

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CardActionListener {

    private TextView titleText;
    private ImageView backButton;
    private XRecyclerView recyclerView;
    private HelpListAdapter adapter;
    private TextView emptyView;
    private LinearLayout commonProblemLayout;
    private LinearLayout hotProblemLayout;
    private LinearLayout customerHotlineLayout;
    private LinearLayout branchHotlineLayout;
    /**
     * Built as a HelpPresenter. loadQuestionList(type, page, size) loads one page of questions into
     * callback.
     */
    private HelpCenterPresenter presenter;

    /**
     * Shared with the adapter and changed only in the callback, which follows each change with
     * notifyDataSetChanged.
     */
    private List<ResponseModel.QuestionList.RESULTLISTBean> questionList=new ArrayList<>();
    private HelpCenterActivity.QuestionListCallback callback=new HelpCenterActivity.QuestionListCallback();
    /**
     * pageNum counts from 1, and questionType is 0 for the common problem tab and 1 for the hot
     * problem tab, so the first load shows hot questions.
     */
    private int pageSize=20;
    private int pageNum=1;
    private int questionType=1;


    @Override
    protected void initViews() {
        // Created before setupViews, because initRecyclerView ends with refresh(), which reaches
        // onRefresh and so the presenter.
        presenter=new HelpPresenter(context,callback);
        setupViews();
    }

    @Override
    protected void initData() {

        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        commonProblemLayout.setOnClickListener(this);
        hotProblemLayout.setOnClickListener(this);
        customerHotlineLayout.setOnClickListener(this);
        branchHotlineLayout.setOnClickListener(this);
    }

    private void setupViews() {

        titleText=findViewById(R.id.text_title);
        titleText.setText("帮助中心");

        backButton=findViewById(R.id.image_back);
        emptyView=findViewById(R.id.tv_empty);

        commonProblemLayout=this.findViewById(R.id.ll_common_problem);
        hotProblemLayout=this.findViewById(R.id.ll_hot_problem);
        customerHotlineLayout=this.findViewById(R.id.ll_customer_hotline);
        branchHotlineLayout=this.findViewById(R.id.ll_branch_hotline);
        initRecyclerView();
    }

    /**
     * 初始化RecyclerView和加载列表
     */
    private void initRecyclerView(){

        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView=this.findViewById(R.id.mRrecyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerView.setRefreshProgressStyle(22);
        // Load-more is switched off on the view; each pull-to-refresh goes to onRefresh and
        // reloads page 1 of the current questionType.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                HelpCenterActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                HelpCenterActivity.this.onLoadMore();
            }
        });

        // The empty view stands in for the list whenever the adapter has no items.
        recyclerView.setEmptyView(emptyView);
        adapter =new HelpListAdapter(context,questionList);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // Placed last, after the listener and adapter are attached, so the first load's results
        // have a listener and adapter to reach.
        recyclerView.refresh();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.ll_common_problem:
                // A category tap resets to page 1, so the callback clears the old category's
                // items; it loads without going through recyclerView.refresh, and
                // finishRefreshOrLoad still calls refreshComplete because pageNum is 1.
                pageNum=1;
                questionType=0;
                presenter.loadQuestionList(questionType,pageNum,pageSize);
                break;
            case R.id.ll_hot_problem:
                pageNum=1;
                questionType=1;
                presenter.loadQuestionList(questionType,pageNum,pageSize);
                break;
            case R.id.ll_customer_hotline:
                // Nothing happens when the phone string resource is empty.
                String phoneStr=CommonUtils.getStringResource(context,R.string.about_phone_content);
                if(!TextUtils.isEmpty(phoneStr)){
                    // Dashes are removed only for dialing, while the dialog shows the text as
                    // stored; for example, 12-34 is shown and 1234 is dialed.
                    String phoneNumber=phoneStr.replaceAll("-","");
                    DialogUtils.showTwoButtonDialog(context,CommonUtils.getStringResource(context,R.string.prompt),"客服电话："+phoneStr,"拨打",CommonUtils.getStringResource(context,R.string.later),true,true,dialog -> {
                        callPhone(phoneNumber);
                    },dailog  ->{
                        dailog.dismiss();
                    });
                }
                break;
            default:
                break;
        }
    }


    //拨打电话方法
    private void callPhone(String phoneNumber) {
        Intent intent = new Intent();
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission at runtime. Without
        // it, the dialer is opened with the number instead.
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        try {
            startActivity(intent);
        } catch (SecurityException e) {
            intent.setAction(Intent.ACTION_DIAL);
            startActivity(intent);
        }
    }

    /**
     * RecyclerView列表点击回调函数
     * @param itemView
     * @param position
     */
    @Override
    public void onItemClick(View itemView, int position) {
        // Positions at or past the list size are ignored, so a click that does not match a loaded
        // question opens nothing.
        if(position<questionList.size()){
            ResponseModel.QuestionList.RESULTLISTBean bean=questionList.get(position);
            AppLog.debug("Title: "+bean.getTitle());
            Intent intent=new Intent(this, HelpDetailActivity.class);
            intent.putExtra("HELP_TITLE",bean.getTitle());
            intent.putExtra("HELP_ASK",bean.getAsker());
            startActivity(intent);
        }
    }

    /***
     * 下拉刷新第一页数据
     */
    @Override
    public void onRefresh() {

        // Page 1 makes the callback clear questionList before adding the new results.
        pageNum=1;
        presenter.loadQuestionList(questionType,pageNum,pageSize);
    }

    /***
     * 向上滑动刷新加载后面的数据
     */
    @Override
    public void onLoadMore() {
        // pageNum is raised before the request, for example from 1 to 2, so the callback appends
        // page 2 and closes the load-more indicator instead of the refresh one.
        pageNum=pageNum+1;
        presenter.loadQuestionList(questionType,pageNum,pageSize);
    }

    private void finishRefreshOrLoad(){
        // Chooses the indicator from pageNum, which by now is the page just requested; either one
        // is closed after a 500 ms delay, posted to a Handler on the current thread's looper.
        if(1==pageNum){
            new Handler().postDelayed(() -> recyclerView.refreshComplete(),500);
        }else{
            new Handler().postDelayed(() -> recyclerView.loadMoreComplete(),500);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_center;
    }

    //查询问题列表返回结果
    private class QuestionListCallback implements DataCallback<ResponseModel.QuestionList>{

        @Override
        public void onSuccess(ResponseModel.QuestionList result) {

            // On page 1 the old items are cleared first, so an empty result shows an empty list.
            // result.getRESULTLIST() must not be null when result itself is not null.
            if(null!=result&&1==pageNum){
                questionList.clear();
            }
            if(null!=result&&result.getRESULTLIST().size()>0){
                for(ResponseModel.QuestionList.RESULTLISTBean bean:result.getRESULTLIST()){
                    questionList.add(bean);
                }
            }
            // Runs even when result is null or empty, so the list redraws and the loading
            // indicator closes in every success case.
            adapter.notifyDataSetChanged();
            //刷新和加载完成
            finishRefreshOrLoad();
        }

        @Override
        public void onFailure(String message) {
            // A failure leaves questionList as it was; it only closes the indicator and shows the
            // message.
            finishRefreshOrLoad();
            ToastUtils.show(context,message);
        }
    }
}
