/*
 * Shows the outcome of a card, QR-code or phone top-up trade from intent extras: a success or
 * failure icon and text, a hint, the trade type label with its content, and the amount. On failure
 * some response codes change the screen: "D3" prefixes the code to the hint, "57" shows the
 * settlement card button, a socket timeout or unknown error shows the details button, and "A0"
 * resets the saved terminal batch number. Project info is also requested through
 * presenter2.ProjectInfoPresenter, and the first returned advertisement is downloaded and shown
 * either in an AdDialog image or in the inline ad image. Finish and back lead to the main screen.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.ResponseModel.ProjectCommonInfo;
import com.jalberen.jft.model.ResponseModel.ProjectCommonInfo.AD;
import com.jalberen.jft.model.TerminalParams;
import com.jalberen.jft.presenter.ProjectInfoPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.dialog.AdDialog;

import java.util.ArrayList;

public class TradeResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for EXTRA_TRADE_TYPE; any other value leaves the type label empty, so only the type
     * content is shown.
     */
    public static final int TYPE_CONSUME_CARD = 1;// 刷卡消费
    public static final int TYPE_CONSUME_QRCODE = 2;// 扫码消费
    public static final int TYPE_PHONE_CHARGE = 3;// 手机充值

    public static final String EXTRA_TRADE_RESULT = "trade_result"; // 交易结果
    public static final String EXTRA_TRADE_CODE = "trade_code"; // 交易返回码
    public static final String EXTRA_TRADE_HINT = "trade_hint"; // 交易提示
    public static final String EXTRA_TRADE_TYPE = "trade_type"; // 交易类别
    public static final String EXTRA_TRADE_TYPE_CONTENT = "trade_type_content"; // 交易类别描述内容
    public static final String EXTRA_TRADE_AMOUNT = "trade_amount"; // 交易金额

    private ImageView resultIcon;
    private TextView resultText;
    private TextView hintText;
    private TextView typeText;
    private TextView amountText;
    private Button finishButton;
    private Button detailButton;
    private Button settleCardButton;//授权结算卡

    private ImageView adImage;

    /**
     * Created in initViews with projectCallback, whose Listener type belongs to the presenter
     * package rather than presenter2.
     */
    private com.jalberen.jft.presenter2.ProjectInfoPresenter projectRequest;
    private ProjectInfoPresenter.Listener projectCallback = new ProjectInfoPresenter.Listener() {
        @Override
        public void onProjectInfoLoaded(final ProjectCommonInfo result) {
            // The reply can arrive after the screen has closed; returning here keeps the callback
            // away from views of a dead activity.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            AppLog.debug("rsp = " + result.getRESULTLIST());
            // adData ends up true only when the result has a non-null, non-empty list; only its
            // first entry is used.
            boolean adData = (result != null);
            ArrayList<AD> adList = result.getRESULTLIST();
            adData &= (adList != null);
            adData = adData && (adList.size() > 0);
            if (adData) {
                final AD ad = adList.get(0);
                // Type "2" loads into the AdDialog's image view and type "3" into the inline
                // adImage; other types are ignored.
                if (ad.getAdvertisementType().equals("2")) {
                    AdDialog dialog = new AdDialog(context);
                    final ImageView adView = dialog.getAdImage();
                    downloadApk(ad.getPromotionImgURL(), ad.getFileName(), new DataCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            // The download finishes asynchronously, so the activity state is
                            // checked again before the image is bound.
                            if (isDestroyed() || isFinishing()) {
                                return;
                            }
                            BannerImageLoader.loadImage(context, result, adView, 0);
                            // Tapping the image opens the ad's link through openWebPage.
                            adView.setOnClickListener(view -> openWebPage(ad.getUrlLinkaddress()));
                            adView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            AppLog.error(errorMsg);
                        }
                    });
                } else if (ad.getAdvertisementType().equals("3")) {
                    downloadApk(ad.getPromotionImgURL(), ad.getFileName(), new DataCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            if (isDestroyed() || isFinishing()) {
                                return;
                            }
                            BannerImageLoader.loadImage(context, result, adImage, 0);
                            adImage.setOnClickListener(view -> openWebPage(ad.getUrlLinkaddress()));
                            adImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            AppLog.error(errorMsg);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final String errorMsg) {
            AppLog.debug("errorMsg = " + errorMsg);
        }
    };

    @Override
    protected void initViews() {
        // The presenter exists before any query, and findViews runs before the extras are read
        // because the extras are written into those views.
        projectRequest = new com.jalberen.jft.presenter2.ProjectInfoPresenter(this, projectCallback);
        findViews();

        // 获取传递参数，设置相关控件显示
        Intent intent = getIntent();
        if (intent != null) {
            // A missing result extra counts as failure, and a missing type (0) matches no case
            // below.
            boolean tradeSuccess = intent.getBooleanExtra(EXTRA_TRADE_RESULT, false);
            String tradeCode = intent.getStringExtra(EXTRA_TRADE_CODE);
            String tradeHint = intent.getStringExtra(EXTRA_TRADE_HINT);
            int tradeType = intent.getIntExtra(EXTRA_TRADE_TYPE, 0);
            String typeContent = intent.getStringExtra(EXTRA_TRADE_TYPE_CONTENT);
            String tradeAmount = intent.getStringExtra(EXTRA_TRADE_AMOUNT);

            if (tradeSuccess) {
                resultIcon.setImageResource(R.drawable.success_icon);
                // The hint stays hidden on success unless a non-empty hint was passed, which is
                // then shown in the base colour.
                hintText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tradeHint)) {
                    hintText.setTextColor(ContextCompat.getColor(context, R.color.base_color));
                    hintText.setText(tradeHint);
                    hintText.setVisibility(View.VISIBLE);
                }
                resultText.setText(R.string.trade_success);
                settleCardButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);

                // The success path also queries with "2", in addition to the "3" query made for
                // every result, so either ad slot can be filled.
                projectRequest.queryProjectInfo("1", "2");
            } else {
                WalletApplication.getInstance().removeAttribute("device_status_code");
                resultIcon.setImageResource(R.drawable.failure);
                String resultStr = getString(R.string.trade_failure);
                resultText.setText(resultStr);
                String hint = tradeHint;
                // With code "D3" and hint "X" the text becomes "D3:X"; other codes show the hint
                // alone.
                if ("D3".equals(tradeCode)) {
                    hint = tradeCode + ":" + hint;
                }
                hintText.setTextColor(ContextCompat.getColor(context, R.color.red));
                hintText.setText(hint);

                if (!TextUtils.isEmpty(tradeCode) && "57".equals(tradeCode)) {//提示进行授权结算卡操作
                    settleCardButton.setVisibility(View.VISIBLE);
                } else {
                    settleCardButton.setVisibility(View.GONE);
                }

                // The details button opens the trade list, where the outcome of a timed-out or
                // unknown trade can be checked.
                if (!TextUtils.isEmpty(tradeCode) && ("SocketTimeOutError".equals(tradeCode) || "UnknownError".equals(tradeCode))) {
                    //超时或未知错误，查询交易结果
                    detailButton.setVisibility(View.VISIBLE);
                } else {
                    detailButton.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(tradeCode) && "A0".equals(tradeCode)) {
                    AppLog.debug("MAC校验错误,需要重新签到");
                    WalletApplication.getInstance().setAttribute("selectPos", null);

                    // Terminal params are stored per POS serial number; the batch number is set to
                    // "000000" and the params are saved back under the same serial.
                    String pos_sn = SpManager.getDecryptedStringOrEmpty("Pos_Sn");
                    TerminalParams terminalParams = SpManager.getParams(pos_sn);
                    terminalParams.setBatNo("000000");
                    SpManager.saveParams(pos_sn, terminalParams);

                    AppLog.debug("MAC校验错误,清除POS签到标识");
                }
            }

            projectRequest.queryProjectInfo("1", "3");

            String typeStr = "";
            switch (tradeType) {
                case TYPE_CONSUME_CARD:// 消费刷卡
                    typeStr = getResources().getString(R.string.consume_card_num);
                    break;
                case TYPE_CONSUME_QRCODE:// 扫码消费
                    typeStr = getResources().getString(R.string.consume_qrcode);
                    break;
                case TYPE_PHONE_CHARGE:// 手机话费充值
                    typeStr = getResources().getString(R.string.consume_phone_charge);
                    break;
            }
            // The type label is built from the resource string for the type followed by the passed
            // content.
            typeText.setText(typeStr + typeContent);
            amountText.setText("金额:    " + tradeAmount);
        }
    }

    @Override
    protected void initData() {
        finishButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        settleCardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trade_result_finish:
            case R.id.image_back:
                finishToMain();
                break;
            case R.id.btn_auth_settle_card://授权结算卡,提示添加结算卡
                // The settlement card screen replaces this one instead of stacking on top of it.
                ActivityStack.getInstance().startActivity(AuthConsumeCardActivity.class);
                finish();
                break;
            case R.id.btn_trade_result_detail://查看交易明细，查询交易结果
                ActivityStack.getInstance().startActivity(TradeListActivity.class);
                finish();
                break;
        }
    }

    // 初始化控件
    private void findViews() {
        adImage = findViewById(R.id.iv_trade_result_ad);

        // 标题栏
        TextView title = findViewById(R.id.text_title);
        title.setText(CommonUtils.getStringResource(context, R.string.btn_trade));

        ImageView backImage = findViewById(R.id.image_back);
        backImage.setVisibility(View.VISIBLE);

        resultIcon = findViewById(R.id.iv_trade_result);
        resultText = findViewById(R.id.tv_trade_result);
        hintText = findViewById(R.id.tv_trade_result_hint);
        typeText = findViewById(R.id.tv_trade_result_type);
        amountText = findViewById(R.id.tv_trade_result_amount);
        finishButton = findViewById(R.id.btn_trade_result_finish);
        detailButton = findViewById(R.id.btn_trade_result_detail);
        settleCardButton = findViewById(R.id.btn_auth_settle_card);//授权结算卡
    }

    // 交易完成后，无论按返回键或完成按钮，都需回到主界面
    private void finishToMain() {
        // The main screen is started, then the stack and this activity are finished, so only the
        // main screen remains.
        ActivityStack.getInstance().startActivity(MainActivity.class);
        ActivityStack.getInstance().finishAll();
        finish();
    }

    // 监听返回按钮，需回到主界面
    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour is replaced entirely by the return to
        // the main screen.
        finishToMain();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_result;
    }
}
