package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for loading banks, branch banks and the province and city lists.
 */
public interface BankListPresenter {
    interface Listener {
        void onBankListLoaded(ResponseModel.LoadBankList data);

        void onSubBankListLoaded(ResponseModel.LoadSubBankList data);

        void onProvinceCityLoaded(ResponseModel.ProvinceCityList data);

        /**
         * Each list has its own error callback, so one failure does not hide the others.
         */
        void onBankError(String message);

        void onSubBankError(String message);

        void onProvinceError(String message);
    }

    void requestBankList(String keyword);

    /**
     * Branch and region lookups share one parameter shape, with a flag for third-party payment.
     */
    void requestSubBankList(String bankNo, String provinceCode, String cityCode, boolean thirdPartyPayment);

    void requestProvinceCityList(String bankNo, String provinceCode, String cityCode, boolean thirdPartyPayment);
}
