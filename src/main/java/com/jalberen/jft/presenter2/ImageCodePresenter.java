/*
 * Requests an image verification code for a phone number and passes the server result, or the
 * error message, to the view.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class ImageCodePresenter implements com.jalberen.jft.presenter.ImageCodePresenter {
    private Context context;
    private Listener view;

    public ImageCodePresenter(Context context,Listener view){
        this.context = context;
        this.view    = view;
    }

    /**
     * Returns at once; the result arrives later through view.onImageCode or view.onImageCodeError.
     */
    @Override
    public void requestImageCode(final String Phone){

        RequestModel.ImageCode requestModel = new RequestModel.ImageCode();
        // The phone number is sent in the request's code field.
        requestModel.setCode(Phone);


        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel.ImageCode>() {
            @Override
            public void onSuccess(ResponseModel.ImageCode response){
                view.onImageCode(response);
            }


            @Override
            public void onError(String errCode, String errMsg){
                // Only the message reaches the view; the error code is not passed on.
                view.onImageCodeError(errMsg);

            }
        });

    }
}
