/*
 * Configures a bank card scan: the card number, which getLabel returns, whether a front image is
 * required, and the inherited optionB, optionC and optionD, exposed as the back-image, crop and
 * glare requirements. Setters return this for chaining. All five values cross Android Parcels as
 * one string followed by four ints.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class OCRBankComponent extends BaseComponent implements Parcelable {
    //银行卡号
    private String bankNumber;
    //是否需要正面照
    private boolean frontEnabled = true;
    //optionB: 是否需要反面照; optionC: 是否需要进行检边; optionD: 是否需要进行闪光检查

    public OCRBankComponent() {
    }

    /**
     * Private, so parcels are rebuilt only through CREATOR. Fields are read in writeToParcel's
     * order, and only the int 1 counts as true, so any other value reads as false.
     */
    private OCRBankComponent(Parcel in) {
        this.bankNumber = in.readString();
        this.frontEnabled = in.readInt() == 1;
        this.optionB = in.readInt() == 1;
        this.optionC = in.readInt() == 1;
        this.optionD = in.readInt() == 1;
    }

    @Override
    public String getLabel() {
        return bankNumber;
    }

    public OCRBankComponent setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
        return this;
    }

    public OCRBankComponent setFrontEnabled(boolean frontEnabled) {
        this.frontEnabled = frontEnabled;
        return this;
    }

    /**
     * optionB, optionC and optionD are declared in BaseComponent; in this class they are reached
     * only through these named setters and getters and the Parcel code.
     */
    public OCRBankComponent setRequireBack(boolean requireBack) {
        this.optionB = requireBack;
        return this;
    }

    public boolean isRequireBack() {
        return optionB;
    }

    public OCRBankComponent setRequireCrop(boolean requireCrop) {
        this.optionC = requireCrop;
        return this;
    }

    public boolean isRequireCrop() {
        return optionC;
    }

    public OCRBankComponent setRequireGlare(boolean requireGlare) {
        this.optionD = requireGlare;
        return this;
    }

    public boolean isRequireGlare() {
        return optionD;
    }

    public boolean isFrontEnabled() {
        return this.frontEnabled;
    }

    public static final Creator<OCRBankComponent> CREATOR = new Creator<OCRBankComponent>() {
        @Override
        public OCRBankComponent createFromParcel(Parcel source) {
            return new OCRBankComponent(source);
        }

        @Override
        public OCRBankComponent[] newArray(int size) {
            return new OCRBankComponent[size];
        }
    };

    /**
     * Booleans are written as the ints 1 or 0 rather than as bytes, so the reader must use readInt
     * to stay aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankNumber);
        dest.writeInt(this.frontEnabled ? 1 : 0);
        dest.writeInt(this.optionB ? 1 : 0);
        dest.writeInt(this.optionC ? 1 : 0);
        dest.writeInt(this.optionD ? 1 : 0);
    }

    @Override
    public int getType() {
        return 12;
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
