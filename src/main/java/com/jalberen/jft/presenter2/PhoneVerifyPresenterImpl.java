/*
 * Checks a phone number with the server behind an "operation in progress" dialog. The typed reply
 * goes to onPhoneVerified; a null success reply and a transport error both go to
 * onPhoneVerifyError, the first with a null message.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;

public final class PhoneVerifyPresenterImpl implements com.jalberen.jft.presenter.PhoneVerifyPresenter {

    private Context context;
    private Listener callback;

    public PhoneVerifyPresenterImpl(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestPhoneVerify(String phone) {
        RequestModel.PhoneNOVerify request = new RequestModel.PhoneNOVerify();
        // The number is sent as given, with no format check here.
        request.setPhoneNo(phone);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                if (model != null) {
                    // The generic reply is cast to the phone-verify type; a reply of another type
                    // would throw ClassCastException.
                    ResponseModel.PhoneNOVerify response = ( ResponseModel.PhoneNOVerify) model;
                    callback.onPhoneVerified(response);
                } else {
                    callback.onPhoneVerifyError(null);
                }

            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onPhoneVerifyError(msg);
            }
        });
    }

}
