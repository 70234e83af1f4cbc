/*
 * Declares requesting an image code for a phone number, with a Listener for the
 * ResponseModel.ImageCode or an error.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface ImageCodePresenter {
    interface Listener {
        void onImageCode(ResponseModel.ImageCode data);

        void onImageCodeError(String message);
    }

    void requestImageCode(String phone);
}
