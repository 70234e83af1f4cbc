/*
 * Screen that lists the POS readers bound to the user and drives binding, exchanging, signing in
 * and unbinding them. On resume it calls presenter.initialize(); deviceListCallback receives the
 * bind-list result, parses it into DeviceBean rows, saves the serial numbers and picks which of
 * four panels is visible. Reader selection happens in BluetoothListActivity, and its result comes
 * back as a PosEvent on the EventBus, which stores pos and the operation type and fills the
 * pending-device panel. The confirm button then sends a command to the reader or binds the
 * exchanged device, and posOperateCallback chains attach, work-key load, key send and detach while
 * reusing one shared progress dialog.
 */
package com.jalberen.jft.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.DeviceAdapter;
import com.jalberen.jft.presenter2.PosDevicePresenter;
import com.jalberen.jft.presenter.DeviceInitPresenter;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备管理
 */
public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener, DeviceAdapter.OnDeviceActionListener {

    private ImageView backImage;
    private ImageView addImage;
    private TextView titleText;

    /**
     * Four alternative panels; switchState shows exactly one of them for each state it handles.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout notBindLayout;
    private RelativeLayout nextBindLayout;
    private RelativeLayout hasBindLayout;
    private ListView deviceListView;

    private Button goBindButton;
    private Button changeBindButton;
    private Button nextBindButton;

    private TextView deviceModelText;
    private TextView deviceSnText;
    private TextView bindTypeText;
    private TextView typeText;

    /**
     * Decrypted session token, checked for null before the confirm button acts on a reader.
     */
    private String token;
    private DeviceInitPresenter presenter;

    private DeviceAdapter adapter;
    /**
     * View states passed to switchState; the values only need to be distinct.
     */
    private final int STATE_LOADING = 0;
    private final int STATE_EMPTY = 1;
    private final int STATE_NOT_BOUND = 2;
    private final int STATE_BOUND = 3;

    /**
     * Set only by a PosEvent of bind or exchange type; the change-bind and confirm buttons read
     * it.
     */
    private BluetoothListActivity.PosOperateType posOperateType;
    private PosDevice pos;
    /**
     * Row bean taken from the exchange button's tag; later passed to presenter.bindDevice when an
     * exchange is confirmed.
     */
    private ResponseModel.DeviceBean exchangeDevice;
    /**
     * Single dialog instance shared by every callback; showProgressDialog creates it once and
     * reuses it afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the list view shows.
     */
    private List<ResponseModel.DeviceBean> deviceList = new ArrayList<>();

    /**
     * Starts true and is set back to true by the error callbacks; a PosEvent clears it, so
     * returning from reader selection skips the setActive(false) call in onResume.
     */
    private boolean needRefresh = true;
    /**
     * Set once the work key is loaded and the reader is being detached, so that detach does not
     * show the connection-failure dialog.
     */
    private boolean workKeyUpdated = false;

    // 查询设备绑定情况
    DeviceInitPresenter.StepListener deviceListCallback = new DeviceInitPresenter.StepListener() {
        // The bind list arrives here as text: records separated by commas, fields by '|'. It is
        // handled only when the text is non-empty and contains '|'; otherwise the visible state is
        // left as it was.
        @Override
        public void onStepError(String result) {
            AppLog.debug("PosList: " + result);
            if (!TextUtils.isEmpty(result) && result.contains("|")) {
                switchState(STATE_BOUND);

                deviceList.clear();
                // Example: "SN1|M1|T1,SN2" gives two records; the first sets serial, model and
                // bind time, the second only serial, so every other field becomes "".
                String[] devices = result.split(",");
                StringBuilder snSb = new StringBuilder();
                ResponseModel.DeviceBean deviceBean;
                for (String device : devices) {
                    String[] values = device.split("\\|");
                    if (values.length > 0) {
                        snSb.append(values[0]).append(",");

                        deviceBean = new ResponseModel.DeviceBean();
                        deviceBean.serialNumber = values[0];
                        // Fields past the split's length fall back to empty strings, so each bean
                        // ends up with seven non-null fields however many the record carried.
                        if (values.length > 1 && values[1] != null) {
                            deviceBean.posModel = values[1];
                        } else {
                            deviceBean.posModel = "";
                        }
                        if (values.length > 2 && values[2] != null) {
                            deviceBean.bindTime = values[2];
                        } else {
                            deviceBean.bindTime = "";
                        }
                        if (values.length > 3 && values[3] != null) {
                            deviceBean.handleStatus = values[3];
                        } else {
                            deviceBean.handleStatus = "";
                        }
                        if (values.length > 4 && values[4] != null) {
                            deviceBean.applyTime = values[4];
                        } else {
                            deviceBean.applyTime = "";
                        }
                        if (values.length > 5 && values[5] != null) {
                            deviceBean.actionType = values[5];
                        } else {
                            deviceBean.actionType = "";
                        }
                        if (values.length > 6 && values[6] != null) {
                            deviceBean.detailStatus = values[6];
                        } else {
                            deviceBean.detailStatus = "";
                        }

                        deviceList.add(deviceBean);
                    }
                }

                // Records a fixed status code in the application-wide attributes for the bound
                // case; onStepWarning writes a different code for the empty case.
                WalletApplication.getInstance().setAttribute("device_status_code", "00011");
                String snStr = snSb.toString();
                // Drops the trailing comma, e.g. "SN1,SN2," becomes "SN1,SN2"; an empty builder is
                // saved as-is because substring(0, -1) would throw.
                SpManager.savePosBindList(TextUtils.isEmpty(snStr) ? snStr : snStr.substring(0, snStr.length() - 1));
                // deviceList is the list the adapter was built with, so the refresh below redraws
                // the rows just parsed.
                adapter.setDevices(deviceList);
                adapter.notifyDataSetChanged();
            }
        }

        // Marks the no-device status; for result "0002" the saved serial list and the selected
        // reader attribute are also cleared before the empty panel shows.
        @Override
        public void onStepWarning(String result) {
            AppLog.debug("DeviceListResult: " + result);

            WalletApplication.getInstance().setAttribute("device_status_code", "00010");
            if (result.equals("0002")) {
                SpManager.clearPosBindList();
                WalletApplication.getInstance().setAttribute("selectPos", null);
            }

            switchState(STATE_EMPTY);
        }

        // Shows the failure text and the empty panel without touching the saved serial list or the
        // status attribute.
        @Override
        public void onStepFailed(String result) {
            AppLog.debug("DeviceListResult: " + result);

            ToastUtils.showToast(context, result, Toast.LENGTH_SHORT);
            switchState(STATE_EMPTY);
        }
    };

    // 设备操作回调
    DeviceInitPresenter.Listener posOperateCallback = new DeviceInitPresenter.Listener() {
        // Retries the flow: it marks the list for refresh, deactivates the presenter, shows the
        // work-key message and attaches the reader again. onCommandError does the same.
        @Override
        public void onError(String msg) {
            needRefresh = true;
            // Same call onResume makes when needRefresh is true.
            presenter.setActive(false);
            progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.getWorkKey));
            presenter.attachDevice(pos);
        }

        // Release, data and timeout errors only close the dialog and show the message; no retry is
        // started.
        @Override
        public void onReleaseError(String msg) {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCommandError(String msg) {
            needRefresh = true;
            presenter.setActive(false);
            progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.getWorkKey));
            presenter.attachDevice(pos);
        }

        @Override
        public void onDataError(String msg) {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
        }

        // Next step after attachDevice: the fetched key is pushed to the connected reader while
        // the dialog shows the updating message.
        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey workKey) {
            progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.updateWorkKey));
            presenter.sendWorkKey(pos, workKey);
        }

        @Override
        public void onTimeout(String msg) {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showToast(context, msg, Toast.LENGTH_LONG);
        }

        // Re-attaches the stored pos field, not the device passed in, so pos must already be set
        // by a PosEvent.
        @Override
        public void onDeviceAttached(PosDevice device) {
            progressDialog = showProgressDialog(CommonUtils.getStringResource(context, R.string.ConnectSuccess));
            presenter.attachDevice(pos);
        }

        // The dialog is always closed; the connection-failure prompt appears only while
        // workKeyUpdated is false, so the detach started by onInitialized stays silent.
        @Override
        public void onDeviceDetached(PosDevice device) {
            DialogUtils.dismissProgressDialog(progressDialog);
            if (!workKeyUpdated)
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.ConnectFail), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                    }
                });
        }

        // Saves the success time under "UpdateWorkKey_Time" in milliseconds and detaches only when
        // the reader is still connected.
        @Override
        public void onInitialized() {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showToast(context, CommonUtils.getStringResource(context, R.string.updateWorkKeySuccess), Toast.LENGTH_SHORT);
            SpManager.saveLong("UpdateWorkKey_Time", System.currentTimeMillis());

            if (pos != null && pos.isConnected()) {
                workKeyUpdated = true;
                presenter.detachDevice(pos);
            }
        }

        // After confirming the failure prompt the user is sent to MainActivity through
        // ActivityStack.
        @Override
        public void onReleased() {
            DialogUtils.dismissProgressDialog(progressDialog);
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.updateWorkKeyFail), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    ActivityStack.getInstance().startActivity(MainActivity.class);
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_manager;
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so PosEvents posted while another screen
        // is in front still reach this instance.
        EventBus.getDefault().register(this);
        token = SpManager.getDecryptedStringWithDefault("TOKEN_ID", "");
        // Concrete PosDevicePresenter held through the DeviceInitPresenter type; both callback
        // objects are handed to it here.
        presenter = new PosDevicePresenter(context, deviceListCallback, posOperateCallback);

        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.pos_bind));
        addImage = findViewById(R.id.image_add);


        loadingLayout = findViewById(R.id.getting_device_list);
        notBindLayout = findViewById(R.id.not_bind_device);
        nextBindLayout = findViewById(R.id.next_bind_device);
        hasBindLayout = findViewById(R.id.has_bind_device);

        goBindButton = findViewById(R.id.button_go_bind_device);
        changeBindButton = findViewById(R.id.button_change_bind_device);
        nextBindButton = findViewById(R.id.button_next_bind_device);

        deviceModelText = findViewById(R.id.device_model_tv);
        deviceSnText = findViewById(R.id.device_sn_tv);
        bindTypeText = findViewById(R.id.device_bind_type_tv);
        typeText = findViewById(R.id.type_text);
        deviceListView = findViewById(R.id.device_list);

        // Adapter shares deviceList; row button taps come back through onDeviceAction once
        // initData sets the listener.
        adapter = new DeviceAdapter(context, deviceList);
        deviceListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

        // All header and panel buttons go to onClick; row actions go to onDeviceAction.
        backImage.setOnClickListener(this);
        goBindButton.setOnClickListener(this);
        changeBindButton.setOnClickListener(this);
        nextBindButton.setOnClickListener(this);
        addImage.setOnClickListener(this);
        adapter.setOnDeviceActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When needRefresh is true (first start or after an error callback) the presenter is
        // deactivated before initialize; after a PosEvent its state is kept.
        if (needRefresh) {
            presenter.setActive(false);
        }
        presenter.initialize();
    }

    /**
     * Delivered on the main thread, so view updates are safe; fires on return from
     * BluetoothListActivity, before onResume runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosOperateEvent(final PosEvent event) {
        // Cleared even when the event carries no reader.
        needRefresh = false;
        pos = event.getPos();
        if (pos != null) {
            // Only bind and exchange fill the pending panel; a sign-in event only shows the
            // success toast and other types are ignored.
            if (BluetoothListActivity.PosOperateType.PosBind.equals(event.getPosOperateType()) || BluetoothListActivity.PosOperateType.PosExchange.equals(event.getPosOperateType())) {
                posOperateType = event.getPosOperateType();
                switch (posOperateType) {
                    case PosBind:
                        nextBindButton.setText("绑定");
                        break;
                    case PosExchange:
                        nextBindButton.setText("换机");
                        break;
                }

                deviceModelText.setText(pos.getModel().toString());
                deviceSnText.setText(pos.getSerialNumber());
                ResponseModel.GetDeviceType deviceType = event.getDeviceType();
                // The type label and message are set and the pending panel shown only when a
                // device type came with the event; without it the visible state does not change.
                if (deviceType != null) {
                    // Known type codes map to fixed labels; any other code leaves the label blank.
                    if ("2".equals(deviceType.getDeviceType())) {
                        bindTypeText.setText("押金设备");
                    } else if ("1".equals(deviceType.getDeviceType())) {
                        bindTypeText.setText("返机设备");
                    } else if ("5".equals(deviceType.getDeviceType())) {
                        bindTypeText.setText("双返设备");
                    } else if ("6".equals(deviceType.getDeviceType())) {
                        bindTypeText.setText("普通模式");
                    } else if ("10".equals(deviceType.getDeviceType())) {
                        bindTypeText.setText("押金自定义模式");
                    } else {
                        bindTypeText.setText("");
                    }
                    if (deviceType.getMessage() != null) {
                        typeText.setText(deviceType.getMessage());
                    } else {
                        typeText.setText("");
                    }

                    switchState(STATE_NOT_BOUND);
                }
            } else if (BluetoothListActivity.PosOperateType.PosSignIn.equals(event.getPosOperateType())) {
                ToastUtils.showToast(context, CommonUtils.getStringResource(context, R.string.updateWorkKeySuccess), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with initialize in onResume, so the presenter is released whenever the screen
        // leaves the foreground.
        presenter.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the shared dialog so it does not outlive the activity window.
        DialogUtils.dismissProgressDialog(progressDialog);
    }

    /**
     * The add icon is hidden in the empty state, shown in the bound state and left unchanged in
     * the other two.
     */
    private void switchState(int status) {
        switch (status) {
            case STATE_LOADING:
                loadingLayout.setVisibility(View.VISIBLE);
                notBindLayout.setVisibility(View.GONE);
                nextBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.GONE);
                break;
            case STATE_EMPTY:
                loadingLayout.setVisibility(View.GONE);
                notBindLayout.setVisibility(View.VISIBLE);
                nextBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
                break;
            case STATE_NOT_BOUND:
                loadingLayout.setVisibility(View.GONE);
                notBindLayout.setVisibility(View.GONE);
                nextBindLayout.setVisibility(View.VISIBLE);
                hasBindLayout.setVisibility(View.GONE);
                break;
            case STATE_BOUND:
                loadingLayout.setVisibility(View.GONE);
                notBindLayout.setVisibility(View.GONE);
                nextBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            // 绑定设备
            case R.id.button_go_bind_device: {
                // Every launch of the selection screen from here sets this attribute first;
                // startSignIn does not.
                WalletApplication.getInstance().setAttribute("only_connect_device", true);
                Intent intent = new Intent(this, BluetoothListActivity.class);
                intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosBind);
                startActivity(intent);
                break;
            }
            case R.id.button_change_bind_device: {
                WalletApplication.getInstance().setAttribute("only_connect_device", true);
                Intent intent = new Intent(this, BluetoothListActivity.class);
                // Reuses the type from the last PosEvent, so changing the reader repeats the same
                // bind or exchange.
                intent.putExtra(BluetoothListActivity.posOperateTypeKey, posOperateType);
                startActivity(intent);
                break;
            }

            case R.id.button_next_bind_device:
                // Acts only when a reader with a serial number came from a PosEvent and a token
                // exists.
                if (pos != null && pos.getSerialNumber() != null && token != null) {
                    switch (posOperateType) {
                        case PosBind:
                            // Bind sends the serial to the reader; progress and errors come back
                            // through posOperateCallback.
                            presenter.sendCommand(pos, pos.getSerialNumber());
                            break;
                        case PosExchange:
                            // exchangeDevice is the bean taken from the row's tag in onDeviceAction;
                            // it stays null if the exchange started without a tag.
                            presenter.bindDevice(exchangeDevice, pos.getSerialNumber());
                            break;
                    }
                }
                break;
            case R.id.image_add:
                // Looks for the first row whose action type is "2" and whose detail status is not
                // the text "null". If one is found, a confirm dialog runs before the bind screen
                // opens; the break keeps it to a single dialog. Example: rows with action types
                // "1" and "2" and detail "x" on the second show the prompt, while detail "null"
                // opens the bind screen directly.
                if (deviceList != null && deviceList.size() > 0) {
                    boolean isUntreated = false;
                    for (ResponseModel.DeviceBean bean : deviceList) {
                        if (bean.getActionType().equals("2") && !bean.getDetailStatus().equals("null")) {
                            isUntreated = true;
                            DialogUtils.showConfirmCancelDialog(this, "提示",
                                    getString(R.string.add_device_prompt),
                                    "确定", "取消", new DialogUtils.ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            startBindActivity();
                                        }
                                    }, new DialogUtils.CancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                            break;
                        }
                    }

                    if (!isUntreated) {
                        startBindActivity();
                    }
                } else {
                    startBindActivity();
                }

                break;
        }
    }

    /**
     * Same launch as the go-bind button: connection-only flag plus the bind operation type.
     */
    private void startBindActivity() {
        WalletApplication.getInstance().setAttribute("only_connect_device", true);
        Intent intent = new Intent(this, BluetoothListActivity.class);
        intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosBind);
        startActivity(intent);
    }

    /**
     * Creates the dialog on the first call; later calls change its message and show it again if
     * hidden. It returns the same instance each time, so callers assigning the result back to
     * progressDialog keep a single dialog.
     */
    private ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(context, message);
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        return progressDialog;
    }

    /**
     * sn is the serial of the row whose button was tapped; the view id picks the action.
     */
    @Override
    public void onDeviceAction(View view, String sn) {
        switch (view.getId()) {
            case R.id.button_Sign:
                // With no reader held, sign-in starts at once; with one held, it starts at once
                // only when isDefaultBatchNo accepts the reader's serial, otherwise after a
                // confirm dialog.
                if (pos != null) {
                    if (CommonUtils.isDefaultBatchNo(pos.getSerialNumber()))
                        startSignIn(sn);
                    else {
                        DialogUtils.showConfirmCancelDialog(context, CommonUtils.getStringResource(context, R.string.prompt),
                                CommonUtils.getStringResource(context, R.string.sign_comfirm),
                                CommonUtils.getStringResource(context, R.string.confirm),
                                CommonUtils.getStringResource(context, R.string.cancel),
                                dialog -> startSignIn(sn),
                                dialog -> {
                                });
                    }
                } else {
                    startSignIn(sn);
                }
                break;
            case R.id.button_exchange:
                // A tagged button starts a reader exchange and keeps the row bean for the later
                // bind; without a tag the detail screen opens with action 2 instead.
                if (view.getTag() != null) {
                    exchangeDevice = (ResponseModel.DeviceBean) view.getTag();
                    WalletApplication.getInstance().setAttribute("only_connect_device", true);
                    Intent intent = new Intent(this, BluetoothListActivity.class);
                    intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosExchange);
                    startActivity(intent);
                } else {
                    Intent rentIntent = new Intent(context, DeviceDetailActivity.class);
                    rentIntent.putExtra("device_sn", sn);
                    rentIntent.putExtra("action", 2);
                    context.startActivity(rentIntent);
                }
                break;
            case R.id.button_unbind:
                // Unbind is handled on the detail screen, opened with action 1 and the row serial.
                Intent rentIntent = new Intent(context, DeviceDetailActivity.class);
                rentIntent.putExtra("device_sn", sn);
                rentIntent.putExtra("action", 1);
                context.startActivity(rentIntent);
                break;
        }
    }

    /**
     * Passes the row serial under selectedSnKey with the sign-in type; the PosEvent that results
     * only triggers the success toast.
     */
    private void startSignIn(String sn) {
        Intent intent = new Intent(context, BluetoothListActivity.class);
        intent.putExtra(BluetoothListActivity.posOperateTypeKey, BluetoothListActivity.PosOperateType.PosSignIn);
        intent.putExtra(BluetoothListActivity.selectedSnKey, sn);
        startActivity(intent);
    }
}
