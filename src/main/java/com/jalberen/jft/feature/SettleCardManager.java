/*
 * Coordinates account, device, face authentication, settlement card and brush type requests, each
 * through a presenter that has its own inner callback. Refresh methods set pendingCount and show a
 * progress dialog. The amount, profile and auth status callbacks lower the count, as do the
 * account and face error paths, and dismissLoadingIfDone closes the dialog once the count reaches
 * zero. Results are stored as WalletApplication attributes, and device and card outcomes are also
 * reported to the SettleCardListener. An error code of 1004 from the account switch, device cancel
 * or card result paths opens a re-login dialog.
 */
package com.jalberen.jft.feature;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.LoginActivity;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AccountPresenter;
import com.jalberen.jft.presenter.BankCardPresenter;
import com.jalberen.jft.presenter.BrushTypePresenter;
import com.jalberen.jft.presenter.FaceAuthResultPresenter;
import com.jalberen.jft.presenter.SwitchView;
import com.jalberen.jft.presenter2.AuthFaceStatusPresenter;
import com.jalberen.jft.presenter2.KeyPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.presenter2.BankCardPresenterImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads account, device, authentication and settlement card data.
 */
public class SettleCardManager {

    private Context context;
    private AccountPresenter accountRepo;
    private SwitchView deviceRepo;
    private FaceAuthResultPresenter faceAuthRepo;
    private BankCardPresenter settleCardRepo;
    private BrushTypePresenter brushTypeRepo;

    private SettleCardListener view;
    /**
     * Counts the replies still holding the progress dialog open. Each refresh overwrites it
     * instead of adding to it, so overlapping refreshes share one count.
     */
    private int pendingCount;

    public SettleCardManager(Context context, SettleCardListener view) {
        this.context = context;
        this.view = view;
        // presenter2.AccountPresenter is written in full because the simple name AccountPresenter
        // already refers to the imported field type.
        this.accountRepo = new com.jalberen.jft.presenter2.AccountPresenter(context, new AccountCallback());
        this.deviceRepo = new KeyPresenter(context, new DeviceCallback());
        this.faceAuthRepo = new AuthFaceStatusPresenter(context, new FaceAuthCallback());
        this.settleCardRepo = new BankCardPresenterImpl(context, new SettleCardCallback());
        this.brushTypeRepo = new com.jalberen.jft.presenter2.BrushTypePresenterImpl(context, new BrushTypeCallback());
    }

    /**
     * Full refresh of the account data.
     */
    public void refreshAll() {
        // Three matches the callbacks that lower the count: amount, profile and auth status. VIP,
        // trade switch and brush type replies leave it alone. For example, three successes take it
        // 3, 2, 1, 0, and the dialog closes on the last one.
        pendingCount = 3;
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        accountRepo.loadAccountAmount();
        accountRepo.loadAccountProfile();
        accountRepo.loadAuthStatus();
        accountRepo.loadAccountVip();
        accountRepo.loadTradeSwitch();
        brushTypeRepo.loadBrushType(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
    }

    /**
     * Refresh only account amount.
     */
    public void refreshProfile() {
        // Only onAccountAmount or onError answers this call, taking the count from 1 to 0 and
        // closing the dialog.
        pendingCount = 1;
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        accountRepo.loadAccountAmount();
    }

    /**
     * Check authentication status (face-based or not).
     */
    public void loadAuthStatus() {
        WalletApplication mSelf = WalletApplication.getInstance();
        ResponseModel.AuthStatus status = (ResponseModel.AuthStatus) mSelf.getAttribute("UPDATE_AUTH_STATUS");
        // An auth status cached by an earlier onAuthStatus lets the face check run directly with
        // the stored name and ID number.
        if (status != null) {
            // FaceAuthCallback lowers this to 0 but does not call dismissLoadingIfDone; this
            // branch shows no dialog.
            pendingCount = 1;
            String mName = status.getName();
            String mIdCard = status.getIdCardNo();
            String token = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
            String mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
            faceAuthRepo.queryFaceAuthResult(mName, mIdCard, token, mercId);
        } else {
            // onAuthStatus takes this from 2 to 1, so this call alone never reaches the dismiss
            // threshold.
            pendingCount = 2;
            accountRepo.loadAuthStatus();
        }
    }

    /**
     * Check settlement card binding status.
     */
    public void checkSettleCard() {
        // Changes no count and shows no dialog; the outcome arrives in
        // SettleCardCallback.onBankCardResult.
        settleCardRepo.loadBankCards();
    }

    /**
     * Set device status.
     */
    public void setDeviceEnabled(boolean enabled) {
        deviceRepo.setEnabled(enabled);
    }

    /**
     * onAccountVip leaves pendingCount unchanged, so no dialog is involved in this call.
     */
    public void refreshVip() {
        accountRepo.loadAccountVip();
    }

    private void dismissLoadingIfDone() {
        // Closes only at exactly zero; a count pushed below zero by extra replies never closes the
        // dialog.
        if (pendingCount == 0) {
            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Show re-login dialog when auth token is invalid (1004).
     */
    private void showReloginDialog() {
        // Setting the count to zero makes onSwitchError return early for any later switch errors.
        pendingCount = 0;
        DialogUtils.dismissProgressDialog();
        DialogUtils.showSingleButtonDialog(context,
                CommonUtils.getStringResource(context, R.string.dialog_title_text),
                CommonUtils.getStringResource(context, R.string.user_client_login),
                CommonUtils.getStringResource(context, R.string.dialog_button_confirm),
                true, false, dialog -> {
                    // The stored token is cleared before LoginActivity starts, and the top
                    // activity is finished last, after the new one has been launched.
                    SpManager.saveEncryptedValue("TOKEN_ID", "");
                    Intent mIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(mIntent);
                    dialog.cancel();
                    ActivityStack.getInstance().getTopActivity().finish();
                });
    }

    public interface SettleCardListener {
        void onDeviceChecked(boolean hasDevice);
        void onAuthChecked(boolean authenticated);
        void onSettleCardChecked(boolean hasCard);
    }

    // ─── Presenter Callbacks ─────────────────────────────────────

    private class AccountCallback implements AccountPresenter.Listener {
        @Override
        public void onAccountVip(ResponseModel.AccountVip data) {
            // Only stored; VIP replies do not count toward pendingCount.
            WalletApplication.getInstance().setAttribute("Account_Vip", data);
        }

        @Override
        public void onAccountAmount(ResponseModel.AccountAmount data) {
            pendingCount--;
            dismissLoadingIfDone();
            WalletApplication.getInstance().setAttribute("UPDATE_ACCOUNT_AMOUNT", data);
        }

        @Override
        public void onAccountProfile(ResponseModel.AccountProfile data) {
            pendingCount--;
            dismissLoadingIfDone();
            WalletApplication.getInstance().setAttribute("UPDATE_ACCOUNT_PROFILE", data);
        }

        @Override
        public void onAuthStatus(ResponseModel.AuthStatus data) {
            pendingCount--;
            dismissLoadingIfDone();
            WalletApplication.getInstance().setAttribute("UPDATE_AUTH_STATUS", data);
            // The event is posted after the attribute is set, so subscribers that react to it read
            // the new status.
            EventBus.getDefault().post("UPDATE_AUTH_STATUS");
        }

        @Override
        public void onTradeSwitch(ResponseModel.TradeSwitch data) {
            WalletApplication.getInstance().setAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO", data);
        }

        @Override
        public void onError(String errorCode) {
            // Counts as one reply for the dialog and shows the error code itself as the toast
            // text.
            pendingCount--;
            dismissLoadingIfDone();
            ToastUtils.showToast(context, errorCode, Toast.LENGTH_SHORT);
        }

        @Override
        public void onSwitchError(String errorCode) {
            // Returns when nothing is pending, so a switch error after a re-login or a finished
            // refresh cannot push the count below zero.
            if (pendingCount == 0) {
                return;
            }
            pendingCount--;
            dismissLoadingIfDone();
            AppLog.debug("用户账户错误码：" + errorCode);
            if ("1004".equals(errorCode)) {
                showReloginDialog();
            }
        }
    }

    private class DeviceCallback implements SwitchView.Listener {
        @Override
        public void onError(String devices) {
            // A non-null value sets the device status to 00011 and may store the list; the view is
            // told a device exists even when the value is null.
            if (devices != null) {
                WalletApplication.getInstance().setAttribute("device_status_code", "00011");
                String[] deviceArr = devices.split(",");
                // split drops trailing empty strings, so "A,B" gives 2 and is saved, while ","
                // gives 0 and is not.
                if (deviceArr.length > 0) {
                    SpManager.savePosBindList(devices);
                }
            }
            if (view != null) view.onDeviceChecked(true);
        }

        @Override
        public void onFailure(String error) {
            WalletApplication.getInstance().setAttribute("device_status_code", "00010");
            if (view != null) view.onDeviceChecked(false);
        }

        @Override
        public void onCancel(String errorCode) {
            if ("1004".equals(errorCode)) {
                showReloginDialog();
            }
            // The view is told false even after the re-login dialog has opened.
            if (view != null) view.onDeviceChecked(false);
        }
    }

    private class FaceAuthCallback implements FaceAuthResultPresenter.Listener {
        @Override
        public void onError(String errorCode) {
            // Both branches store the code under Auth_face_status and lower the count without
            // checking whether to dismiss.
            pendingCount--;
            WalletApplication.getInstance().setAttribute("Auth_face_status", errorCode);
        }

        @Override
        public void onFailure(String errorCode) {
            pendingCount--;
            WalletApplication.getInstance().setAttribute("Auth_face_status", errorCode);
        }
    }

    private class SettleCardCallback implements BankCardPresenter.Listener {
        @Override
        public void onBankCardsLoaded(ResponseModel.SettleBankCardList data) {}

        @Override
        public void onLoadError(String msg) {}
        @Override
        public void onAddSuccess() {}
        @Override
        public void onAddError(String msg) {}
        @Override
        public void onUpdateError(String msg) {}
        @Override
        public void onDeleteSuccess() {}
        @Override
        public void onDeleteError(String msg) {}
        @Override
        public void onLoadStart() {}

        @Override
        public void onBankCardResult(boolean isSuccess, String errorCode) {
            // Outcomes map to UPDATE_DEFAULT_SETTLE_CARD: success gives 1, a timeout or request
            // error gives 0 with view false, and any other code gives -1 with view true. Code 1004
            // stores nothing and only opens the re-login dialog.
            if (isSuccess) {
                WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD", 1);
                if (view != null) view.onSettleCardChecked(true);
            } else {
                if (errorCode.equals("SocketTimeOutError") || errorCode.equals("RequestError")) {
                    WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD", 0);
                    if (view != null) view.onSettleCardChecked(false);
                } else if (errorCode.equals("1004")) {
                    showReloginDialog();
                } else {
                    WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD", -1);
                    if (view != null) view.onSettleCardChecked(true);
                }
            }
        }
    }

    private class BrushTypeCallback implements BrushTypePresenter.Listener {
        @Override
        public void onBrushTypeLoaded(ResponseModel.GetBrushType data) {
            AppLog.debug("【MainActivity】后台是否允许秒到交易【00-允许 01-不允许】：" + data.getTradeFlag());
            // 00 sets IS_BRUSH_T0 to true and 01 sets it to false; any other flag leaves the
            // earlier attribute unchanged.
            if ("00".equals(data.getTradeFlag())) {
                WalletApplication.getInstance().setAttribute("IS_BRUSH_T0", true);
            } else if ("01".equals(data.getTradeFlag())) {
                WalletApplication.getInstance().setAttribute("IS_BRUSH_T0", false);
            }
        }
        @Override
        public void onBrushTypeChanged(ResponseModel.GetBrushType data) {}
        @Override
        public void onBrushTypeUpdated(ResponseModel.GetBrushType data) {}
        @Override
        public void onStart() {}
        @Override
        public void onError(String errorCode) {}
    }
}
