package com.lorritor;

import android.content.Context;

import com.lorritor.common.ApiConstants;
import com.lorritor.model.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The SDK's server calls. JSON calls post the request body; uploads post the raw bytes with the
 * session header entries as HTTP headers. Each answer is read as a BaseResponse, and a failed
 * connection answers CONNECT_TIMEOUT.
 */
public enum ApiClient {
    INSTANCE;

    public BaseResponse identify(Context context, String json) {
        return post("api/identify", json);
    }

    public BaseResponse compare(Context context, String json) {
        return post("api/compare", json);
    }

    public BaseResponse queryCompare(Context context, String json) {
        return post("api/compare/query", json);
    }

    public BaseResponse compareFaces(Context context, String json) {
        return post("api/compare/face", json);
    }

    public BaseResponse authenticate(Context context, String json) {
        return post("api/authenticate", json);
    }

    public BaseResponse verifyFront(Context context, String json, String version) {
        return post("api/idcard/front/" + version, json);
    }

    public BaseResponse verifyBack(Context context, String json, String version) {
        return post("api/idcard/back/" + version, json);
    }

    public BaseResponse checkCardQuality(Context context, String json) {
        return post("api/idcard/quality", json);
    }

    public BaseResponse ocrBankCard(Context context, String json) {
        return post("api/ocr/bankcard", json);
    }

    public BaseResponse ocrDrivingLicense(Context context, String json) {
        return post("api/ocr/driving", json);
    }

    public BaseResponse ocrVehicleLicense(Context context, String json) {
        return post("api/ocr/vehicle", json);
    }

    public BaseResponse reportModel(Context context, String json) {
        return post("api/device/model", json);
    }

    public BaseResponse reportDeviceInfo(Context context, String json) {
        return post("api/device/info", json);
    }

    public BaseResponse uploadDeviceInfo(Context context, String json) {
        return post("api/device/model", json);
    }

    public BaseResponse submitDetection(Context context, String json) {
        return post("api/living/detect", json);
    }

    public BaseResponse upload(byte[] image, Map<String, String> headers) {
        return send("api/upload", image, headers);
    }

    public BaseResponse uploadImage(byte[] image, Map<String, String> headers) {
        return send("api/upload", image, headers);
    }

    public BaseResponse uploadPhoto(byte[] image, Map<String, String> headers) {
        return send("api/living/photo", image, headers);
    }

    public BaseResponse uploadVoice(byte[] audio, Map<String, String> headers, String fileName) {
        return send("api/living/voice/" + fileName, audio, headers);
    }

    public BaseResponse execute(ApiRequest request) throws IOException {
        HttpRequest http = new HttpRequest(request.url);
        http.method = "POST";
        http.headers.put("Content-Type", "application/json; charset=UTF-8");
        return new BaseResponse(http.sendText(request.body));
    }

    private BaseResponse post(String path, String json) {
        try {
            return execute(new ApiRequest(ApiConstants.buildSdkPubKeyUrl(path), json));
        } catch (IOException e) {
            e.printStackTrace();
            return new BaseResponse(BaseResponse.ErrorCode.CONNECT_TIMEOUT);
        }
    }

    private BaseResponse send(String path, byte[] body, Map<String, String> headers) {
        HttpRequest http = new HttpRequest(ApiConstants.buildSdkPubKeyUrl(path));
        http.method = "POST";
        http.headers.putAll(headers);
        http.headers.put("Content-Type", "application/octet-stream");
        try {
            return new BaseResponse(http.executeForString(new ByteArrayInputStream(body)));
        } catch (IOException e) {
            e.printStackTrace();
            return new BaseResponse(BaseResponse.ErrorCode.CONNECT_TIMEOUT);
        }
    }
}
