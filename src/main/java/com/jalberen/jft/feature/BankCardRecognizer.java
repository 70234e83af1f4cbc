package com.jalberen.jft.feature;

import com.baidu.ocr.sdk.b.e_2;
import com.baidu.ocr.sdk.b.g;
import com.baidu.ocr.sdk.b.h;
import com.baidu.ocr.sdk.b.l;
import com.baidu.ocr.sdk.b.m;
import com.baidu.ocr.sdk.b.q;
import com.baidu.ocr.sdk.b.r;
import com.baidu.ocr.sdk.b_2;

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
         * Except in recognizeBankCard, SDK errors also arrive here as their message, so result
         * text may be an error.
         */
        void onResult(String result);

        void onError(String error);
    }

    /**
     * filePath must be non-null, since new File(null) throws NullPointerException before any
     * request. The three general methods share the same four settings and differ only in the SDK
     * call.
     */
    public static void recognizeGeneral(String filePath, final OcrUploadCallback callback) {
        g param = new g();
        param.a(true);
        param.c(true);
        param.b("small");
        param.a(new File(filePath));

        b_2.a().a(param, new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    q line = (q) word;
                    sb.append(line.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    /**
     * Same settings as recognizeGeneral; only the request goes through b() instead of a().
     */
    public static void recognizeGeneralAccurate(String filePath, final OcrUploadCallback callback) {
        g param = new g();
        param.a(true);
        param.c(true);
        param.b("small");
        param.a(new File(filePath));

        b_2.a().b(param, new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    q line = (q) word;
                    sb.append(line.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    /**
     * Elements are read as r without the cast to q used above, so this loop cannot throw
     * ClassCastException.
     */
    public static void recognizeGeneralCast(String filePath, final OcrUploadCallback callback) {
        g param = new g();
        param.a(true);
        param.c(true);
        param.b("small");
        param.a(new File(filePath));

        // the casts select the overload that takes the base params type
        b_2.a().b((e_2) param, (com.baidu.ocr.sdk.c_2) new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    sb.append(word.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    /**
     * The ID card methods share one e_2 setup and differ only in the SDK call: a(), c() or d().
     */
    public static void recognizeIdCardFront(String filePath, final OcrUploadCallback callback) {
        e_2 param = new e_2();
        param.a(true);
        param.a(new File(filePath));

        // Same a() name as recognizeGeneral, but the e_2 argument makes Java pick a different
        // overload.
        b_2.a().a(param, new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    sb.append(word.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeIdCardBack(String filePath, final OcrUploadCallback callback) {
        e_2 param = new e_2();
        param.a(true);
        param.a(new File(filePath));

        b_2.a().c(param, new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    sb.append(word.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeIdCardAlt(String filePath, final OcrUploadCallback callback) {
        e_2 param = new e_2();
        param.a(true);
        param.a(new File(filePath));

        b_2.a().d(param, new com.baidu.ocr.sdk.c_2<h>() {
            @Override
            public void a(h result) {
                StringBuilder sb = new StringBuilder();
                for (r word : result.b()) {
                    sb.append(word.d());
                    sb.append("\n");
                }
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    /**
     * Only the card number c() is forwarded; on failure the SDK error is replaced by a fixed
     * message through onError, its only use in this class.
     */
    public static void recognizeBankCard(String filePath, final OcrUploadCallback callback) {
        com.baidu.ocr.sdk.b.b_2 param = new com.baidu.ocr.sdk.b.b_2();
        param.a(new File(filePath));

        b_2.a().a(param, new com.baidu.ocr.sdk.c_2<com.baidu.ocr.sdk.b.c_2>() {
            @Override
            public void a(com.baidu.ocr.sdk.b.c_2 result) {
                String msg = String.format("卡号：%s 类型：%s 发卡行：%s", result.c(), result.b().name(), result.a());
                callback.onResult(result.c());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onError("识别银行卡失败");
            }
        });
    }

    /**
     * The text methods send an l with only the file set, through a(), b(), c(), d() or e(); none
     * calls onError.
     */
    public static void recognizeText(String filePath, final OcrUploadCallback callback) {
        l param = new l();
        param.a(new File(filePath));

        b_2.a().a(param, new com.baidu.ocr.sdk.c_2<m>() {
            @Override
            public void a(m result) {
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeTextAccurate(String filePath, final OcrUploadCallback callback) {
        l param = new l();
        param.a(new File(filePath));

        b_2.a().b(param, new com.baidu.ocr.sdk.c_2<m>() {
            @Override
            public void a(m result) {
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeTextBasic(String filePath, final OcrUploadCallback callback) {
        l param = new l();
        param.a(new File(filePath));

        b_2.a().c(param, new com.baidu.ocr.sdk.c_2<m>() {
            @Override
            public void a(m result) {
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeTextAlt(String filePath, final OcrUploadCallback callback) {
        l param = new l();
        param.a(new File(filePath));

        b_2.a().d(param, new com.baidu.ocr.sdk.c_2<m>() {
            @Override
            public void a(m result) {
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static void recognizeTextDirection(String filePath, final OcrUploadCallback callback) {
        l param = new l();
        param.a(new File(filePath));
        // The only request that sets detect_direction; otherwise built like the other text
        // methods.
        param.a("detect_direction", "true");

        b_2.a().e(param, new com.baidu.ocr.sdk.c_2<m>() {
            @Override
            public void a(m result) {
                callback.onResult(result.p());
            }

            @Override
            public void a(com.baidu.ocr.sdk.a.a_2 error) {
                callback.onResult(error.getMessage());
            }
        });
    }
}
