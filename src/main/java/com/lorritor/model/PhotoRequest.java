/*
 * Carries photo parameters in PhotoInfo next to the inherited settings. Each field, including
 * quality, is a String and stays null until set.
 */
package com.lorritor.model;

public class PhotoRequest extends BaseRequest {
    public PhotoInfo params = new PhotoInfo();


    public static class PhotoInfo {
        public String image;
        public String type;
        public String name;
        public String number;
        public String model;
        public String deviceModel;
        public String quality;
    }
}
