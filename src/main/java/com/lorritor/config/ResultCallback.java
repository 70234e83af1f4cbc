/*
 * Single-method callback that receives an integer code and a message string.
 */
package com.lorritor.config;

public interface ResultCallback {

    void onResult(int code, String message);

}
