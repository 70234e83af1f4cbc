/*
 * Status callback extended with card number, amount and reference strings.
 */
package com.mf.mpos.callback;

public interface TransactionListener extends StatusListener {

    void onTransaction(String cardNo,String amount,String reference);
}
