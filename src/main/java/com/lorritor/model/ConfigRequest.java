/*
 * Adds a ConfigInfo body to the inherited settings. version and type are the constants "1" and
 * "0", and this outer type is separate from body.type.
 */
package com.lorritor.model;

public class ConfigRequest extends BaseRequest {
    public final String version = "1";
    public final String type = "0";
    public ConfigInfo body = new ConfigInfo();

    public static class ConfigInfo {
        public String type;
        public String name;
        public String value;
        public String extra;
        public String bizType;
        public String idNo;
    }
}
