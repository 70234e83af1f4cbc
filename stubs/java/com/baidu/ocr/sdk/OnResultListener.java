/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries (see OCR) in place of the service.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
