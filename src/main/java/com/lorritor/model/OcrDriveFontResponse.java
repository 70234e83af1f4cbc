/*
 * Extends the base reply with the fields read from the front of a driving document: personal
 * details, dates, a class value and two photos. Each field is a private String behind a getter and
 * setter pair, and OcrDriveResponse nests this type under the key front.
 */
package com.lorritor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Declares no constructor, so the base no-arg constructor runs and leaves the base json null. Use
 * toString or the getters to read this object, not getJsonString.
 */
public class OcrDriveFontResponse extends BaseResponse {
    /**
     * Every field starts null and has no default, so a field missing from the input stays null and
     * toString prints it as the text null.
     */
    private String birthday;
    private String validDate;
    private String address;
    private String gender;
    private String nationality;
    private String issueDate;
    private String drivingName;
    private String validFrom;
    /**
     * Gson maps the JSON key "class" to this field, because class is a reserved word in Java and
     * cannot be a field name. The other fields carry no annotation and keep their Java names.
     */
    @SerializedName("class")
    private String classType;

    private String validFor;

    /**
     * The two photo fields and drivingId are Strings like the rest. Nothing here checks or
     * converts their content.
     */
    private String drivingFrontPhoto;
    private String drivingPortraitPhoto;
    private String drivingId;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getDrivingName() {
        return drivingName;
    }

    public void setDrivingName(String drivingName) {
        this.drivingName = drivingName;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    /**
     * Reads the value that Gson takes from the "class" key. The setter below writes the same
     * field.
     */
    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getValidFor() {
        return validFor;
    }

    public void setValidFor(String validFor) {
        this.validFor = validFor;
    }

    public String getDrivingFrontPhoto() {
        return drivingFrontPhoto;
    }

    public void setDrivingFrontPhoto(String drivingFrontPhoto) {
        this.drivingFrontPhoto = drivingFrontPhoto;
    }

    public String getDrivingPortraitPhoto() {
        return drivingPortraitPhoto;
    }

    public void setDrivingPortraitPhoto(String drivingPortraitPhoto) {
        this.drivingPortraitPhoto = drivingPortraitPhoto;
    }

    public String getDrivingId() {
        return drivingId;
    }

    public void setDrivingId(String drivingId) {
        this.drivingId = drivingId;
    }

    /**
     * Overrides the base toString, which returns JSON. It prints each field with snake_case
     * labels, except classType, which keeps its Java name, and then the inherited status fields
     * and sessionId.
     */
    @Override
    public String toString() {
        return "OCRDriveFontResponse{" +
                "birthday='" + birthday + '\'' +
                ", valid_date='" + validDate + '\'' +
                ", address='" + address + '\'' +
                ", gender='" + gender + '\'' +
                ", nationality='" + nationality + '\'' +
                ", issue_date='" + issueDate + '\'' +
                ", driving_name='" + drivingName + '\'' +
                ", valid_from='" + validFrom + '\'' +
                ", classType='" + classType + '\'' +
                ", valid_for='" + validFor + '\'' +
                ", driving_front_photo='" + drivingFrontPhoto + '\'' +
                ", driving_portrait_photo='" + drivingPortraitPhoto + '\'' +
                ", driving_id='" + drivingId + '\'' +
                ", errorcode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", success='" + success + '\'' +
                ", session_id='" + sessionId + '\'' +
                '}';
    }
}
