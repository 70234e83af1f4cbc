/*
 * Opens the device list and, depending on what that list has reported, offers to move the user to
 * the device manager screen. setPage(1) builds a fresh KeyPresenter wired to deviceListListener,
 * disables it, and then reads unbindStep. The listener's onFailure and onError write the step
 * codes that this check reads, so the dialog appears only if unbindStep already holds "00010" when
 * the check runs. State lives in this one object and carries over across calls.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.DeviceManagerActivity;
import com.jalberen.jft.presenter.ListPresenter;
import com.jalberen.jft.presenter.SwitchView;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;

public class DeviceUnbindController implements ListPresenter {
    private Context context;
    private Listener callback;
    private SwitchView deviceList;
    /**
     * Null until a device-list callback fires. onFailure sets "00010" and a non-null onError
     * message sets "00011"; whichever runs later wins. Only "00010" leads to the dialog, and
     * nothing here resets it, so it keeps applying on every later setPage(1).
     */
    private String unbindStep = null;

    public DeviceUnbindController(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    SwitchView.Listener deviceListListener = new SwitchView.Listener() {
        @Override
        public void onError(String errMsg) {
            AppLog.debug("DeviceList【AuthStepController】: " + errMsg);
            // A null message leaves unbindStep as it was.
            if (errMsg != null) {
                unbindStep = "00011";
            }
        }

        @Override
        public void onFailure(String errMsg) {
            unbindStep = "00010";
        }

        @Override
        public void onCancel(String errMsg) {
            AppLog.debug("DeviceListResult: " + errMsg);
            // Cancellation only shows a toast and leaves unbindStep untouched.
            ToastUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void setPage(int pageNo) {
        // Only page 1 is handled; any other page number does nothing.
        switch (pageNo) {
            case 1:
                openDeviceList();
                if (unbindStep != null && unbindStep.equals("00010")) {
                    showUnbindDialog();
                }
                break;
        }
    }

    private void openDeviceList() {
        // Each call builds a new KeyPresenter and replaces the previous one, while unbindStep
        // carries over unchanged.
        deviceList = new KeyPresenter(context, deviceListListener);
        deviceList.setEnabled(false);
    }

    private void showUnbindDialog() {
        // Confirm opens DeviceManagerActivity and then dismisses the dialog. The other button only
        // dismisses it.
        DialogUtils.showTwoButtonDialog(this.context,
                CommonUtils.getStringResource(this.context, R.string.dialog_title_text),
                CommonUtils.getStringResource(this.context, R.string.device_unbind),
                CommonUtils.getStringResource(this.context, R.string.dialog_button_confirm),
                CommonUtils.getStringResource(this.context, R.string.later),
                true,
                false,
                new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog dlg) {
                        Intent intent = new Intent(context, DeviceManagerActivity.class);
                        context.startActivity(intent);
                        dlg.dismiss();
                    }
                },
                new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog dlg) {
                        dlg.dismiss();
                    }
                });
    }
}
