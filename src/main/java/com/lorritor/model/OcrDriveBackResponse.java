/*
 * Extends the base reply with six fields read from the back of a driving document, each a private
 * String behind a getter and setter pair.
 */
package com.lorritor.model;

public class OcrDriveBackResponse extends BaseResponse {
    /**
     * Each field starts null and has no default, so the values appear only once a setter runs or
     * once something fills the private fields from outside.
     */
    private String record;
    private String drivingName;
    private String drivingIdNo;
    private String barCodeNo;
    private String fileNo;
    private String drivingId;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getDrivingName() {
        return drivingName;
    }

    public void setDrivingName(String drivingName) {
        this.drivingName = drivingName;
    }

    public String getDrivingIdNo() {
        return drivingIdNo;
    }

    public void setDrivingIdNo(String drivingIdNo) {
        this.drivingIdNo = drivingIdNo;
    }

    public String getBarCodeNo() {
        return barCodeNo;
    }

    public void setBarCodeNo(String barCodeNo) {
        this.barCodeNo = barCodeNo;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public String getDrivingId() {
        return drivingId;
    }

    public void setDrivingId(String drivingId) {
        this.drivingId = drivingId;
    }

    /**
     * Replaces the base JSON output with a labelled debug string. The label drving_id prints
     * drivingIdNo and the label driving_id prints drivingId, so these two labels belong to
     * different fields.
     */
    @Override
    public String toString() {
        return "OCRDriveBackResponse{" +
                "record='" + record + '\'' +
                ", driving_name='" + drivingName + '\'' +
                ", drving_id='" + drivingIdNo + '\'' +
                ", bar_code_no='" + barCodeNo + '\'' +
                ", file_no='" + fileNo + '\'' +
                ", driving_id='" + drivingId + '\'' +
                ", errorcode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", success='" + success + '\'' +
                ", session_id='" + sessionId + '\'' +
                '}';
    }
}
