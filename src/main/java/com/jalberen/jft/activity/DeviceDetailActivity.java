/*
 * Collects a text reason for a device serial number and submits it as an unbind or exchange
 * request, chosen by the EXTRA_ACTION value in the intent. initViews reads the serial and the
 * action before initView labels the right button from the action. A tap on that button checks the
 * text length and asks for confirmation in a two-button dialog; only after confirmation does it
 * call submitRequest. The presenter reports back through bindListener, which shows a toast and
 * closes the screen a second later on success, or shows the error message on failure.
 */
package com.jalberen.jft.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.DeviceApplyPresenter;
import com.jalberen.jft.presenter2.DeviceUnbindingPresenter;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in initViews; without it deviceSn stays null and is passed as null to the
     * request.
     */
    public static final String EXTRA_DEVICE_SN = "device_sn";

    public static final String EXTRA_ACTION = "action";

    /**
     * Values for EXTRA_ACTION. A missing extra yields 0, so the button keeps its layout text and
     * submitRequest makes no request.
     */
    public static final int ACTION_BIND = 1;
    public static final int ACTION_EXCHANGE = 2;

    private static final String TAG = "DeviceDetailActivity";

    // view
    private TextView titleText;
    private ImageView backImage;
    private EditText infoEdit;
    private Button rightButton;

    // value
    private DeviceApplyPresenter bindTask;

    private int action;
    private String extraText;
    private String deviceSn = null;
    /**
     * Captured when the button is tapped and read later by submitRequest, after the user confirms.
     */
    private String inputInfo = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The extras are read only when an intent exists; otherwise action stays 0.
        if (intent != null) {
            deviceSn = intent.getStringExtra(EXTRA_DEVICE_SN);
            action = intent.getIntExtra(EXTRA_ACTION, 0);
        }
        initView();
    }

    private void initView() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.bind_info));

        rightButton = findViewById(R.id.button_right);
        // The button is always shown, but only actions 1 and 2 give it a label here.
        rightButton.setVisibility(View.VISIBLE);

        infoEdit = findViewById(R.id.edit_info);
        switch (action) {
            case ACTION_BIND:
                rightButton.setText(CommonUtils.getStringResource(context, R.string.bind_info_post));
                break;
            case ACTION_EXCHANGE:
                rightButton.setText(CommonUtils.getStringResource(context, R.string.exchange_info_post));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                // Leaving by back clears the isComeFromBluetooth attribute, as a confirmed submit
                // also does.
                WalletApplication.getInstance().setAttribute("isComeFromBluetooth",false);
                finish();
                break;
            case R.id.button_right:
                // Length is checked inclusively from 5 to 100 characters: 4 characters gives the
                // length toast, 5 or 100 open the dialog, and 101 gives the toast again.
                inputInfo = infoEdit.getText().toString();
                // 输入解绑内容
                if (inputInfo.length() >= 5 && inputInfo.length() <= 100) {
                    // 显示解绑确认提示框
                    DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt),
                            CommonUtils.getStringResource(context, R.string.unbindinginfo),
                            CommonUtils.getStringResource(context, R.string.unbinding_apply),
                            CommonUtils.getStringResource(context, R.string.cancel),true, true,
                            new DialogUtils.TwoButtonConfirmListener() {
                                @Override
                                public void onConfirm(ConfirmCancelDialog dialog) {
                                    // The dialog is closed before the request starts, and the
                                    // attribute is cleared after submitRequest returns.
                                    dialog.dismiss();
                                    submitRequest();
                                    WalletApplication.getInstance().setAttribute("isComeFromBluetooth",false);
                                }
                            }, new DialogUtils.TwoButtonCancelListener() {
                                @Override
                                public void onCancel(ConfirmCancelDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                else {
                    ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.unbinding_content_length), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    private void submitRequest() {

        // Each submit creates a new presenter bound to bindListener, replacing any earlier one.
        bindTask = new DeviceUnbindingPresenter(this, bindListener);

        switch (action) {
            case ACTION_BIND:
                // ACTION_BIND calls applyUnbind and ACTION_EXCHANGE calls applyExchange, and both
                // pass the entered text plus the device serial number. deviceSn may be null if no
                // EXTRA_DEVICE_SN was supplied.
                bindTask.applyUnbind(inputInfo, deviceSn);
                break;
            case ACTION_EXCHANGE:
                bindTask.applyExchange(inputInfo, deviceSn);
                break;
            default:
                break;
        }
    }

    /**
     * onStart reports a bind and onComplete reports an exchange, and both close the screen;
     * onError leaves the screen open so the user can retry.
     */
    private DeviceApplyPresenter.Listener bindListener = new DeviceApplyPresenter.Listener() {
        @Override
        public void onStart() {
            // 提交绑定信息成功
            ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.bind_info_post_success));
            // Closing is delayed by 1000 ms, so the success toast is shown before the screen goes
            // away.
            new Handler().postDelayed(() -> finish(), 1000);
        }

        @Override
        public void onComplete() {
            // 提交换机信息成功
            ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.exchange_info_post_success));
            new Handler().postDelayed(() -> finish(), 1000);
        }

        @Override
        public void onError(String message) {
            // 请求失败
            ToastUtils.show(context, message);
        }
    };
}
