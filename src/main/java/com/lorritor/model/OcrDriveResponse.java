/*
 * Nests the front and back results under the Gson keys "front" and "back". toString prints each
 * nested object's own toString, or null when that side is absent.
 */
package com.lorritor.model;

import com.google.gson.annotations.SerializedName;

public class OcrDriveResponse extends BaseResponse {
    @SerializedName("front")
    public OcrDriveFontResponse fontResponse;
    @SerializedName("back")
    public OcrDriveBackResponse backResponse;

    @Override
    public String toString() {
        return "OCRDriveResponse{" +
                "fontResponse=" + fontResponse +
                ", backResponse=" + backResponse +
                '}';
    }
}
