/*
 * Pairs the inherited settings with an info object that holds an image, its type, a name and a
 * number, each a String that is null until set.
 */
package com.lorritor.model;

public class UploadRequest extends BaseRequest {
    public UploadInfo info = new UploadInfo();


    public static class UploadInfo {
        public String image;
        public String type;
        public String name;
        public String number;
    }
}
