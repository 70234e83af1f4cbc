/*
 * Loads a merchant's account data from the server and hands each result to a view callback. Every
 * request reads the stored token and merchant id through SpManager.getDecryptedStringOrEmpty, so a
 * missing value is sent as an empty string. Each request goes through the shared
 * HttpRequestManager instance, and results arrive later in the anonymous callbacks. Only
 * refreshAccount reports to the DataCallback, while the other five methods report to the Listener.
 * Each constructor fills just one of those two fields, so an instance serves only the methods that
 * match how it was built. Server errors pass the message to onError, and for the Listener methods
 * the code to onSwitchError; a null success response sends an empty message to onError instead.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.util.Log;

import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class AccountPresenter implements com.jalberen.jft.presenter.AccountPresenter {
    private Context context;
    /**
     * Receives the results of every load method except refreshAccount; only the first constructor
     * sets it, so it stays null after the second.
     */
    private Listener accountView;
    /**
     * Receives the rebate balance from refreshAccount; only the second constructor sets it.
     */
    private DataCallback rebateView;

    public AccountPresenter(Context context, Listener accountView){
        this.context     = context;
        this.accountView = accountView;
    }


    public AccountPresenter(Context context, DataCallback CustomerHome1Fragment){
        this.context     = context;
        this.rebateView = CustomerHome1Fragment;
    }




    /**
     * Requests the account amount for the stored merchant and hands the result to onAccountAmount.
     * Token and merchant id come from encrypted storage, where LoginPresenter writes them after a
     * successful login; before that, the server receives empty strings.
     */
    @Override
    public void loadAccountAmount(){
        RequestModel.AccountAmount request = new RequestModel.AccountAmount();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMERC_ID(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setDAT_TYP("0");


        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response){
                if(response != null){
                    // The callback is typed to the base response, so this cast assumes the manager
                    // builds an AccountAmount for this request; any other subtype would throw
                    // ClassCastException here.
                    ResponseModel.AccountAmount model = (ResponseModel.AccountAmount) response;
                    accountView.onAccountAmount(model);
                } else {
                    // This branch runs only when response is null, so there is no server message.
                    accountView.onError("");
                    accountView.onSwitchError("");
                }
            }


            @Override
            public void onError(String errCode, String errMsg){
                // Message and code go to separate callbacks: onError gets the text, onSwitchError
                // gets the code.
                accountView.onError(errMsg);
                accountView.onSwitchError(errCode);
                Log.i("Login", errMsg + "  " + errCode);
            }
        });
    }

    /**
     * This callback is typed directly to AccountVip, so no cast is needed; the merchant id goes
     * through setMercId rather than setMERC_ID.
     */
    @Override
    public void loadAccountVip() {
        RequestModel.AccountVip request = new RequestModel.AccountVip();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AccountVip>() {
            @Override
            public void onSuccess(ResponseModel.AccountVip response) {
                // Logs the response through string concatenation, null included, before the null
                // check.
                AppLog.debug("请求结果：" + response);
                if(response!= null){
                    accountView.onAccountVip(response);
                }else{
                    // Only onError is called here, unlike loadAccountAmount, which also calls
                    // onSwitchError with an empty code.
                    accountView.onError("");

                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                AppLog.debug("请求结果：errCode：" + errCode + " errMsg：" + errMsg);
                accountView.onError(errMsg);
                accountView.onSwitchError(errCode);
            }
        });

    }

    /**
     * Sends the same token and merchant id as loadAccountAmount, plus the app version, platform
     * and OS version from DeviceInfo2, and delivers an AccountProfile to onAccountProfile.
     */
    @Override
    public void loadAccountProfile(){
        RequestModel.AccountProfile request = new RequestModel.AccountProfile();
        request.setDAT_TYP("0");
        request.setMERC_ID(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setAPPVERSION(DeviceInfo2.getAppVersion());
        request.setPLATFORM(DeviceInfo2.getPlatform());
        request.setOSVERSION(DeviceInfo2.getOsVersion());

        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response){
                if(response != null){
                    // Same cast rule as in loadAccountAmount: a response of another subtype throws
                    // ClassCastException.
                    ResponseModel.AccountProfile model = (ResponseModel.AccountProfile) response;
                    accountView.onAccountProfile(model);
                } else {
                    accountView.onError("");
                    accountView.onSwitchError("");
                }
            }


            @Override
            public void onError(String errCode, String errMsg){
                accountView.onError(errMsg);
                accountView.onSwitchError(errCode);
                Log.i("Login", errMsg + "  " + errCode);
            }
        });
    }

    /**
     * Queries the authentication status using the stored login phone number together with the
     * merchant id and token; LOGIN_NAME is the phone number saved at login.
     */
    @Override
    public void loadAuthStatus(){
        RequestModel.AuthStatus request = new RequestModel.AuthStatus();
        request.setPhoneNo(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
        request.setIsMpos("01");
        request.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response){
                if(response != null){
                    ResponseModel.AuthStatus model = (ResponseModel.AuthStatus) response;
                    accountView.onAuthStatus(model);
                } else {
                    // A null response calls onError only; onSwitchError is reached only on the
                    // server-error path below.
                    accountView.onError("");
                }
            }


            @Override
            public void onError(String errCode, String errMsg){
                accountView.onError(errMsg);
                accountView.onSwitchError(errCode);
            }
        });
    }

    /**
     * Fetches the rebate balance and is the only method that reports to rebateView; the merchant
     * id is sent as merchantNo.
     */
    @Override
    public void refreshAccount() {
//         发送数据并处理服务器端响应
        RequestModel.RebateBalance request = new RequestModel.RebateBalance();
        request.setMerchantNo(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                if(response != null){
                    ResponseModel.RebateBalance model = (ResponseModel.RebateBalance) response;
                    rebateView.onSuccess(model);
                } else {
                    // Both a null response and a server error end in onFailure; on the error path
                    // the code is dropped and only the message is passed.
                    rebateView.onFailure("");
                }
            }


            @Override
            public void onError(String errCode, String errMsg) {
                rebateView.onFailure(errMsg);
            }
        });
    }

    /**
     * Loads the trade switch settings with a callback typed directly to TradeSwitch, as in
     * loadAccountVip; the merchant id is set through setMerchantId.
     */
    @Override
    public void loadTradeSwitch() {
        RequestModel.TradeSwitch request = new RequestModel.TradeSwitch();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMerchantId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.TradeSwitch>() {
            @Override
            public void onSuccess(ResponseModel.TradeSwitch response) {
                AppLog.debug("请求结果：" + response);
                if(response!= null){
                    accountView.onTradeSwitch(response);
                }else{
                    accountView.onError("");

                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                AppLog.debug("请求结果：errCode：" + errCode + " errMsg：" + errMsg);
                accountView.onError(errMsg);
                accountView.onSwitchError(errCode);
            }
        });

    }
}
