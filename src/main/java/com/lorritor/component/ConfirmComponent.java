/*
 * Carries the texts and flags for a confirmation step: a first and a second line of text, a hint
 * text whose meaning the caller decides, whether the hint shows, and whether skipping is allowed.
 * It answers the BaseComponent hooks with getType returning 4, isValid returning true and getLabel
 * returning the hint. All five fields move through Android Parcels in one fixed order.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 确认信息
 */
public class ConfirmComponent extends BaseComponent implements Parcelable {
    //首行文字
    private String primaryText;
    //次行文字
    private String secondaryText;
    //底部提示文字，具体代表的意思由调用者确定
    private String hintText;
    //底部提示文字是否显示
    private boolean showHint = false;
    //是否允许进行后续操作
    private boolean allowSkip = false;

    public ConfirmComponent() {
    }

    /**
     * Reads the three strings and then two bytes, in writeToParcel's order; any non-zero byte
     * becomes true. The false defaults matter only for objects built with the no-argument
     * constructor.
     */
    protected ConfirmComponent(Parcel in) {
        this.primaryText = in.readString();
        this.secondaryText = in.readString();
        this.hintText = in.readString();
        this.showHint = in.readByte() != 0;
        this.allowSkip = in.readByte() != 0;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getHintText() {
        return hintText;
    }

    /**
     * Returns this so it can be chained, unlike the other setters here, which return void.
     */
    public ConfirmComponent setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.primaryText);
        dest.writeString(this.secondaryText);
        dest.writeString(this.hintText);
        dest.writeByte(this.showHint ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowSkip ? (byte) 1 : (byte) 0);
    }

    /**
     * The label is the hint text itself, so setHintText also changes what getLabel reports,
     * whether or not showHint is set.
     */
    @Override
    public String getLabel() {
        return this.hintText;
    }

    public static final Parcelable.Creator<ConfirmComponent> CREATOR = new Parcelable.Creator<ConfirmComponent>() {
        @Override
        public ConfirmComponent createFromParcel(Parcel source) {
            return new ConfirmComponent(source);
        }

        @Override
        public ConfirmComponent[] newArray(int size) {
            return new ConfirmComponent[size];
        }
    };

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
