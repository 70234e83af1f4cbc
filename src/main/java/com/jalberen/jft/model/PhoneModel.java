/*
 * Describes one recharge option: the face price and the price actually paid, both as strings, plus
 * flags for whether the option appeared in the last recharge and whether it is selected now. Both
 * flags start false.
 */
package com.jalberen.jft.model;

public class PhoneModel {
    //充值金额
    private String mPrice;
    //实付金额
    private String mRealPrice;
    //是否在上次充值中存在
    private boolean isExist;
    //是否选中状态
    private boolean isSelect;

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmRealPrice(String mRealPrice) {
        this.mRealPrice = mRealPrice;
    }

    public String getmRealPrice() {
        return mRealPrice;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
