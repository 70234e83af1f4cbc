/*
 * Models a server reply's status (success, message and errorcode) and keeps a JSON string for
 * callers. The String constructor parses a reply that must hold a result object and may hold a
 * data object, and it copies the status into data. The other constructors build a failure, or a
 * status set by the caller, directly. format fills the placeholder in an ErrorCode message. Each
 * constructor except the empty one sets json, which getJsonString and toString return.
 */
package com.lorritor.model;

import android.util.Log;

import com.lorritor.common.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse implements Serializable {
    /**
     * Holds the same text as the fallback JSON that the parsing constructor writes when it fails,
     * with errorcode 900007.
     */
    public static final String SYSTEM_ERROR_JSON = "{\"" + "errorcode" + "\":\"900007\",\"message\":\"接口异常，请联系客服\"}";
    public static final String TIMEOUT_MESSAGE = "读取响应超时";

    public String errorCode;
    public String message;
    public String sessionId;
    public String success;
    /**
     * Private with no setter, so only these constructors assign it. Subclasses built through the
     * empty constructor keep it null.
     */
    private String json;


    public BaseResponse() {
    }

    public BaseResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            DebugLog.log(BaseResponse.class.getSimpleName(), "result: " + object.toString(1));
            // If result is missing or is not an object, this call throws and control goes to the
            // catch block, which gives the 900007 failure.
            JSONObject result = object.getJSONObject("result");
            // These defaults make a reply without these keys read as a failure with an empty
            // message. errorcode defaults to null.
            this.success = result.optString("success", "false");
            this.message = result.optString("message", "");
            this.errorCode = result.optString("errorcode", null);
            if (!"true".equals(this.success)) {
                Log.e("BaseResponse", "BaseResponse: " + json);
            }

            // A reply without data still yields a JSON object that holds just the status keys.
            JSONObject data = new JSONObject();
            if (object.has("data")) {
                data = object.getJSONObject("data");
            }
            // The status keys overwrite any keys of the same name in data. put with a null value
            // removes the key, so a reply with no errorcode leaves that key out of the stored
            // JSON.
            data.put("success", this.success);
            data.put("message", this.message);
            data.put("errorcode", this.errorCode);
            this.json = data.toString();
        } catch (Exception e) {
            this.json = "{\"" + "errorcode" + "\":\"900007\",\"message\":\"接口异常，请联系客服\"}";
            this.success = "false";
            this.errorCode = "900007";
            this.message = "接口异常，请联系客服";
        }
    }

    /**
     * success is always "false", whichever ErrorCode is passed.
     */
    public BaseResponse(ErrorCode errorCode) {
        this.success = "false";
        this.errorCode = errorCode.code;
        this.message = errorCode.message;
        try {
            JSONObject object = new JSONObject()
                    .put("errorcode", this.errorCode)
                    .put("message", this.message)
                    .put("success", "false");
            this.json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = "";
        }
    }

    public BaseResponse(String errorcode, String message) {
        this.success = "false";
        this.errorCode = errorcode;
        this.message = message;

        try {
            JSONObject object = new JSONObject()
                    .put("errorcode", errorcode)
                    .put("message", message)
                    .put("success", "false");
            this.json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = "";
        }
    }

    /**
     * The only constructor that lets the caller choose success. errorcode is written to the JSON
     * only when success is exactly "false", so "true" yields just message and success, although
     * the errorCode field is still set.
     */
    public BaseResponse(String errorcode, String message, String success) {
        this.success = success;
        this.errorCode = errorcode;
        this.message = message;

        try {
            JSONObject object = new JSONObject();
            object.put("message", message);
            object.put("success", success);
            if ("false".equals(success)) {
                object.put("errorcode", errorcode);
            }
            this.json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = "";
        }
    }

    /**
     * @param message format("", arg)
     */
    public static BaseResponse format(ErrorCode errorCode, String message) {
        // format into a new string so the shared enum constant keeps its placeholder
        return new BaseResponse(errorCode.code, String.format(errorCode.message, message));
    }

    /**
     * An exact, case-sensitive match, so null or "TRUE" counts as a failure.
     */
    public boolean isSuccess() {
        return "true".equals(this.success);
    }

    public String getJsonString() {
        return json;
    }

    public String getMessage() {
        return this.message;
    }

    public String getErrorCode() {
        return this.errorCode;
    }


    @Override
    public String toString() {
        return getJsonString();
    }

    /**
     * Each constant pairs a code with a message. The PARAM_INVALID message has a %s slot:
     * format(PARAM_INVALID, "name") gives code 900006 and a message ending in [name].
     */
    public enum ErrorCode {
        USER_CANCEL("900001", "用户取消操作"),
        CONNECT_TIMEOUT("900002", "网络异常，连接服务器失败"),
        ORDER_NULL("900003", "订单号为空，需要先进行OCR"),
        NAME_ILLEGAL("900004", "您提供的姓名不符合规范，请重新传入"),
        ID_ILLEGAL("900005", "您提供的身份证不符合规范，请重新传入"),
        PARAM_INVALID("900006", "商户请求参数校验错误[%s]"),
        SYSTEM_EXCEPTION("900007", "接口异常，请联系客服"),
        AUTHORITY_FAILD("900011", "获取相机权限失败"),
        LIVE_TIME_OUT("900012", "人脸检测超时，请重新操作"),
        LIVE_FACE_OUT("900013", "检测不到人脸，请重新操作"),
        LIVE_OVER_TIMES("900014", "人脸检测频繁失败，请重新操作"),
        NO_GRID_PHOTO("500014", "姓名和身份证号码一致，但查询不到头像照片"),
        OCR_TIME_OUT("900017", "重试次数超限,请确认后再试"),
        LIVE_LIP_UPLOAD_FAILED("900018", "网络不通畅,请稍后再试");

        String code;
        String message;

        ErrorCode(String errorcode, String message) {
            this.code = errorcode;
            this.message = message;
        }
    }


}
