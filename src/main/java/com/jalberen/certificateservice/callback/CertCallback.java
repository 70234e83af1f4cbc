/*
 * Callback through which a certificate check reports an update, no update, or a failure message.
 */
package com.jalberen.certificateservice.callback;

public interface CertCallback {
    /**
     * 更新回调
     */
    void onUpdated();

    /**
     * 无需更新回调
     */
    void onNoUpdate();

    /**
     * 失败回调
     */
    void onError(String msg);
}
