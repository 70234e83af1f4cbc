/*
 * Parcelable component with type code 0. It holds front and back side flags, cropping, detection,
 * quality, threshold, text, a label and the inherited option flags. Chained setters configure it.
 * writeToParcel and the Parcel constructor carry the fields declared here and optionB to optionE
 * across Parcel boundaries, and the two must stay in the same order. parent and root are not
 * written, so a rebuilt component has a null parent and root set to true by the field initializer.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class OCRComponent extends BaseComponent implements Parcelable {
    /**
     * Both frontSide and backSide default to true, so both sides are enabled unless a setter turns
     * one off.
     */
    private boolean frontSide = true;
    /**
     * No setter exists, so it stays false unless it is read from a Parcel.
     */
    private boolean mirrored;//是否镜像
    private boolean cropped;
    /**
     * Defaults to 0; setQuality accepts any int without a range check.
     */
    private int quality;
    private float threshold;
    private String label;
    private boolean detecting;
    private boolean backSide = true;
    private String text;

    public OCRComponent() {

    }

    public OCRComponent setCropped(boolean cropped) {
        this.cropped = cropped;
        return this;
    }

    /**
     * These option setters write the flags inherited from BaseComponent, whose defaults are true
     * for B and C and false for D and E.
     */
    public OCRComponent setOptionC(boolean optionC) {
        this.optionC = optionC;
        return this;
    }

    public boolean isOptionC() {
        return optionC;
    }


    public OCRComponent setOptionE(boolean optionE) {
        this.optionE = optionE;
        return this;
    }

    public OCRComponent setDetecting(boolean detecting) {
        this.detecting = detecting;
        return this;
    }

    public OCRComponent setOptionB(boolean optionB) {
        this.optionB = optionB;
        return this;
    }

    public boolean isOptionB() {
        return optionB;
    }

    public boolean isOptionE() {
        return optionE;
    }

    public boolean isDetecting() {
        return detecting;
    }


    public OCRComponent setOptionD(boolean optionD) {
        this.optionD = optionD;
        return this;
    }

    public boolean isOptionD() {
        return optionD;
    }

    public OCRComponent setBackSide(boolean backSide) {
        this.backSide = backSide;
        return this;
    }

    public boolean isBackSide() {
        return backSide;
    }

    public OCRComponent setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    private OCRComponent setThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }

    public boolean isCropped() {
        return cropped;
    }

    public boolean isFrontSide() {
        return frontSide;
    }

    public OCRComponent setFrontSide(boolean byFrontSide) {
        this.frontSide = byFrontSide;
        return this;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public String getText() {
        return text;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be chained.
     */
    public void setText(String text) {
        this.text = text;
    }


    @Override
    public String getLabel() {
        return label;
    }

    public OCRComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public float getThreshold() {
        return threshold;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: one byte per boolean, where any
     * nonzero byte means true, with the two strings, the int and the float placed in between.
     * Changing the order on one side without the other shifts every later field and corrupts the
     * values.
     */
    protected OCRComponent(Parcel in) {
        frontSide = in.readByte() != 0;
        mirrored = in.readByte() != 0;
        text = in.readString();
        label = in.readString();
        cropped = in.readByte() != 0;
        quality = in.readInt();
        threshold = in.readFloat();
        optionE = in.readByte() != 0;
        detecting = in.readByte() != 0;
        optionB = in.readByte() != 0;
        optionC = in.readByte() != 0;
        optionD = in.readByte() != 0;
        backSide = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a byte 1 or 0. For example, frontSide true and mirrored false
        // write 1 and then 0.
        dest.writeByte((byte) (frontSide ? 1 : 0));
        dest.writeByte((byte) (mirrored ? 1 : 0));
        dest.writeString(text);
        dest.writeString(label);
        dest.writeByte((byte) (cropped ? 1 : 0));
        dest.writeInt(quality);
        dest.writeFloat(threshold);
        dest.writeByte((byte) (optionE ? 1 : 0));
        dest.writeByte((byte) (detecting ? 1 : 0));
        dest.writeByte((byte) (optionB ? 1 : 0));
        dest.writeByte((byte) (optionC ? 1 : 0));
        dest.writeByte((byte) (optionD ? 1 : 0));
        dest.writeByte((byte) (backSide ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<OCRComponent> CREATOR = new Creator<OCRComponent>() {
        @Override
        public OCRComponent createFromParcel(Parcel in) {
            return new OCRComponent(in);
        }

        @Override
        public OCRComponent[] newArray(int size) {
            return new OCRComponent[size];
        }
    };


    @Override
    public int getType() {
        return 0;
    }


    /**
     * Returns true for any configuration.
     */
    @Override
    public boolean isValid() {

     return true;

    }
}
