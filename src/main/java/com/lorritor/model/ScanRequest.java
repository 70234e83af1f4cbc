/*
 * Pairs the inherited settings with a body that holds one text String, null until set.
 */
package com.lorritor.model;

public class ScanRequest extends BaseRequest {
    public ScanInfo body = new ScanInfo();


    public static class ScanInfo {
        public String text;
    }
}
