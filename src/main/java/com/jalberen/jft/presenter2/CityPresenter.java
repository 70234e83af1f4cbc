/*
 * Resolves address data for the address picker. One request lists provinces or the cities under a
 * parent code. Two others turn province, city and district names into codes through a LocationCode
 * request that also carries the stored merchant id. Each call shows a loading dialog that both
 * callbacks dismiss. List results go to onProvinceCityLoaded, while name lookups report through
 * onAddressPageResult with a success flag.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AddressPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 地址选择Presenter
 */
public class CityPresenter implements AddressPresenter {
    private Context context;
    private Listener view;

    public CityPresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadProvinces(String parentCode) {
        RequestModel.ProvinceCityList request = new RequestModel.ProvinceCityList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // An empty parentCode loads provinces (city type "1"); otherwise the cities under it are
        // loaded (city type "2").
        if (TextUtils.isEmpty(parentCode)) {
            request.setCityType("1");
        } else {
            request.setCityType("2");
            request.setSupCityCode(parentCode);
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes the reply is a ResponseModel.ProvinceCityList; one callback
                // serves both the province and the city levels.
                view.onProvinceCityLoaded((ResponseModel.ProvinceCityList) response);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onError(message);
            }
        });
    }

    @Override
    public void loadCities(String province, String city) {
        // Despite the method name, this sends province and city names to be resolved to codes
        // rather than listing cities.
        RequestModel.LocationCode request = new RequestModel.LocationCode();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setProvinceName(province);
        request.setCityName(city);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.LocationCode>() {
            @Override
            public void onSuccess(ResponseModel.LocationCode response) {
                DialogUtils.dismissProgressDialog();
                // RESULTLIST is read as a single Location, and its province code, city code,
                // provincial capital name and capital code are passed on with success true and no
                // message.
                ResponseModel.LocationCode.Location info = response.getRESULTLIST();
                view.onAddressPageResult(true, null, info.getProvinceCode(), info.getCityCode(), info.getProvCapName(), info.getProvCapCode());
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                // On failure the server message is passed, and all four code fields are null, so
                // the view must check the flag before using them.
                view.onAddressPageResult(false, message, null, null, null, null);
            }
        });
    }

    @Override
    public void loadDistricts(String province, String city, String district) {
        // Same lookup as loadCities plus the area name. The reported fields are identical, and no
        // district-level field of the Location is passed to the view.
        RequestModel.LocationCode request = new RequestModel.LocationCode();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setProvinceName(province);
        request.setCityName(city);
        request.setAreaName(district);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.LocationCode>() {
            @Override
            public void onSuccess(ResponseModel.LocationCode response) {
                DialogUtils.dismissProgressDialog();
                ResponseModel.LocationCode.Location info = response.getRESULTLIST();
                view.onAddressPageResult(true, null, info.getProvinceCode(), info.getCityCode(), info.getProvCapName(), info.getProvCapCode());
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onAddressPageResult(false, message, null, null, null, null);
            }
        });
    }
}
