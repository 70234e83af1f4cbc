/*
 * Serves the settlement card list screen: it loads the merchant's settlement cards, sets one as
 * the default and removes one. Each call sends a RequestModel through HttpRequestManager and
 * reports to the Listener passed in. Token, merchant id and INMNO are read from SpManager on every
 * call, so the currently stored values are used. Only the list load shows a progress dialog; the
 * other two show a one-button result dialog and then notify the listener without waiting for it to
 * close.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.SettleBankCardPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 结算卡数据
 */
public final class DefaultCardPresenter implements SettleBankCardPresenter {
    private Context context;
    private Listener callback;

    public DefaultCardPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadSettleBankCards() {
        // Sends DAT_TYP "0" with the stored merchant id and token; the dialog opened below is
        // closed before the listener hears of either outcome.
        RequestModel.SettleBankCardList settleBankCardList = new RequestModel.SettleBankCardList();
        settleBankCardList.setDAT_TYP("0");
        settleBankCardList.setMERC_ID(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        settleBankCardList.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));

        HttpRequestManager.getInstance().send(settleBankCardList, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast has no null check, so a null reply is passed on as null.
                callback.onSettleBankCardsLoaded((ResponseModel.SettleBankCardList) responseModel);
            }

            @Override
            public void onError(String errorCode, String message) {
                DialogUtils.dismissProgressDialog();
                callback.onLoadError(message);
            }
        });
    }

    @Override
    public void setDefaultSettleBankCard(ResponseModel.SettleBankCard model) {
        // The card is identified by CARDID as uuid and ACCOUNTNO as actNo, with mno taken from the
        // INMNO key.
        RequestModel.SetDefaultCard setDefaultCard = new RequestModel.SetDefaultCard();
        setDefaultCard.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        setDefaultCard.setMno(SpManager.getDecryptedStringOrEmpty("INMNO"));
        setDefaultCard.setUuid(model.getCARDID());
        setDefaultCard.setActNo(model.getACCOUNTNO());

        HttpRequestManager.getInstance().send(setDefaultCard, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                AppLog.debug("设置默认结算卡成功！");
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_set_success),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                // onLoadStart follows the success dialog at once and does not wait for the confirm
                // button.
                callback.onLoadStart();

            }

            @Override
            public void onError(String code, String message) {
                AppLog.debug("设置默认结算卡失败！");
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_set_fail),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                // A failed set-default is reported to the listener through onDeleteError, carrying
                // the server message.
                callback.onDeleteError(message);


            }
        });
    }

    @Override
    public void removeSettleBankCard(ResponseModel.SettleBankCard model) {
        // Sends operType "1" with the card's account number, account name and BNK_TYP; no progress
        // dialog is shown for this call.
        RequestModel.DeleteBankCardInfo deleteBankCardInfo = new RequestModel.DeleteBankCardInfo();

        deleteBankCardInfo.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        deleteBankCardInfo.setOperType("1");
        deleteBankCardInfo.setCardNo(model.getACCOUNTNO());
        deleteBankCardInfo.setCardNm(model.getACCOUNTNAME());
        deleteBankCardInfo.setBankNo(model.getBNK_TYP());
        HttpRequestManager.getInstance().send(deleteBankCardInfo, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_delete_success),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                // Success is reported through onEmpty, with no data, right after the dialog
                // appears.
                callback.onEmpty();
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_delete_fail),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                // A failed removal is reported through onUpdateError with the server message,
                // while the dialog shows a fixed resource string.
                callback.onUpdateError(message);
            }
        });
    }
}
