package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for settlement bank cards with separate load, empty, delete and update outcomes.
 */
public interface SettleBankCardPresenter {
    interface Listener {
        void onLoadStart();

        void onSettleBankCardsLoaded(ResponseModel.SettleBankCardList data);

        void onLoadError(String message);

        /**
         * An empty list has its own callback instead of a success with no items.
         */
        void onEmpty();

        void onDeleteError(String message);

        void onUpdateError(String message);
    }

    void loadSettleBankCards();

    /**
     * Setting the default and removing act on a single card item from the loaded list.
     */
    void setDefaultSettleBankCard(ResponseModel.SettleBankCard item);

    void removeSettleBankCard(ResponseModel.SettleBankCard item);
}
