/*
 * Adds one public text field to the base reply. It declares no constructor, so the base json stays
 * null and getJsonString returns null.
 */
package com.lorritor.model;

public class TextResponse extends BaseResponse {
    public String text;
}
