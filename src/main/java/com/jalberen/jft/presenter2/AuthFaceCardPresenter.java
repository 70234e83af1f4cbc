/*
 * Sends a bank-card face-auth status query built entirely from the caller's arguments: ids, phone
 * number, card number and card image. It reads nothing from storage and shows no progress dialog.
 * A non-null reply is logged, and its return code is then handed to the listener's onError. The
 * request manager's error path goes to onResult with both the code and the message.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankCardFaceAuthPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;

public class AuthFaceCardPresenter implements BankCardFaceAuthPresenter {

    private Context context;
    private Listener callback;

    public AuthFaceCardPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void queryBankCardFaceAuth(String mercId,String TOKEN_ID,String terminalId, String phoneNum,String bankNum, String cardImg) {
        RequestModel.AuthFaceBankCardStatus model = new RequestModel.AuthFaceBankCardStatus();

        model.setMercId(mercId);

        model.setTOKEN_ID(TOKEN_ID);
        model.setTermainalId(terminalId);
        model.setPhoneNum(phoneNum);
        model.setBankNum(bankNum);
        model.setCardImg(cardImg);

        // The callback is typed to the base ResponseModel, so the null check and the downcast both
        // happen inside onSuccess.
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // The reply is logged before the null check, so a null reply still appears in the
                // log, as the text "null".
                AppLog.info("AuthBankCardFace" ," "+responseModel);

                // A null reply is dropped here: no listener method runs, so the caller gets no
                // callback at all for that request.
                if (null != responseModel) {
                    // The cast assumes the server answers this request with the
                    // AuthFaceBankCardStatus subtype. Any other subtype throws ClassCastException.
                    ResponseModel.AuthFaceBankCardStatus data = (ResponseModel.AuthFaceBankCardStatus)responseModel;
                    AppLog.debug("AuthBankCardFace: "+data.getRETURNCODE()
                            + "  "+data.getRETURNCON());
                    callback.onError(data.getRETURNCODE());
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                AppLog.debug("AuthBankCardFace: "+errorCode+"  "+errorMsg);
                callback.onResult(errorCode, errorMsg);
            }
        });
    }
}
