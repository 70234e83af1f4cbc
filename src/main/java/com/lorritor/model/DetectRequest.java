/*
 * Carries detection parameters in DetectInfo next to the inherited settings. Each field, the frame
 * values included, is a String and stays null until the caller sets it.
 */
package com.lorritor.model;

public class DetectRequest extends BaseRequest {
    public DetectInfo params = new DetectInfo();

    public static class DetectInfo {
        public String image;
        public String type;
        public String name;
        public String value;
        public String extra;
        public String model;
        public String version;
        public String id;
        public String movementFrames;
        public String silenceFrames;
    }
}
