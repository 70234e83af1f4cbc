/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries in place of the service: the comment
 * segments (COM) of a JPEG file or the tEXt chunks of a PNG file, one printed line of the card a
 * line. The card's fields are taken from those lines as the service reads them off a card, so
 * different pictures give different results; a picture that carries no text gives empty fields,
 * and a file that can't be read ends in OnResultListener.onError. Answers come at once, on the
 * caller's thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {

    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    /**
     * The stand-in holds no licence file.
     */
    public String getLicense() {
        return "";
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        String text = read(params.getImageFile(), listener);
        if (text != null) listener.onResult(idCard(text, "back".equals(params.getIdCardSide())));
    }

    /** The fields of one side of an ID card, read off its printed lines. */
    public static IDCardResult idCard(String text, boolean back) {
        if (back) {
            String[] valid = after(text, "有效期限", ".+").split("\\s*[-—至]\\s*");
            return IDCardResult.back(after(text, "签发机关", ".+"), date(valid[0]), valid.length > 1 ? date(valid[1]) : "");
        }
        String idNumber = after(text, "公民身份号码", "\\d{17}[\\dXx]");
        if (idNumber.isEmpty()) idNumber = find(text, "(?<![\\dA-Za-z])\\d{17}[\\dXx](?![\\dA-Za-z])");
        return IDCardResult.front(after(text, "姓名", "\\S+"), after(text, "性别", "\\S"), after(text, "民族", "\\S+"),
                date(after(text, "出生", ".+")), after(text, "住址", ".+"), idNumber);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        String text = read(params.getImageFile(), listener);
        if (text == null) return;
        String number = "";
        Matcher digits = Pattern.compile("\\d[\\d ]*\\d").matcher(text);
        while (number.isEmpty() && digits.find()) {
            int count = digits.group().replace(" ", "").length();
            if (count >= 15 && count <= 19) number = digits.group();
        }
        BankCardResult.BankCardType type = text.contains("信用") || text.contains("贷记") ? BankCardResult.BankCardType.Credit
                : text.contains("借记") || text.contains("储蓄") ? BankCardResult.BankCardType.Debit : BankCardResult.BankCardType.Unknown;
        listener.onResult(new BankCardResult(number, type, find(text, "[^\\s\\d]*银行")));
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        recognizeGeneral(params, listener);
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        recognizeGeneral(params, listener);
    }

    public void recognizeAccurate(GeneralParams params, OnResultListener<GeneralResult> listener) {
        recognizeGeneral(params, listener);
    }

    public void recognizeGeneral(GeneralParams params, OnResultListener<GeneralResult> listener) {
        String text = read(params.getImageFile(), listener);
        if (text != null) listener.onResult(new GeneralResult(lines(text)));
    }

    public void recognizeText(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        String text = read(params.getImageFile(), listener);
        if (text != null) listener.onResult(new GeneralResult(lines(text)));
    }

    // ---- the text the picture carries

    private static String read(File file, OnResultListener<?> listener) {
        try {
            return carriedText(Files.readAllBytes(file.toPath()));
        } catch (IOException | RuntimeException e) {
            listener.onError(new OCRError("image file unreadable: " + file));
            return null;
        }
    }

    /**
     * The JPEG comment segments, or the PNG tEXt chunks (keyword, NUL, text), joined by lines.
     */
    public static String carriedText(byte[] b) {
        StringBuilder text = new StringBuilder();
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P') {
            for (int at = 8; at + 8 <= b.length; ) {
                int length = int32(b, at);
                if ("tEXt".equals(new String(b, at + 4, 4, StandardCharsets.US_ASCII))) {
                    int start = at + 8, end = start + length, nul = start;
                    while (nul < end && b[nul] != 0) nul++;
                    text.append(new String(b, nul + 1, Math.max(0, end - nul - 1), StandardCharsets.UTF_8)).append('\n');
                }
                at += 12 + length;
            }
        } else if (b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            for (int at = 2; at + 4 <= b.length && (b[at] & 0xFF) == 0xFF; ) {
                int marker = b[at + 1] & 0xFF, length = ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
                if (marker == 0xDA) break;
                if (marker == 0xFE) text.append(new String(b, at + 4, length - 2, StandardCharsets.UTF_8)).append('\n');
                at += 2 + length;
            }
        } else {
            throw new IllegalArgumentException("not a JPEG or PNG picture");
        }
        return text.toString();
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private static String[] lines(String text) {
        return text.trim().isEmpty() ? new String[0] : text.trim().split("\\s*\\n\\s*");
    }

    /** The value printed after a label on the card, such as "姓名 张三"; "" when there is none. */
    private static String after(String text, String label, String value) {
        Matcher m = Pattern.compile(label + "[\\s:：]*(" + value + ")").matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : "";
    }

    /** A printed date as the service gives it: its digits, "20150101"; "长期" stays. */
    private static String date(String printed) {
        String digits = printed.replaceAll("\\D", "");
        if (printed.contains("年")) {
            String[] parts = printed.split("\\D+");
            digits = parts.length < 3 ? digits : parts[0] + String.format("%02d%02d", Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
        return digits.isEmpty() ? printed.trim() : digits;
    }
}
