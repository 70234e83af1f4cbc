/*
 * Shows the success screen of a card trade: the masked card number and the amount come from intent
 * extras, with finish, back and view-details actions. Both extras are read before findViews, which
 * formats them, and the amount is left unformatted when that extra is missing. Finish and back
 * close the top three activities for lottery trades or restart the main screen otherwise; view
 * details opens the trade list on top.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.TradeType;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;

/**
 * 交易成功界面
 */
public class TradeSuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView titleText;
    private TextView confirmButton;// 完成按钮
    private TextView viewDetailButton;// 查看交易明细
    private TextView cardNumText;
    private TextView cashNumText;
    private String tradePan;
    private String tradeAmount;

    @Override
    protected void initViews() {
        // Both extras must be set before findViews, which displays them.
        tradePan = getIntent().getStringExtra("tradePan");
        tradeAmount = getIntent().getStringExtra("tradeAmount");

        findViews();
    }

    // 初始化控件
    private void findViews() {
        // 标题栏
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.btn_trade));

        // 银行卡号
        cardNumText = findViewById(R.id.card_num_tv);
        cardNumText.setText(CommonUtils.maskBankCard(tradePan));
        // 所交易的金额
        cashNumText = findViewById(R.id.cash_num_tv);
        // 金额末两位为小数
        AppLog.debug("TradeAmount: " + tradeAmount);
        if (tradeAmount != null) {
            // The last two digits are the decimals: "0000010050" gives parseInt("00000100") = 100,
            // then "100.50".
            String realMoney = Integer.parseInt(tradeAmount.substring(0, tradeAmount.length() - 2)) + "."
                    + tradeAmount.substring(tradeAmount.length() - 2);
            cashNumText.setText(realMoney);
        }

        // 完成按钮
        confirmButton = findViewById(R.id.confirm_btn);
        // 查看交易明细
        viewDetailButton = findViewById(R.id.view_trade_detail);
    }

    @Override
    protected void initData() {
        // 返回按钮点击事件处理
        backImage.setOnClickListener(this);
        // 确定按钮点击事件处理
        confirmButton.setOnClickListener(this);

        viewDetailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:// 确定点击
            case R.id.image_back:// 返回按钮
                TradeType type = WalletApplication.getInstance().getAttribute("swipe_trade_type");
                // Lottery trades only pop the top three activities; other trade types start
                // MainActivity and finish the whole stack.
                if (type != null && type == TradeType.LOTTERY) {
                    ActivityStack.getInstance().finishFromTop(3);
                } else {
                    ActivityStack.getInstance().startActivity(MainActivity.class);
                    ActivityStack.getInstance().finishAll();
                    finish();
                }
                break;
            case R.id.view_trade_detail:
                // This screen is not finished, so backing out of the list returns here.
                ActivityStack.getInstance().startActivity(TradeListActivity.class);
                break;
        }
    }

    // 在交易成功界面,点击系统返回按钮回到主界面
    @Override
    public void onBackPressed() {
        // After the default back handling the main screen is started and every stacked activity is
        // finished.
        super.onBackPressed();

        ActivityStack.getInstance().startActivity(MainActivity.class);
        ActivityStack.getInstance().finishAll();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_success;
    }
}
