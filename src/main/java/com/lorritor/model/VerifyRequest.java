package com.lorritor.model;

/**
 * Verify request carrying only a name.
 */
public class VerifyRequest extends BaseRequest {
    public VerifyInfo info = new VerifyInfo();


    public static class VerifyInfo {
        public String name;
    }
}
