/*
 * Loads the list of banks and the list of sub-branches for bank-card entry, each through
 * HttpRequestManager with the stored token. Both queries show a loading dialog and dismiss it in
 * both callbacks. Results are cast to the matching response type and sent to the Listener. The two
 * queries report through separate callbacks, so the view can tell which list loaded or failed.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankSearchPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 所属银行选择Presenter
 */
public class BankListPresenter implements BankSearchPresenter {
    private Context context;
    private Listener view;

    public BankListPresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void queryBankList(String branchName, String cityCode, String optBranchNo, boolean autoLoadAll) {
        RequestModel.LoadBankList request = new RequestModel.LoadBankList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setCityCode(cityCode);
        // The optional branch number is sent as the party filter next to the city code.
        request.setParty(optBranchNo);
        // The query type is set only when both the branch name and the city code are empty: "2"
        // when autoLoadAll is requested, otherwise "0". With either filter present no query type
        // is set at all. The request has no field for the branch name.
        if (TextUtils.isEmpty(branchName) && TextUtils.isEmpty(cityCode)) {
            if (autoLoadAll) {
                request.setQueryType("2");
            } else {
                request.setQueryType("0");
            }
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes the server reply for this request is a
                // ResponseModel.LoadBankList; a different subtype would throw ClassCastException
                // here.
                view.onBankListLoaded((ResponseModel.LoadBankList) response);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onError(message);
            }
        });
    }

    @Override
    public void queryBranchList(String code, String branchNo) {
        // Sub-branches always use query type "1", filtered by the given city code and branch
        // number, unlike the bank-list query above, where the type depends on the inputs.
        RequestModel.LoadSubBankList request = new RequestModel.LoadSubBankList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setQueryType("1");
        request.setCityCode(code);
        request.setParty(branchNo);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // Success and failure use onSubBankListLoaded and onSubError, not the bank-list
                // callbacks, so a sub-branch failure does not look like a bank-list failure.
                view.onSubBankListLoaded((ResponseModel.LoadSubBankList) response);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                view.onSubError(message);
            }
        });
    }
}
