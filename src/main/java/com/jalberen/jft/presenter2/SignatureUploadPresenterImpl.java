/*
 * Uploads a base64 signature image as an UploadSignature request and reports the outcome to the
 * Listener passed to the constructor. The user id comes from the stored INMNO value, and the
 * signature GUID travels in the terminal serial field. In either callback the shared progress
 * dialog is dismissed before the view is told.
 */
package com.jalberen.jft.presenter2;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.SignatureUploadPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class SignatureUploadPresenterImpl implements SignatureUploadPresenter {
    
    private Listener view;

    public SignatureUploadPresenterImpl(Listener listener) {
        view = listener;
    }

    @Override
    public void uploadSignatureImage(String string64, String signatureGuid) {
        RequestModel.UploadSignature request = new RequestModel.UploadSignature();
        request.setUserId(SpManager.getDecryptedStringOrEmpty("INMNO"));
        request.setTerminalSn(signatureGuid);
        request.setSignatureBuffer(string64);
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.UploadSignature>() {
            @Override
            public void onSuccess(ResponseModel.UploadSignature responseModel) {
                DialogUtils.dismissProgressDialog();
                view.onUploadSucceeded(responseModel);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                // Only the message reaches the view; the error code from the callback is dropped.
                view.onUploadFailed(message);
            }
        });
    }
}
