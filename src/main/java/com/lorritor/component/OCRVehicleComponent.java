/*
 * Parcelable component with type code 11 that has the same fields and Parcel layout as
 * OCRDriveComponent: a label, a strict flag defaulting to true, and the inherited optionB to
 * optionE. These are written as one string followed by five ints.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class OCRVehicleComponent extends BaseComponent implements Parcelable {
    private String label;
    private boolean strict = true;

    public OCRVehicleComponent() {

    }

    /**
     * These setters change the BaseComponent flags, whose defaults are true for B and C and false
     * for D and E.
     */
    public OCRVehicleComponent setOptionB(boolean optionB) {
        this.optionB = optionB;
        return this;
    }

    public boolean isOptionB() {
        return optionB;
    }

    public OCRVehicleComponent setOptionC(boolean optionC) {
        this.optionC = optionC;
        return this;
    }

    public boolean isOptionC() {
        return optionC;
    }

    public OCRVehicleComponent setOptionD(boolean optionD) {
        this.optionD = optionD;
        return this;
    }

    public boolean isOptionD() {
        return optionD;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public OCRVehicleComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public OCRVehicleComponent setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public OCRVehicleComponent setOptionE(boolean optionE) {
        this.optionE = optionE;
        return this;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isOptionE() {
        return optionE;
    }

    /**
     * Only CREATOR can call this. It must read label, strict, optionE, optionB, optionC and
     * optionD in the same order writeToParcel uses; an int of 1 becomes true and anything else
     * becomes false.
     */
    private OCRVehicleComponent(Parcel in) {
        label = in.readString();
        strict = in.readInt() == 1;
        optionE = in.readInt() == 1;
        optionB = in.readInt() == 1;
        optionC = in.readInt() == 1;
        optionD = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the label first and then each flag as an int. For example, strict true, optionE
        // false, optionB true, optionC true and optionD false produce 1, 0, 1, 1, 0.
        dest.writeString(label);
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
     * Rebuilds instances from a Parcel. parent is not written, so a copy comes back with a null
     * parent and root set to true.
     */
    public static final Creator<OCRVehicleComponent> CREATOR = new Creator<OCRVehicleComponent>() {
        @Override
        public OCRVehicleComponent createFromParcel(Parcel in) {
            return new OCRVehicleComponent(in);
        }

        @Override
        public OCRVehicleComponent[] newArray(int size) {
            return new OCRVehicleComponent[size];
        }
    };

    @Override
    public int getType() {
        return 11;
    }


    /**
     * Returns true for any state.
     */
    @Override
    public boolean isValid() {

     return true;

    }
}
