/*
 * Shows the query tab: the withdrawable balance, a two-entry menu that opens the trade and
 * settlement lists, and a line chart. findViews wires every view and reads the cached account
 * amount and default settle card from WalletApplication attributes. initData creates the
 * presenter, whose AccountInfoCallback writes fresh balances into balanceText. initListeners
 * attaches handlers to views that findViews created, so it must run after findViews. Each time the
 * fragment becomes visible with a non-empty decrypted TOKEN_ID, onHiddenChanged asks the presenter
 * to reload the amount, and any tap that needs a session opens the login dialog when the token is
 * empty.
 */
package com.jalberen.jft.fragment;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.BalanceDetialActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.activity.SettleListActivity;
import com.jalberen.jft.activity.TradeListActivity;
import com.jalberen.jft.adapter.QueryListAdapter;
import com.jalberen.jft.model.ItemModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AccountPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class QueryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built in initData and null before that, which is why onHiddenChanged checks it before
     * loading.
     */
    private AccountPresenter presenter;

    private TextView balanceText;

    /**
     * Both cached objects are read once in findViews, and both must be non-null for the cached
     * balance to be shown.
     */
    private ResponseModel.AccountAmount accountAmount;
    private ResponseModel.getDefaultCard defaultCard;

    private XRecyclerView queryList;
    private QueryListAdapter queryAdapter;
    /**
     * buildQueryItems replaces this list and returns that same instance to the adapter, so
     * positions 0 and 1 line up with the cases in the click switch.
     */
    private ArrayList<ItemModel> queryItems = new ArrayList<>();

    private LineChartView chartView;
    /**
     * Twelve labels, the same count as sampleCount, so the point at x = i gets label i through
     * initAxisLabels.
     */
    private String[] xAxisLabels = {"10-22","11-22","12-22","1-22","6-22","5-23","5-22","6-22","5-23","5-22","7-23","9-22"};
    private List<PointValue> pointValues = new ArrayList<PointValue>();
    private List<AxisValue> axisXValues = new ArrayList<>();
    /**
     * Sets the size of randomValues when the fragment is constructed, and so the number of points
     * plotted.
     */
    private int sampleCount = 12;
    private float[] randomValues = new float[sampleCount];
    private LineChartData lineChartData = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query;
    }

    @Override
    protected void findViews() {
        balanceText = rootView.findViewById(R.id.tv_account_balance);
        // An empty decrypted TOKEN_ID means there is no session, so the cached balance is skipped
        // and the text keeps its layout default.
        if(!TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))){
            accountAmount = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_AMOUNT");
            defaultCard = WalletApplication.getInstance().getAttribute("UPDATE_DEFAULT_SETTLE_CARD_INFO");
            // If either cached object is missing, the bind-card dialog is shown instead of a
            // balance.
            if (null == accountAmount || null == defaultCard) {
                showBindCardDialog();
            }else{
                balanceText.setText(accountAmount.getDrawBalance());
            }
        }
        // These calls run whether or not a session exists, so initListeners can rely on
        // queryAdapter and chartView being set.
        initRecyclerView();
        initChart();
    }

    @Override
    protected void initData() {
        // The callback handles account results, and onHiddenChanged reuses this presenter for
        // later refreshes.
        presenter = new com.jalberen.jft.presenter2.AccountPresenter(context,new AccountInfoCallback());
    }

    private void initRecyclerView(){
        queryList = rootView.findViewById(R.id.query_list);

        //可以通过调用setLayoutManager设置不同的布局管理器设置布局管理器后item会自动摆放
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        queryList.setLayoutManager(manager);
        queryList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        //初始化刷新控件
        queryList.setPullRefreshEnabled(false);
        // Load-more is off as well, so the list only ever shows the fixed entries from
        // buildQueryItems.
        queryList.setLoadingMoreEnabled(false);
        queryAdapter = new QueryListAdapter(getContext(), buildQueryItems());
        queryList.setAdapter(queryAdapter);
    }

    /**
     * Starts a new list each call with two icon/title pairs, so repeated calls don't accumulate
     * duplicate entries.
     */
    private List<ItemModel> buildQueryItems(){
        queryItems = new ArrayList<>();
        queryItems.add(new ItemModel(R.drawable.icon_trade_query, "交易查询"));
        queryItems.add(new ItemModel(R.drawable.icon_balance_query, "结算查询"));

        return queryItems;
    }

    @Override
    protected void initListeners() {
        balanceText.setOnClickListener(this);

        // The token is read at tap time, so the result follows the current session; when one
        // exists, the tapped position picks the activity to open.
        queryAdapter.setItemClickListener((view,position) -> {
            //没有登录
            if(TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))){
                showLoginDialog();
            }else{
                switch (position){
                    case 0://交易查询
                        ActivityStack.getInstance().startActivity(TradeListActivity.class);
                        break;
                    case 1://结算查询
                        ActivityStack.getInstance().startActivity(SettleListActivity.class);
                        break;
                    case 2://结算卡查询
                        ActivityStack.getInstance().startActivity(SettleCardListActivity.class);
                        break;
                }
            }
        });
        // chartView is set by initChart during findViews; the listener shows the touched point in
        // a toast.
        chartView.setOnValueTouchListener(new ChartTouchListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_account_balance://账户余额
                //没有登录
                if(TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))){
                    showLoginDialog();
                    // Returning here keeps the balance-detail activity from opening without a
                    // session.
                    return;
                }
                ActivityStack.getInstance().startActivity(BalanceDetialActivity.class);
                break;
        }
    }


    /**
     * 监听Fragment的显示与隐藏
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        AppLog.debug("[QueryFragment]onHiddenChanged : "+hidden);
        //当前Fragment显示时
        if(hidden == false){
            //更新用户账户信息
            if(!TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID")) && presenter != null){
                // Runs only when the fragment is being shown, a token exists and initData has
                // built the presenter; the result arrives in AccountInfoCallback.onAccountAmount.
                presenter.loadAccountAmount();
            }
        }
    }

    private void initChart(){
        chartView = rootView.findViewById(R.id.line_chart);
        // Clearing first means a repeat call rebuilds the twelve points instead of appending a
        // second set.
        pointValues.clear();
        initAxisLabels();
        // Labels and points must be filled before the Line and Axis below are built from these
        // lists.
        buildPointValues();

        //设置显示的点和块属性
        Line line = new Line(pointValues).setColor(ChartUtils.COLORS[0]);
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(true);
        line.setFilled(true);
        line.setHasLabels(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        //创建图表数据类
        lineChartData = new LineChartData();
        lineChartData.setLines(lines);
        // With negative infinity as the base, the fill under the line reaches the bottom edge of
        // the chart area instead of stopping at y = 0.
        lineChartData.setBaseValue(Float.NEGATIVE_INFINITY);

        //创建X轴坐标点
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);
        axisX.setName("日期");
        axisX.setTextSize(10);
        // Room for 8 characters per label is enough for the five-character labels in xAxisLabels.
        axisX.setMaxLabelChars(8);
        axisX.setValues(axisXValues);
        lineChartData.setAxisXBottom(axisX);
        axisX.setHasLines(true);

        //创建Y轴坐标点
        Axis axisY = new Axis();
        axisY.setName("");
        axisY.setTextSize(10);
        lineChartData.setAxisYLeft(axisY);

        chartView.setInteractive(true);//设置图表是可以交互的（拖拽，缩放等效果的前提）
        chartView.setZoomType(ZoomType.HORIZONTAL);// 设置缩放方向
        chartView.setMaxZoom(2);//最大方法比例
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        chartView.setLineChartData(lineChartData);
        chartView.setVisibility(View.VISIBLE);

        // 初始只显示前7个点的范围
        Viewport v = new Viewport(chartView.getMaximumViewport());
        // The copy keeps the full vertical range; setting x to 0..7 shows the points at indices 0
        // through 7, and horizontal scroll or zoom (at most 2x) reaches 8..11.
        v.left = 0;
        v.right = 7;
        chartView.setCurrentViewport(v);
    }

    /**
     * 初始化X轴的显示
     */
    private void initAxisLabels() {
        for (int i = 0; i < xAxisLabels.length; i++) {
            // Using x = i ties each label to the point at the same index built in
            // buildPointValues.
            AxisValue value = new AxisValue(i).setLabel(xAxisLabels[i]);
            axisXValues.add(value);
        }
    }

    //生成随机值
    private void generateRandomValues() {
        // Each slot gets Math.random() * 10, a value in [0, 10); for example, 0.42 becomes 4.2.
        for (int i = 0; i < sampleCount; ++i)
            randomValues[i] = (float) Math.random() * 10;
    }

    //设置点上显示的数值
    private void buildPointValues() {
        generateRandomValues();
        // Each point is placed at x = i with y from randomValues; with sampleCount 12 this gives x
        // values 0 through 11.
        for (int i = 0; i < randomValues.length; ++i) {
            PointValue v = new PointValue(i, randomValues[i]);
            pointValues.add(v);
        }
    }

    private class ChartTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {
            // The message text uses PointValue's own toString for the touched point.
            Toast.makeText(getContext(),
                    "Selected: "+ pointValue,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }
    }


    private class AccountInfoCallback implements AccountPresenter.Listener{

        @Override
        public void onAccountAmount(ResponseModel.AccountAmount amount) {
            // The progress dialog is dismissed first, whether or not an amount arrived.
            DialogUtils.dismissProgressDialog();
            // A null amount leaves the previous balance text in place.
            if(amount != null){
                AppLog.debug("每次重新进入 QueryFragment 会调用余额: "+amount.getDrawBalance());
                balanceText.setText(amount.getDrawBalance());
            }
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onAuthStatus(ResponseModel.AuthStatus authStatus) {

        }

        @Override
        public void onAccountVip(ResponseModel.AccountVip accountVip) {

        }

        @Override
        public void onTradeSwitch(ResponseModel.TradeSwitch tradeSwitch) {

        }

        @Override
        public void onAccountProfile(ResponseModel.AccountProfile accountProfile) {

        }

        @Override
        public void onSwitchError(String error) {

        }
    }
}
