/*
 * Lists nearby POS devices found over Bluetooth, connects to one the user taps or one whose name
 * tail matches the passed serial number, and then, based on the operation type from the intent,
 * posts the result over EventBus, returns a result or shows a dialog. initViews reads the intent,
 * the stored bind list and the application's "selectPos" attribute, and builds the presenter with
 * three listener objects. Scan callbacks fill the shared device list behind the adapter.
 * connectDevice attaches after a short delay and arms a 60-second ticker. The attach callback
 * queries the device type, and onDeviceTypeLoaded then runs handleSelectedDevice on the connected
 * device. onPause stops the session and cancels the ticker.
 */
package com.jalberen.jft.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.adapter.BluetoothDeviceAdapter;
import com.jalberen.jft.presenter.DeviceSessionPresenter;
import com.jalberen.jft.presenter2.DeviceSessionPresenterImpl;
import com.jalberen.jft.model.PosEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.CountdownTicker;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.bluetooth.BluetoothPosDevice;
import com.torrofen.devicelibrary.utils.BluetoothController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private DeviceSessionPresenter presenter;
    private BluetoothDeviceAdapter deviceAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place (clear, add) and
     * followed by notifyDataSetChanged rather than replaced; its order is the position that
     * onItemClick receives.
     */
    private List<PosDevice> devices = new ArrayList<>();
    private TextView titleView;
    private ImageView backImage;
    private TextView updateView;
    private ListView deviceListView;
    private ProgressBar scanProgress;
    private TextView scanStatus;
    private ProgressDialog progressDialog;
    private PosOperateType operateType;
    /**
     * Never null once initViews has run; an empty value turns off serial auto-matching and is
     * compared with device serials in the PosSelect and PosSignIn branches.
     */
    private String selectedSn;
    /**
     * Starts as the application attribute "selectPos", is replaced in onDeviceAttached, and is the
     * device used by onDeviceTypeLoaded and onWorkKeyLoaded.
     */
    public PosDevice connectedPos;
    /**
     * Collects the operate type, the attached device and the loaded device type, and is posted
     * over EventBus in several success branches.
     */
    private PosEvent posEvent;
    private LinearLayout settingLayout;
    private TextView settingText;

    /**
     * Started for each connection attempt and cancelled on attach, on detach and in onPause; when
     * it runs out it only dismisses the progress dialog.
     */
    private CountdownTicker connectTimer;
    /**
     * Serial numbers are looked up by substring search (indexOf); when this is empty, onResume in
     * bind, exchange and swipe modes calls pauseSession instead of scanning.
     */
    private String boundList = "";
    /**
     * Reset to false right before each attach; while false, a detach shows the connection-failed
     * dialog.
     */
    private boolean connectAborted = false;
    /**
     * Set after the first serial auto-match and not cleared again, so an activity instance
     * auto-connects at most once, even across rescans.
     */
    private boolean autoConnected = false;
    public static String posOperateTypeKey = "pos_operate_type";
    public static String selectedSnKey = "selected_sn";
    /**
     * Set when a refresh arrives while discovery is running; the scan-finished callback clears it
     * and starts a new scan.
     */
    private boolean scanPending;
    /**
     * checkLocationPermission passes the literal 613, which equals this constant, so results
     * arrive in the matching case of onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 613;

    /**
     * Passed through the intent as a Serializable; Recharge has no case in onResume, so that mode
     * does not scan automatically.
     */
    public enum PosOperateType {

        PosSwipeCard,  //刷卡
        PosSelect, //选pos
        PosSignIn,  //签到
        PosBind,  //绑定pos
        Recharge, //充值
        PosExchange //设备更换
    }

    @Override
    protected void initViews() {
        //获取跳转参数
        operateType = (PosOperateType) getIntent().getSerializableExtra(posOperateTypeKey);
        selectedSn = getIntent().getStringExtra(selectedSnKey);
        // Normalised to "" so the selectedSn.equals calls later cannot hit a null receiver.
        if (TextUtils.isEmpty(selectedSn)) {
            selectedSn = "";
        }
        connectedPos = WalletApplication.getInstance().getAttribute("selectPos");
        boundList = SpManager.getPosBindList();
        AppLog.debug("mPosBindList = " + boundList);
        AppLog.debug("mConnectedPos = " + connectedPos);
        posEvent = new PosEvent();
        posEvent.setPosOperateType(operateType);
        presenter = new DeviceSessionPresenterImpl(context, scanListener, bindListener, connectListener);

        findViews();
        // Total of 60 * 1000 = 60000 ms, ticking every 1000 ms, so onSecondsRemaining fires about
        // 60 times per attempt.
        connectTimer = new CountdownTicker(60 * 1000, 1000);
        connectTimer.setCallback(timerListener);
    }

    private void findViews() {
        backImage = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText(""+ getResources().getString(R.string.bluetoothlist));
        updateView = findViewById(R.id.cus_text);
        updateView.setVisibility(View.VISIBLE);
        // The refresh icon is looked up by resource name at runtime rather than through a
        // generated R constant.
        int drawableId = getResources().getIdentifier("icon_update", "drawable", getPackageName());
        Drawable updateIcon = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // IntrinsicBounds variant, so the bounds must be set first or the icon has no size.
        updateIcon.setBounds(0, 0, updateIcon.getMinimumWidth(),
                updateIcon.getMinimumHeight());
        updateView.setCompoundDrawables(updateIcon, null, null, null);
        settingLayout = findViewById(R.id.bluethhto_setting_ll);
        settingText = findViewById(R.id.bluethhto_setting);

        deviceListView = findViewById(R.id.bluetooth_listview);
        deviceAdapter = new BluetoothDeviceAdapter(context, devices);
        deviceListView.setAdapter(deviceAdapter);
        scanProgress = findViewById(R.id.scanning_ProgressBar);
        scanStatus = findViewById(R.id.scanning_status);

    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        updateView.setOnClickListener(this);
        deviceListView.setOnItemClickListener(this);
        settingText.setOnClickListener(this);

    }



    //region 进度提示框弹出
    private ProgressDialog showProgress(String hint) {
        // Only one dialog is ever kept: the first call creates it through DialogUtils, and later
        // calls only change the message and show it again if it was hidden; callers assign the
        // return value back to progressDialog.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(context, hint);
        } else {
            progressDialog.setMessage(hint);
            if (!progressDialog.isShowing()) progressDialog.show();
        }

        return progressDialog;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopSession in onPause, so the session is reopened on every return to the
        // screen.
        presenter.startSession();
        // PosSelect and PosSignIn scan at once; bind, exchange and swipe modes scan only once a
        // bind list is known, otherwise scanning waits for bindListener.onError, which stores the
        // list it receives and then scans; Recharge and a null type do not scan here.
        if (operateType != null) {
            switch (operateType) {
                case PosSelect:
                case PosSignIn:
                    if (checkLocationPermission()) {
                        startScan();
                    }
                    break;
                case PosBind:
                case PosExchange:
                case PosSwipeCard:
                    if (TextUtils.isEmpty(boundList)) {
                        presenter.pauseSession();
                    } else {
                        if (checkLocationPermission()) {
                            startScan();
                        }
                    }
                    break;
            }
        }
    }

    private void startScan() {
        // The list is emptied first so positions restart from zero, and the settings link stays
        // hidden until the scan-finished callback shows it again.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        scanProgress.setVisibility(View.VISIBLE);
        scanStatus.setText(CommonUtils.getStringResource(context, R.string.BluetoothScaning));
        settingLayout.setVisibility(View.INVISIBLE);


        BluetoothController bluetoothController = BluetoothController.getInstance(this);
        // If discovery is already running, it is cancelled and scanPending is set instead of
        // calling resetSession now; the finish callback then calls startScan again.
        if (bluetoothController.isDiscovering()) {
            // 正在扫描时先取消，扫描结束回调中再重新开始
            scanPending = true;
            bluetoothController.cancelScan();
        } else {
            presenter.resetSession();
        }

    }

    /**
     * Returns true only if coarse location is already granted; otherwise it requests it and
     * returns false, and a grant resumes scanning through onRequestPermissionsResult. Android
     * requires location permission to receive Bluetooth discovery results.
     */
    private boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 613);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // The grant counts only when exactly one result comes back and it is granted;
                // anything else shows a toast and does not scan.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限申请成功
                    startScan();
                } else {
                    //权限申请失败
                    Toast.makeText(BluetoothListActivity.this, "", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The session is only stopped here; endSession is called once, in onDestroy.
        presenter.stopSession();
        DialogUtils.dismissProgressDialog(progressDialog);
        // Cancelling keeps a countdown that is still running from dismissing dialogs after the
        // screen has been left.
        connectTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        presenter.endSession();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cus_text:
                //刷新设备
                if (checkLocationPermission()) {
                    startScan();
                }

                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.bluethhto_setting:
                // Opens the system Bluetooth settings; the row holding this link becomes visible
                // only after a scan finishes.
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
        }
    }

    /**
     * For each bonded device, calls the hidden BluetoothDevice.removeBond through reflection; each
     * failure is caught and logged on its own, so the remaining devices are still processed.
     */
    private void removeBonds() {
        //清空配对信息
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            try {
                //清除当前设备的蓝牙配对信息
                java.lang.reflect.Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                AppLog.error(e.getMessage().toString());
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        connectDeviceAt(position);
    }

    /**
     * 连接设备
     */
    private void connectDeviceAt(int position) {
        // The position indexes the shared list in the same order the adapter shows it.
        PosDevice device = devices.get(position);
        connectDevice(device);
    }

    /**
     * 连接指定设备
     */
    private void connectDevice(PosDevice device) {

        // The connecting dialog appears immediately, before the delayed attach below.
        progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.DeviceConnection));
        presenter.finishSession();
        // For a null device only the dialog and finishSession take effect: no attach is posted and
        // no timer starts.
        if (null != device) {

            // The attach is posted after this delay, which follows any detach issued just below:
            // 3000 ms for a BluetoothPosDevice and 1000 ms for other devices.
            long delay = 1000;
            if (device instanceof BluetoothPosDevice) {
                delay = 3000;

            }

            // An already connected device is detached first, so the delayed attach begins from a
            // disconnected state.
            if (device.isConnected()) {
                presenter.detachDevice(device);

            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    connectAborted = false;

                    presenter.attachDevice(device);
                }
            }, delay);


            // The timer starts now rather than inside the Runnable, so the 60 s includes the 1 s
            // or 3 s wait before the attach.
            connectTimer.start();
        }
    }


    /**
     * Called from onDeviceTypeLoaded with connectedPos; the operate type decides whether to finish
     * with an EventBus post, finish with a result, request the work key, or show a dialog.
     */
    private void handleSelectedDevice(final PosDevice device) {
        // A null operateType takes the same path as the default case below.
        if (operateType == null) {
            EventBus.getDefault().post(posEvent);
            finish();
            return;
        }
        switch (operateType) {
            case PosSelect:
                // For the expected serial, isDefaultBatchNo decides between requesting the work
                // key (selectDevice; the flow continues in onWorkKeyLoaded and onAttached) and
                // finishing at once; a different serial shows both serials.
                if (selectedSn.equals(device.getSn())) {
                    if (CommonUtils.isDefaultBatchNo(device.getSn())) {


                        progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.getWorkKey));
                        presenter.selectDevice(device);
                    } else {
                        EventBus.getDefault().post(posEvent);
                        finish();
                    }
                } else {
                    showSelectedDialog(selectedSn, device.getSn());
                }
                break;
            case PosSignIn:
                if (selectedSn.equals(device.getSn())) {


                    progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.getWorkKey));
                    presenter.selectDevice(device);
                } else {
                    showSelectedDialog(selectedSn, device.getSn());
                }
                break;
            case PosBind:
                // Binding is allowed only when the serial is absent from the bind list; for
                // example, with the list "SN001,SN002" and the serial "SN002", indexOf returns 6,
                // so the "already bound" dialog is shown instead.
                if (boundList.indexOf(device.getSn()) == -1) {
                    EventBus.getDefault().post(posEvent);
                    finish();
                } else {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    DialogUtils.showConfirmDialog(this, "当前设备已被您绑定: " + device.getSn(), null);
                }
                break;

            case PosExchange:
                if (boundList.indexOf(device.getSn()) == -1) {
                    EventBus.getDefault().post(posEvent);
                    finish();
                } else {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    DialogUtils.showConfirmDialog(this, "当前设备已被您绑定: " + device.getSn(), null);
                }
                break;

            case PosSwipeCard:


                // Swipe card works the opposite way to bind and exchange: the serial must already
                // be in the bind list.
                if (boundList.indexOf(device.getSn()) != -1) {
                    EventBus.getDefault().post(posEvent);
                    finish();
                } else {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    DialogUtils.showConfirmDialog(this, "您还未绑定该设备: " + device.getSn(), null);
                }
                break;
            case Recharge:
                if (boundList.indexOf(device.getSn()) != -1) {
                    // -1 is Activity.RESULT_OK; the Recharge mode returns through setResult rather
                    // than an EventBus post.
                    setResult(-1, new Intent());
                    finish();
                } else {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    DialogUtils.showConfirmDialog(this, "您还未绑定该设备: " + device.getSn(), null);
                }
                break;
            default:
                EventBus.getDefault().post(posEvent);
                finish();
                break;
        }
    }


    /**
     * Dismisses any progress dialog first, so only the message showing the previously selected
     * serial and the connected one remains.
     */
    private void showSelectedDialog(String oldSn, String newSn) {
        DialogUtils.dismissProgressDialog(progressDialog);
        String title = CommonUtils.getStringResource(this, R.string.device_select_now);
        String hint = "已选设备：" + oldSn + "\n当前设备：" + newSn;
        DialogUtils.showTitledConfirmDialog(context, title, hint, null);
    }


    DeviceSessionPresenter.SessionListener scanListener = new DeviceSessionPresenter.SessionListener() {
        @Override
        public void onProgress(int secondsRemaining) {
            // Only a value of exactly 12 does anything (resetSession); every other value is
            // ignored.
            switch (secondsRemaining) {
                case 12:
                    presenter.resetSession();
                    break;
            }

        }

        @Override
        public void onSessionChanged(boolean open) {
            // Shows the "opened" message whatever the boolean is; the next callback does the same
            // with the "closed" message.
            ToastUtils.showToast(BluetoothListActivity.this.context, CommonUtils.getStringResource(BluetoothListActivity.this.context, R.string.BluetoothOpen), Toast.LENGTH_LONG);
        }

        @Override
        public void onSessionStateChanged(boolean open) {
            ToastUtils.showToast(BluetoothListActivity.this.context, CommonUtils.getStringResource(BluetoothListActivity.this.context, R.string.BluetoothClosed), Toast.LENGTH_LONG);
        }

        @Override
        public void onDeviceEvent(PosDevice device) {
            AppLog.debug("发现新设备" + device.getName());
            // Duplicates are filtered with PosDevice.equals, so each device appears once in the
            // list and is considered for auto-matching only the first time it is found.
            if (!devices.contains(device)) {
                devices.add(device);
                deviceAdapter.notifyDataSetChanged();

                matchDeviceBySn(device);
            }
        }

        /**
         * 按序列号连接单一设备
         */
        private void matchDeviceBySn(PosDevice device) {
            // Example: the name "MPOSTY12345678" contains "MPOSTY", so its last 8 characters
            // "12345678" are compared with the last 8 of selectedSn, e.g. "0012345678", which
            // match and trigger one connectDevice; other names compare their last 12 characters.
            if (!TextUtils.isEmpty(selectedSn)) {
                String deviceName = device.getName();
                if (!TextUtils.isEmpty(deviceName)) {
                    String nameTail;

                    String snTail;
                    // Only the tail of the name and of selectedSn are compared: the last 8
                    // characters when the name contains "MPOSTY", the last 12 otherwise. A name
                    // or selectedSn shorter than that does not match.
                    int cut = deviceName.contains("MPOSTY") ? 8 : 12;
                    if (deviceName.length() < cut || selectedSn.length() < cut) {
                        return;
                    }
                    if (deviceName.contains("MPOSTY")) {
                        nameTail = deviceName.substring(deviceName.length() - 8);
                        snTail = selectedSn.substring(selectedSn.length() - 8);
                    } else {
                        nameTail = deviceName.substring(deviceName.length() - 12);
                        snTail = selectedSn.substring(selectedSn.length() - 12);
                    }

                    if (snTail.equals(nameTail)) {
                        // connectDevice runs before the flag is set; any later match is skipped
                        // once the flag is true.
                        if (!autoConnected) {


                            connectDevice(device);
                            autoConnected = true;
                        }
                    }
                }
            }
        }

        /**
         * 按序列号连接任一设备
         */
        private void matchAnyDeviceBySn() {
            if (!TextUtils.isEmpty(selectedSn)) {
                for (int i = 0; i < devices.size(); i++) {

                    String deviceName = devices.get(i).getName();
                    if (!TextUtils.isEmpty(deviceName)) {
                        String nameTail;

                        String snTail;
                        if (deviceName.contains("MPOSTY")) {
                            nameTail = deviceName.substring(deviceName.length() - 8);
                            snTail = selectedSn.substring(selectedSn.length() - 8);
                        } else {
                            nameTail = deviceName.substring(deviceName.length() - 12);
                            snTail = selectedSn.substring(selectedSn.length() - 12);
                        }
                        if (snTail.equals(nameTail)) {
                            if (!autoConnected) {
                                connectDeviceAt(i);
                                autoConnected = true;
                                break;
                            }
                        }
                    }
                }
            }
        }


        @Override
        public void onStart() {
            AppLog.debug("蓝牙扫描结束");
            scanProgress.setVisibility(View.GONE);
            scanStatus.setText(CommonUtils.getStringResource(BluetoothListActivity.this.context, R.string.BluetoothScaningFinish));
            int screenWidth = DeviceInfo2.getScreenWidth(BluetoothListActivity.this.context);
            int lineLength = settingLayout.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) settingLayout.getLayoutParams();


            // The same margin on both sides centres the row; for example, a 1080 px screen and a
            // 600 px row give 240 px on each side.
            int margin = (screenWidth - lineLength) / 2;
            params.setMargins(margin, 0, margin, 0);
            settingLayout.setLayoutParams(params);
            settingLayout.setVisibility(View.VISIBLE);

            if (scanPending) {
                // The flag is cleared before startScan so the restart is not deferred again;
                // startScan sets it again only if discovery is still running.
                scanPending = false;
                startScan();
            }
        }
    };

    DeviceSessionPresenter.Listener bindListener = new DeviceSessionPresenter.Listener() {

        @Override
        public void onDeviceTypeLoaded(ResponseModel.GetDeviceType gdt) {
            WalletApplication.getInstance().setAttribute("device_type", gdt);

            posEvent.setDeviceType(gdt);
            if (connectedPos != null) {
                WalletApplication.getInstance().setAttribute("selectPos", connectedPos);
                handleSelectedDevice(connectedPos);
            }
        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey wk) {
            // The key is sent to connectedPos, the device recorded by the latest onDeviceAttached.
            progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.updateWorkKey));
            presenter.sendWorkKey(connectedPos, wk);
        }

        @Override
        public void onSendError(String hint) {
            DialogUtils.dismissProgressDialog(progressDialog);

            ToastUtils.showToast(BluetoothListActivity.this.context, hint, Toast.LENGTH_LONG);
        }

        @Override
        public void onConnectError(String hint) {
            DialogUtils.dismissProgressDialog(progressDialog);

            AppLog.debug("onPosBindListFail = " + hint);
            scanProgress.setVisibility(View.GONE);
            scanStatus.setText("");
            DialogUtils.showConfirmCancelDialog(context, CommonUtils.getStringResource(context, R.string.getPosBindListFail),
                    "重新" + CommonUtils.getStringResource(context, R.string.getPosBindList) + "？",
                    "重新获取", "取消", new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            presenter.pauseSession();
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }

        @Override
        public void onDisconnectError(String hint) {
            DialogUtils.dismissProgressDialog(progressDialog);

            ToastUtils.showToast(BluetoothListActivity.this.context, hint, Toast.LENGTH_LONG);
        }

        @Override
        public void onError(String boundList) {
            DialogUtils.dismissProgressDialog(progressDialog);

            // The parameter shadows the field, so the field is written through the outer instance.
            BluetoothListActivity.this.boundList = boundList;

            SpManager.savePosBindList(BluetoothListActivity.this.boundList);
            AppLog.debug("onGetBindListSuccess = " + boundList);

            if (checkLocationPermission()) {
                startScan();
            }
        }
    };

    DeviceSessionPresenter.AttachListener connectListener = new DeviceSessionPresenter.AttachListener() {
        @Override
        public void onDeviceAttached(PosDevice device) {
            connectTimer.cancel();

            AppLog.debug("current connected posSn = " + device.getSn());
            connectedPos = device;
            posEvent.setPos(device);
            presenter.queryDeviceType(device.getSn());
        }

        @Override
        public void onDeviceDetached(PosDevice device) {
            connectTimer.cancel();
            DialogUtils.dismissProgressDialog(progressDialog);
            // The failure dialog appears unless connectAborted is true; its button only dismisses
            // the progress dialog.
            if (!connectAborted) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.ConnectFail), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {

                        DialogUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }


        @Override
        public void onAttached() {

            SpManager.saveLong("UpdateWorkKey_Time", System.currentTimeMillis());
            progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.updateWorkKeySuccess));
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                DialogUtils.dismissProgressDialog(progressDialog);
            },500);
            if (PosOperateType.PosSignIn.equals(operateType)) {
                EventBus.getDefault().post(posEvent);
                finish();
            } else if (PosOperateType.PosSelect.equals(operateType)) {
                EventBus.getDefault().post(posEvent);
                finish();
            } else if (PosOperateType.PosSwipeCard.equals(operateType)) {
                finish();
            }
        }

        @Override
        public void onDetached() {
            DialogUtils.dismissProgressDialog(progressDialog);

            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.updateWorkKeyFail), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    ActivityStack.getInstance().startActivity(MainActivity.class);
                }
            });
        }
    };

    /**
     * Each tick only logs the remaining seconds; on finish the progress dialog is dismissed but
     * the attach is left as it is.
     */
    CountdownTicker.CountdownCallback timerListener = new CountdownTicker.CountdownCallback() {
        @Override
        public void onSecondsRemaining(int remaining) {
            AppLog.debug("XDJK======设备连接中" + remaining + "秒)");
        }

        @Override
        public void onCountdownFinished() {
            DialogUtils.dismissProgressDialog(progressDialog);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
