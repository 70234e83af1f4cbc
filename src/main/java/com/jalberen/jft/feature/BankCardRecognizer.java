/*
 * Static helpers that send the image file at a given path to the Baidu OCR SDK and pass the
 * outcome to an OcrUploadCallback. Each method builds a request parameter object, points it at the
 * file and makes one recognition request on OCR.getInstance(). The result comes back through the
 * SDK listener rather than as a return value. Most success paths forward the raw JSON from
 * getJsonRes, while the bank card path forwards only the card number. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.jalberen.jft.feature;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;

/**
 * OCR 识别工具类
 */
public class BankCardRecognizer {
    /**
     * OCR 识别结果回调接口
     */
    public interface OcrUploadCallback {
        /**
         * Gets the SDK response JSON for most methods, or only the card number when called from
         * recognizeBankCard.
         */
        void onResult(String result);

        /**
         * Gets the SDK error message, or a fixed failure text when called from recognizeBankCard.
         */
        void onError(String error);
    }

    /**
     * Runs the basic general text request and forwards the full JSON response to the caller.
     */
    public static void recognizeGeneral(String filePath, final OcrUploadCallback callback) {
        GeneralBasicParams param = new GeneralBasicParams();
        // Direction detection and vertex locations are requested; the vertex data reaches the
        // caller only inside the JSON string.
        param.setDetectDirection(true);
        param.setVertexesLocation(true);
        param.setRecognizeGranularity("small");
        // The path is wrapped in a File with no check here that it exists or can be read.
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    WordSimple line = word;
                    sb.append(line.getWords());
                    sb.append("\n");
                }
                // The caller gets the whole JSON response, so it must parse any word text or
                // positions from it.
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // Only the message text of the OCRError is passed on; its error code is not
                // forwarded.
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Same settings as recognizeGeneral; only the request is the accurate one.
     */
    public static void recognizeGeneralAccurate(String filePath, final OcrUploadCallback callback) {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        param.setVertexesLocation(true);
        param.setRecognizeGranularity("small");
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeAccurateBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    WordSimple line = word;
                    sb.append(line.getWords());
                    sb.append("\n");
                }
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Elements are read as WordSimple, as above, so this loop cannot throw ClassCastException.
     */
    public static void recognizeGeneralCast(String filePath, final OcrUploadCallback callback) {
        // The parameters are built the same way as in recognizeGeneral before the cast below.
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        param.setVertexesLocation(true);
        param.setRecognizeGranularity("small");
        param.setImageFile(new File(filePath));

        // the cast sends the basic params as the base params type
        OCR.getInstance().recognizeAccurate((GeneralParams) param, (OnResultListener) new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    sb.append(word.getWords());
                    sb.append("\n");
                }
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * The front and back methods run ID card recognition for their side; recognizeIdCardAlt runs
     * general recognition.
     */
    public static void recognizeIdCardFront(String filePath, final OcrUploadCallback callback) {
        // The side string picks which face of the card is parsed; direction detection is turned on
        // as in the general methods.
        IDCardParams param = new IDCardParams();
        param.setIdCardSide("front");
        param.setDetectDirection(true);
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // Only the JSON text is forwarded; the typed fields of IDCardResult are not read
                // here.
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Same flow as recognizeIdCardFront; only the side string differs.
     */
    public static void recognizeIdCardBack(String filePath, final OcrUploadCallback callback) {
        IDCardParams param = new IDCardParams();
        param.setIdCardSide("back");
        param.setDetectDirection(true);
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Uses GeneralParams with direction detection only, so no vertex or granularity settings are
     * sent, and forwards the JSON from the general request.
     */
    public static void recognizeIdCardAlt(String filePath, final OcrUploadCallback callback) {
        GeneralParams param = new GeneralParams();
        param.setDetectDirection(true);
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeGeneral(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    sb.append(word.getWords());
                    sb.append("\n");
                }
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Only the card number is forwarded; on failure the SDK error is replaced by a fixed
     * message through onError.
     */
    public static void recognizeBankCard(String filePath, final OcrUploadCallback callback) {
        // Only the image file is set on the bank card request; no other options are passed.
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                String msg = String.format("卡号：%s 类型：%s 发卡行：%s", result.getBankCardNumber(), result.getBankCardType().name(), result.getBankName());
                callback.onResult(result.getBankCardNumber());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError("识别银行卡失败");
            }
        });
    }

    /**
     * The text methods send OcrRequestParams with only the file set, each through its own request; an SDK
     * error goes to onError as its message.
     */
    public static void recognizeText(String filePath, final OcrUploadCallback callback) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));

        // The response is not inspected; its JSON goes to the caller unchanged.
        OCR.getInstance().recognizeText(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Builds the same parameters and makes the same recognizeText call as recognizeText, so its
     * results match that method.
     */
    public static void recognizeTextAccurate(String filePath, final OcrUploadCallback callback) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeText(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Identical to recognizeText in both parameters and request.
     */
    public static void recognizeTextBasic(String filePath, final OcrUploadCallback callback) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeText(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * Identical to recognizeText in both parameters and request.
     */
    public static void recognizeTextAlt(String filePath, final OcrUploadCallback callback) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeText(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    public static void recognizeTextDirection(String filePath, final OcrUploadCallback callback) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        // Adds detect_direction as a raw string parameter. It is the only text method that sets
        // anything besides the file.
        param.putParam("detect_direction", "true");

        OCR.getInstance().recognizeText(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }
}
