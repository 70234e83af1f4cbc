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

    void queryBranchList(String cityCode, String bankNo);

    /**
     * Bank search takes a branch name, city code, branch number and a load-all flag.
     */
    void queryBankList(String branchName, String cityCode, String optBranchNo, boolean autoLoadAll);
}
