/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in has no recognition service behind it: every request ends in OnResultListener.onError
 * with an OCRError, so the screens take their "recognition failed" path and the user types the
 * values by hand.
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    private boolean detectDirection;
    private File imageFile;

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
