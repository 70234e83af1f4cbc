package com.lorritor.model;

/**
 * Verify request carrying a name and the text of an uploaded image.
 */
public class VerifyRequest extends BaseRequest {
    public VerifyInfo params = new VerifyInfo();


    public static class VerifyInfo {
        public String name;
        public String text;
    }
}
