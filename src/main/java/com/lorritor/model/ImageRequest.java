package com.lorritor.model;

/**
 * Request carrying two images, first and second, both null until set.
 */
public class ImageRequest extends BaseRequest {
    public ImagePair pair = new ImagePair();


    public static class ImageInfo {
        public String image;
        public String type;
        public String name;
    }

    public static class ImagePair {
        public ImageInfo first;
        public ImageInfo second;
    }
}
