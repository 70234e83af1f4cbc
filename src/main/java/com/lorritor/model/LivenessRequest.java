/*
 * Pairs the inherited settings with an info object that holds an image and its type, both null
 * until set.
 */
package com.lorritor.model;

public class LivenessRequest extends BaseRequest {
    public LivenessInfo info = new LivenessInfo();

    public static class LivenessInfo {
        public String image;
        public String type;
    }
}
