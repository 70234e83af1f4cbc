/*
 * Shows the device serial number and trade sum held in application attributes, and on confirm
 * starts a chain of calls that can end in the trade screen. The confirm button marks the selection
 * with is_mpos_select and asks the presenter for the merchant list. The first merchant returned
 * drives an area query, whose successful result arrives in onSearchFailed and leads to
 * openPosOrTrade. That method either starts TradeActivity directly or opens BluetoothListActivity
 * in PosSelect mode, and the selection then comes back as a PosEvent through EventBus to
 * onPosOperateEvent. The activity is registered with EventBus from initViews until onDestroy.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.MerchantPresenter;
import com.jalberen.jft.presenter.MerchantSearchPresenter;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商户选择页面 （支持mPos方式）
 * 展示当前交易的 设备sn 和 要刷卡支付的金额
 */

public class MerchantSelectBlackActivity extends BaseActivity implements View.OnClickListener {


    private TextView  snText, amountText;
    /**
     * First merchant of the last successful list load; its getPROVCODE, getCITYCODE, getMCC and
     * getIDENO values feed the area query.
     */
    private ResponseModel.Merchant selectedMerchant;
    private List<ResponseModel.Merchant> merchants;
    private MerchantSearchPresenter merchantService;
    private String deviceSn, tradeSum;

    /**
     * 初始化Views
     */
    @Override
    protected void initViews() {
        // Registering here lets a PosEvent posted while this screen is alive reach
        // onPosOperateEvent; onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        initService();
        bindViews();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        findViewById(R.id.btn_merchant_select_confirm).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_merchant_select_confirm:
                submitSelection();
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, which the dialog and activity start below need; only events that
     * carry a POS and have the PosSelect type act, and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosOperateEvent(PosEvent event) {
        if (null != event.getPos()) {
            if (BluetoothListActivity.PosOperateType.PosSelect.equals(event.getPosOperateType())) {
                ResponseModel.AccountProfile profile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");

                // The minimum-amount check applies only when the device type is "2" and the
                // profile's deposit status is "00" or "01"; every other case goes straight to
                // TradeActivity.
                if ("2".equals(event.getDeviceType().getDeviceType()) && ("00".equals(profile.getDepositStatus()) || "01".equals(profile.getDepositStatus()))) {
                    SpManager.saveBoolean("ISBRUSH_TRADE", false);

                    // tradeAmount is stored as a string and divided by 100.0: "3700" gives 37.0,
                    // which is below 38.0 and stops here with a dialog, while "3800" gives 38.0
                    // and goes on.
                    double amount = Double.parseDouble((String) WalletApplication.getInstance().getAttribute("tradeAmount")) / 100.0;

                    if (amount < 38.0) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showConfirmDialog(context,
                                CommonUtils.getStringResource(context, R.string.auth_amount_min_tip),
                                null);

                        // Returning skips the TradeActivity start, so the user stays on this
                        // screen.
                        return;
                    }
                }
                // select success
                ActivityStack.getInstance().startActivity(TradeActivity.class);
            }
        }
    }


    /**
     * 初始化业务逻辑服务
     */
    private void initService() {
        // The presenter reports back through MerchantQueryCallback, so every list and search
        // result for this screen lands in that inner class.
        merchantService = new MerchantPresenter(this,new MerchantQueryCallback());
        deviceSn = WalletApplication.getInstance().getAttribute("current_device_sn");
        // Both values are read once here and shown as-is by bindViews, which must run after this
        // method.
        tradeSum = WalletApplication.getInstance().getAttribute("TradeSum");
    }

    /**
     * 初始化视图控件
     */
    private void bindViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView text_title = findViewById(R.id.text_title);
        text_title.setText(CommonUtils.getStringResource(this, R.string.merchant_select_title));
        snText = findViewById(R.id.tv_merchant_select_sn);
        amountText = findViewById(R.id.tv_merchant_select_amount);
        snText.setText(deviceSn);
        amountText.setText(tradeSum);
    }

    /**
     * 标记为mPos选择（is_mpos_select=01），然后查询商户列表
     */
    private void submitSelection() {
        WalletApplication.getInstance().setAttribute("is_mpos_select", "01");
        merchantService.loadMerchantList();
    }

    /**
     * 已选中的POS与当前设备sn一致时进入交易页面，否则打开蓝牙列表选择POS
     */
    private void openPosOrTrade() {
        PosDevice selectedPos = WalletApplication.getInstance().getAttribute("selectPos");
        // A stored POS counts only if its serial equals this screen's deviceSn; with no stored
        // POS, or one with a different serial, the Bluetooth list is opened instead.
        if (selectedPos != null && selectedPos.getSn().equals(deviceSn)) {
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        } else {
            Intent intent = new Intent(this, BluetoothListActivity.class);
            // PosSelect is the type onPosOperateEvent checks for when the selection comes back as
            // a PosEvent.
            intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSelect);
            intent.putExtra(BluetoothListActivity.selectedSnKey, deviceSn);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_select_black;
    }

    @Override
    protected void onDestroy() {
        // Guarded so that destruction before initViews registered the activity does not unregister
        // a subscriber EventBus does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 商户列表查询结果回调
     */
    private class MerchantQueryCallback implements MerchantSearchPresenter.Listener {
        @Override
        public void onMccPageLoaded(boolean success, String error, List<ResponseModel.Mcc> mcc) {

        }

        @Override
        public void onMccListLoaded(boolean success, String error, List<ResponseModel.Mcc> mcc) {

        }

        @Override
        public void onMerchantPageLoaded(boolean success, String error, List<ResponseModel.Merchant> merchants) {

        }

        /**
         * A true success here continues to openPosOrTrade; anything else shows the error text in a
         * short toast.
         */
        @Override
        public void onSearchFailed(boolean success, String error) {
            if (success) {
                openPosOrTrade();
            } else {
                Toast.makeText(MerchantSelectBlackActivity.this, error,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSearchFinished(boolean success) {

        }

        @Override
        public void onAMapLocation(AMapLocation location) {

        }

        @Override
        public void onBDLocation(BDLocation location) {

        }

        @Override
        public void onLocationError(String error) {

        }

        @Override
        public void onMerchantDetailFailed(String error) {

        }

        @Override
        public void onMerchantListLoaded(boolean success, String error, List<ResponseModel.Merchant> merchants) {
            DialogUtils.dismissProgressDialog();

            // Short-circuit order matters: the field is assigned only when success is true, and a
            // null or empty list ends the flow here without a message.
            if(success && (MerchantSelectBlackActivity.this.merchants=merchants)!=null && merchants.size()>0) {
                // 取第一个商户继续查询
                selectedMerchant = merchants.get(0);
                merchantService.queryMerchantsInArea(selectedMerchant.getPROVCODE(),selectedMerchant.getCITYCODE(),selectedMerchant.getMCC(),deviceSn,selectedMerchant.getIDENO());
            }

        }

    }

}
