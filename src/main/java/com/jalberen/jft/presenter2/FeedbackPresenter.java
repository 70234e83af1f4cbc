/*
 * Loads the merchant's paged feedback list, loads a notice's detail and submits new feedback, all
 * through the shared request manager. Each call shows a blocking progress dialog before sending
 * and dismisses it in both reply paths. It then reports to one shared DataCallback: a typed reply
 * goes to onSuccess, while a null reply or a server error goes to onFailure. The token and
 * merchant number are read from stored preferences at call time. A submitted feedback request
 * arrives already filled by the caller.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.FeedbackCenterPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.callback.DataCallback;

public class FeedbackPresenter implements FeedbackCenterPresenter {

    private Context context;
    private DataCallback callback;

    public FeedbackPresenter(Context context, DataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadFeedbackList(int pageNum, int pageSize) {
        RequestModel.FeedBackList data = new RequestModel.FeedBackList();
        data.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        data.setMerchantNo(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        // Paging values travel as strings; for example, page 2 with size 10 is sent as "2" and
        // "10".
        data.setPageNum(String.valueOf(pageNum));
        data.setPageSize(String.valueOf(pageSize));
        // The dialog shows the loading text. It is dismissed first in every reply path, so an
        // error or a null reply never leaves it on screen.
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {

            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel data) {
                DialogUtils.dismissProgressDialog();
                if (data != null) {
                    // The cast relies on the manager answering a feedback-list request with a
                    // FeedBackList reply.
                    ResponseModel.FeedBackList lists = (ResponseModel.FeedBackList) data;
                    callback.onSuccess(lists);
                }else {
                    // A null reply becomes a failure with an empty message, so the caller must
                    // handle blank text.
                    callback.onFailure("");
                }
            }

            @Override
            public void onError(String code, String desc) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(desc);
            }
        });
    }

    @Override
    public void loadNoticeDetail(String mId) {
        // Only the notice ID and the token are sent; no merchant number is added here.
        RequestModel.NoticeDetial data = new RequestModel.NoticeDetial();
        data.setMID(mId);
        data.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {

            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel data) {
                DialogUtils.dismissProgressDialog();
                if (data != null) {
                    ResponseModel.NoticeDetial detial = (ResponseModel.NoticeDetial) data;
                    callback.onSuccess(detial);
                }else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onError(String code, String desc) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(desc);
            }
        });
    }

    @Override
    public void submitFeedback(RequestModel.AddFeedBack data) {
        // Submitting shows the in-progress text rather than the loading text. The request is sent
        // exactly as the caller built it, with no token added here.
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {

            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel data) {
                DialogUtils.dismissProgressDialog();
                if (data != null) {
                    ResponseModel.AddFeedBack addFeedBack = (ResponseModel.AddFeedBack) data;
                    callback.onSuccess(addFeedBack);
                }else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onError(String code, String desc) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(desc);
            }
        });
    }

}
