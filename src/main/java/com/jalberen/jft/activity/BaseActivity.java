/*
 * Base screen for the app's activities. onCreate applies the secure-window preference, builds a
 * SettleCardManager, sets the layout from getLayoutId, loads preferences, requests permissions and
 * restores the saved language, and only then calls the subclass hooks initViews and initData.
 * checkAndStartActivity gates navigation on a login token and on two cached application
 * attributes, the default settle card state and the device status code, and shows a dialog for
 * each unmet condition. When a cached state is not yet known it asks the SettleCardManager to
 * check, and CardCheckCallback re-runs the gate with the stored targetClass once a result arrives.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.feature.SettleCardManager;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.LoadingDialog;
import com.jalberen.jft.utils.PermissionHelper;
import com.jalberen.jft.utils.PreferenceHelper;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.StatusBarTintHelper;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.widget.dialog.ConfirmDialog;
import com.jalberen.jft.widget.dialog.SelectDialog;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.torrofen.devicelibrary.device.PosDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Busy flag that subclasses set and read through setBusy and isBusy; nothing in this class
     * reads it.
     */
    protected boolean busy;
    protected Context context;
    public boolean enabled = true;
    // 主线程的handler
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    private int tradeType;
    /**
     * Remembered by checkAndStartActivity so that CardCheckCallback can pass the same target when
     * it re-runs the gate after an asynchronous check.
     */
    private Class targetClass;
    public SettleCardManager settleCardManager;
    LoadingDialog loadingDialog;

    /**
     * Receives results from the SettleCardManager created in onCreate and re-enters the gate
     * instead of navigating directly.
     */
    public class CardCheckCallback implements SettleCardManager.SettleCardListener {

        @Override
        public void onSettleCardChecked(boolean haveSettleCard) {
                    if (haveSettleCard) {
                        // Re-runs the gate as type 3, which only re-evaluates the cached states
                        // and never starts targetClass; the device check may still trigger another
                        // asynchronous request.
                        checkAndStartActivity(3, targetClass);
                    } else {
                        Toast.makeText(BaseActivity.this, "结算卡信息获取失败，请退出再试", Toast.LENGTH_SHORT).show();
                    }
        }

        @Override
        public void onAuthChecked(boolean authenticated) {
        }

        @Override
        public void onDeviceChecked(boolean haveDevice) {
            if (haveDevice) {
                checkAndStartActivity(3, targetClass);
            } else {
                // A failed device check stays silent while MainActivity is on top and shows a
                // toast on any other screen.
                if (!(ActivityStack.getInstance().getTopActivity() instanceof MainActivity)) {
                    Toast.makeText(BaseActivity.this, "设备信息获取失败，请退出再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //黑模式
        String mBlackStatus = SpManager.getDecryptedStringOrEmpty("is_black");

        // The decrypted "is_black" value is compared with "1"; FLAG_SECURE keeps the window out of
        // screenshots and non-secure displays.
        if (mBlackStatus.equals("1")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Created before initViews and initData so that subclass setup, and any gate called from
        // it, finds the manager ready.
        settleCardManager = new SettleCardManager(BaseActivity.this, new CardCheckCallback());

        AppLog.debug(getClass().getSimpleName() + "call onCreate!address = " + this);
        loadingDialog = StatusBarTintHelper.setStatusBarColor(this,R.color.colorAccent);

        // The layout must be set before initViews so that subclasses can look up their views.
        setContentView(getLayoutId());
        context = this;
        // PreferenceHelper must be initialised before switchLanguage reads the saved language
        // below.
        PreferenceHelper.init(this);
        PermissionHelper.requestAllPermissions(this);
        // With no saved value the code is "", which leaves the locale unchanged but still writes
        // "" back.
        switchLanguage(PreferenceHelper.getString("Switch_Language", ""));
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug(getClass().getSimpleName() + "call onStart!address = " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(getClass().getSimpleName() + "call onResume!address = " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(getClass().getSimpleName() + "call onPause!address = " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug(getClass().getSimpleName() + "call onStop!address = " + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug(getClass().getSimpleName() + "call onRestart!address = " + this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so only the first finger going down matches
        // ACTION_DOWN; each such touch restarts the login countdown.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                SecurityUtils.restartLoginCountDown();
                break;
            default:
                break;
        }
        // The event is always forwarded, so the countdown reset never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(getClass().getSimpleName() + "call onDestory!address = " + this);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * 切换语言
     *
     * @param langCode 语言代码
     */
    protected void switchLanguage(String langCode) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only "ug" and "zh" change the locale; any other code keeps the current configuration but
        // is still saved as the preference.
        if (langCode.equals("ug")) {
            configuration.locale = new Locale("ug", "CN");
        } else if (langCode.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(configuration, dm);
        PreferenceHelper.putString("Switch_Language", langCode);
    }

    /**
     * 检测默认结算卡等信息进入目标Activity
     *
     * @param tradeType   1交易 2设备管理 3仅检查
     * @param targetClass 目标Activity
     * @return boolean 是否可以继续
     */
    public boolean checkAndStartActivity(int tradeType, Class targetClass) {
        // Both arguments are stored before any check because the asynchronous callbacks reuse
        // targetClass later.
        this.tradeType = tradeType;
        this.targetClass = targetClass;
        String token = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
        // An empty decrypted token counts as logged out and leads straight to the login dialog and
        // false.
        if (!TextUtils.isEmpty(token)) {
            switch (tradeType) {
                case 1://交易
                    // The && short-circuits, so the device status is only checked once the settle
                    // card check has passed.
                    if (checkDefaultSettleCard() && checkDeviceStatus()) {
                        ResponseModel.TradeSwitch tradeTypeSwitch = WalletApplication.getInstance().getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO");
                        // When the trade switch attribute is absent, the login dialog is shown and
                        // the method falls through to return false.
                        if (tradeTypeSwitch != null) {
                            CommonUtils.applyTradeSwitch(tradeTypeSwitch);
                            // "P01" opens the target and returns true, "P02" shows the switch-off
                            // dialog and returns false, and any other value opens the target but
                            // then breaks out and returns false.
                            if ("P01".equals(tradeTypeSwitch.getOpenP())) {
                                if (this.targetClass != null) {
                                    startActivity(new Intent(this, this.targetClass));
                                }
                                return true;
                            }
                            /**判断是否开启*/
                            else if ("P02".equals(tradeTypeSwitch.getOpenP())) {
                                showTradeSwitchOffDialog();
                                return false;
                            } else {
                                if (this.targetClass != null) {
                                    startActivity(new Intent(this, this.targetClass));
                                }
                            }
                        } else {
                            showLoginDialog();
                        }
                    }
                    break;
                case 2://pos机设置页面
                    if (checkDefaultSettleCard() && checkDeviceStatus()) {
                        // 没有签到，进行签到
                        String defaultSn = "";
                        // The bound list is a comma-separated string of serial numbers; for
                        // "A1,B2" with a selected POS whose serial is "B2", defaultSn ends as
                        // "B2", and with no match it stays "A1".
                        String posList = SpManager.getPosBindList();
                        List<String> sns = new ArrayList<>();
                        if (!TextUtils.isEmpty(posList)) {
                            String[] posSns = posList.split(",");
                            List<String> list = Arrays.asList(posSns);
                            sns.addAll(list);
                            // 设置选中的Pos机
                            defaultSn = sns.get(0);
                            PosDevice selectedPos = WalletApplication.getInstance().getAttribute("selectPos");
                            if (selectedPos != null)
                                for (int i = 0; i < sns.size(); i++) {
                                    if (sns.get(i).equals(selectedPos.getSn())) {
                                        defaultSn = sns.get(i);
                                    }
                                }
                            // When the stored batch number for the chosen serial equals "000000",
                            // the sign dialog replaces navigation and the method returns false.
                            if (SpManager.getParams(defaultSn).getBatNo().equals("000000")) {
                                showPosSignDialog();
                                return false;
                            }

                            if (this.targetClass != null) {
                                startActivity(new Intent(this, this.targetClass));
                            }
                        } else {
                            // With no bound POS the device check is run again for its dialog or
                            // refresh side effect, and the method still returns true without
                            // opening the target.
                            checkDeviceStatus();
                        }
                        return true;
                    }
                    break;
                case 3:
                    // Type 3 never starts an activity; it only reports whether both checks pass.
                    if (checkDefaultSettleCard() && checkDeviceStatus()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            showLoginDialog();
        }
        return false;
    }

    //检查默认结算卡
    public boolean checkDefaultSettleCard() {
        /*先取结果，再刷新*/
        Object updateInfoObj = WalletApplication.getInstance().getAttribute("UPDATE_DEFAULT_SETTLE_CARD");
        int settleCardState = -1;
        if (updateInfoObj == null) {
            settleCardState = -1;
        } else {
            // The attribute is unboxed to int; a stored object that is not an Integer would throw
            // a ClassCastException here.
            settleCardState = (int) updateInfoObj;
        }

        if (settleCardState == 0) {
            // State 0 asks the manager to check again and returns false; its listener later
            // re-enters checkAndStartActivity.
            settleCardManager.checkSettleCard();
            return false;
        } else if (settleCardState == 1) {
            return true;
        } else if (settleCardState == -1) {
            showBindCardDialog();
            return false;
        }
        // Any state other than -1, 0 or 1 is treated as not ready without a dialog.
        return false;
    }

    //检查设备状态
    public boolean checkDeviceStatus() {
       String deviceStatusCode = WalletApplication.getInstance().getAttribute("device_status_code");
       // An empty or missing code enables the manager's device check and returns false; "00010"
       // shows the unbind dialog; any other non-empty code passes.
       if(!TextUtils.isEmpty(deviceStatusCode)){
           if("00010".equals(deviceStatusCode)){
               showDeviceUnbindDialog();
               return false;
           }
       }else {
           settleCardManager.setDeviceEnabled(true);
           return false;
       }
       return true;
    }

    public void showBindCardDialog() {
        DialogUtils.showSingleButtonDialog(BaseActivity.this, CommonUtils.getStringResource(BaseActivity.this, R.string.dialog_title_text), CommonUtils.getStringResource(BaseActivity.this, R.string.unbind_consumer_card), CommonUtils.getStringResource(BaseActivity.this, R.string.go_band_card), true, true, new DialogUtils.SingleButtonConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog confirmDialog) {
                // Confirming opens the settle card list; the dialog is dismissed only after the
                // new screen has been started.
                BaseActivity.this.startActivity(new Intent(BaseActivity.this, SettleCardListActivity.class));
                confirmDialog.dismiss();
            }
        });
    }

    public void showDeviceUnbindDialog() {
        DialogUtils.showTwoButtonDialog(this, CommonUtils.getStringResource(BaseActivity.this, R.string.prompt), CommonUtils.getStringResource(BaseActivity.this, R.string.device_unbind),
                CommonUtils.getStringResource(BaseActivity.this, R.string.confirm),
                CommonUtils.getStringResource(BaseActivity.this, R.string.later),
                true, true, new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog confirmCanelDialog) {
                        // Confirming opens device management; "later" only dismisses the dialog.
                        startActivity(new Intent(BaseActivity.this, DeviceManagerActivity.class));
                        confirmCanelDialog.dismiss();
                    }
                }, new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog confirmCanelDialog) {
                        confirmCanelDialog.dismiss();
                    }
                });
    }

    public void showPosSignDialog() {
        DialogUtils.showTwoButtonDialog(this, CommonUtils.getStringResource(BaseActivity.this, R.string.prompt), CommonUtils.getStringResource(BaseActivity.this, R.string.pos_req_sign),
                CommonUtils.getStringResource(BaseActivity.this, R.string.confirm),
                CommonUtils.getStringResource(BaseActivity.this, R.string.later),
                true, true, new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog confirmCanelDialog) {
                        // Signing is handled from device management, so confirming opens that
                        // screen.
                        startActivity(new Intent(BaseActivity.this, DeviceManagerActivity.class));
                        confirmCanelDialog.dismiss();
                    }
                }, new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog confirmCanelDialog) {
                        confirmCanelDialog.dismiss();
                    }
                });
    }

    public void showLoginDialog() {
        DialogUtils.showTwoButtonDialog(BaseActivity.this, CommonUtils.getStringResource(BaseActivity.this, R.string.prompt),
                CommonUtils.getStringResource(BaseActivity.this, R.string.user_client_login),
                CommonUtils.getStringResource(BaseActivity.this, R.string.dialog_prompt_login_confirm), CommonUtils.getStringResource(BaseActivity.this, R.string.dialog_prompt_login_cancel)
                , true, true, new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog confirmCanelDialog) {
                        // Confirming opens the login screen; cancelling only closes the dialog and
                        // leaves this screen in place.
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        confirmCanelDialog.dismiss();
                    }
                }, new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog confirmCanelDialog) {
                        confirmCanelDialog.dismiss();
                    }
                });
    }

    /**
     * 选择交易类型dialog
     */
    public void showSelectDialog(SelectDialog.ItemSelectListener itemSelectListener, List<String> stringList) {
        SelectDialog selectDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, itemSelectListener, stringList);
        // Showing a dialog on a finishing activity would attach it to a window that is going away,
        // so the dialog is skipped in that case.
        if (!isFinishing())
            selectDialog.show();
    }

    /**
     * 交易结果
     *
     * @param isSuccess      刷卡交易是否成功
     * @param transationType 交易类型
     * @param amount         金额
     * @param code           返回码
     */
    public void openTradeResult(boolean isSuccess, int transationType, String typeName, String amount, String errorMsg, String code) {
        Intent resultIntent = new Intent(this, TradeResultActivity.class);
        AppLog.info("TradeResult", "type = " + transationType);
        AppLog.info("TradeResult", "typeContent = " + typeName);
        AppLog.info("TradeResult", "amount = " + amount);
        AppLog.info("TradeResult", "errorMsg = " + errorMsg);

        resultIntent.putExtra("trade_result", isSuccess);
        resultIntent.putExtra("trade_hint", errorMsg);
        resultIntent.putExtra("trade_type", transationType);
        resultIntent.putExtra("trade_type_content", typeName);

        // The amount is sent as display text with a fixed leading character, not as a number.
        resultIntent.putExtra("trade_amount", "\uffe5" + amount);
        resultIntent.putExtra("trade_code", code);
        // The result screen is started through the context field set in onCreate, and this
        // activity then finishes, so back navigation does not return to the trade screen.
        context.startActivity(resultIntent);
        finish();
    }

    public void showTradeSwitchOffDialog() {
        DialogUtils.showSingleButtonDialog(this, CommonUtils.getStringResource(BaseActivity.this, R.string.dialog_title_text), getString(R.string.Trade_Switch_0ff_tip),
                CommonUtils.getStringResource(BaseActivity.this, R.string.dialog_button_confirm), true, true, dialog -> dialog.dismiss());
    }

    public void showNetworkErrorDialog() {
        DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt), CommonUtils.getStringResource(context, R.string.network_err), CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, false, dialog -> dialog.dismiss());
    }

    public void showNetworkErrorTipDialog() {
        DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.prompt), CommonUtils.getStringResource(context, R.string.network_error), CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, false, dialog -> dialog.dismiss());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 强制下线
     */
    @SuppressLint("CommitPrefEdits")
    protected void logout() {
        // The countdown is cancelled first so that it cannot fire while the session is being torn
        // down.
        SecurityUtils.cancelLoginCountDown();
        // Saving "" makes checkAndStartActivity treat the user as logged out from now on.
        SpManager.saveEncryptedValue("TOKEN_ID", "");
        WalletApplication.getInstance().removeAttribute("device_status_code");
        SpManager.clearPosBindList();
        WalletApplication.getInstance().clearAttributes();
        // The login screen is started before finishAll is called on the activity stack.
        ActivityStack.getInstance().startActivity(LoginActivity.class);
        ActivityStack.getInstance().finishAll();
    }

    protected void initWebEngine() {
        // The sync manager instance must exist before getInstance is used in the sync call below.
        CookieSyncManager.createInstance(getApplicationContext());

        CookieManager.getInstance().removeAllCookie();
        // The cookie removal is followed by a sync so that the cleared state is pushed to the
        // cookie store.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 更新，下载Apk
     */
    protected void downloadApk(String url, String fileName, DataCallback callback) {

        // Files are written into a fixed directory path; the callback gets the downloaded File,
        // and a null callback is allowed.
        HttpRequestManager.getInstance().downloadFile(url, "/sdcard/updateAPK/", fileName, new HttpRequestManager.DownloadListener() {
            @Override
            public void onDownloaded(File file) {
                if (callback != null) callback.onSuccess(file);
            }

            @Override
            public void onProgress(int progress) {
                AppLog.debug("downloading AdImage...");
            }

            @Override
            public void onFailure(Exception exception) {
                // A failure shows a toast and then forwards the image download error text together
                // with the exception text to the callback.
                ToastUtils.show(context, "广告图片加载失败");
                if (callback != null)
                    callback.onFailure(getString(R.string.image_download_error) + "\n" + exception.toString());
            }
        });
    }

    /**
     * 打开网页
     */
    public void openWebPage(String url) {
        Bundle bundle = new Bundle();
        // The title is fixed and only the URL varies; both travel inside a nested bundle under
        // "Intent_bundle_name", so the web screen must read that bundle, not top-level extras.
        bundle.putString("webview_title", "示例钱包");
        bundle.putString("html_uri", url);
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("Intent_bundle_name", bundle);
        startActivity(intent);
    }

    //授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results from PermissionHelper.requestAllPermissions are handled; other request
        // codes are ignored.
        if (requestCode == PermissionHelper.REQUEST_ALL_PERMISSIONS) {
            boolean denied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
            if (denied) {
                // Both branches return on the first denied permission, so only that permission
                // decides the outcome, and an empty denied list does nothing.
                Iterator iterator = PermissionHelper.getDeniedPermissions(this).iterator();
                while (iterator.hasNext()) {
                    // While the system still allows a rationale, all permissions are simply
                    // requested again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, (String) iterator.next())) {
                        PermissionHelper.requestAllPermissions(this);
                        return;
                    } else {
                        DialogUtils.showResourceConfirmCancelDialog(this, R.string.permission_setting_title,
                                R.string.permission_hint_setting, R.string.grant_setting, R.string.grant_exit,
                                new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        // When the system no longer shows the request, the dialog
                                        // offers the app's settings page, opened for result with
                                        // request code 998, or ends the process on cancel.
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 998);
                                    }
                                }, new DialogUtils.CancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        System.exit(0);
                                    }
                                });
                        return;
                    }
                }
            }
        }
    }

}
