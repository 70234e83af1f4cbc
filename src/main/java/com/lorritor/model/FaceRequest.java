/*
 * Carries face-check parameters in FaceInfo next to the inherited settings. mode is an int that
 * starts at 0, and FaceInfo.requestId is separate from the settings requestId taken from
 * AuthBuilder.
 */
package com.lorritor.model;

public class FaceRequest extends BaseRequest {
    public FaceInfo params = new FaceInfo();


    public static class FaceInfo {
        public String image;
        public String type;
        public String name;
        public String number;
        public int mode;
        public String extra;
        public String token;
        public String frontText;
        public String portraitText;
        public String backText;
        public String ocrText;
        public String requestId;
    }
}
