package com.dorvovan.oaf.api.iccard;

public interface OnSendApduListener {
    void onSendApduSuccess(ApduResultEntity result);

    void onSendApduFail(SendApduFailEnum failEnum);
}
