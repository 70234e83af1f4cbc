/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries (see OCR) in place of the service.
 */
package com.baidu.ocr.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardResult extends OcrResponseResult {
    private Word name, gender, ethnic, birthday, address, idNumber, issueAuthority, signDate, expiryDate;

    /** A field that is not on the card stays null. */
    private static Word word(String text) {
        return text == null || text.isEmpty() ? null : new Word(text);
    }

    public static IDCardResult front(String name, String gender, String ethnic, String birthday, String address, String idNumber) {
        IDCardResult result = new IDCardResult();
        result.name = word(name);
        result.gender = word(gender);
        result.ethnic = word(ethnic);
        result.birthday = word(birthday);
        result.address = word(address);
        result.idNumber = word(idNumber);
        return result.json("姓名", name, "性别", gender, "民族", ethnic, "出生", birthday, "住址", address, "公民身份号码", idNumber);
    }

    public static IDCardResult back(String issueAuthority, String signDate, String expiryDate) {
        IDCardResult result = new IDCardResult();
        result.issueAuthority = word(issueAuthority);
        result.signDate = word(signDate);
        result.expiryDate = word(expiryDate);
        return result.json("签发机关", issueAuthority, "签发日期", signDate, "失效日期", expiryDate);
    }

    /** The JSON answer in the service's form: words_result holds each field's words under its label. */
    private IDCardResult json(String... labelsAndWords) {
        JSONObject words = new JSONObject();
        try {
            for (int i = 0; i < labelsAndWords.length; i += 2) {
                words.put(labelsAndWords[i], new JSONObject().put("words", labelsAndWords[i + 1] == null ? "" : labelsAndWords[i + 1]));
            }
            setJsonRes(new JSONObject().put("image_status", "normal").put("words_result_num", words.length()).put("words_result", words).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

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
