/*
 * Receives a paired start and result event for each of RequestDispatcher's image, audio and device
 * uploads.
 */
package com.lorritor;

import com.lorritor.model.BaseResponse;

public interface ResultListener {

    void onUploadStart();

    void onImageResult(BaseResponse detectResponse);

    void onAudioStart();

    void onAudioResult(BaseResponse audioResponse);

    void onDeviceStart();

    void onDeviceResult(BaseResponse deviceResponse);
}
