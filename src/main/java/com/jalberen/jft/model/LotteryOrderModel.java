/*
 * Read-only order data (back URL, pay amount and sub order number) that is filled only by
 * fromJsonData, since the fields have no setters.
 */
package com.jalberen.jft.model;

import org.json.JSONObject;

public class LotteryOrderModel {

    private String backUrl;
    private String payMoney;
    private String subPayOrderNo;

    public String getBackUrl() {
        return backUrl;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getSubPayOrderNo() {
        return subPayOrderNo;
    }

    /**
     * optString gives an empty string for a missing key rather than throwing; data itself must be
     * non-null.
     */
    public static LotteryOrderModel fromJsonData(JSONObject data){
        LotteryOrderModel model = new LotteryOrderModel();
        model.subPayOrderNo = data.optString("subPayOrderNo");
        model.payMoney = data.optString("payMoney");
        model.backUrl = data.optString("backUrl");
        return model;
    }
}
