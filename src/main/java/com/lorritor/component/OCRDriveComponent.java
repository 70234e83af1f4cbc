/*
 * Parcelable component with type code 10 that holds a label, a strict flag defaulting to true, and
 * setters for the inherited optionB to optionE. writeToParcel and the private Parcel constructor
 * move these as one string followed by five ints in a fixed order.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class OCRDriveComponent extends BaseComponent implements Parcelable {
    private String label;
    private boolean strict = true;

    public OCRDriveComponent() {

    }

    /**
     * optionB, like optionC to optionE, is the BaseComponent field; its defaults are B and C true,
     * D and E false.
     */
    public OCRDriveComponent setOptionB(boolean optionB) {
        this.optionB = optionB;
        return this;
    }

    public boolean isOptionB() {
        return optionB;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public OCRDriveComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public OCRDriveComponent setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public OCRDriveComponent setOptionE(boolean optionE) {
        this.optionE = optionE;
        return this;
    }

    public OCRDriveComponent setOptionC(boolean optionC) {
        this.optionC = optionC;
        return this;
    }

    public OCRDriveComponent setOptionD(boolean optionD) {
        this.optionD = optionD;
        return this;
    }

    public boolean isOptionD() {
        return optionD;
    }

    public boolean isOptionC() {
        return optionC;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isOptionE() {
        return optionE;
    }

    /**
     * Private, so it is reached only through CREATOR. It reads the label, then strict, optionE,
     * optionB, optionC and optionD in the order they were written, and any int other than 1 reads
     * as false.
     */
    private OCRDriveComponent(Parcel in) {
        label = in.readString();
        strict = in.readInt() == 1;
        optionE = in.readInt() == 1;
        optionB = in.readInt() == 1;
        optionC = in.readInt() == 1;
        optionD = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        // Booleans are written as full ints 1 or 0 rather than bytes. For example, strict true and
        // optionE false write 1 and then 0.
        dest.writeInt(strict ? 1 : 0);
        dest.writeInt(optionE ? 1 : 0);
        dest.writeInt(optionB ? 1 : 0);
        dest.writeInt(optionC ? 1 : 0);
        dest.writeInt(optionD ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances. parent is not carried, so a rebuilt instance has a
     * null parent and root reset to true.
     */
    public static final Creator<OCRDriveComponent> CREATOR = new Creator<OCRDriveComponent>() {
        @Override
        public OCRDriveComponent createFromParcel(Parcel in) {
            return new OCRDriveComponent(in);
        }

        @Override
        public OCRDriveComponent[] newArray(int size) {
            return new OCRDriveComponent[size];
        }
    };

    @Override
    public int getType() {
        return 10;
    }


    /**
     * Returns true whatever the flags and label hold.
     */
    @Override
    public boolean isValid() {

     return true;

    }
}
