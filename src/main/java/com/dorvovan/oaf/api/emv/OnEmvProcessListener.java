package com.dorvovan.oaf.api.emv;

import java.util.List;

/**
 * The prompts of an EMV transaction and its result.
 */
public interface OnEmvProcessListener {
    void onSelApp(List<String> appNames, boolean firstSelect);

    void onConfirmCardNo(String cardNo);

    void onCardHolderInputPin(boolean online, int pinTryCount);

    void onCertVerify(String cerName, String cerNo);

    void onEmvProcessResult(ICCardEntity entity);
}
