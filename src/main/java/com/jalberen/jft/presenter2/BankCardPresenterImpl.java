/*
 * Drives the settlement bank card screens: fetching the default card, listing cards, setting a
 * card as default, deleting a card and adding one. Each public method builds a RequestModel from
 * values read through SpManager and from its arguments, sends it through the shared
 * HttpRequestManager, and reports through the Listener given to the first constructor. Progress
 * dialogs wrap the fetch, list and add calls and are dismissed in both callbacks, while
 * set-default and delete show a one-button result dialog instead. loadBankCards writes its reply
 * into WalletApplication's attributes, and addBankCard reads two attributes from there, so those
 * attributes tie it to the rest of the app.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 结算银行卡管理
 */
public class BankCardPresenterImpl implements com.jalberen.jft.presenter.BankCardPresenter {
    private final Context context;
    /**
     * Set only by the first constructor; every network callback in this class reports through this
     * field.
     */
    private Listener callback = null;
    private DataCallback listView = null;

    public BankCardPresenterImpl(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Stores only the DataCallback; callback keeps its null initial value, and each method below
     * reports through callback.
     */
    public BankCardPresenterImpl(Context context, DataCallback commonRecordListAdapter) {
        this.context = context;
        this.listView = commonRecordListAdapter;
    }


    @Override
    public void loadBankCards() {
        String mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        String tokenid = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");

        // Without both a merchant id and a token nothing is sent, no dialog appears and the
        // listener is never called, so callers get no result at all in that case.
        if (!TextUtils.isEmpty(mercId) && !TextUtils.isEmpty(tokenid)) {
            RequestModel.getDefaultCard  getDefaultCard = new RequestModel.getDefaultCard();
            getDefaultCard.setMercId(mercId);
            getDefaultCard.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
            // This dialog is dismissed first in both callbacks, before the listener is told
            // anything.
            DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));

            HttpRequestManager.getInstance().send(getDefaultCard, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
                @Override
                public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                    DialogUtils.dismissProgressDialog();
                    if (responseModel != null) {
                        // A non-null reply is stored under UPDATE_DEFAULT_SETTLE_CARD_INFO in the
                        // application-wide attributes; a null reply leaves any earlier stored
                        // value in place.
                        ResponseModel.getDefaultCard            getDefaultCard         = (ResponseModel.getDefaultCard) responseModel;
                        WalletApplication.getInstance().setAttribute("UPDATE_DEFAULT_SETTLE_CARD_INFO", getDefaultCard);
                    }
                    // Success is reported even when the reply was null, with a null error code.
                    callback.onBankCardResult(true, null);
                }

                @Override
                public void onError(String errorCode, String message) {
                    DialogUtils.dismissProgressDialog();
                    // This method passes errorCode to the listener, where the others in this class
                    // pass the message.
                    callback.onBankCardResult(false, errorCode);
                }
            });
        }
    }

    @Override
    public void deleteBankCards() {
        // Sends a SettleBankCardList query with DAT_TYP "0", the same request
        // DefaultCardPresenter.loadSettleBankCards sends, and hands the reply to
        // onBankCardsLoaded.
        RequestModel.SettleBankCardList settleBankCardList = new RequestModel.SettleBankCardList();
        settleBankCardList.setDAT_TYP("0");
        settleBankCardList.setMERC_ID(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        settleBankCardList.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));

        HttpRequestManager.getInstance().send(settleBankCardList, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast has no null check; a null reply reaches the listener as null.
                callback.onBankCardsLoaded((ResponseModel.SettleBankCardList) responseModel);
            }

            @Override
            public void onError(String errorCode, String message) {
                DialogUtils.dismissProgressDialog();
                callback.onLoadError(message);
            }
        });
    }

    @Override
    public void updateBankCard(ResponseModel.SettleBankCard model) {
        // The card is identified by CARDID as uuid and ACCOUNTNO as actNo; no progress dialog is
        // shown for this call.
        RequestModel.SetDefaultCard setDefaultCard = new RequestModel.SetDefaultCard();
        setDefaultCard.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // mno is filled from the INMNO key here, while addBankCard fills its mno from MERC_ID.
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
                // onLoadStart is called right after the dialog is shown, without waiting for the
                // confirm button.
                callback.onLoadStart();
            }

            @Override
            public void onError(String code, String message) {
                AppLog.debug("设置默认结算卡失败！");
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_set_fail),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                // The dialog shows a fixed resource string, while the listener gets the server's
                // message.
                callback.onUpdateError(message);
            }
        });

    }

    @Override
    public void deleteBankCard(ResponseModel.SettleBankCard model) {
        // Deletes by account number, account name and bank type; operType is "1" here, where
        // addBankCard sends "0".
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
                // The listener is notified right after the dialog appears, not when it is closed.
                callback.onDeleteSuccess();
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.showSingleButtonDialog(context, CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        CommonUtils.getStringResource(context, R.string.card_default_delete_fail),
                        CommonUtils.getStringResource(context, R.string.dialog_button_confirm), true, true,
                        dialog -> dialog.dismiss());
                callback.onDeleteError(message);
            }
        });
    }

    @Override
    public void addBankCard(RequestModel.BankCardAdd bankCard) {
        // Builds the add request from the form data in bankCard plus the holder name and
        // card-count flag kept in WalletApplication.
        RequestModel.BankCardAddResult bankCardResult = new RequestModel.BankCardAddResult();

        bankCardResult.setOperType("0"); // 0 表示新增
        bankCardResult.setLbnkNm(bankCard.getSubBankName());   //分行名称
        bankCardResult.setActTyp("01"); //账户类型
        bankCardResult.setMno(SpManager.getDecryptedStringOrEmpty("MERC_ID"));  //商户id
        bankCardResult.setCardNo(bankCard.getCardNo());  //银行卡号
        // The attribute under UPDATE_AUTH_STATUS must already hold a ResponseModel.AuthStatus;
        // otherwise the cast or the getName call throws before anything is sent.
        bankCardResult.setCardNm(((ResponseModel.AuthStatus) WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS")).getName());
        bankCardResult.setBankNo(bankCard.getBankCode());  //开户行代码
        bankCardResult.setBankNm(bankCard.getBankName());  //开户行名称
        bankCardResult.setLbnkProv(bankCard.getProvinceCode());
        bankCardResult.setLbnkCity(bankCard.getCityCode());
        bankCardResult.setLbnkNo(bankCard.getSubBankCode()); //分行代码
        // bankCardNumEmpty must hold a non-null Boolean for the unboxing. When it is true the card
        // is made default whatever the radio choice. For example, flag true with the radio off
        // still gives "01", and flag false with the radio off gives "00".
        if (((Boolean) WalletApplication.getInstance().getAttribute("bankCardNumEmpty"))) {
            bankCardResult.setDefaultFlg("01"); // 是否设置默认的结算卡   00 不设置结算卡  01 默认设置结算卡
        } else {
            if (bankCard.isRadioSetDefault()) {
                bankCardResult.setDefaultFlg("01"); // 是否设置默认的结算卡   00 不设置结算卡  01 默认设置结算卡
            } else {
                bankCardResult.setDefaultFlg("00"); // 是否设置默认的结算卡   00 不设置结算卡  01 默认设置结算卡
            }
        }
        bankCardResult.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID")); // TOKEN_ID

        // The dialog opens only after the request is fully built, so an exception from the
        // attribute reads above leaves no dialog open.
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(bankCardResult, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel bankCardAddResult) {
                DialogUtils.dismissProgressDialog();
                // The reply body is not read; any success reply counts as added.
                callback.onAddSuccess();
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                callback.onAddError(message);
            }
        });
    }
}
