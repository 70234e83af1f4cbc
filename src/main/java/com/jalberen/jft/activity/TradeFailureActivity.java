/*
 * Shows the result screen for a failed card transaction: the masked card number and the amount
 * come from the launching intent, an optional error message fills the error text, and the selected
 * POS and saved POS bind list are cleared. initViews reads the two trade extras before findViews
 * because findViews formats them into the views, and initData then wires the back image and the
 * confirm button. Both buttons and the system back key leave the screen, either by closing the top
 * three activities for lottery trades or by restarting the main screen over an emptied stack.
 */
package com.jalberen.jft.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.TradeType;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;

public class TradeFailureActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ERROR_MSG = "error_msg";

    private ImageView backImage;
    private TextView titleText;
    private Button confirmButton;
    private TextView cardNumText;
    private TextView cashNumText;
    private TextView msgText;
    private TextView errorText;

    private String errorMsg;
    private String tradePan;
    private String tradeAmount;

    @Override
    protected void initViews() {
        // Read before findViews runs, because findViews masks the card number and parses the
        // amount from these two fields.
        tradePan = getIntent().getStringExtra("tradePan");
        tradeAmount = getIntent().getStringExtra("tradeAmount");

        findViews();
        errorMsg = getIntent().getStringExtra(EXTRA_ERROR_MSG);

        msgText.setText("交易失败!");
        // The error text view keeps its layout default unless a non-empty message was passed.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        }

        // Dropping the chosen POS and the saved bind list means the next trade starts with no
        // device selected.
        WalletApplication.getInstance().setAttribute("selectPos", null);
        SpManager.clearPosBindList();

        AppLog.debug("交易失败的卡号和金额： " + CommonUtils.maskBankCard(tradePan) + "  " + tradeAmount);
    }

    // 初始化控件
    private void findViews() {
        // 标题栏
        backImage = findViewById(R.id.image_back);
        backImage.setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.btn_trade));

        // 确定按钮
        confirmButton = findViewById(R.id.confirm_btn);
        // 卡号
        cardNumText = findViewById(R.id.card_num_tv);
        cardNumText.setText(CommonUtils.maskBankCard(tradePan));
        // 金额
        cashNumText = findViewById(R.id.cash_num_tv);
        // The amount arrives in minor units whose last two digits are the decimals: "0000010050"
        // gives parseInt("00000100") = 100, then "100.50"; parseInt also strips the leading zeros.
        String realMoney = Integer.parseInt(tradeAmount.substring(0, tradeAmount.length() - 2)) + "." + tradeAmount.substring(tradeAmount.length() - 2);
        cashNumText.setText(realMoney);

        msgText = findViewById(R.id.msg_tv);
        errorText = findViewById(R.id.error_tv);
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:// 确定点击
            case R.id.image_back:// 返回按钮
                // For a lottery trade, read from the "swipe_trade_type" application attribute,
                // only the top three activities in the stack are finished; any other type starts
                // MainActivity and finishes the whole stack.
                TradeType type = WalletApplication.getInstance().getAttribute("swipe_trade_type");
                if (type != null && type == TradeType.LOTTERY) {
                    ActivityStack.getInstance().finishFromTop(3);
                } else {
                    ActivityStack.getInstance().startActivity(MainActivity.class);
                    ActivityStack.getInstance().finishAll();
                    finish();
                }
                break;

        }
    }

    // 在交易失败界面,点击系统返回按钮回到主界面
    @Override
    public void onBackPressed() {
        // After the default back handling, the main screen is started and every stacked activity
        // is finished, so back leads to the main screen rather than into the payment flow.
        super.onBackPressed();

        ActivityStack.getInstance().startActivity(MainActivity.class);
        ActivityStack.getInstance().finishAll();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_failure;
    }
}
