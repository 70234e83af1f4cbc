package com.jalberen.jft.presenter;

/**
 * Contract for querying the face verification result for a name and ID card.
 */
public interface FaceAuthResultPresenter {
    interface Listener {
        void onError(String message);

        void onFailure(String message);
    }

    /**
     * Takes the name and ID card number, then the token and merchant id.
     */
    void queryFaceAuthResult(String name, String idCard, String tokenId, String mercId);
}
