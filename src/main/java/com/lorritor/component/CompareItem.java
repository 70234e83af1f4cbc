/*
 * Abstract input for a comparison. It holds source, sourceType and imgType strings, and
 * buildRequest copies them into an ImageInfo; subclasses report their kind through getKind.
 */
package com.lorritor.component;

import com.lorritor.model.ImageRequest.ImageInfo;

public abstract class CompareItem {
    String source;
    String sourceType;
    String imgType;
    /**
     * Holds the ImageInfo from the latest buildRequest call and stays null until the first call.
     */
    public ImageInfo comparePhoto;

    public CompareItem(String source, String sourceType, String imgType) {
        this.source = source;
        this.sourceType = sourceType;
        this.imgType = imgType;


    }

    /**
     * Leaves every field null, for subclasses that fill them in later through the setters.
     */
    public CompareItem() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    /**
     * Creates a new ImageInfo on each call and stores it in comparePhoto, so setter calls made
     * afterwards do not change a request that was already built.
     */
    public ImageInfo buildRequest() {

        comparePhoto = new ImageInfo();
        comparePhoto.sourceType = sourceType;
        comparePhoto.source = source;
        comparePhoto.imgType = imgType;

        return comparePhoto;
    }

    public abstract String getKind();

    @Override
    public String toString() {
        return "CompareItem{" +
                "source='" + source + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", imgType='" + imgType + '\'' +
                ", comparePhoto=" + comparePhoto +
                '}';
    }
}
