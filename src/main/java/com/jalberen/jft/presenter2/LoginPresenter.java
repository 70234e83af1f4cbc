/*
 * Logs a merchant in with a phone number and password and, on success, stores the session data
 * that the other presenters need. The request carries device details and a client timestamp. A
 * progress dialog is shown before sending and is dismissed as the first step of both callbacks. A
 * successful response is copied into WalletApplication attributes and into encrypted SpManager
 * storage, where the account presenters later read TOKEN_ID, MERC_ID and LOGIN_NAME. An error
 * reports its message to the view, and code 1005 also opens a dialog that leads to the app update
 * downloader.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AuthPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.AppUpdateDownloader;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;

public final class LoginPresenter implements AuthPresenter {
    private Context           context;
    private Listener           view;
    /**
     * Package-private and may be null; it is created on demand when the update dialog is
     * confirmed.
     */
    AppUpdateDownloader updater;

    public LoginPresenter(Context context, Listener view, AppUpdateDownloader updater){
        this.context = context;
        this.view    = view;
        this.updater = updater;

    }

    /**
     * The phone number is final so the callback can store it as the login name once the server
     * answers.
     */
    @Override
    public void submitAuth(final String phone, String password) {
        AppLog.debug("Phone[LoginController]: " + phone);

        RequestModel.Login requestModel = new RequestModel.Login();
        requestModel.setUSER_NAM(phone);
        requestModel.setPASS(password);
        requestModel.setAppversion(DeviceInfo2.getAppVersion());
        requestModel.setChannelNo("02");
        requestModel.setIMEICODE(DeviceInfo2.getImei());
        requestModel.setOsversion(DeviceInfo2.getOsVersion());
        requestModel.setPlatform("Android");
        // Client time in milliseconds when the request is built; the LOGINTIME attribute set later
        // is a separate reading, taken when the response arrives.
        requestModel.setLogintime(String.valueOf(System.currentTimeMillis()));

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.login_ing));

        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                if(response!= null){
                    // This cast assumes the manager returns a Login model for this request;
                    // another subtype would throw ClassCastException.
                    ResponseModel.Login model = (ResponseModel.Login) response;
                    WalletApplication.getInstance().setAttribute("LOGINMODULE",model);
                    WalletApplication.getInstance().setAttribute("MERC_ID", model.getMERC_ID());
                    WalletApplication.getInstance().setAttribute("TOKEN_ID", model.getTOKEN_ID());
                    WalletApplication.getInstance().setAttribute("LOGIN_NAME", phone);
                    WalletApplication.getInstance().setAttribute("UPGRADE", model.getUpgrade());
                    WalletApplication.getInstance().setAttribute("ACCOUNTSTATUS",model.getAccountStatus());
                    // BaseActivity reads this flag back to block screenshots for black-listed accounts.
                    SpManager.saveEncryptedValue("is_black", model.isBlack());

                    // Putting the constant first makes a null isBrush fall into the else branch,
                    // so ISBRUSH always holds one of the two literal values.
                    if("即刷即到".equals(model.getIsBrush())){
                        WalletApplication.getInstance().setAttribute("ISBRUSH","即刷即到");
                    }else{
                        WalletApplication.getInstance().setAttribute("ISBRUSH","非即刷即到");
                    }

                    // Null and empty both become an empty string, so this attribute is never null.
                    if(TextUtils.isEmpty(model.getMobileOperateType())){
                        WalletApplication.getInstance().setAttribute("MOBILEOPERATETYPE", "");
                    }else{
                        WalletApplication.getInstance().setAttribute("MOBILEOPERATETYPE", model.getMobileOperateType());
                    }

                    WalletApplication.getInstance().setAttribute("LOGINTIME",System.currentTimeMillis());
                    SpManager.saveEncryptedValue("LOGIN_NAME", phone);                             // 保存手机号
                    SpManager.saveEncryptedValue("TOKEN_ID",   model.getTOKEN_ID());       // 保存登录令牌
                    SpManager.saveEncryptedValue("INMNO",      model.getInMno());          // 保存商户进件流水号
                    SpManager.saveEncryptedValue("MERC_ID", model.getMERC_ID());                   // 保存商户编号
                    // Clears the shared timer reference in SecurityUtils after a successful login.
                    SecurityUtils.loginCountDownTimer = null;
                    // Called only after every attribute and stored value has been written, so the
                    // view can rely on them.
                    view.onAuthSuccess();
                } else {
                    // Runs only when response is null, so a generic error message is reported.
                    view.onAuthError("登录失败");
                }
            }


            @Override
            public void onError(String errCode, String errMsg) {
                DialogUtils.dismissProgressDialog();
                // The message is reported before the code check, so for 1005 the view receives the
                // error and the dialog appears as well.
                view.onAuthError(errMsg);
                AppLog.debug("CODE: " + errCode);
                if ("1005".equals(errCode)) {
                    // A single-button dialog built from the upgrade resource strings; its listener
                    // runs when the user confirms.
                    DialogUtils.showSingleButtonDialog(LoginPresenter.this.context,CommonUtils.getStringResource(context,R.string.dialog_title_text), CommonUtils.getStringResource(context,R.string.dialog_upgrade_force), CommonUtils.getStringResource(context,R.string.dialog_upgrade_confirm), true, true, new DialogUtils.SingleButtonConfirmListener() {
                        @Override
                        public void onConfirm(com.jalberen.jft.widget.dialog.ConfirmDialog dialog) {
                            dialog.dismiss();
                            // 下载安装程序
                            if(LoginPresenter.this.updater == null){
                                LoginPresenter.this.updater = new AppUpdateDownloader(context);
                            }
                            LoginPresenter.this.updater.show();
                        }
                    });
                }
            }
        });
    }
}
