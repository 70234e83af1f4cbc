package com.jalberen.jft.contract;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract of the occupation and address screen (InfoManagementActivity).
 */
public interface InfoContract {

    interface InfoCallback {
        void onInfoLoaded(ResponseModel.InfoQuery infoQuery);

        void onSaveSuccess();

        void onFailure(String code, String msg);
    }
}
