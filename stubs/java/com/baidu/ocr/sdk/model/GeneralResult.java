/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in has no recognition service behind it: every request ends in OnResultListener.onError
 * with an OCRError, so the screens take their "recognition failed" path and the user types the
 * values by hand.
 */
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult extends OcrResponseResult {
    private final List<WordSimple> wordList = new ArrayList<>();

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
