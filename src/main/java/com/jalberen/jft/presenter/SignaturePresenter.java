/*
 * Declares the signature flow: start, capture or clear, upload the Base64 signature, upload and
 * print the TradeDataModel, then finish. The Listener has an error callback for each of upload,
 * print, save and finish.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;

public interface SignaturePresenter {
    interface Listener {
        void onSignatureStart();

        void onUploadError(String message);

        void onTradeUploaded(TradeDataModel data);

        void onSignatureUploaded(ResponseModel.UploadSignature data);

        void onSignatureCleared();

        void onPrintError(String message);

        void onSaveError(String message);

        void onFinishError(String message);
    }

    void startSignature();

    /**
     * Takes only the Base64 data, unlike saveSignature, which also takes a signature GUID.
     */
    void uploadSignature(String base64Data);

    /**
     * Uploads the Base64 signature image under the given signature GUID.
     */
    void saveSignature(String imageBase64, String signGuid);

    void uploadTrade(TradeDataModel data);

    void printTrade(TradeDataModel data);

    void finishSignature();

    void clearSignature();
}
