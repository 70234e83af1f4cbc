package com.jalberen.jft.contract.impl;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.contract.InfoContract;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * Loads and saves the merchant's occupation and detailed address with the stored token and
 * merchant id, showing a progress dialog while each request runs.
 */
public class InfoPresenter {

    private Context context;
    private InfoContract.InfoCallback callback;

    public InfoPresenter(Context context, InfoContract.InfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadInfo() {
        RequestModel.InfoQuery model = new RequestModel.InfoQuery();
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                callback.onInfoLoaded((ResponseModel.InfoQuery) response);
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(code, msg);
            }
        });
    }

    public void saveInfo(String job, String idAddr) {
        RequestModel.InfoSave model = new RequestModel.InfoSave();
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        model.setJob(job);
        model.setIdAddr(idAddr);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                callback.onSaveSuccess();
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(code, msg);
            }
        });
    }
}
