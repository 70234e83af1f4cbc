package com.jalberen.jft.presenter;

/**
 * Contract for checking the face auth status of a bank card.
 */
public interface BankCardFaceAuthPresenter {
    interface Listener {
        void onResult(String code, String message);

        void onError(String message);
    }

    void queryBankCardFaceAuth(String mercId, String tokenId, String terminalId, String phoneNum, String bankNum, String cardImg);
}
