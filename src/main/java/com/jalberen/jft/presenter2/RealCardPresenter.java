/*
 * Sends two session requests built from the stored merchant id and token. loadAccountMoney fetches
 * account money data for a given setType, and checkRealCardInfo submits a card id and number for
 * checking. Both show a progress dialog and dismiss it on either path before calling the Listener.
 * Money data goes to onAccountMoneyLoaded and its errors to onError. A successful check only
 * triggers onStart, and a failed one triggers onWithdrawError. On both paths the request manager's
 * error flag is ignored and only the message is forwarded.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.AccountMoneyPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class RealCardPresenter implements AccountMoneyPresenter {
    private Context context;
    private Listener callback;

    public RealCardPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadAccountMoney(int setType) {
        final RequestModel.AccountMoneyData model = new RequestModel.AccountMoneyData();
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // setType is sent as its decimal text; for example, 2 becomes "2" and -1 becomes "-1".
        model.setSetType(String.valueOf(setType));
        DialogUtils.showProgressDialog(this.context, this.context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes an AccountMoneyData reply. A null reply passes through to
                // onAccountMoneyLoaded as null.
                ResponseModel.AccountMoneyData data = (ResponseModel.AccountMoneyData) appServerResponseModel;
                RealCardPresenter.this.callback.onAccountMoneyLoaded(data);
            }

            @Override
            public void onError(String flag, String errMsg) {
                DialogUtils.dismissProgressDialog();
                // The flag argument is dropped; only the message reaches the listener.
                RealCardPresenter.this.callback.onError(errMsg);
            }
        });
    }

    @Override
    public void checkRealCardInfo(int setType, String transCardId, String cardNo) {
        RequestModel.RealCardInfoCheck model = new RequestModel.RealCardInfoCheck();
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // The check is sent with the same setType encoding as loadAccountMoney.
        model.setSetType(String.valueOf(setType));
        model.setCardId(transCardId);
        model.setCardNo(cardNo);
        DialogUtils.showProgressDialog(this.context, this.context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                // The reply is cast, and the cast throws ClassCastException for any other subtype.
                // onStart takes no data, though, so the reply's contents do not reach the
                // listener.
                ResponseModel.RealCardInfoCheck data = (ResponseModel.RealCardInfoCheck) appServerResponseModel;
                RealCardPresenter.this.callback.onStart();
            }

            @Override
            public void onError(String flag, String errMsg) {
                DialogUtils.dismissProgressDialog();
                // Check failures are reported through onWithdrawError rather than onError, and
                // only the message is passed.
                RealCardPresenter.this.callback.onWithdrawError(errMsg);
            }
        });
    }
}
