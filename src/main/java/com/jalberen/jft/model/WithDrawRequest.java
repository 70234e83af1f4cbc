/*
 * Describes a withdrawal: the profit-account amount, the card id and the plain card number, an int
 * withdrawal type, the fee, and the amount left after the fee. Amounts and fee are strings, so any
 * arithmetic on them, such as amount minus fee, happens outside this class.
 */
package com.jalberen.jft.model;

import java.io.Serializable;

public class WithDrawRequest implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized objects load again after compatible class changes;
     * changing the number makes previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 785523650671020387L;

    //分润账户提现金额
    private String withDraw_Amount;
    //提现卡ID
    private String bank_Card_ID;
    //提现卡明文
    private String bank_Card_Num;
    //提现类型
    private int withDraw_Type;
    //提现手续费
    private String fee;
    //减去手续费剩余的金额（为原生账户可提现的金额）
    private String minus_Account_Amount;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getMinus_Account_Amount() {
        return minus_Account_Amount;
    }

    public void setMinus_Account_Amount(String minus_Account_Amount) {
        this.minus_Account_Amount = minus_Account_Amount;
    }

    public int getWithDraw_Type() {
        return withDraw_Type;
    }

    public void setWithDraw_Type(int withDraw_Type) {
        this.withDraw_Type = withDraw_Type;
    }

    public String getWithDraw_Amount() {
        return withDraw_Amount;
    }

    public void setWithDraw_Amount(String withDraw_Amount) {
        this.withDraw_Amount = withDraw_Amount;
    }

    public String getBank_Card_ID() {
        return bank_Card_ID;
    }

    public void setBank_Card_ID(String bank_Card_ID) {
        this.bank_Card_ID = bank_Card_ID;
    }

    public String getBank_Card_Num() {
        return bank_Card_Num;
    }

    public void setBank_Card_Num(String bank_Card_Num) {
        this.bank_Card_Num = bank_Card_Num;
    }
}
