/*
 * Lets the user type a phone number, pick a recharge face value from a grid, and start a
 * phone-recharge payment. Each text change sets phoneExists (exactly 11 characters), rebuilds the
 * price grid and restyles the recharge button. Grid clicks set selectedIndex and phoneValue and
 * rebuild the grid. The button checks the number and sends it with the value to the query helper,
 * whose callback builds a PhoneRechargeModel and passes it to startTrade. startTrade stores the
 * trade in application attributes, then opens the device picker if no POS device is selected, or
 * the trade screen directly.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.PhonePriceAdapter;
import com.jalberen.jft.presenter.QueryPresenter;
import com.jalberen.jft.presenter2.PhoneRechargeHelper;
import com.jalberen.jft.model.PhoneModel;
import com.jalberen.jft.model.PhoneRechargeModel;
import com.jalberen.jft.model.TradeType;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动充值
 */
public class PhoneRechargeActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "PhoneRechargeActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etPhoneNumber;
    private GridView gridPrice;
    private Button btnRecharge;
    private TextView tvHint;

    private String phoneNumber;// 手机号
    /**
     * Default "50" is the value the grid click handler gives position 0, which is also the default
     * selectedIndex, so a recharge without any grid click uses the first entry.
     */
    private String phoneValue = "50";// 手机面值
    private boolean priceEnabled = true;

    /**
     * Index that getPhoneModel marks as selected; only the grid click handler assigns it, and only
     * with 0 to 3.
     */
    private int selectedIndex;//选中索引
    /**
     * True only while the input is exactly 11 characters long; no digit check happens here.
     */
    private boolean phoneExists;//手机号是否为11位
    private List<PhoneModel> phoneModels;// 存储模型数据
    private PhonePriceAdapter priceAdapter;
    private String lastPhoneNumber;

    /**
     * Assigned in initViews with rechargeCallback as its listener.
     */
    private QueryPresenter rechargeService; // 移动充值请求服务

    /**
     * Receives the result of the recharge query. Both the success and error paths go on to
     * startTrade, but only the success path sets a card ID on the model, and only a model with a
     * card ID starts the trade.
     */
    QueryPresenter.Listener rechargeCallback = new QueryPresenter.Listener() {
        @Override
        public void onQuerySuccess(String cardId) {
            // phoneNumber and phoneValue are read when the reply arrives, not when the request was
            // sent, so edits made in between go into the model.
            PhoneRechargeModel model = new PhoneRechargeModel();
            model.setPhoneRecharge(true);
            model.setPhoneNumber(phoneNumber);
            model.setPhoneValue(phoneValue);
            model.setCardID(cardId);
            startTrade(model);
        }

        @Override
        public void onQueryError(String errorMsg) {
            // Shows the error; the model built here has no card ID, so startTrade starts no trade.
            DialogUtils.showConfirmDialog(context, errorMsg, null);

            PhoneRechargeModel model = new PhoneRechargeModel();
            model.setPhoneRecharge(true);
            model.setPhoneNumber(phoneNumber);
            model.setPhoneValue(phoneValue);
            startTrade(model);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_recharge;
    }

    @Override
    protected void initViews() {
        if (WalletApplication.getInstance().getAttribute("IS_BRUSH_T0") != null) {
            boolean IS_BRUSH_T0 = (boolean) WalletApplication.getInstance().getAttribute("IS_BRUSH_T0");
        }

        // Reads the saved ISBRUSH_TRADE flag, defaulting to whether the app attribute ISBRUSH
        // equals 即刷即到, and stores it as the application attribute trade_type.
        boolean isBrush = SpManager.getBoolean("ISBRUSH_TRADE", "即刷即到".equals(WalletApplication.getInstance().getAttribute("ISBRUSH")));
        WalletApplication.getInstance().setAttribute("trade_type", isBrush);
        // Views must be found before the grid refresh and button update below, which use
        // gridPrice, btnRecharge and tvHint.
        findViews();
        PhoneRechargeActivity.this.refreshPriceGrid();// 刷新金额

        etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // phoneExists is still false at this point, so the button starts in its unchargeable style
        // whatever the field holds.
        phoneNumber = etPhoneNumber.getText().toString();
        updateRechargeButton(phoneNumber);

        rechargeService = new PhoneRechargeHelper(context, rechargeCallback);

    }

    /**
     * Builds a new model list and a new adapter on every call instead of updating the old ones, so
     * each text change or grid click redraws the whole grid from phoneExists and selectedIndex.
     */
    private void refreshPriceGrid() {// 刷新价格列表
        phoneModels = new ArrayList<>();
        phoneModels = getPhoneModel();
        priceAdapter = new PhonePriceAdapter(PhoneRechargeActivity.this, phoneModels);
        gridPrice.setAdapter(priceAdapter);
    }

    private List<PhoneModel> getPhoneModel() {

        // Pairs price[i] with real_price[i], so the real_price array needs at least as many
        // entries as price. Example: with an 11-character number and selectedIndex 1, item 1 is
        // exist and selected and the rest exist but unselected; with any other length every item
        // is neither.
        List<PhoneModel> list = new ArrayList<>();
        String[] price = getResources().getStringArray(R.array.price);
        String[] realPrice = getResources().getStringArray(R.array.real_price);
        for (int i = 0; i < price.length; i++) {
            PhoneModel model = new PhoneModel();
            String amount = price[i];
            String realAmount = realPrice[i];
            model.setmPrice(amount);
            model.setmRealPrice(realAmount);
            if (phoneExists) {// 如果有手机号码
                model.setExist(true);
                if (selectedIndex == i) {// 选中状态，那么设置为true
                    model.setSelect(true);
                } else {
                    model.setSelect(false);
                }
            } else {
                model.setExist(false);
                model.setSelect(false);
            }
            list.add(model);
        }

        return list;
    }

    private void findViews() {
        ivBack = findViewById(R.id.image_back);
        tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(getResources().getString(R.string.phone_recharge));
        etPhoneNumber = findViewById(R.id.edit_phone_number);
        gridPrice = findViewById(R.id.grid_view);// 金额
        btnRecharge = findViewById(R.id.button_yes);
        tvHint = findViewById(R.id.text_hint);
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(this);

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                AppLog.info(TAG, "s:" +s+ "\n");
                // Example: a 10-character entry clears phoneExists and shows no item as available;
                // typing one more character sets it and the selection reappears. Any 11 characters
                // count, digits or not.
                int length = s.length();
                if (length != 11) {
                    phoneExists = false;
                } else {
                    phoneExists = true;
                }
                AppLog.info(TAG, "isExist:" + phoneExists + "\n");
                phoneNumber = s.toString();
                PhoneRechargeActivity.this.refreshPriceGrid();// 刷新价格列表
                updateRechargeButton(phoneNumber);
            }
        });

        gridPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 价格列表选中事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0 to 3 leave selectedIndex and phoneValue as they were, though
                // the grid is still rebuilt. These values are fixed here, apart from the price
                // resource arrays.
                switch (position) {
                    case 0:
                        selectedIndex = 0;
                        phoneValue = "50";
                        break;
                    case 1:
                        selectedIndex = 1;
                        phoneValue = "100";
                        break;
                    case 2:
                        selectedIndex = 2;
                        phoneValue = "300";
                        break;
                    case 3:
                        selectedIndex = 3;
                        phoneValue = "500";
                        break;
                }
                AppLog.info(TAG, "isSelect:" + selectedIndex + "\n");
                PhoneRechargeActivity.this.refreshPriceGrid();

            }
        });
    }

    /**
     * Only phoneExists decides the style; the phoneNumber argument is not read.
     */
    private void updateRechargeButton(String phoneNumber) {
        if (!phoneExists) {// 判断手机号码
            btnRecharge.setBackgroundResource(R.drawable.button_uncharge);
            tvHint.setTextColor(getResources().getColor(R.color.price_not));
        } else {
            btnRecharge.setBackgroundResource(R.drawable.button_out_login);
            tvHint.setTextColor(getResources().getColor(R.color.price_yes));

            // The click listener is attached only on this branch, so the button ignores taps until
            // an 11-character number has been entered; once attached it stays, and onClick screens
            // the number again with isMobileNumber.
            btnRecharge.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.button_yes:

                // A stricter check than the length test; only a number it accepts goes to the
                // recharge query, whose reply comes back through rechargeCallback.
                if (CommonUtils.isMobileNumber(phoneNumber)) {
                    rechargeService.requestQuery(phoneNumber, phoneValue);
                } else {
                    String mContent = CommonUtils.getStringResource(context, R.string.please_input_Correct_phone_no);
                    DialogUtils.showConfirmDialog(context, mContent, null);
                }
                break;
        }
    }

    /**
     * Request code for the device picker opened in startTrade, matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_DEVICE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user picks a device the trade screen opens; startTrade already stored the
        // trade attributes before the picker was shown.
        if (requestCode == REQUEST_SELECT_DEVICE && resultCode == RESULT_OK) {
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        }
    }

    //交易金额格式化
    private String formatTradeAmount(String amount) {
        String transAmt = null;
        if (amount.length() == 2) {
            transAmt = "00000000" + amount + "00";
        } else if (amount.length() == 3) {
            transAmt = "0000000" + amount + "00";
        }
        return transAmt;
    }

    //开始交易
    private void startTrade(PhoneRechargeModel phoneRechargeModel) {
        // Without the card ID from the recharge query there is no order to pay.
        if (phoneRechargeModel.getCardID() == null) {
            return;
        }
        // Example: value "100" stores TradeSum "￥：100" and tradeAmount "000000010000".
        WalletApplication.getInstance().setAttribute("TradeSum", "￥：" + phoneRechargeModel.getPhoneValue());
        WalletApplication.getInstance().setAttribute("tradeAmount", formatTradeAmount(phoneRechargeModel.getPhoneValue()));

        WalletApplication.getInstance().setAttribute("PhoneRecharge", phoneRechargeModel);
        WalletApplication.getInstance().setAttribute("swipe_trade_type", TradeType.PHONE_RECHARGE);

        // With no selectPos device held by the application, the user picks one first and the
        // result comes back to onActivityResult.
        PosDevice posDevice = WalletApplication.getInstance().getAttribute("selectPos");

        if(posDevice == null) {
            Intent intent = new Intent(context, BluetoothListActivity.class);
            intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.Recharge);
            startActivityForResult(intent, REQUEST_SELECT_DEVICE);
        } else {
            ActivityStack.getInstance().startActivity(TradeActivity.class);
        }
    }
}
