package com.dravelin.facedetectv1small;

/**
 * Stand-in for the face-detection SDK's FaceDetect class, which is not in the tree. Only the
 * rectangle type that com.dravelin.guide.GuideRectHelper builds is provided.
 */
public class FaceDetect {
    public static class FaceRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}
