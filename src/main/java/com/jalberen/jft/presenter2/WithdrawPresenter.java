/*
 * Submits a settlement withdrawal for the stored merchant, copying type, amount, bank card id and
 * card number from the caller's WithDrawRequest. A progress dialog stays up until the server
 * answers. The listener then learns only that the withdrawal succeeded, or receives the server's
 * error message.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.WithDrawRequest;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class WithdrawPresenter implements com.jalberen.jft.presenter.WithdrawPresenter {
    private Context context;
    private com.jalberen.jft.presenter.WithdrawPresenter.Listener callback;

    public WithdrawPresenter(Context context, com.jalberen.jft.presenter.WithdrawPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void submitWithdraw(WithDrawRequest model) {
        RequestModel.WithDrawSettlement requestModel = new RequestModel.WithDrawSettlement();
        // Merchant id and token come from storage, empty when not stored, rather than from the
        // request model.
        requestModel.setMercId(SpManager.getDecryptedStringWithDefault("MERC_ID", ""));
        requestModel.setTOKEN_ID(SpManager.getDecryptedStringWithDefault("TOKEN_ID", ""));
        // The withdrawal type is sent in its string form.
        requestModel.setSetType(String.valueOf(model.getWithDraw_Type()));
        requestModel.setSetAmt(model.getWithDraw_Amount());
        requestModel.setCardId(model.getBank_Card_ID());
        requestModel.setCardNo(model.getBank_Card_Num());
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // Success is reported without the response data; the cast still throws
                // ClassCastException for a response of another type before the listener is called.
                ResponseModel.WithDrawSettlement result = (ResponseModel.WithDrawSettlement) response;
                callback.onWithdrawSucceeded();
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                callback.onWithdrawFailed(returnMessage);
            }
        });
    }
}
