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
         * Page result carries the province and city codes and the provincial capital for the UI.
         */
        void onAddressPageResult(boolean success, String message, String provinceCode, String cityCode, String provCapName, String provCapCode);
    }

    void loadProvinces(String parentCode);

    /**
     * Each deeper level needs the names of the levels above it.
     */
    void loadCities(String province, String city);

    void loadDistricts(String province, String city, String district);
}
