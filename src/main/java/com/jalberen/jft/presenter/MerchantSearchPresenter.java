package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

import java.util.List;

/**
 * Extends LocationPresenter, so a merchant search also exposes startLocation and requestLocation and
 * its listener gets the location callbacks.
 */
public interface MerchantSearchPresenter extends LocationPresenter {
    interface Listener extends LocationPresenter.Listener {
        void onSearchFinished(boolean success);

        /**
         * The emptySuccess flag lets a failure callback tell an empty but successful result apart
         * from a real error.
         */
        void onSearchFailed(boolean emptySuccess, String message);

        /**
         * Load and page callbacks are separate for both MCC and merchant lists, so the first load
         * and later pages can be handled differently.
         */
        void onMccListLoaded(boolean success, String message, List<ResponseModel.Mcc> data);

        void onMerchantDetailFailed(String message);

        void onMccPageLoaded(boolean success, String message, List<ResponseModel.Mcc> data);

        void onMerchantListLoaded(boolean success, String message, List<ResponseModel.Merchant> data);

        void onMerchantPageLoaded(boolean success, String message, List<ResponseModel.Merchant> data);
    }

    /**
     * Province and city are passed as codes throughout this interface.
     */
    void searchNearbyMerchants(String prov, String city);

    void searchMerchantsByKeyword(String prov, String city, String mcc);

    /**
     * The area query adds the MCC, device serial number and merchant id to province and city.
     */
    void queryMerchantsInArea(String prov, String city, String mcc, String sn, String mid);

    void queryMerchantDetail(String prov, String city);

    void useCachedAddress();

    void loadMerchantList();
}
