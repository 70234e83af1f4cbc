package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for searching banks and then their branches.
 */
public interface BankSearchPresenter {
    interface Listener {
        void onBankListLoaded(ResponseModel.LoadBankList data);

        void onSubBankListLoaded(ResponseModel.LoadSubBankList data);

        /**
         * Bank and branch failures are reported through separate callbacks.
         */
        void onError(String message);

        void onSubError(String message);
    }

    void queryBankList(String bankName, String keyword);

    /**
     * Branch search takes a bank number, province, city and a third-party payment flag.
     */
    void queryBranchList(String bankNo, String provinceCode, String cityCode, boolean thirdPartyPayment);
}
