/*
 * Amount-entry screen for a card payment. A 12-key grid edits an amount shown as "￥：" plus grouped
 * yuan; submitAmount checks its range and stores a 12-digit zero-padded cents string as the
 * "tradeAmount" application attribute, and startTrade then begins a location lookup. From there
 * the flow runs through chained presenter callbacks: location names go to updateAddress, the
 * address reply's province and city codes feed the merchant detail query, its first-trade flag
 * triggers the device-type query, and that reply either loads the activity switch and opens
 * ServiceSelectActivity or opens one of two merchant-selection screens. Each step hands data to
 * the next through fields of this class and WalletApplication attributes, so each callback relies
 * on the earlier ones having run. A separate EventBus path opens TradeActivity when a POS device
 * is selected, with a minimum-amount rule for one device type.
 */
package com.jalberen.jft.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.GridKeyboardAdapter;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeType;
import com.jalberen.jft.presenter.ActivityPresenter;
import com.jalberen.jft.presenter.AddressPresenter;
import com.jalberen.jft.presenter.DeviceTypePresenter;
import com.jalberen.jft.presenter.MerchantSearchPresenter;
import com.jalberen.jft.presenter2.ActivitySwitchPresenter;
import com.jalberen.jft.presenter2.CityPresenter;
import com.jalberen.jft.presenter2.MerchantPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.widget.dialog.SelectDialog;
import com.jalberen.jft.presenter2.DeviceTypePresenterImpl;
import com.torrofen.devicelibrary.device.PosDevice;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 刷卡交易
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /*-----------------------------------------------发生交易--------------------------------------------------*/
    private ImageView backButton;// 返回按钮
    private TextView titleView; //标题
    private TextView selectDeviceView; //设备选择
    private TextView drawMoneyView; //取现按钮
    private EditText amountInput; //输入的金额
    private GridView keyboardGrid;
    private TextView okButton;
    /**
     * Filled with the keypad grid's measured size once layout has run; public and static, so they
     * can be read without a reference to this activity.
     */
    public static int viewWidth; //存留界面元素的宽
    public static int viewHeight;// 存留界面元素的高
    private ListAdapter keyboardAdapter;
    /**
     * Twelve key codes in grid order; onItemClick reads the code at the clicked position.
     */
    private List<NameCodePair> keyList = new ArrayList<>();// 存放按键的集合
    /**
     * Digits of the current amount in cents, with no prefix, commas or dot. onItemClick rebuilds
     * it from the displayed text on every key press, and the key handlers below work on it.
     */
    private StringBuffer amountBuffer;//金额缓存区
    /**
     * Set to true in initViews and stored as the "trade_type" attribute by startTrade.
     */
    private boolean isReceiveType = true;//true 刷卡  false 银联支付
    private String currentKeyCode;//当前按钮的值
    /**
     * Read from the "IS_BRUSH_T0" attribute in initViews, taking false when that attribute is
     * absent.
     */
    @Deprecated
    private boolean isBrushT0 = true;// 是否发生的是信用卡T0交易
    /*-----------------------------------------------设备----------------------------------------------*/
    private ArrayList<String> deviceSnList; // 设备的列表
    /**
     * Index into deviceSnList. It starts at 0 and changes only through the device selection
     * dialog; the serial at this index is what startTrade saves and the device-type query sends.
     */
    private int selectedDeviceIndex;// 当前选择的设备
    /**
     * authStatus and accountProfile are read from application attributes in initViews and read
     * again in onRestart.
     */
    private ResponseModel.AuthStatus authStatus;
    private ResponseModel.AccountProfile accountProfile;
    /*-----------------------------------------------开启蓝牙--------------------------------------------------*/
    private PosDevice posDevice; // 连接的设备
    /*-----------------------------------------------查询首笔--------------------------------------------------*/
    private MerchantSearchPresenter locationPresenter; // 定位 是否当前是首笔
    /**
     * Set by onSearchFinished; onDeviceTypeLoaded uses it to choose between the activity-switch
     * lookup and merchant selection.
     */
    private boolean isFirstTrade;// 是否是首笔
    /*-----------------------------------------------查询地址--------------------------------------------------*/
    private AddressPresenter addressPresenter;
    /**
     * Codes from the address presenter's reply, passed on to queryMerchantDetail.
     */
    private String provinceCode;
    private String cityCode;
    /*-----------------------------------------------查询设备类型----------------------------------------------*/
    private String cityName, districtName, addressDetail; // 市 区 详细地址
    private DeviceTypePresenterImpl deviceTypePresenter; // 查询设备类型
    /*-----------------------------------------------查询是否有活动----------------------------------------------*/
    private ActivityPresenter activitySwitchPresenter;
    /*----------------------------------------------- 生命周期 --------------------------------------------------*/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment;
    }

    /**
     * The device list and default index are set before findViews, because findViews shows the
     * selected serial. Each presenter is then built with its own inner callback object, and those
     * callbacks call the next presenter in the chain.
     */
    @Override
    protected void initViews() {
        //注册Event事件总线
        EventBus.getDefault().register(this);
        // A missing attribute means false; otherwise the stored Boolean is unboxed.
        isBrushT0 = WalletApplication.getInstance().getAttribute("IS_BRUSH_T0") == null ? false : (boolean) WalletApplication.getInstance().getAttribute("IS_BRUSH_T0");
        //初始化默认刷卡
        isReceiveType = true;
        // 获取设备列表
        deviceSnList = new ArrayList<String>();
        // Each comma-separated serial in the saved bind list becomes one entry. String.split on an
        // empty string still returns one empty element, so an empty saved list still gives an
        // entry at index 0.
        for (String value : SpManager.getPosBindList().split(",")) {
            deviceSnList.add(value);
        }
        // The first serial is the default. It is also written to the "current_device_sn"
        // attribute, which the selection dialog keeps in step.
        selectedDeviceIndex = 0; // 默认选择第一个
        //存储当前选中的设备
        WalletApplication.getInstance().setAttribute("current_device_sn", deviceSnList.get(selectedDeviceIndex));
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        accountProfile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");
        // 初始化
        findViews();
        // 定位 查询首笔
        locationPresenter = new MerchantPresenter(this, new LocationCallbackImpl());
        // 查询三级地址
        addressPresenter = new CityPresenter(this, new AddressCallbackImpl());
        // Each presenter reports to its own inner callback class. Those callbacks drive the next
        // request, so all four must exist before a trade starts.
        deviceTypePresenter = new DeviceTypePresenterImpl(this, new DeviceTypeCallbackImpl());
        activitySwitchPresenter = new ActivitySwitchPresenter(this, new ActivitySwitchCallbackImpl());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void findViews() {
        // 标题
        backButton = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.btn_trade));
        selectDeviceView = findViewById(R.id.tv_pay_select_device);
        // Relies on deviceSnList and selectedDeviceIndex having been set in initViews just before
        // findViews runs.
        selectDeviceView.setText(deviceSnList.get(selectedDeviceIndex));
        drawMoneyView = findViewById(R.id.cus_text);
        // The withdraw button is hidden, and its case in onClick does nothing.
        drawMoneyView.setVisibility(View.GONE);
        drawMoneyView.setText(CommonUtils.getStringResource(context, R.string.draw_money));
        drawMoneyView.setTextColor(ContextCompat.getColor(context, R.color.title_new));
        // 金额输入框
        amountInput = findViewById(R.id.input_sum_edtv);
        // With no input type and the field disabled, the text changes only through setText calls
        // from the keypad handlers.
        amountInput.setInputType(InputType.TYPE_NULL);
        amountInput.setEnabled(false);// 不弹出系统键盘
        // 初始化数字键盘
        keyboardGrid = findViewById(R.id.pay_keyboard);
        // A transparent selector means no highlight is drawn over a pressed key.
        keyboardGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //获取控件宽高
        keyboardGrid.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the grid has been laid out, when getWidth and getHeight return
                // measured sizes rather than 0; the adapter is attached only at that point.
                viewWidth = keyboardGrid.getWidth();
                viewHeight = keyboardGrid.getHeight();
                keyboardAdapter = new GridKeyboardAdapter(context, keyList);
                keyboardGrid.setAdapter(keyboardAdapter);
            }
        });
        //初始化键盘上的数字，并放入集合
        for (int i = 0; i < 12; i++) {
            NameCodePair pair = new NameCodePair();
            // Positions 0–8 get codes "1"–"9", 9 gets "00", 10 gets "0" and 11 gets "←", which is
            // the position onItemClick treats as delete. The name holds the position as text.
            if (i + 1 == 10) {
                pair.setCode("00");
            } else if (i + 1 == 11) {
                pair.setCode("0");
            } else if (i + 1 == 12) {
                pair.setCode("←");
            } else {
                pair.setCode(String.valueOf(i + 1));
            }
            pair.setName(String.valueOf(i));
            keyList.add(pair);
        }
        okButton = findViewById(R.id.ok_button);
        AppLog.debug("此时的交易类型：" + isReceiveType);
    }

    /**
     * Attaches listeners to the views that findViews looked up.
     */
    @Override
    protected void initData() {
        //事件监听
        backButton.setOnClickListener(this);
        selectDeviceView.setOnClickListener(this);
        drawMoneyView.setOnClickListener(this);
        keyboardGrid.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.cus_text:
                break;
            case R.id.tv_pay_select_device: //设备选择 点击后选择一个设备，并显示
                showSelectDialog(new SelectDialog.ItemSelectListener() { //选择设备弹出选择框
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog lists deviceSnList, and the chosen row's position updates the
                        // index, the label and the "current_device_sn" attribute together.
                        selectedDeviceIndex = position;
                        selectDeviceView.setText(deviceSnList.get(selectedDeviceIndex)); //更新
                        WalletApplication.getInstance().setAttribute("current_device_sn", deviceSnList.get(selectedDeviceIndex));
                    }
                }, deviceSnList);
                break;
            case R.id.ok_button: // 提交
                submitAmount();
                break;
        }
    }

    /**
     * Re-reads both attributes, so values stored in the application while this screen was in the
     * background replace the ones read in initViews.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        accountProfile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");
    }

    /**
     * 显示加载框并开始定位
     */
    private void startLocation() {
        // Shows the loading dialog, then asks the presenter for a location. The location error
        // path and the later presenter replies dismiss it. Any exception is only printed.
        try {
            DialogUtils.showProgressDialog(this, getResources().getString(R.string.loading));
            locationPresenter.requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提交刷卡金额 如果为空弹出错误提示|金额范围提示|金额格式化|开始交易
    private void submitAmount() {
        // The display looks like "￥：1,234.56". amountCents ends up as the amount in cents, here
        // "123456".
        String inputSum = amountInput.getText().toString();
        if (!TextUtils.isEmpty(inputSum)) {
            // =======刷卡金额==========
            Log.i("money", "==============inputSum==============:" + inputSum);
            String sumMoney = inputSum.replace("￥：", "").trim();
            Log.i("money", "==============sumMoney==============:" + sumMoney);
            String amountCents = sumMoney.replace(",", "").replace(".", "");
            Log.i("money", "=============getMoney===============:" + amountCents);
            //最多只能输入10位
            if (sumMoney.length() > 10) {
                // The length counts commas and the dot, so "999,999.99" (10 characters) is the
                // largest accepted display. A longer display resets the field to ￥：0.00.
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.trade_amount_overrun), null);
                amountInput.setText("￥：0.00");
                return;
            }
            // 刷卡金额范围 不能小于10， 不能大于1百万
            else if (Integer.parseInt(amountCents.trim()) < 1000 || Integer.parseInt(amountCents.trim()) >= 100000000) {
                // Cents below 1000 means less than 10.00 yuan; for example "9.99" gives 999 and
                // shows the minimum message.
                if (Integer.parseInt(amountCents.trim()) < 1000) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.trade_amount_min), null);
                } else if (Integer.parseInt(amountCents) > 100000000) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.trade_amount_max), null);
                }
            } else {
                // 刷卡金额格式化
                Log.i("getMoney", "==========================================" + amountCents);
                Log.i("getMoney", "=====================================:" + Integer.valueOf(Integer.parseInt(amountCents)));
                String tradeAmount = new String();
                String zeros = new String();
                // The dotted form is built only to measure its length for the padding loop; it is
                // amountCents that gets padded.
                String sum = amountCents.substring(0, amountCents.length() - 2) + "." + amountCents.substring(amountCents.length() - 2);
                // The loop runs 13 - sum.length() times. Because sum is one character longer than
                // amountCents, tradeAmount is always 12 characters: "1234.56" adds 6 zeros, giving
                // "000000123456".
                for (int j = 0; j <= (12 - sum.length()); j++) {
                    zeros = zeros + "0";
                }
                tradeAmount = zeros + amountCents;
                Log.i("tag", "=========================" + tradeAmount); // 补零到12位
                // onDeviceTypeLoaded and onPosOperateEvent later read this attribute and parse it
                // as cents.
                WalletApplication.getInstance().setAttribute("tradeAmount", tradeAmount);
                // 开始刷卡交易
                if (sumMoney == null || "".equals(sumMoney)) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.please_input_trade_amount), null);
                    return;
                } else if ("0.00".equals(sumMoney)) {
                    DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.trade_amount_error), null);
                    return;
                }
                // Passes the displayed text, prefix and commas included; startTrade stores it as
                // "TradeSum".
                startTrade(inputSum);
            }
        } else {
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.please_input_trade_amount), null);
        }
    }

    /**
     * 自定义键盘处理事件
     *
     * @param currentKey
     * @param type
     */
    private void handleKeyPress(String currentKey, final int type) {
        // type is 0 for digit keys and -1 for delete, as set in onItemClick.
        switch (type) {
            case 0: // 数字键
                String formatSum = appendDigit(currentKey);
                AppLog.error("数字转换后" + formatSum);
                if (!TextUtils.isEmpty(formatSum)) {
                    String sumMoney = formatSum.replace("￥：", "").trim();
                    Log.i("money", "==============sumMoney==============:" + sumMoney);
                    //最多只能输入10位
                    if (sumMoney.length() > 10) {
                        // Returning before setText keeps the old display, and because onItemClick
                        // rebuilds the buffer from the display, the extra digit is dropped.
                        // Example: "12,345.67" plus "8" gives "123,456.78" (10 characters,
                        // accepted); one more digit gives "1,234,567.89" (12 characters), which is
                        // rejected.
                        DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.trade_amount_overrun), null);
                        return;
                    }
                }
                amountInput.setText(formatSum);
                amountInput.setSelection(formatSum.length());
                AppLog.error("点击数字");
                break;
            case -1: // 删除键
                deleteLastDigit();
                AppLog.error("点击回删");
        }
    }

    /**
     * 判断首位，如果是，直接加在小数点前，如果不是，去掉小数点，再从后开始加数字
     *
     * @param currentKey 当前按键的值
     */
    private String appendDigit(String currentKey) {
        AppLog.error("走到====formatSum");
        // After the key code is appended, a one-digit buffer is shown as "0.0" plus the digit and
        // a two-digit buffer as "0." plus the digits. Longer buffers go through buildAmountText.
        amountBuffer.append(currentKey);
        if (amountBuffer.length() == 0) {
            return "￥：0.00";
        } else {
            if (amountBuffer.length() == 1) {
                return "￥：0.0" + amountBuffer.toString();
            } else {
                if (amountBuffer.length() == 2) {
                    return "￥：0." + amountBuffer.toString();
                } else {
                    return buildAmountText();
                }
            }
        }
    }

    /**
     * 清除输入框金额
     */
    public void clearAmount() {
        // Empties the shared buffer and resets the display; deleteLastDigit calls this and then
        // refills the buffer.
        amountBuffer.delete(0, amountBuffer.length());
        amountInput.setText("￥：0.00");
    }

    /**
     * 删除最后一位
     */
    private void deleteLastDigit() {
        // Example: display "￥：12.34" gives buffer "1234"; dropping the last digit leaves "123",
        // which is shown as "￥：1.23". An empty buffer leaves the display unchanged.
        String sum = amountBuffer.toString().replace(".", "").trim();
        if (sum == null || "".equals(sum) || sum.length() == 0) {
            return;
        } else {
            clearAmount();
            amountBuffer.append(sum);
            amountBuffer.deleteCharAt(amountBuffer.length() - 1);
            amountInput.setText(buildAmountText());
        }
    }

    /**
     * 金额格式化
     */
    public static String formatMoney(String src, int scale) {
        AppLog.error("走到====formatMoney");
        // Null or empty input gives an empty string. Otherwise the text is parsed as a double and
        // formatted with grouping and at most scale decimals, dropping trailing zeros: with scale
        // 2, "1234.50" gives "1,234.5" and "1200.00" gives "1,200".
        if (src != null && src.length() >= 1) {
            double value = Double.parseDouble(src.trim());
            NumberFormat decimalFormat;
            if (scale == 0) {
                decimalFormat = new DecimalFormat("###,###");
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("###,###.");
                for (int i = 0; i < scale; i++) {
                    sb.append("#");
                }
                decimalFormat = new DecimalFormat(sb.toString());
            }
            return decimalFormat.format(value);
        } else {
            return "";
        }
    }

    /**
     * 格式化字符串形式的钱
     */
    private String buildAmountText() {
        AppLog.error("走到====returnResult");
        String result = "";
        // Strips any dot, left-pads with zeros to at least two digits and inserts a dot before the
        // last two, which leaves amountBuffer holding that dotted text. Example: "123456" becomes
        // "1234.56" and is shown as "￥：1,234.56".
        String amountResult = amountBuffer.toString().replace(".", "");
        amountBuffer.delete(0, amountBuffer.length());
        amountBuffer.append(amountResult);
        int length = amountBuffer.length();
        if (length == 0) {
            amountBuffer.insert(0, "0");
            length++;
        }
        if (length == 1) {
            amountBuffer.insert(0, "0");
            length++;
        }
        try {
            result = amountBuffer.insert(length - 2, ".").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String formatSum = "￥：" + formatMoney(result, 2);
        // formatMoney drops trailing decimal zeros, so they are restored here: "1,200" has no dot
        // and gains ".00", and "1,234.5" has one decimal and gains "0".
        int index = formatSum.indexOf(".") + 1;
        if (index == 0) {
            formatSum = formatSum + ".00";
        } else {// 如果只有一位小数就补上0
            String lastNumber = formatSum.substring(index);
            if (lastNumber.length() == 1) {
                formatSum = formatSum + "0";
            }
        }
        return formatSum;
    }

    /**
     * Position 11 is the ← key and is handled as delete (type -1); every other position is a digit
     * key (type 0).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        /**点击数字键盘监听事件*/
        int type = position == 11 ? -1 : 0;
        // A fresh buffer is built from the display on every press, with prefix, commas and dot
        // removed: "￥：1,234.56" becomes "123456".
        amountBuffer = new StringBuffer();
        String amount = amountInput.getText().toString();
        amountInput.setCursorVisible(false);
        String sum = amount.replace("￥：", "").replace(",", "").replace(".", "");
        amountBuffer.append(sum);
        currentKeyCode = keyList.get(position).getCode();
        AppLog.error("数字转换前按键" + currentKeyCode);
        handleKeyPress(currentKeyCode, type);
    }

    /**
     * 交易
     */
    private void startTrade(String stringSum) {
        // Stores the trade settings as application attributes, saves the selected serial encrypted
        // as "Pos_Sn", then begins location.
        WalletApplication.getInstance().setAttribute("trade_type", isReceiveType);
        //保存用户输入的金额
        WalletApplication.getInstance().setAttribute("TradeSum", stringSum);
        WalletApplication.getInstance().setAttribute("name_certify", "01");
        WalletApplication.getInstance().setAttribute("only_connect_device", false);
        WalletApplication.getInstance().setAttribute("swipe_trade_type", TradeType.RECEIVE_MONEY);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        SpManager.saveEncryptedValue("Pos_Sn", deviceSnList.get(selectedDeviceIndex));
        // 开始定位
        locationPresenter.startLocation();// 定位前清理上一次定位
        // The presenter's startLocation runs first, then the local startLocation shows the loading
        // dialog and requests a fix.
        startLocation();
    }

    /**
     * 输入地理位置的dialog
     *
     * @param context
     * @param message
     */
    private void showLocationDialog(Context context, String message) {
        // Shows nothing if the activity is already finishing.
        if (((Activity) context).isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_input_location, null);
        final EditText locationInput = view.findViewById(R.id.et_location);
        new AlertDialog.Builder(context).setView(view).setMessage(message).setPositiveButton("手输", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which表示被点击的按钮的索引值
                WalletApplication.getInstance().setAttribute("is_input_location", true);
                // The manual entry must be city, district and detail separated by ASCII commas,
                // for example "a,b,c". Exactly three parts update the address and are saved as
                // "tradeAddress", which onLocationError reads back; any other count only shows a
                // toast.
                String address = locationInput.getText().toString().trim();
                String[] splits = address.split(",");
                if (splits.length == 3) {
                    cityName = splits[0];
                    districtName = splits[1];
                    addressDetail = splits[2];
                    updateAddress(cityName, districtName, addressDetail);
                    SpManager.saveEncryptedValue("tradeAddress", cityName + "," + districtName + "," + addressDetail);
                    WalletApplication.getInstance().setAttribute("manual_location", cityName + "," + districtName + "," + addressDetail);
                } else {
                    ToastUtils.showToast(PaymentActivity.this, "输入有误");
                }
            }
        }).setNegativeButton("自动", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Like startTrade, calls the presenter's startLocation before requesting a new
                // fix.
                WalletApplication.getInstance().setAttribute("is_input_location", false);
                locationPresenter.startLocation();// 定位前清理上一次定位
                startLocation();
            }
        }).setCancelable(false).show();
    }

    /**
     * EventBus delivers this on the main thread while the activity is registered, from initViews
     * until onDestroy. It acts only for a non-null device whose operation type is PosSelect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosOperateEvent(PosEvent posEvent) {
        /**选择设备后进入刷卡页面*/
        posDevice = posEvent.getPos();
        if (posDevice != null && BluetoothListActivity.PosOperateType.PosSelect.equals(posEvent.getPosOperateType())) {
            accountProfile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");
            if ("2".equals(posEvent.getDeviceType().getDeviceType())) {
                // For device type "2" with deposit status "00" or "01", the stored 12-digit cents
                // string is converted to yuan. Example: "000000003000" gives 30.0, which is below
                // 38, so the loading dialog closes, a message is shown and TradeActivity is not
                // opened.
                if ("00".equals(accountProfile.getDepositStatus()) || "01".equals(accountProfile.getDepositStatus())) {
                    SpManager.saveBoolean("ISBRUSH_TRADE", false);
                    // 用户输入的金额
                    String inputAmount = WalletApplication.getInstance().getAttribute("tradeAmount");
                    Double tradeAmount = Double.parseDouble(inputAmount) / 100;
                    if (tradeAmount < 38) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.auth_amount_min_tip), null);
                        return;
                    }
                }
            }
            // Reached for any other device type or deposit status, or when the amount is at least
            // 38.
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        }
    }

    /**
     * 注销Event事件总线
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handles replies from the location and merchant presenter. A fix from either location
     * provider starts the address lookup, and onSearchFinished moves on to the device-type query.
     */
    private class LocationCallbackImpl implements MerchantSearchPresenter.Listener {
        @Override
        public void onAMapLocation(AMapLocation location) {
            applyAddress(location.getProvince(), location.getCity(), location.getDistrict());
        }

        @Override
        public void onBDLocation(BDLocation location) {
            applyAddress(location.getProvince(), location.getCity(), location.getDistrict());
        }

        @Override
        public void onLocationError(String reason) {
            DialogUtils.dismissProgressDialog();
            // Falls back to the address saved by manual entry and splits it into three
            // comma-separated parts. If no address was saved, the error dialog offers a retry of
            // startLocation.
            String address = SpManager.getDecryptedStringOrEmpty("tradeAddress");
            if (!TextUtils.isEmpty(address)) {
                String[] splits = address.split(",");
                cityName = splits[0];
                districtName = splits[1];
                addressDetail = splits[2];
                updateAddress(cityName, districtName, addressDetail);
            } else {
                showErrorDialog(CommonUtils.getStringResource(context, R.string.merchant_select_dialog_location_msg) + "\n" + reason, R.string.merchant_select_dialog_location);
            }
        }

        @Override
        public void onSearchFinished(boolean isFirstTrade) {
            // The value is stored for onDeviceTypeLoaded. The query sends the selected serial and
            // the decrypted "TOKEN_ID".
            PaymentActivity.this.isFirstTrade = isFirstTrade;
            // 查询设备类型
            deviceTypePresenter.queryDeviceType(deviceSnList.get(selectedDeviceIndex), SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        }

        @Override
        public void onSearchFailed(boolean isFirstTrade, String reason) {
        }

        @Override
        public void onMerchantDetailFailed(String reason) {
            ToastUtils.showToast(PaymentActivity.this, reason);
        }

        @Override
        public void onMccListLoaded(boolean success, String reason, List<ResponseModel.Mcc> mccList) {
        }

        @Override
        public void onMccPageLoaded(boolean success, String reason, List<ResponseModel.Mcc> mccList) {
        }

        @Override
        public void onMerchantListLoaded(boolean success, String reason, List<ResponseModel.Merchant> merchantList) {
        }

        @Override
        public void onMerchantPageLoaded(boolean success, String reason, List<ResponseModel.Merchant> merchantList) {
        }

        private void applyAddress(String province, String city, String district) {
            // When the provider gives no city name, the province name is used for the city as
            // well.
            if (TextUtils.isEmpty(city)) {
                city = province;
            }
            updateAddress(province, city, district);
        }
    }

    private class AddressCallbackImpl implements AddressPresenter.Listener {
        @Override
        public void onAddressPageResult(boolean success, String reason, String provCode, String cityCode, String regionCode, String districtCode) {
            DialogUtils.dismissProgressDialog();
            if (success) {
                // Both codes are needed for the merchant query; if either is missing, the chain
                // stops with a toast.
                if (TextUtils.isEmpty(provCode) || TextUtils.isEmpty(cityCode)) {
                    Toast.makeText(PaymentActivity.this, "省市信息有误", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog();
                } else {
                    provinceCode = provCode; //省code
                    PaymentActivity.this.cityCode = cityCode; //市code
                    locationPresenter.queryMerchantDetail(provinceCode, cityCode);
                }
            } else {
                Toast.makeText(PaymentActivity.this, reason, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProvinceCityLoaded(ResponseModel.ProvinceCityList province) {
        }

        @Override
        public void onError(String reason) {
        }
    }


    private class DeviceTypeCallbackImpl implements DeviceTypePresenter.Listener {

        @Override
        public void onError(String reason) {
            DialogUtils.dismissProgressDialog();
            Toast.makeText(PaymentActivity.this, reason, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeviceTypeLoaded(ResponseModel.GetDeviceType deviceType) {
            DialogUtils.dismissProgressDialog();
            // userInputSum is the 12-digit cents string. Integer.valueOf drops its leading zeros,
            // and comparing the result with an int unboxes it. With the default fee "120" and fee
            // status "0", only 120.00 ("000000012000", that is 12000 cents) passes.
            String userInputSum = WalletApplication.getInstance().getAttribute("tradeAmount");
            AppLog.debug("用户输入金额为：" + userInputSum);
            String serviceFeeStatus = deviceType.getServiceFee();
            AppLog.debug("该设备首笔服务费状态为：" + serviceFeeStatus);
            // Fee in yuan; the default holds unless getServiceFee2 returns a non-empty value.
            String serviceFee = "120";
            if (!TextUtils.isEmpty(deviceType.getServiceFee2())) {
                serviceFee = deviceType.getServiceFee2();
            }
            AppLog.debug("该设备首笔服务费为：" + serviceFee);
            // 如果首笔费用状态为0：输入金额必须与服务费相等才能进行交易
            if ("0".equals(serviceFeeStatus) && Integer.valueOf(userInputSum) != (Integer.parseInt(serviceFee) * 100)) {
                DialogUtils.showConfirmDialog(PaymentActivity.this, "首笔交易金额必须为" + serviceFee + "元", null);
                return;
            }
            // 如果首笔：查询活动
            if (isFirstTrade) {
                activitySwitchPresenter.loadActivitySwitch();
            } else {
                // An empty isBlack counts as 1. A value of "0" opens the blacklist merchant
                // screen, and any other number opens the normal one.
                int type = TextUtils.isEmpty(deviceType.getIsBlack()) ? 1 : Integer.valueOf(deviceType.getIsBlack());
                if (type == 0) {
                    // 切换到商户选择黑名单
                    startActivity(new Intent(PaymentActivity.this, MerchantSelectBlackActivity.class));
                } else {
                    startActivity(new Intent(PaymentActivity.this, MerchantSelectActivity.class));
                }
            }
        }
    }

    private class ActivitySwitchCallbackImpl implements ActivityPresenter.Listener {
        @Override
        public void onActivitySwitch(ResponseModel.ActivitySwitch activitySwitch) {
            // Passes the switch status, the activity name and rate2 to ServiceSelectActivity.
            openServiceSelect(activitySwitch.getStatus(), activitySwitch.getActivityName(), activitySwitch.getRate2());
        }

        @Override
        public void onError(String reason) {
            // On error ServiceSelectActivity still opens, with status "01" and an empty name and
            // content.
            openServiceSelect("01", "", "");
        }
    }

    private void showErrorDialog(String msg, int sub) {
        // sub is the string resource for the confirm button. Confirming retries location through
        // the local startLocation, without the presenter's startLocation call; cancelling only
        // dismisses the dialog.
        DialogUtils.showTwoButtonDialog(this, CommonUtils.getStringResource(this, R.string.prompt), msg, CommonUtils.getStringResource(this, sub), CommonUtils.getStringResource(this, R.string.merchant_select_dialog_cancel), true, true,
                new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog dialog) { // 重试定位
                        startLocation();
                    }
                }, new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    // 整理省市区名称后查询地址
    public void updateAddress(String province, String city, String district) {
        //城市名称
        cityName = province;
        //地区名称
        districtName = city;
        // The values shift one level: province goes into cityName, city into districtName and
        // district into addressDetail, and these three fields are what loadDistricts receives.
        addressDetail = district;
        //将市字去掉
        if (cityName.endsWith("市")) {
            cityName = cityName.substring(0, cityName.length() - 1);
        }//哈密地区改成哈密市
        if (districtName.endsWith("哈密地区")) {
            districtName = "哈密市";
        }
        // The reply arrives in AddressCallbackImpl.onAddressPageResult, which continues the chain.
        addressPresenter.loadDistricts(cityName, districtName, addressDetail);
    }

    private void openServiceSelect(String newSwitch, String activityName, String activitySwitch) {
        // 打开服务费选择
        Bundle bundle = new Bundle();
        // The three values go under fixed keys in the bundle that ActivityStack passes when
        // opening ServiceSelectActivity.
        bundle.putString("service_activity_switch_code", newSwitch);
        bundle.putString("service_activity_switch_name", activityName);
        bundle.putString("service_activity_switch_content", activitySwitch);
        ActivityStack.getInstance().startActivityWithBundle(ServiceSelectActivity.class, bundle, false);
    }
}
