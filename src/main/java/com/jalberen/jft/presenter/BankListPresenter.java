/*
 * Declares the province/city lookup, bank list and branch list requests. The Listener gives each
 * of the three its own loaded callback and error callback.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface BankListPresenter {
    interface Listener {
        void onBankListLoaded(ResponseModel.LoadBankList data);

        void onSubBankListLoaded(ResponseModel.LoadSubBankList data);

        void onProvinceCityLoaded(ResponseModel.ProvinceCityList data);

        void onBankError(String message);

        void onSubBankError(String message);

        void onProvinceError(String message);
    }

    void requestProvinceCityList(String cityCode);

    /**
     * Bank and branch lookups share one parameter shape, with a flag for location.
     */
    void requestBankList(String bankNo, String city, String subName, boolean needLocation);

    /**
     * City comes before bankNo here, the reverse of requestBankList; both are Strings, so a swap
     * still compiles.
     */
    void requestSubBankList(String city, String bankNo, String subName, boolean needLocation);
}
