/*
 * Lets the user pick smart or general service before a trade, showing the device SN and amount
 * read from application-wide attributes. An optional promotion checkbox is configured from the
 * intent bundle. At start-up the smart-service status is queried, and its reply decides whether
 * the version radio group can appear. The mode, promotion choice and version are written to
 * application attributes and SpManager. Confirming then either opens the trade screen or goes to
 * Bluetooth device selection, depending on whether the selected POS matches the SN.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.SmartServicePresenter;
import com.jalberen.jft.presenter.ServiceStatusPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.torrofen.devicelibrary.device.PosDevice;

import org.jetbrains.annotations.NotNull;

/**
 * 智能服务选择
 */
public class ServiceSelectActivity extends BaseActivity implements View.OnClickListener {

    private String deviceSn;
    private String tradeSum;
    private Button confirmButton;
    private TextView amountText, snText;
    private TextView intelligenceText, generalText;
    private TextView contentText;
    private TextView titleText;
    private ResponseModel.AccountVip accountVip;
    private ImageView backImage;
    private String activitySwitchCode;
    private String activitySwitchName;
    private String activitySwitchContent;
    private LinearLayout activityLayout;
    private CheckBox activityCheckBox;
    private TextView activityContentText;
    private RadioGroup smartServiceGroup;
    /**
     * Defaults to "01"; the checkbox switches it to "00" while checked. goNextStep stores it as
     * the service activity switch code.
     */
    private String mposSelectMode = "01";//是否参与活动 00参与；
    /**
     * Stays false until the status reply carries "1"; switchServiceMode only reveals the radio
     * group when this is true.
     */
    private boolean smartServiceEnabled = false;//是否开通智慧服务
    /**
     * True only when rb_smartservic_one is checked; any other checked id makes it false.
     */
    private boolean smartServiceOne = true;//是否智慧1.0 true/false
    private ServiceStatusPresenter smartServiceQuery;

    @Override
    protected void initViews() {

        deviceSn = WalletApplication.getInstance().getAttribute("current_device_sn");

        tradeSum = WalletApplication.getInstance().getAttribute("TradeSum");

        accountVip = WalletApplication.getInstance().getAttribute("Account_Vip");

        // This value from the application attributes is replaced below when the intent carries a
        // bundle.
        activitySwitchCode = WalletApplication.getInstance().getAttribute("service_activity_switch_code");

        confirmButton = findViewById(R.id.btn_service_select_confirm);

        amountText = findViewById(R.id.tv_service_select_amount);

        snText = findViewById(R.id.tv_service_select_sn);

        intelligenceText = findViewById(R.id.tv_service_select_intelligence);

        generalText = findViewById(R.id.tv_service_select_general);

        contentText = findViewById(R.id.tv_service_content);

        titleText = findViewById(R.id.text_title);

        backImage = findViewById(R.id.image_back);

        smartServiceGroup = findViewById(R.id.rg_smartservic);


        titleText.setText(CommonUtils.getStringResource(this, R.string.btn_trade));

        snText.setText(deviceSn);

        amountText.setText(tradeSum);

        activityLayout = findViewById(R.id.ll_activity);

        activityCheckBox = findViewById(R.id.checkBox_activity);

        activityContentText = findViewById(R.id.tv_activity_content);

        // Without a bundle, the promotion row keeps its layout defaults.
        Bundle bundle = getIntent().getBundleExtra("Intent_bundle_name");
        if (bundle != null) {
            activitySwitchCode = bundle.getString("service_activity_switch_code");
            activitySwitchName = bundle.getString("service_activity_switch_name");
            activitySwitchContent = bundle.getString("service_activity_switch_content");
            activityCheckBox.setText(activitySwitchName);
            activityContentText.setText(activitySwitchContent);
            // Only the code "00" keeps the promotion row visible; any other value, including null,
            // hides it.
            if (!"00".equals(activitySwitchCode)) {

                activityLayout.setVisibility(View.GONE);
            }
        }
        // Smart mode is the default. Because smartServiceEnabled is still false here, the radio
        // group only appears once the status reply arrives.
        switchServiceMode(1);
        // Created after all views are bound, because the callback changes smartServiceGroup's
        // visibility.
        smartServiceQuery = new SmartServicePresenter(context, smartServiceCallback);
        smartServiceQuery.queryServiceStatus();//查询智慧版状态

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_select;
    }

    @Override
    protected void initData() {

        confirmButton.setOnClickListener(this);
        intelligenceText.setOnClickListener(this);
        generalText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        activityCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                mposSelectMode = "00";
            } else {
                mposSelectMode = "01";
            }

        });
        smartServiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            smartServiceOne = R.id.rb_smartservic_one == checkedId;
            AppLog.debug("是否智慧1.0状态:" + smartServiceOne);
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_select_intelligence:
                switchServiceMode(1);
                break;
            case R.id.tv_service_select_general:
                switchServiceMode(2);
                break;
            case R.id.btn_service_select_confirm:
                goNextStep();
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * 切换服务模式 记录 智能或普通
     *
     * @param type 1 代表智能
     *             2 代表普通
     */
    private void switchServiceMode(int type) {
        // Type 1 stores "01" and type 2 stores "02" under is_mpos_select, and each recolours the
        // labels. Any other value changes nothing.
        switch (type) {
            case 1:
                WalletApplication.getInstance().setAttribute("is_mpos_select", "01");
                intelligenceText.setTextColor(getResources().getColor(R.color.title_new));
                generalText.setTextColor(getResources().getColor(R.color.text_color));
                contentText.setText(getResources().getString(R.string.service_intelligence_content));
                if (smartServiceEnabled) {
                    smartServiceGroup.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                WalletApplication.getInstance().setAttribute("is_mpos_select", "02");
                generalText.setTextColor(getResources().getColor(R.color.title_new));
                intelligenceText.setTextColor(getResources().getColor(R.color.text_color));
                contentText.setText(getResources().getString(R.string.service_general_content));
                // General mode hides the version choice whether or not smart service is enabled.
                smartServiceGroup.setVisibility(View.GONE);
                break;
            default:
                break;

        }

    }

    /**
     * 确认选择 进入交易或连接设备
     */
    private void goNextStep() {

        // Saved even when general mode is chosen, so it holds the last radio selection.
        SpManager.saveBoolean("is_smart_service_one", smartServiceOne);

        PosDevice mPosInfo = WalletApplication.getInstance().getAttribute("selectPos");
        // Overwrites the application attribute that initViews reads on a later visit.
        WalletApplication.getInstance().setAttribute("service_activity_switch_code", mposSelectMode);
        // Example: if no POS is selected, or its SN differs from deviceSn, the Bluetooth list
        // opens in PosSelect mode with the wanted SN.
        if (mPosInfo != null && mPosInfo.getSn().equals(deviceSn)) {
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        } else {
            Intent intent = new Intent(ServiceSelectActivity.this, BluetoothListActivity.class);
            intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSelect);
            intent.putExtra(BluetoothListActivity.selectedSnKey, deviceSn);
            startActivity(intent);
        }
    }

    /**
     * 查询是否开通智能服务
     */
    ServiceStatusPresenter.Listener smartServiceCallback = new ServiceStatusPresenter.Listener() {
        @Override
        public void onServiceStatus(ResponseModel.QuerySmartServiceStatus response) {
            // Only "1" enables smart service; any other value, including null, disables it. The
            // status is also persisted as smart_service_switch_status.
            if ("1".equals(response.getIsSmart())) {
                smartServiceEnabled = true;
                smartServiceGroup.setVisibility(View.VISIBLE);
                SpManager.saveBoolean("smart_service_switch_status", true);
            } else {
                smartServiceEnabled = false;
                smartServiceGroup.setVisibility(View.GONE);
                SpManager.saveBoolean("smart_service_switch_status", false);
            }
        }

        @Override
        public void onServiceError(@NotNull String errorCode, @NotNull String errorMessage) {
            // On error only a toast is shown; smartServiceEnabled keeps its previous value.
            ToastUtils.show(context, "异常：" + errorMessage);
        }
    };
}
