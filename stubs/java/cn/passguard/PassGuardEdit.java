/*
 * Stand-in for cn.passguard.PassGuardEdit (a secure password keyboard SDK, not served by any
 * registry). It is a plain EditText: the input is limited by setMaxLength and setInputRegex, and
 * getAESCiphertext encrypts the typed text with AES/ECB/PKCS5Padding under SHA-256(cipher key),
 * Base64 encoded, so the server stand-in can decrypt it with the same cipher key. The licence,
 * public and ECC keys, keyboard order and touch settings are kept but have no effect here.
 */
package cn.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ScrollView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PassGuardEdit extends EditText {

    public static final int KEY_NONE_CHAOS = 0;

    private static String license;
    private String cipherKey = "";
    private String publicKey;
    private String eccKey;
    private String inputRegex;
    private int reorder;
    private int maxLength = Integer.MAX_VALUE;

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setLicense(String value) {
        license = value;
    }

    public void setCipherKey(String key) {
        cipherKey = key;
    }

    public void setPublicKey(String key) {
        publicKey = key;
    }

    public void setEccKey(String key) {
        eccKey = key;
    }

    public void setMaxLength(int max) {
        maxLength = max;
        applyFilters();
    }

    /**
     * Characters that do not match the one-character regex are dropped as they are typed.
     */
    public void setInputRegex(String regex) {
        inputRegex = regex;
        applyFilters();
    }

    private void applyFilters() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), regexFilter()});
    }

    private InputFilter regexFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            if (inputRegex == null) return null;
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                String c = String.valueOf(source.charAt(i));
                if (c.matches(inputRegex)) kept.append(c);
            }
            return kept.length() == end - start ? null : kept;
        };
    }

    public void setButtonPress(boolean press) {
    }

    public void setReorder(int order) {
        reorder = order;
    }

    public void setWatchOutside(boolean watch) {
    }

    public void setEncrypt(boolean encrypt) {
    }

    public void setScrollView(ScrollView scrollView) {
    }

    public void initPassGuardKeyBoard() {
        applyFilters();
    }

    public void clear() {
        setText("");
    }

    public int getLength() {
        return getText().length();
    }

    /**
     * [0] is the number of character kinds typed: digits, letters and others.
     */
    public int[] getPassLevel() {
        String text = getText().toString();
        int kinds = (text.matches(".*\\d.*") ? 1 : 0) + (text.matches(".*[a-zA-Z].*") ? 1 : 0)
                + (text.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        return new int[]{kinds, text.length()};
    }

    public String getAESCiphertext() {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(cipherKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] out = cipher.doFinal(getText().toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
