package com.lorritor.model;

/**
 * What the server read from an ID card: the front verification fills the person and the session
 * (bizId), the back one the address, validity, issuer and nation.
 */
public class IdCardResult extends BaseResponse {
    public String bizId;
    public String name;
    public String idNumber;
    public String address;
    public String validDate;
    public String issuingAuthority;
    public String nation;
}
