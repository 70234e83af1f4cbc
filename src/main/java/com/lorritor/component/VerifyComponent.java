/*
 * Parcelable component with type code 1 that carries a checked name and id number, a mode string
 * and a label. It counts as valid when both name and id are non-empty, or when AuthBuilder.bizId
 * is non-empty, and it moves its four strings through a Parcel in a fixed order.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorritor.common.IdCardUtils;
import com.lorritor.config.AuthBuilder;
import com.lorritor.config.AuthException;

public class VerifyComponent extends BaseComponent implements Parcelable {
    String name;
    String idNumber;
    /**
     * Starts as "1", the same value that setMode(true) stores.
     */
    String mode="1";
    String label;

    public VerifyComponent() {
        super();

    }

    @Override
    public boolean isValid() {
        // For example, a null name and id with bizId set gives true, while a set name, an empty id
        // and an empty bizId give false.
        return (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber))||!TextUtils.isEmpty(AuthBuilder.bizId);
    }

    /**
     * Reads the four strings in the order writeToParcel writes them, and the mode from the Parcel
     * replaces the "1" default. Option flags and parent are not carried.
     */
    protected VerifyComponent(Parcel in) {
        name = in.readString();
        idNumber = in.readString();
        mode = in.readString();
        label = in.readString();
    }

    public String getName() {
        return name;
    }

    public VerifyComponent setPersonInfo(String name, String idNumber) throws AuthException {
        if (!IdCardUtils.isValidChineseName(name)){
           throw new AuthException("name formatException error ");
        }
        // An id containing ten asterisks bypasses the id-card check, and a null idNumber throws
        // NullPointerException. Nothing is stored unless both checks pass.
        if (!idNumber.contains("**********")&&!IdCardUtils.isValidIdCard(idNumber)){
            throw new AuthException("idNumber formatException error ");
        }
        this.name = name;
        this.idNumber = idNumber;
        return this;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Maps true to "1" and false to "0", so no other mode value can be set through this method.
     */
    public VerifyComponent setMode(boolean usePhoto) {
        if (usePhoto){
            mode = "1";
        }else{
            mode = "0";
        }
        return this;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public VerifyComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(idNumber);
        dest.writeString(mode);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        return 1;
    }


    /**
     * Android calls this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VerifyComponent> CREATOR = new Creator<VerifyComponent>() {
        @Override
        public VerifyComponent createFromParcel(Parcel in) {
            return new VerifyComponent(in);
        }

        @Override
        public VerifyComponent[] newArray(int size) {
            return new VerifyComponent[size];
        }
    };

}
