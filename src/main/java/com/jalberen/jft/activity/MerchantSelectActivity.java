/*
 * Lets the user choose whether the merchant for a trade is picked automatically or by hand, then
 * moves on to device selection or straight to the trade screen. On start the merchant presenter
 * locates the device, and the province, city and district names are tidied and passed to the
 * address presenter, whose callback fills in the area codes. In self mode the user either picks
 * from a usual-merchant list or, manually, picks a location, then an MCC for that area, then a
 * merchant with that MCC. Each list is fetched only when first needed, and the presenter callbacks
 * call the picker methods again once data arrives. The flags locationSelected and mccSelected mark
 * a cached list as stale so the next tap fetches it again, and a device-list event on the bus
 * later opens the trade screen.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter2.MerchantPresenter;
import com.jalberen.jft.presenter2.CityPresenter;
import com.jalberen.jft.presenter.MerchantSearchPresenter;
import com.jalberen.jft.presenter.AddressPresenter;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.widget.dialog.SelectDialog;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商户选择
 */
public class MerchantSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for selectMode. MODE_AUTO is the default set in initPresenter, and only MODE_SELF
     * shows the device and amount info row.
     */
    private static final int MODE_SELF = 1;//自选商户
    private static final int MODE_AUTO = 2;//商户自动选择

    /**
     * Values for queryMode. They reuse the numbers 1 and 2, but they live in a separate field, so
     * they never clash with the select-mode values.
     */
    private static final int MODE_USUAL = 1;//常用
    private static final int MODE_MANUAL = 2;//手动选择

    /**
     * Prefixes checked against provinceName in onAddressPageResult. A match locks the located
     * address as the query area.
     */
    private static final String[] MUNICIPALITIES = {"北京", "天津", "上海", "重庆"};

    /**
     * Action code for showConfirmDialog. Actions 1 (locate again) and 2 (reload usual merchants)
     * are written as bare numbers in its switch.
     */
    private static final int ACTION_RELOAD_ALL_MCC = 3;

    private int selectMode;
    private int queryMode;

    private AddressPresenter addressChecker;
    private MerchantSearchPresenter merchantProvider;

    // 商户列表
    private List<ResponseModel.Merchant> usualMerchants;
    /**
     * Merchants for the chosen MCC and query area. Null means not fetched yet, and chooseLocation
     * resets it to null whenever the area changes.
     */
    private List<ResponseModel.Merchant> merchantsByCity;

    // 选中的商户
    private ResponseModel.Merchant selectedMerchant;
    // 行业
    private ResponseModel.Mcc selectedMcc;
    // 行业列表
    private List<ResponseModel.Mcc> mccList;

    /**
     * Set when a location is picked and cleared by the MCC and merchant page callbacks. While it
     * is true, chooseMcc and pickMerchant fetch again instead of showing a cached list.
     */
    private boolean locationSelected;
    /**
     * Set when an MCC is picked and cleared when a merchant page loads. It makes the next
     * pickMerchant call search again for the new MCC.
     */
    private boolean mccSelected;

    /**
     * Read from application attributes in initPresenter before initView shows them. deviceSn is
     * also matched against the stored device in goToPosSelection.
     */
    private String deviceSn;
    private String tradeSum;

    /**
     * Located names after saveLocation has tidied them. They are shown as location text and sent
     * to the address presenter.
     */
    private String provinceName;
    private String cityName;
    private String districtName;
    /**
     * Codes filled by onAddressPageResult. regionCode is used both as display text in
     * chooseLocation and for comparison with cityName.
     */
    private String provinceCode;
    private String cityCode;
    private String regionCode;
    private String districtCode;

    /**
     * Codes actually sent in the MCC and merchant searches. chooseLocation sets them, or
     * onAddressPageResult sets them when it locks the location; until then they stay null.
     */
    private String queryProvinceCode;
    private String queryCityCode;

    private LinearLayout typeLayout;
    private TextView autoText;
    private TextView selfText;
    private LinearLayout infoLayout;
    private TextView snText;
    private TextView amountText;
    private ImageView usualIcon;
    private ImageView manualIcon;
    private RelativeLayout usualLayout;
    private RelativeLayout manualLayout;
    private LinearLayout locationLayout;
    private RelativeLayout mccLayout;
    private TextView usualLabel;
    private TextView manualText;
    private TextView locationText;
    private TextView mccText;
    private TextView nameText;

    private int retryCount;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_select;
    }

    /**
     * Registers with the bus before anything else so that device-list events reach
     * onPosOperateEvent. initPresenter must run before initView, because initView shows deviceSn
     * and tradeSum and applies selectMode, all of which initPresenter sets.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        initPresenter();
        initView();
    }

    /**
     * Wires the row and button clicks. onAddressPageResult may later remove the location listener
     * to lock the located area.
     */
    @Override
    protected void initData() {
        locationText.setOnClickListener(this);
        autoText.setOnClickListener(this);
        selfText.setOnClickListener(this);
        usualLayout.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        mccText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        findViewById(R.id.btn_merchant_select_confirm).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_merchant_select_auto:
                setSelectMode(MODE_AUTO);
                break;
            case R.id.tv_merchant_select_self:
                setSelectMode(MODE_SELF);
                break;
            case R.id.rl_merchant_select_usual:
                setQueryMode(MODE_USUAL);
                break;
            case R.id.rl_merchant_select_manual:
                setQueryMode(MODE_MANUAL);
                break;
            case R.id.tv_merchant_select_location:
                chooseLocation();
                break;
            case R.id.tv_merchant_select_mcc:
                chooseMcc();
                break;
            // In usual mode the name row opens the usual list. In manual mode it searches with the
            // current MCC and query codes, or shows the cached results.
            case R.id.tv_merchant_select_name:
                if (queryMode == MODE_USUAL) {
                    chooseMerchant();
                } else {
                    pickMerchant(selectedMcc, queryProvinceCode, queryCityCode);
                }
                break;
            case R.id.btn_merchant_select_confirm:
                confirmSelection();
                break;
            // Help text view set up in initView.
            case R.id.cus_text:
                Intent helpIntent = new Intent(this, HelpCenterActivity.class);
                startActivity(helpIntent);
                break;
        }
    }

    // The list posts on the main thread. This screen opened it, so it takes the answer before
    // PaymentActivity below, which would open TradeActivity a second time.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onPosOperateEvent(PosEvent event) {
        // Only device-selection answers that carry a device are handled. Cancelling delivery here
        // keeps the event from reaching lower-priority subscribers.
        if (event.getPos() != null && BluetoothListActivity.PosOperateType.PosSelect.equals(event.getPosOperateType())) {
            EventBus.getDefault().cancelEventDelivery(event);
            ResponseModel.AccountProfile accountProfile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");
            // When the device type is "2" and the deposit status is "00" or "01", the trade amount
            // attribute is read as hundredths. For example, "3750" gives 37.5, which is below 38,
            // so the progress dialog closes, a tip is shown and the trade screen is not opened.
            if ("2".equals(event.getDeviceType().getDeviceType())
                    && ("00".equals(accountProfile.getDepositStatus())
                    || "01".equals(accountProfile.getDepositStatus()))) {
                // Written before the amount check, so the flag is stored as false even when the
                // trade is then blocked.
                SpManager.saveBoolean("ISBRUSH_TRADE", false);
                double amount = Double.parseDouble((String) WalletApplication.getInstance().getAttribute("tradeAmount")) / 100d;
                if (amount < 38) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.auth_amount_min_tip), null);
                    return;
                }
            }

            // Every other case, including amounts of 38 or more, goes on to the trade screen.
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters to match the registration in initViews.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates both presenters with this screen's callbacks and sets auto mode as the default.
     * Location is first started on the presenter, then requested through startLocating, which
     * shows a progress dialog; the result arrives in MerchantDataCallback.
     */
    private void initPresenter() {
        merchantProvider = new MerchantPresenter(this, new MerchantDataCallback());
        addressChecker = new CityPresenter(this, new AddressCallback());
        selectMode = MODE_AUTO;
        deviceSn = WalletApplication.getInstance().getAttribute("current_device_sn");
        tradeSum = WalletApplication.getInstance().getAttribute("TradeSum");
        merchantProvider.startLocation();
        startLocating();
    }

    /**
     * Binds the views, fills in the device SN and amount, and applies the initial modes so the
     * layout starts in auto mode with the usual list selected.
     */
    private void initView() {
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_title)).setText(CommonUtils.getStringResource(this, R.string.merchant_select_title));

        TextView tvHelp = findViewById(R.id.cus_text);
        tvHelp.setVisibility(View.VISIBLE);
        tvHelp.setText("帮助");
        tvHelp.setOnClickListener(this);

        typeLayout = findViewById(R.id.ll_merchant_select_type);
        autoText = findViewById(R.id.tv_merchant_select_auto);
        selfText = findViewById(R.id.tv_merchant_select_self);

        usualLayout = findViewById(R.id.rl_merchant_select_usual);
        usualLabel = findViewById(R.id.tv_merchant_select_usual);
        usualIcon = findViewById(R.id.iv_merchant_select_usual);

        manualLayout = findViewById(R.id.rl_merchant_select_manual);
        manualText = findViewById(R.id.tv_merchant_select_manual);
        manualIcon = findViewById(R.id.iv_merchant_select_manual);

        locationLayout = findViewById(R.id.rl_merchant_select_location);
        mccLayout = findViewById(R.id.rl_merchant_select_mcc);
        locationText = findViewById(R.id.tv_merchant_select_location);
        mccText = findViewById(R.id.tv_merchant_select_mcc);
        nameText = findViewById(R.id.tv_merchant_select_name);

        infoLayout = findViewById(R.id.ll_merchant_select_info);
        snText = findViewById(R.id.tv_merchant_select_sn);
        amountText = findViewById(R.id.tv_merchant_select_amount);

        snText.setText(deviceSn);
        amountText.setText(tradeSum);

        setSelectMode(selectMode);
        setQueryMode(MODE_USUAL);
    }

    /**
     * Highlights the active tab. The device and amount info row is visible only in self mode, and
     * any other value leaves the views unchanged.
     */
    private void setSelectMode(int mode) {
        selectMode = mode;
        switch (selectMode) {
            case MODE_AUTO:
                autoText.setTextColor(getResources().getColor(R.color.title_new));
                selfText.setTextColor(getResources().getColor(R.color.text_color));
                infoLayout.setVisibility(View.GONE);
                break;
            case MODE_SELF:
                selfText.setTextColor(getResources().getColor(R.color.title_new));
                autoText.setTextColor(getResources().getColor(R.color.text_color));
                infoLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Manual mode shows the location and MCC rows, and usual mode hides them. Switching does not
     * clear selectedMerchant, so confirmSelection uses the merchant last picked in either mode.
     */
    private void setQueryMode(int mode) {
        queryMode = mode;
        switch (queryMode) {
            case MODE_USUAL:
                usualLabel.setTextColor(getResources().getColor(R.color.color_black));
                usualIcon.setVisibility(View.VISIBLE);
                manualText.setTextColor(getResources().getColor(R.color.text_color));
                manualIcon.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                mccLayout.setVisibility(View.GONE);
                break;
            case MODE_MANUAL:
                usualLabel.setTextColor(getResources().getColor(R.color.text_color));
                usualIcon.setVisibility(View.GONE);
                manualText.setTextColor(getResources().getColor(R.color.color_black));
                manualIcon.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                mccLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The progress dialog shown here is closed by the location callbacks. Any exception thrown
     * while requesting is printed and swallowed.
     */
    private void startLocating() {
        try {
            DialogUtils.showProgressDialog(this, getResources().getString(R.string.loading));
            merchantProvider.requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a retry prompt. Confirm runs the numbered action: 1 locates again, 2 reloads the usual
     * merchants and ACTION_RELOAD_ALL_MCC calls useCachedAddress. Cancel closes the dialog and
     * finishes the screen.
     */
    private void showConfirmDialog(final int action, String content, int positiveRes) {
        DialogUtils.showTwoButtonDialog(this, CommonUtils.getStringResource(this, R.string.prompt), content,
                CommonUtils.getStringResource(this, positiveRes), CommonUtils.getStringResource(this, R.string.merchant_select_dialog_cancel), true, true,
                new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog dialog) {
                        switch (action) {
                            case 1: // 重新定位
                                startLocating();
                                break;
                            case 2: // 重新加载商户列表
                                merchantProvider.loadMerchantList();
                                break;
                            case ACTION_RELOAD_ALL_MCC:
                                merchantProvider.useCachedAddress();
                                break;
                        }
                    }
                }, new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    private void chooseLocation() {
        // Needs every located name and code except districtName, which is not checked here.
        if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(provinceCode)
                || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityCode)
                || TextUtils.isEmpty(regionCode) || TextUtils.isEmpty(districtCode)) {
            Toast.makeText(this, "省市信息有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // The list order matters, because the chosen position picks the codes below. Position 0 is
        // the full name with cityCode as the query city; position 1 is province plus regionCode
        // with districtCode as the query city.
        final ArrayList<String> items = new ArrayList<>();
        items.add(provinceName + ", " + cityName + ", " + districtName);
        items.add(provinceName + ", " + regionCode);
        showSelectDialog(new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                locationSelected = true;
                locationText.setText(items.get(position));
                if (position == 0) {
                    queryProvinceCode = provinceCode;
                    queryCityCode = cityCode;
                } else {
                    queryProvinceCode = provinceCode;
                    queryCityCode = districtCode;
                }
                // Changing location clears the chosen MCC and merchant, because both depend
                // on the query area. locationSelected forces chooseMcc and pickMerchant to fetch
                // again.
                selectedMerchant = null;
                selectedMcc = null;
                mccSelected = false;
                merchantsByCity = null;
                mccText.setText("");
                nameText.setText("");
            }
        }, items);
    }

    /**
     * Has three paths. With no MCC list, it needs query codes and then fetches one. With a list
     * but a newly picked location, it fetches again for the new area. Otherwise it shows the
     * picker. The MCC callbacks clear locationSelected and call this method again, so the second
     * pass shows the picker.
     */
    private void chooseMcc() {
        if (mccList == null) {
            if (TextUtils.isEmpty(queryProvinceCode) || TextUtils.isEmpty(queryCityCode)) {
                Toast.makeText(this, "请选择省市信息", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtils.showProgressDialog(this, getResources().getString(R.string.loading));
            merchantProvider.searchNearbyMerchants(queryProvinceCode, queryCityCode);
            return;
        }

        if (locationSelected) {
            DialogUtils.showProgressDialog(this, getResources().getString(R.string.loading));
            merchantProvider.searchNearbyMerchants(queryProvinceCode, queryCityCode);
        } else {
            ArrayList<String> mcc = new ArrayList<>();
            for (ResponseModel.Mcc type : mccList) {
                mcc.add(type.getCONTENT());
            }
            showSelectDialog(new SelectDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking an MCC clears the merchant but keeps merchantsByCity. mccSelected
                    // then makes pickMerchant search again instead of reusing the old results.
                    mccSelected = true;
                    selectedMcc = mccList.get(position);
                    mccText.setText(selectedMcc.getCONTENT());
                    selectedMerchant = null;
                    nameText.setText("");
                }
            }, mcc);
        }
    }

    /**
     * A null list means not fetched yet, so it is loaded and onMerchantListLoaded calls back here
     * to show it. An empty list that has already been fetched only shows a toast and is not
     * fetched again.
     */
    private void chooseMerchant() {
        if (usualMerchants == null) {
            merchantProvider.loadMerchantList();
        } else {
            if (usualMerchants.size() > 0) {
                ArrayList<String> name = new ArrayList<>();
                for (ResponseModel.Merchant merchant : usualMerchants) {
                    name.add(merchant.getIDENAME());
                }

                showSelectDialog(new SelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedMerchant = usualMerchants.get(position);
                        nameText.setText(selectedMerchant.getIDENAME());
                    }
                }, name);
            } else {
                Toast.makeText(this, "未找到商户信息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first search needs an MCC and both codes. After that, a newly picked MCC or location
     * forces a new search, and otherwise the cached results are shown. onMerchantPageLoaded clears
     * both flags, stores the list and calls back here, so the follow-up call reaches the picker.
     */
    private void pickMerchant(ResponseModel.Mcc mcc, String provCode, String cityCode) {
        if (merchantsByCity == null) {
            if (mcc == null || TextUtils.isEmpty(provCode) || TextUtils.isEmpty(cityCode)) {
                Toast.makeText(this, "请选择所属地信息", Toast.LENGTH_SHORT).show();
                return;
            }
            merchantProvider.searchMerchantsByKeyword(provCode, cityCode, mcc.getCODE());
        } else {
            if (mccSelected || locationSelected) {
                merchantProvider.searchMerchantsByKeyword(provCode, cityCode, mcc.getCODE());
            } else {
                if (merchantsByCity.size() > 0) {
                    ArrayList<String> name = new ArrayList<>();
                    for (ResponseModel.Merchant merchant : merchantsByCity) {
                        name.add(merchant.getIDENAME());
                    }

                    showSelectDialog(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedMerchant = merchantsByCity.get(position);
                            nameText.setText(selectedMerchant.getIDENAME());
                        }
                    }, name);
                } else {
                    Toast.makeText(this, "未找到商户信息", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void confirmSelection() {
        // Self mode stores "01" in the is_mpos_select attribute and needs a picked merchant. Auto
        // mode stores "02" and goes straight to device selection.
        if (selectMode == MODE_SELF) {
            WalletApplication.getInstance().setAttribute("is_mpos_select", "01");
            if (selectedMerchant != null) {
                if (queryMode == MODE_USUAL) {
                    // A usual merchant carries its own province, city and MCC, so those are sent
                    // instead of the screen's selections.
                    merchantProvider.queryMerchantsInArea(selectedMerchant.getPROVCODE(), selectedMerchant.getCITYCODE(),
                            selectedMerchant.getMCC(), deviceSn, selectedMerchant.getIDENO());
                } else if (queryMode == MODE_MANUAL) {
                    // Manual mode sends the located provinceCode and cityCode rather than the
                    // query codes, and an empty MCC code when none is picked.
                    merchantProvider.queryMerchantsInArea(provinceCode, cityCode, selectedMcc != null ? selectedMcc.getCODE() : "",
                            deviceSn, selectedMerchant.getIDENO());
                }
            } else {
                Toast.makeText(this, "请选择商户", Toast.LENGTH_SHORT).show();
            }
        } else {
            WalletApplication.getInstance().setAttribute("is_mpos_select", "02");
            goToPosSelection();
        }
    }

    /**
     * If the stored device has the same SN as deviceSn, the trade screen opens directly. Otherwise
     * the device list opens in select mode with the SN, and its answer comes back as a PosEvent to
     * onPosOperateEvent.
     */
    private void goToPosSelection() {
        PosDevice selectedDevice = WalletApplication.getInstance().getAttribute("selectPos");
        if (selectedDevice == null || !selectedDevice.getDeviceSn().equals(deviceSn)) {
            Intent intent = new Intent(MerchantSelectActivity.this, BluetoothListActivity.class);
            intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSelect);
            intent.putExtra(BluetoothListActivity.selectedSnKey, deviceSn);
            startActivity(intent);
        } else {
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        }
    }

    /**
     * 商户选择数据回调
     */
    private class MerchantDataCallback implements MerchantSearchPresenter.Listener {

        /**
         * Both location services feed the same path through applyLocation.
         */
        @Override
        public void onAMapLocation(AMapLocation location) {
            applyLocation(location.getProvince(), location.getCity(), location.getDistrict());
        }

        @Override
        public void onBDLocation(BDLocation location) {
            applyLocation(location.getProvince(), location.getCity(), location.getDistrict());
        }

        /**
         * Falls back to the stored tradeAddress, split on commas into province, city and district;
         * for example "A,B,C" gives A, B and C, so at least three parts are needed. With nothing
         * stored, it shows retry action 1 with the error appended.
         */
        @Override
        public void onLocationError(String error) {
            DialogUtils.dismissProgressDialog();
            String address = SpManager.getDecryptedStringOrEmpty("tradeAddress");
            if (!TextUtils.isEmpty(address)) {
                String[] addrList = address.split(",");
                provinceName = addrList[0];
                cityName = addrList[1];
                districtName = addrList[2];
                saveLocation(provinceName, cityName, districtName);
            } else {
                showConfirmDialog(1, CommonUtils.getStringResource(context,
                        R.string.merchant_select_dialog_location_msg) + "\n" + error, R.string.merchant_select_dialog_location);
            }
        }

        /**
         * A non-empty area list closes the progress dialog and reopens the picker through
         * chooseMcc. On failure or an empty list, the dialog stays up and useCachedAddress is
         * called, the same call the ACTION_RELOAD_ALL_MCC retry makes.
         */
        @Override
        public void onMccPageLoaded(boolean success, String error, List<ResponseModel.Mcc> list) {
            locationSelected = false;
            if (success && list != null && list.size() > 0) {
                DialogUtils.dismissProgressDialog();
                mccList = list;
                chooseMcc();
            } else {
                AppLog.error("省市MCC获取失败，开始获取全部MCC");
                merchantProvider.useCachedAddress();
            }
        }

        /**
         * On failure or an empty list it offers the ACTION_RELOAD_ALL_MCC retry, and cancelling
         * that finishes the screen.
         */
        @Override
        public void onMccListLoaded(boolean success, String error, List<ResponseModel.Mcc> list) {
            locationSelected = false;
            DialogUtils.dismissProgressDialog();
            if (success && list != null && list.size() > 0) {
                mccList = list;
                chooseMcc();
            } else {
                String msg = CommonUtils.getStringResource(context, R.string.merchant_select_dialog_merchant_msg);
                showConfirmDialog(ACTION_RELOAD_ALL_MCC, msg, R.string.merchant_select_dialog_merchant);
            }
        }

        /**
         * On success it clears both stale flags before calling pickMerchant, so that call shows
         * the list instead of searching again.
         */
        @Override
        public void onMerchantPageLoaded(boolean success, String error, List<ResponseModel.Merchant> list) {
            DialogUtils.dismissProgressDialog();
            if (success) {
                mccSelected = false;
                locationSelected = false;
                merchantsByCity = list;
                pickMerchant(selectedMcc, queryProvinceCode, queryCityCode);
            } else {
                Toast.makeText(MerchantSelectActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * On success it stores the list and calls chooseMerchant again to show it. On failure it
         * shows the error text.
         */
        @Override
        public void onMerchantListLoaded(boolean success, String error, List<ResponseModel.Merchant> list) {
            DialogUtils.dismissProgressDialog();
            if (success) {
                usualMerchants = list;
                chooseMerchant();
            } else {
                Toast.makeText(MerchantSelectActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onMerchantDetailFailed(String error) {

        }

        /**
         * True continues to device selection and false shows the error, so this callback carries
         * both outcomes.
         */
        @Override
        public void onSearchFailed(boolean success, String error) {
            if (success) {
                goToPosSelection();
            } else {
                Toast.makeText(MerchantSelectActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSearchFinished(boolean success) {

        }

        /**
         * An empty city falls back to the province name. For example, province "上海市" with no city
         * gives city "上海市", and saveLocation then trims the province to "上海".
         */
        private void applyLocation(String province, String city, String district) {
            if (TextUtils.isEmpty(city)) {
                city = province;
            }
            saveLocation(province, city, district);
        }

        /**
         * Drops a trailing 市 from the province, so "上海市" becomes "上海" and matches the
         * MUNICIPALITIES prefixes. A city ending in 哈密地区 is rewritten to 哈密市. The answer from
         * loadDistricts arrives in onAddressPageResult.
         */
        private void saveLocation(String province, String city, String district) {
            provinceName = province;
            cityName = city;
            districtName = district;

            if (provinceName.endsWith("市")) {
                provinceName = provinceName.substring(0, provinceName.length() - 1);
            }

            if (cityName.endsWith("哈密地区")) {
                cityName = "哈密市";
            }

            addressChecker.loadDistricts(provinceName, cityName, districtName);
        }
    }

    /**
     * 省市数据回调
     */
    private class AddressCallback implements AddressPresenter.Listener {

        @Override
        public void onError(String error) {

        }

        @Override
        public void onProvinceCityLoaded(ResponseModel.ProvinceCityList list) {

        }

        /**
         * On success with both codes present, stores all four codes. If the province starts with a
         * municipality prefix, or cityName equals regionCode, the located area becomes the query
         * area, is shown, and its click listener is removed, which locks the location. Otherwise
         * the query codes stay unset until the user picks a location in chooseLocation.
         */
        @Override
        public void onAddressPageResult(boolean success, String error, String provCode,
                String cityCode, String regionCode, String districtCode) {
            DialogUtils.dismissProgressDialog();
            if (success) {
                if (!TextUtils.isEmpty(provCode) && !TextUtils.isEmpty(cityCode)) {
                    provinceCode = provCode;
                    MerchantSelectActivity.this.cityCode = cityCode;
                    MerchantSelectActivity.this.regionCode = regionCode;
                    MerchantSelectActivity.this.districtCode = districtCode;

                    // 直辖市或城市名一致时直接使用定位地址，不再允许手动切换
                    for (String municipality : MUNICIPALITIES) {
                        if (provinceName.startsWith(municipality)) {
                            queryProvinceCode = provinceCode;
                            queryCityCode = cityCode;

                            locationText.setText(provinceName + ", " + cityName + ", " + districtName);
                            locationText.setOnClickListener(null);
                            // Returning here skips the cityName check once a municipality has
                            // locked the location.
                            return;
                        }
                    }

                    if (cityName.equals(regionCode)) {
                        queryProvinceCode = provinceCode;
                        queryCityCode = cityCode;

                        locationText.setText(provinceName + ", " + cityName + ", " + districtName);
                        locationText.setOnClickListener(null);
                    }
                } else {
                    Toast.makeText(MerchantSelectActivity.this, "省市信息有误", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog();
                }
            } else {
                Toast.makeText(MerchantSelectActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
