/*
 * Queries common project information for a type and advertisement type chosen by the caller, and
 * passes the response or the error message to the view.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class ProjectInfoPresenter implements com.jalberen.jft.presenter.ProjectInfoPresenter{
    private Context context;
    private Listener view;


    public ProjectInfoPresenter(Context context, Listener view){
        this.context = context;
        this.view    = view;
    }

    @Override
    public void queryProjectInfo(String type, String advertisementType) {

        RequestModel.ProjectCommonInfo request = new RequestModel.ProjectCommonInfo();
        request.setType(type);
        // Platform and identification are fixed values; only type and advertisementType vary from
        // call to call.
        request.setPlatform("JFT");
        request.setAdvertisementType(advertisementType);
        request.setIdentification("1");

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.ProjectCommonInfo>() {
            @Override
            public void onSuccess(ResponseModel.ProjectCommonInfo response) {

                // Forwarded as received; unlike the account presenter, there is no null branch
                // here.
                view.onProjectInfoLoaded(response);

            }

            @Override
            public void onError(String errCode, String errMsg) {

                // The error code is dropped; only the message reaches the view.
                view.onError(errMsg);
            }
        });
    }
}
