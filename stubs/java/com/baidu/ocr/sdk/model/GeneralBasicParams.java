/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries (see OCR) in place of the service.
 */
package com.baidu.ocr.sdk.model;

public class GeneralBasicParams extends GeneralParams {
    private boolean vertexesLocation;
    private String recognizeGranularity;

    public void setVertexesLocation(boolean vertexesLocation) {
        this.vertexesLocation = vertexesLocation;
    }

    public void setRecognizeGranularity(String recognizeGranularity) {
        this.recognizeGranularity = recognizeGranularity;
    }
}
