package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for uploading a signature image under its signature GUID.
 */
public interface SignatureUploadPresenter {
    interface Listener {
        void onUploadFailed(String message);

        void onUploadSucceeded(ResponseModel.UploadSignature data);
    }

    void uploadSignatureImage(String imageBase64, String signatureGuid);
}
