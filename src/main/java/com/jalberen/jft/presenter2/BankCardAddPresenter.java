/*
 * Builds an add-bank-card request from the user's card details plus the merchant id, login name
 * and token read from SpManager. It sends the request through HttpRequestManager while a progress
 * dialog is shown. The dialog is dismissed in both callbacks before the Listener hears of success
 * or gets the server's error message. The default-card flag depends on a shared application
 * attribute as well as the user's checkbox.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankCardSubmitPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 添加银行卡Presenter
 */
public final class BankCardAddPresenter implements BankCardSubmitPresenter {
    private Context context;
    private Listener view;

    public BankCardAddPresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void submitBankCard(RequestModel.BankCardAdd bankCard) {
        // The operation type "0" and the account type "01" are fixed for every add; only the
        // fields below come from the caller or from stored values.
        RequestModel.BankCardAddResult request = new RequestModel.BankCardAddResult();
        //操作类型
        request.setOperType("0");

        //支行名称
        request.setLbnkNm(bankCard.getSubBankName());

        //账户类型
        request.setActTyp("01");


        request.setMno(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        request.setCardNo(bankCard.getCardNo());
        request.setCardNm(bankCard.getName());
        request.setBankNo(bankCard.getBankCode());
        request.setBankNm(bankCard.getBankName());
        request.setLbnkProv(bankCard.getProvinceCode());
        request.setLbnkCity(bankCard.getCityCode());
        request.setLbnkNo(bankCard.getSubBankCode());
        request.setIdCardNo(bankCard.getIdCardNo());
        request.setSetttleCardImg(bankCard.getBankCardImageStr());
        request.setPhoneNum(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
        request.setOcr(bankCard.getOcr());

        // The application attribute must already hold a Boolean before this call, because the cast
        // unboxes it and a null would throw NullPointerException.
        boolean bankCardNumEmpty = (Boolean) WalletApplication.getInstance().getAttribute("bankCardNumEmpty");
        // For example, with no cards on file the flag is "01" even if the checkbox is clear; with
        // one or more cards, a checked box gives "01" and a clear one gives "00".
        if (bankCardNumEmpty) {//当前银行卡数量为0
            request.setDefaultFlg("01");//设为默认银行卡
        } else {//不为0张银行卡
            if (bankCard.isRadioSetDefault()) {//勾选了设为默认卡
                request.setDefaultFlg("01");
            } else {//勾选为非默认卡
                request.setDefaultFlg("00");
            }
        }
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                view.onSubmitSuccess();
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onSubmitError(message);
            }
        });
    }
}
