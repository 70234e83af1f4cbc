/*
 * Builds region and bank lookup requests, sends them through the shared HttpRequestManager, and
 * hands each answer to the Listener given at construction. Each of the three queries follows the
 * same sequence. It reads the stored TOKEN_ID, fills the request and shows a loading dialog on the
 * stored context. Whichever callback fires then dismisses the dialog and passes either the cast
 * response or the error message to the matching view method. No state is kept between calls, so
 * province, city, bank and sub-branch lookups do not depend on each other.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankListPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 *  地区和银行列表查询类
 */

public final class AreaBankPresenter implements BankListPresenter {
    /**
     * Needed only to show the loading dialog and to read the loading text resource.
     */
    private Context context;

    /**
     * Receives every result and error; its methods are called from inside the HTTP callbacks.
     */
    private Listener view;

    public AreaBankPresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void requestProvinceCityList(String cityCode) {
        // An empty or null cityCode asks for the top level with type "1" and no parent code. Any
        // other value asks for the next level under that code with type "2", so passing a province
        // code returns the areas below it.
        RequestModel.ProvinceCityList request = new RequestModel.ProvinceCityList();
        // The token is read from preferences on every call, so a token stored after login is
        // picked up by the next request.
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));

        if (TextUtils.isEmpty(cityCode)) {
            request.setCityType("1");//省级
        } else {
            request.setCityType("2");//地市级联查询
            request.setSupCityCode(cityCode);//上级地区代码
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                // The reply is cast to the province/city type, so the server must answer this
                // request with that subtype or a ClassCastException is thrown here.
                view.onProvinceCityLoaded((ResponseModel.ProvinceCityList) responseModel);
            }

            @Override
            public void onError(String code, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                view.onProvinceError(errorMsg);
            }
        });
    }

    /**
     * bankNo and city are copied into the request exactly as given, empty values included. Results
     * go to onBankListLoaded, or to onBankError with only the server's message, because the error
     * code is dropped.
     */
    @Override
    public void requestBankList(String bankNo, String city, String subName, boolean needLocation) {
        RequestModel.LoadBankList request = new RequestModel.LoadBankList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setCityCode(city);
        request.setParty(bankNo);
        // The query type is set only when both bank number and city are empty: "2" when location
        // is needed, otherwise "0". If either is given, no query type is sent, and subName is
        // never sent (the request has no field for it).
        if (TextUtils.isEmpty(bankNo) && TextUtils.isEmpty(city)) {
            if (needLocation) {
                request.setQueryType("2");
            } else {
                request.setQueryType("0");
            }
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                view.onBankListLoaded((ResponseModel.LoadBankList) responseModel);
            }

            @Override
            public void onError(String code, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                view.onBankError(errorMsg);
            }
        });
    }

    /**
     * Sends a sub-branch query (type 1) for the given city and bank.
     * The result is delivered through onSubBankListLoaded.
     */
    @Override
    public void requestSubBankList(String city, String bankNo, String subName, boolean needLocation) {
        RequestModel.LoadSubBankList request = new RequestModel.LoadSubBankList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // Unlike requestBankList, the query type here is fixed at "1" whatever city and bankNo
        // contain.
        request.setQueryType("1");
        request.setCityCode(city);
        request.setParty(bankNo);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                // Same cast rule as the other queries: a reply of another subtype throws instead
                // of reaching the view.
                view.onSubBankListLoaded((ResponseModel.LoadSubBankList) responseModel);
            }

            @Override
            public void onError(String code, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                view.onSubBankError(errorMsg);
            }
        });
    }
}
