package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for querying project info by type and advertisement type.
 */
public interface ProjectInfoPresenter {
    interface Listener {
        void onProjectInfoLoaded(ResponseModel.ProjectCommonInfo data);

        void onError(String message);
    }

    void queryProjectInfo(String type, String advertisementType);
}
