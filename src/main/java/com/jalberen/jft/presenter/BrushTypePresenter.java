/*
 * Declares loading the brush type with a token. Its Listener has loaded, updated and changed
 * callbacks, all receiving ResponseModel.GetBrushType, plus onStart and onError.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface BrushTypePresenter {
    interface Listener {
        void onStart();

        void onBrushTypeLoaded(ResponseModel.GetBrushType data);

        void onError(String message);

        void onBrushTypeUpdated(ResponseModel.GetBrushType data);

        void onBrushTypeChanged(ResponseModel.GetBrushType data);
    }

    void loadBrushType(String token);
}
