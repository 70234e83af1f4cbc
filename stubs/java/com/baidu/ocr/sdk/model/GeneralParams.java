/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries (see OCR) in place of the service.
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

    public File getImageFile() {
        return imageFile;
    }
}
