/*
 * Holds a menu entry's image resource id, title text and an optional code; the two-argument
 * constructor fills only image and text, leaving code null until setCode.
 */
package com.jalberen.jft.model;

public class ItemModel {
    private int mImage;
    private String mText;
    private String code;

    public ItemModel(){

    }

    public ItemModel(int image,String text){
        this.mImage = image;
        this.mText = text;
    }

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
