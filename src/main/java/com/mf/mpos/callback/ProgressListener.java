/*
 * Standalone callback for percentage progress, cancellation and a code-value result.
 */
package com.mf.mpos.callback;

public interface ProgressListener {
    void onProgress(int percent);
    void onCancel();
    void onResult(int code,int value);
}
