package com.lorritor.model;

/**
 * Request carrying two images, photo1 and photo2, both null until set.
 */
public class ImageRequest extends BaseRequest {
    public ImagePair body = new ImagePair();


    public static class ImageInfo {
        public String source;
        public String sourceType;
        public String imgType;
    }

    public static class ImagePair {
        public ImageInfo photo1;
        public ImageInfo photo2;
    }
}
