/*
 * Extends the base reply with eight image-quality values for an ID card photo, each kept as a
 * String and reached through a getter and setter pair.
 */
package com.lorritor.model;

/**
 * Declares no constructor, so only the implicit no-arg one exists. It runs the empty base
 * constructor, which leaves the base json null and the status fields null until they are assigned
 * elsewhere.
 */
public class IdCardQualityResponse extends BaseResponse {
    /**
     * Each quality value starts null and is filled only through its setter or by assignment from
     * outside this class.
     */
    private String highLight;
    private String normal;
    private String incomplete;
    private String dimLight;
    private String side;
    private String occluded;
    private String idcardPhoto;
    private String blurry;

    public String getHighLight() {
        return highLight;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getIncomplete() {
        return incomplete;
    }

    public void setIncomplete(String incomplete) {
        this.incomplete = incomplete;
    }

    public String getDimLight() {
        return dimLight;
    }

    public void setDimLight(String dimLight) {
        this.dimLight = dimLight;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getOccluded() {
        return occluded;
    }

    public void setOccluded(String occluded) {
        this.occluded = occluded;
    }

    public String getIdcardPhoto() {
        return idcardPhoto;
    }

    public void setIdcardPhoto(String idcardPhoto) {
        this.idcardPhoto = idcardPhoto;
    }

    public String getBlurry() {
        return blurry;
    }

    public void setBlurry(String blurry) {
        this.blurry = blurry;
    }

    /**
     * Overrides the base toString, which returns the stored JSON. It returns a labelled debug
     * string with snake_case labels that also covers the inherited errorCode, message, success and
     * sessionId, so a null value prints as the text null.
     */
    @Override
    public String toString() {
        return "IDCardQualityResponse{" +
                "high_light='" + highLight + '\'' +
                ", normal='" + normal + '\'' +
                ", incomplete='" + incomplete + '\'' +
                ", dim_light='" + dimLight + '\'' +
                ", side='" + side + '\'' +
                ", occluded='" + occluded + '\'' +
                ", idcard_photo='" + idcardPhoto + '\'' +
                ", blurry='" + blurry + '\'' +
                ", errorcode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", success='" + success + '\'' +
                ", session_id='" + sessionId + '\'' +
                '}';
    }
}
