/*
 * Sends a login request with the user name, password and device details, and shows a progress
 * dialog until the server answers. On success it saves the token and merchant ids in SpManager and
 * copies account flags into WalletApplication attributes for later requests. Failures, including a
 * null response, reach callback.onLoginFailed, while a successful login is not reported through
 * callback here. The LoginContract lifecycle methods do nothing.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.LoginContract;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class LoginPresenter2 implements LoginContract{

    private LoginCallback callback;

    private Context context;

    public LoginPresenter2(Context context, LoginCallback callback){
        this.context = context;
        this.callback = callback;
    }

    public void login(String userName, String pwd){
        RequestModel.Login login = new RequestModel.Login();
        login.setUSER_NAM(userName);
        login.setPASS(pwd);
        login.setAppversion(DeviceInfo2.getAppVersion());
        // The channel number and platform name are fixed values sent with every login.
        login.setChannelNo("02");
        login.setIMEICODE(DeviceInfo2.getImei());
        login.setOsversion(DeviceInfo2.getOsVersion());
        login.setPlatform("Android");

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.login_ing));
        HttpRequestManager.getInstance().send(login, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                if(model != null ){
                    // Logged only once the model is known to be non-null.
                    Log.i("Login", String.valueOf(model.getRETURNCON()));
                    // The cast assumes the server returns a ResponseModel.Login for this request;
                    // any other subtype would throw ClassCastException.
                    ResponseModel.Login login = (ResponseModel.Login) model;

                    // TOKEN_ID and MERC_ID saved here are read back by the merchant and notice
                    // requests.
                    SpManager.saveEncryptedValue("LOGIN_NAME", userName);
                    SpManager.saveEncryptedValue("TOKEN_ID", login.getTOKEN_ID());
                    SpManager.saveEncryptedValue("INMNO", login.getInMno());
                    SpManager.saveEncryptedValue("MERC_ID", login.getMERC_ID());

                    WalletApplication.getInstance().setAttribute("MERC_ID", login.getMERC_ID());
                    WalletApplication.getInstance().setAttribute("UPGRADE",login.getUpgrade());
                    WalletApplication.getInstance().setAttribute("ACCOUNTSTATUS",login.getAccountStatus());

                    // Normalized to one of two fixed labels: any value except an exact match,
                    // including null, is stored as the second label.
                    if ("即刷即到".equals(login.getIsBrush())) {
                        WalletApplication.getInstance().setAttribute("ISBRUSH", "即刷即到");
                    } else {
                        WalletApplication.getInstance().setAttribute("ISBRUSH", "非即刷即到");
                    }


                    // Null and empty values both become "", so this attribute is never set to
                    // null.
                    if (TextUtils.isEmpty(login.getMobileOperateType())) {
                        WalletApplication.getInstance().setAttribute("MOBILEOPERATETYPE", "");
                    } else {
                        WalletApplication.getInstance().setAttribute("MOBILEOPERATETYPE", login.getMobileOperateType());
                    }

                    WalletApplication.getInstance().setAttribute("LOGINTIME", login.getAccountStatus());
                }else{
                    // A null model carries no server text, so an empty message is passed.
                    callback.onLoginFailed("");
                }
            }

            @Override
            public void onError(String code, String errorInfo) {
                DialogUtils.dismissProgressDialog();
                callback.onLoginFailed(errorInfo);
                Log.i("Login", errorInfo);
            }
        });
    }

    /**
     * Lifecycle hooks required by LoginContract; none of them holds logic in this presenter.
     */
    @Override public void onCreate() {
    }

    @Override public void onRefresh() {
    }

    @Override public void onCancel() {
    }

    @Override public void onRestart() {
    }

    @Override public void onAttach() {
    }

    @Override public void onResume() {
    }

    @Override public void onPause() {
    }

    @Override public void onStop() {
    }

    @Override public void onDestroy() {
    }

    @Override public void onStart() {
    }

    @Override public void onDetach() {
    }

}
