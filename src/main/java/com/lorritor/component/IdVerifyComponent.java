/*
 * Component with type code 9 that holds a person's name and id number, an optional CompareItem
 * photo and a label; setPersonInfo checks both the name and the id before storing either.
 */
package com.lorritor.component;

import com.lorritor.common.IdCardUtils;
import com.lorritor.config.AuthException;

public class IdVerifyComponent extends BaseComponent {

    String name;
    String idNumber;
    String label;
    CompareItem photo;

    public String getName() {
        return name;
    }

    public IdVerifyComponent setPersonInfo(String name, String idNumber) throws AuthException {
        if (!IdCardUtils.isValidChineseName(name)){
            throw new AuthException("name formatException error ");
        }
        // An id that contains ten asterisks skips the id-card check, so a masked number is stored
        // as given. A null idNumber throws NullPointerException here.
        if (!idNumber.contains("**********")&&!IdCardUtils.isValidIdCard(idNumber)){
            throw new AuthException("idNumber formatException error ");
        }
        // Both fields are written only after both checks pass, so a rejected call leaves any
        // earlier values in place.
        this.name = name;
        this.idNumber = idNumber;
        return this;
    }


    public String getIdNumber() {
        return idNumber;
    }

    public IdVerifyComponent setPhoto(CompareItem photo) {
        this.photo = photo;
        return this;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public IdVerifyComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public CompareItem getPhoto() {
        return photo;
    }

    @Override
    public int getType() {
        return 9;
    }


    @Override
    public boolean isValid() {

     return true;

    }
}
