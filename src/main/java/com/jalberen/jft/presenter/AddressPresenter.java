package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for the province, city and district hierarchy.
 */
public interface AddressPresenter {
    interface Listener {
        void onProvinceCityLoaded(ResponseModel.ProvinceCityList data);

        void onError(String message);

        /**
         * Page result carries the level and several String fields for the UI to use.
         */
        void onAddressPageResult(boolean success, String level, String message, String prefix, String tradeNo, String count);
    }

    void loadProvinces(String level);

    /**
     * Each deeper level needs the codes of the levels above it.
     */
    void loadCities(String level, String parentCode);

    void loadDistricts(String level, String parentCode, String cityCode);
}
