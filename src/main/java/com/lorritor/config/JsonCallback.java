/*
 * Single-method callback that receives a code, a message and a JSON object.
 */
package com.lorritor.config;

import org.json.JSONObject;

public interface JsonCallback {

    void onJson(int code, String message, JSONObject data);

}
