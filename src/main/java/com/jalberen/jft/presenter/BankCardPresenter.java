/*
 * Declares listing, adding, updating and deleting bank cards, with a Listener that has a start
 * callback and success or error callbacks per action. The load result arrives as a
 * ResponseModel.SettleBankCardList.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;

public interface BankCardPresenter {
    interface Listener {
        void onLoadStart();

        void onBankCardsLoaded(ResponseModel.SettleBankCardList data);

        void onLoadError(String message);

        void onBankCardResult(boolean success, String message);

        void onAddSuccess();

        void onAddError(String message);

        void onDeleteSuccess();

        void onDeleteError(String message);

        void onUpdateError(String message);
    }

    void loadBankCards();

    void addBankCard(RequestModel.BankCardAdd request);

    /**
     * Update and single delete take a loaded ResponseModel.SettleBankCard, while add takes a
     * RequestModel.BankCardAdd.
     */
    void updateBankCard(ResponseModel.SettleBankCard item);

    void deleteBankCards();

    void deleteBankCard(ResponseModel.SettleBankCard item);
}
