/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in has no recognition service behind it: every request ends in OnResultListener.onError
 * with an OCRError, so the screens take their "recognition failed" path and the user types the
 * values by hand.
 */
package com.baidu.ocr.sdk.model;

public class IDCardResult extends OcrResponseResult {
    private Word name, gender, ethnic, birthday, address, idNumber, issueAuthority, signDate, expiryDate;

    public Word getName() {
        return name;
    }

    public Word getGender() {
        return gender;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public Word getBirthday() {
        return birthday;
    }

    public Word getAddress() {
        return address;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getIssueAuthority() {
        return issueAuthority;
    }

    public Word getSignDate() {
        return signDate;
    }

    public Word getExpiryDate() {
        return expiryDate;
    }
}
