package com.garrador.support;

import android.hardware.Camera;

/**
 * Which camera the liveness check films with.
 */
public class DeviceUtils {

    /**
     * The check films the user, so the front camera is preferred wherever there is one.
     */
    public static boolean isFrontCameraPreferred() {
        return CameraHelper.hasFrontCamera();
    }

    public static boolean isBackCameraSupported() {
        return CameraHelper.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
}
