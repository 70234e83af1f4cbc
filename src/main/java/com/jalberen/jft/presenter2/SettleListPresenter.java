/*
 * Queries one page of settlement records for a merchant and date and passes the typed SettleList
 * reply, or the error message, to a DataCallback, with a loading dialog shown while the request is
 * in flight.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.RecordQueryPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 结算记录
 */
public class SettleListPresenter implements RecordQueryPresenter {
    private Context context;
    private final DataCallback listView;

    public SettleListPresenter(Context context, DataCallback listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * 分页查询结算记录
     *
     * @param pageIndex  页码
     * @param pageSize   每页条数
     * @param settleDate 结算日期
     * @param merchantNo 商户号
     */
    @Override
    public void queryRecords(int pageIndex, int pageSize, String settleDate, String merchantNo) {
        RequestModel.SettleList settleList = new RequestModel.SettleList();

        // The token is read with an explicit empty default, while merchantNo and settleDate come
        // from the caller unchanged.
        settleList.setTOKEN_ID(SpManager.getDecryptedStringWithDefault("TOKEN_ID",""));
        settleList.setMerchantNo(merchantNo);
        // Paging values go out as decimal strings with no range check; for example pageIndex 2 and
        // pageSize 20 become "2" and "20", and 0 or negative values are sent as they are.
        settleList.setPageNum(String.valueOf(pageIndex));
        settleList.setPageSize(String.valueOf(pageSize));
        settleList.setSettleDate(settleDate);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        // The callback is typed to ResponseModel.SettleList, so no cast is needed; the dialog is
        // dismissed before listView hears of either outcome.
        HttpRequestManager.getInstance().send(settleList, new HttpRequestManager.ResponseCallback<ResponseModel.SettleList>() {
            @Override
            public void onSuccess(ResponseModel.SettleList appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                listView.onSuccess(appServerResponseModel);
            }

            @Override
            public void onError(String errorCode, String message) {
                DialogUtils.dismissProgressDialog();
                // Only the message is passed on; errorCode is dropped.
                listView.onFailure(message);
            }
        });
    }



}
