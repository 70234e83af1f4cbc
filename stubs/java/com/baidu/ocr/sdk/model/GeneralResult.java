/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in reads the text that the picture file carries (see OCR) in place of the service.
 */
package com.baidu.ocr.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult extends OcrResponseResult {
    private final List<WordSimple> wordList = new ArrayList<>();

    /**
     * One word entry a recognised line; the JSON answer is the service's words_result form.
     */
    public GeneralResult(String[] lines) {
        JSONArray words = new JSONArray();
        try {
            for (String line : lines) {
                wordList.add(new Word(line));
                words.put(new JSONObject().put("words", line));
            }
            setJsonRes(new JSONObject().put("words_result_num", lines.length).put("words_result", words).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
