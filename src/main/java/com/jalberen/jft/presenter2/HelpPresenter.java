/*
 * Wraps two help-center requests in the same pattern: read the stored token, build a request, show
 * a loading dialog, send it through the shared HTTP manager and, when the reply arrives, dismiss
 * the dialog before reporting to the single DataCallback given at construction. Both methods
 * report to that same callback, so their replies reach the same onSuccess and onFailure methods
 * and differ only in the response object's type.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.HelpCenterPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * Loads help data: loadQuestionList fetches the question list and loadNoticeDetail fetches a
 * notice detail.
 */
public class HelpPresenter implements HelpCenterPresenter {
    /**
     * Used only to show the progress dialog and to read its text from resources.
     */
    private Context context;
    private DataCallback callback;

    public HelpPresenter(Context context, DataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadQuestionList(int isHot, int pageNum, int pageSize) {
        //QuestionList
        RequestModel.QuestionList request = new RequestModel.QuestionList();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // Numeric paging values are sent as strings, e.g. isHot 1, pageNum 2 and pageSize 20
        // become "1", "2" and "20".
        request.setIsHot(String.valueOf(isHot));
        request.setPageNum(String.valueOf(pageNum));
        request.setPageSize(String.valueOf(pageSize));
        // Both reply paths dismiss this dialog, so it closes only once the manager calls back
        // onSuccess or onError.
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                if (model != null) {
                    // The generic reply is cast to the question-list type; a reply of any other
                    // type would throw ClassCastException here.
                    ResponseModel.QuestionList response = (ResponseModel.QuestionList) model;
                    callback.onSuccess(response);
                } else {
                    // A null reply is reported as a failure with a null message, so the callback
                    // must accept a null string.
                    callback.onFailure(null);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void loadNoticeDetail(String noticeId) {
        //NoticeDetial
        RequestModel.NoticeDetial request = new RequestModel.NoticeDetial();
        // The notice id is passed through unchanged, with no check for null or empty.
        request.setMID(noticeId);
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                if (model != null) {
                    // Same cast rule as the question list, this time to the notice-detail type.
                    ResponseModel.NoticeDetial response = (ResponseModel.NoticeDetial) model;
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure(msg);
            }
        });
    }

}
