/*
 * Fetches the notice list page by page, and a single notice's details, using the TOKEN_ID saved at
 * login. It hands the cast response model, or an error message, to the single DataCallback. Only
 * the detail request shows a progress dialog.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.NoticeCenterPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

// 消息通知
public class NoticePresenter implements NoticeCenterPresenter {

    private Context context;
    /**
     * Both requests share this callback, so the receiver tells list and detail results apart by
     * the type passed to onSuccess.
     */
    private DataCallback noticeView;

    public NoticePresenter(Context context, DataCallback noticeView) {
        this.context = context;
        this.noticeView = noticeView;
    }

    @Override
    public void loadNoticeList(int pageNum, int pageSize) {
        // 获取消息列表
        RequestModel.NoticeList noticeList = new RequestModel.NoticeList(); // 获取消息列表
        noticeList.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        // pageNum and pageSize are sent as given, with no range check here.
        noticeList.setPageNum(pageNum);
        noticeList.setPageSize(pageSize);
        HttpRequestManager.getInstance().send(noticeList, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel serverResponseModel) {
                if (serverResponseModel != null) {
                    // The cast assumes the list request always yields a ResponseModel.NoticeList.
                    ResponseModel.NoticeList noticeList = (ResponseModel.NoticeList) serverResponseModel;
                    noticeView.onSuccess(noticeList);
                } else {
                    // Reached only when the model is null, so there is no server message.
                    noticeView.onFailure("");
                }
            }

            @Override
            public void onError(String resultCode, String message) {
                noticeView.onFailure(message);
            }
        });
    }

    @Override
    public void loadNoticeDetail(String messageID) {
        // 获取消息详情，
        RequestModel.NoticeDetial noticeDetial = new RequestModel.NoticeDetial();
        noticeDetial.setMID(messageID);// 消息ID
        noticeDetial.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(noticeDetial, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {

            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel serverResponseModel) {
                // Dismissed before branching, so the dialog closes for both null and non-null
                // results.
                DialogUtils.dismissProgressDialog();
                if (serverResponseModel != null) {
                    ResponseModel.NoticeDetial noticeDetial = (ResponseModel.NoticeDetial) serverResponseModel;
                    noticeView.onSuccess(noticeDetial); // 传递消息详情数据
                } else {
                    // A null model carries no message, so an empty string is passed, as in the
                    // list request.
                    noticeView.onFailure("");
                }
            }

            @Override
            public void onError(String resultCode, String message) {
                DialogUtils.dismissProgressDialog();
                noticeView.onFailure(message);
            }
        });
    }
}
