/*
 * Lets the user pick between the T+0 and T+1 options for card swipes, stores that pick, and shows
 * the daily start and end times that a presenter returns. initViews first reads the account
 * profile, the T+0 permission and the stored pick, then initView draws the two choice icons from
 * them. A tap on either icon starts a thread that only posts a message to the handler. The
 * handler's handleMessage then updates the icons and the ISBRUSH_TRADE preference. The presenter
 * listener fills the time labels when data arrives.
 */
package com.jalberen.jft.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.BrushTypePresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.presenter2.BrushTypePresenterImpl;

public class BrushOpenActivity extends BaseActivity implements View.OnClickListener {

    // view
    private ImageView imageT0;
    private ImageView imageT1;
    private TextView titleText;
    private ImageView imageBack;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView allowT0Text;

    /**
     * Holds only the most recent tap thread; each tap on an option replaces it with a new thread.
     */
    private Thread workThread;
    private BrushTypePresenter brushInfoTask;
    /**
     * Read from the application-wide attributes; initViews reads its bank card count to decide
     * between cardState 0 and 1.
     */
    private ResponseModel.AccountProfile accountProfile;

    /**
     * brushOn is the T+0 pick that the icons start from; hasBrushCard says whether T+0 is
     * permitted at all.
     */
    private boolean brushOn = true;
    private boolean hasBrushCard = false;
    private final int valueZero = 0;
    private final int valueOne = 1;
    private String token = null;

    // 0: 已绑定银行卡, 1: 未绑定银行卡
    private int cardState = 0;

    @Override
    protected void initViews() {
        // Every flag is read here before initView runs, because initView picks icons and the
        // hint's visibility from hasBrushCard and brushOn.
        accountProfile = WalletApplication.getInstance().getAttribute("UPDATE_ACCOUNT_PROFILE");
        token = SpManager.getDecryptedStringWithDefault("TOKEN_ID", "");
        // The listener writes to startTimeText and endTimeText, which initView assigns at the end
        // of this method.
        brushInfoTask = new BrushTypePresenterImpl(this, brushCallback);
        brushInfoTask.loadBrushType(token);

        // BNKCRDCOUNT: 已绑定银行卡数量
        if (accountProfile.getBNKCRDCOUNT() == 0) {
            // With zero bound cards, T+0 is never permitted, and cardState 1 makes a T+0 tap offer
            // the bank card binding screen instead of a plain refusal.
            hasBrushCard = false;
            cardState = 1;
        }
        else {
            // With at least one card, permission comes from the IS_BRUSH_T0 attribute, and
            // cardState 0 makes a refused T+0 tap show only the not-allowed notice.
            hasBrushCard = (Boolean) WalletApplication.getInstance().getAttribute("IS_BRUSH_T0");
            cardState = 0;
        }
        AppLog.debug("[BrushOpenActivity]isBrush: " + WalletApplication.getInstance().getAttribute("ISBRUSH"));
        // This attribute only gives a default; the ISBRUSH_TRADE preference on the next line
        // replaces it whenever a value has been stored.
        if ("即刷即到".equals(WalletApplication.getInstance().getAttribute("ISBRUSH"))) {
            brushOn = true;
        } else {
            brushOn = false;
        }
        brushOn = SpManager.getBoolean("ISBRUSH_TRADE", brushOn);
        AppLog.debug("状态：" + hasBrushCard + "  " + brushOn);
        initView();
    }

    private void initView() {
        imageT0 = findViewById(R.id.image_t0);
        imageT1 = findViewById(R.id.image_t1);
        titleText = findViewById(R.id.text_title);
        imageBack = findViewById(R.id.image_back);
        startTimeText = findViewById(R.id.text_time_start);
        endTimeText = findViewById(R.id.text_time_end);
        allowT0Text = findViewById(R.id.text_allow_t0);

        titleText.setText(CommonUtils.getStringResource(context, R.string.brush_title));
        AppLog.debug("IsCardStart: " + cardState);

        // When T+0 is not permitted, the screen always opens on T+1 and shows the hint, whatever
        // brushOn says.
        if (!hasBrushCard) {
            // 不允许T+0
            imageT1.setImageResource(R.drawable.icon_choose);
            imageT0.setImageResource(R.drawable.icon_not_choose);
            imageT0.setClickable(true);
            allowT0Text.setVisibility(View.VISIBLE);      // 显示不允许T+0的提示
            // Stores false so that the preference matches the T+1 icon shown here.
            SpManager.getPrefs().edit().putBoolean("ISBRUSH_TRADE", false).apply();
        }
        else {
            // 已选择T+0
            if (brushOn) {
                imageT0.setImageResource(R.drawable.icon_choose);
                imageT1.setImageResource(R.drawable.icon_not_choose);
                imageT0.setClickable(true);
                allowT0Text.setVisibility(View.GONE);     // 隐藏不允许T+0的提示
            }
            // 已选择T+1
            else {
                imageT1.setImageResource(R.drawable.icon_choose);
                imageT0.setImageResource(R.drawable.icon_not_choose);
                imageT0.setClickable(true);
                allowT0Text.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void initData() {
        imageT0.setOnClickListener(this);
        imageT1.setOnClickListener(this);
        imageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two option taps differ only in the message code they post: 0 for T+0 and 1 for T+1.
        switch (view.getId()) {
            case R.id.image_t0:
                // 选择T+0
                workThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The code in what selects the branch in handleMessage; the thread does
                        // nothing else.
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                });
                workThread.start();
                break;
            case R.id.image_t1:
                // 选择T+1
                workThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
                workThread.start();
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 has three branches. With one card and IS_BRUSH_T0 false, T+0 is refused with
            // a notice. With zero cards, the user is offered card binding. Otherwise T+0 is
            // selected and saved. The two refusal branches both reset the screen to T+1 and store
            // false.
            switch (msg.what) {
                case 0:
                    AppLog.debug("IsCard: " + cardState);
                    // 不允许T+0, 提示无法开通
                    if (!hasBrushCard && cardState == 0) {
                        // The notice dialog only closes itself, and the icons and preference are
                        // reset to T+1 right after it is shown.
                        DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.brush_is_not_allow),
                                new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        imageT1.setImageResource(R.drawable.icon_choose);
                        imageT0.setImageResource(R.drawable.icon_not_choose);
                        SpManager.saveBoolean("ISBRUSH_TRADE", false);
                    }
                    // 未绑定银行卡, 提示前往绑卡
                    else if (!hasBrushCard && cardState == 1) {
                        // Confirm opens the bank card list and closes this screen; cancel only
                        // closes the dialog, and the screen stays on T+1.
                        DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt),
                                CommonUtils.getStringResource(context, R.string.brush_is_not_by_card),
                                CommonUtils.getStringResource(context, R.string.brush_yes),
                                CommonUtils.getStringResource(context, R.string.brush_not),
                                true, true, new DialogUtils.TwoButtonConfirmListener() {
                            @Override
                            public void onConfirm(ConfirmCancelDialog dialog) {
                                // 跳转到银行卡列表去绑卡
                                Intent intent = new Intent(context, BankCardListActivity.class);
                                // The bank card list receives the extra biaozhi with the value
                                // more.
                                intent.putExtra("biaozhi", "more");
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        }, new DialogUtils.TwoButtonCancelListener() {
                            @Override
                            public void onCancel(ConfirmCancelDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        imageT1.setImageResource(R.drawable.icon_choose);
                        imageT0.setImageResource(R.drawable.icon_not_choose);
                        SpManager.saveBoolean("ISBRUSH_TRADE", false);
                    }
                    else {
                        // Reached only when hasBrushCard is true, so the T+0 pick is both shown
                        // and saved.
                        SpManager.saveBoolean("ISBRUSH_TRADE", true);
                        imageT0.setImageResource(R.drawable.icon_choose);
                        imageT1.setImageResource(R.drawable.icon_not_choose);            // 选择T+0
                    }
                    break;
                case 1:
                    // 选择T+1
                    SpManager.saveBoolean("ISBRUSH_TRADE", false);
                    // A T+1 tap is always accepted, with no check on cards or permission.
                    imageT1.setImageResource(R.drawable.icon_choose);
                    imageT0.setImageResource(R.drawable.icon_not_choose);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the two time callbacks act; the start, loaded and error callbacks do nothing.
     */
    BrushTypePresenter.Listener brushCallback = new BrushTypePresenter.Listener() {
        @Override
        public void onStart() {

        }
        
        @Override
        public void onBrushTypeUpdated(ResponseModel.GetBrushType brushType) {
            AppLog.debug("BrushStartTime: " + brushType.getBrushStartTime());
            String startTimeStr = brushType.getBrushStartTime();
            // Only a four-character value is formatted: for example, 0930 is split into 09 and 30
            // and shown as 09:30. Null or any other length leaves the label unchanged.
            if (startTimeStr != null && startTimeStr.length() == 4) {
                startTimeText.setText(startTimeStr.substring(0, 2) + ":" + startTimeStr.substring(2, 4));
            }
        }

        @Override
        public void onBrushTypeChanged(ResponseModel.GetBrushType brushType) {
            AppLog.debug("BrushEndTime: " + brushType.getBrushEndTime());
            String endTimeStr = brushType.getBrushEndTime();
            // Uses the same four-character rule as the start time: for example, 2230 becomes
            // 22:30.
            if (endTimeStr != null && endTimeStr.length() == 4) {
                endTimeText.setText(endTimeStr.substring(0, 2) + ":" + endTimeStr.substring(2, 4));
            }
        }
        
        @Override
        public void onBrushTypeLoaded(ResponseModel.GetBrushType brushType) {

        }

        @Override
        public void onError(String data) {

        }
    };
}
