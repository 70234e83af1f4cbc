/*
 * Holds one advert entry: a public image resource id and text, plus private title, thumbnail and
 * link strings, each with a getter and setter that read or write the field unchanged.
 */
package com.jalberen.jft.model;

public class ADItem {
    /**
     * These two fields are public and also have accessors, so callers may read or set them either
     * way.
     */
    public int mImage;
    public String mText;

    /**
     * 广告标题
     */
    private String mAdTitle;

    /**
     * 广告缩略图
     */
    private String mAdThumb;

    /**
     * 广告链接
     */
    private String mAdUrl;

    public void setmImage(int mImage) {
        this.mImage = mImage;
    }

    public int getmImage() {
        return mImage;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmText() {
        return mText;
    }

    public String getmAdTitle() {
        return mAdTitle;
    }

    public void setmAdTitle(String mAdTitle) {
        this.mAdTitle = mAdTitle;
    }

    public String getmAdThumb() {
        return mAdThumb;
    }

    public void setmAdThumb(String mAdThumb) {
        this.mAdThumb = mAdThumb;
    }

    public String getmAdUrl() {
        return mAdUrl;
    }

    public void setmAdUrl(String mAdUrl) {
        this.mAdUrl = mAdUrl;
    }
}
