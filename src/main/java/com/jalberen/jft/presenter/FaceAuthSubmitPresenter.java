package com.jalberen.jft.presenter;

/**
 * Contract for submitting a face image for authentication.
 */
public interface FaceAuthSubmitPresenter {
    interface Listener {
        void onResult(String code, String message);

        void onError(String message);
    }

    void submitAuthFace(String tokenId, String mercId, String name, String idCard, String imageStr, String authType);
}
