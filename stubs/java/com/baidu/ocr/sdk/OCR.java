/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service, not served by any registry). The
 * stand-in has no recognition service behind it: every request ends in OnResultListener.onError
 * with an OCRError, so the screens take their "recognition failed" path and the user types the
 * values by hand.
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

public class OCR {

    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance() {
        return INSTANCE;
    }

    private static void unavailable(OnResultListener<?> listener) {
        listener.onError(new OCRError("OCR service unavailable"));
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        unavailable(listener);
    }

    /**
     * No licence is held without the service.
     */
    public String getLicense() {
        return "";
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        unavailable(listener);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        unavailable(listener);
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeGeneral(GeneralParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeAccurate(GeneralParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeGeneralEnhanced(GeneralParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeWebimage(GeneralParams params, OnResultListener<GeneralResult> listener) {
        unavailable(listener);
    }

    public void recognizeText(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        unavailable(listener);
    }

    public void recognizeTextAccurate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        unavailable(listener);
    }

    public void recognizeTextBasic(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        unavailable(listener);
    }

    public void recognizeTextAlt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        unavailable(listener);
    }

    public void recognizeTextDirection(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        unavailable(listener);
    }
}
