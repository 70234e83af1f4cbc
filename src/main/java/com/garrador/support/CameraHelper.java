/*
 * Manages one process-wide camera for preview. openCamera picks and opens a camera, attaches the
 * preview surface and sets the display rotation. startPreview sizes the preview through
 * chooseSize, installs the frame callback, starts the preview and schedules an autofocus; release
 * frees the camera. All state is static, and each method that uses the camera returns early when
 * none is open, so openCamera must open one before startPreview has any effect. chooseSize returns
 * its pick through previewWidth and previewHeight, which setPreviewParameters then applies.
 */
package com.garrador.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quanoto.sdk.util.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraHelper {

    private static final String logTag = "a";
    /**
     * Set only for one manufacturer's models. Because it is static, it keeps its value across
     * later openCamera calls.
     */
    private static String deviceModelPrefix = "";
    private static Camera camera;
    private static int previewWidth;
    private static int previewHeight;
    /**
     * Changed only through setPreviewing. While it is true, the delayed autofocus in startPreview
     * is skipped.
     */
    private static boolean previewing = false;

    /**
     * Stops the preview and clears the callback before release, then nulls the field so later
     * calls return early.
     */
    public static void release() {
        if (camera == null) return;
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    public static void setPreviewParameters(int width) {
        // TODO width 不知道要有什么用 因为后面那个宽之类的都改了
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        String previewSizeValues = parameters.get("preview-size-values");
        if (TextUtils.isNotEmpty(previewSizeValues)) {
            chooseSize(previewSizeValues, 640, 480);
        }
        // If the device lists no preview sizes, the size from the last chooseSize call is used, or
        // 0x0 if chooseSize has never run.
        parameters.setPreviewSize(previewWidth, previewHeight);
        String pictureSizeValues = parameters.get("picture-size-values");
        if (TextUtils.isNotEmpty(pictureSizeValues)) {
            chooseSize(pictureSizeValues, 640, 480);
        }
        // chooseSize has just overwritten the shared fields from the picture list, so the picture
        // size can differ from the preview size set above.
        parameters.setPictureSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
    }

    public static void startPreview(final Camera.PreviewCallback previewCallback, final Camera.AutoFocusCallback autoFocusCallback, Handler handler) {
        if (camera == null) return;
        setPreviewParameters(480);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        // Runs on the handler's thread after 3000 ms. It checks camera again because release may
        // have run in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null) return;
                if (autoFocusCallback != null && !isPreviewing()) {
                    camera.autoFocus(autoFocusCallback);
                }
            }
        }, 3000L);
    }

    public static class CameraSize {
        int width;
        int height;
    }

    /**
     * Picks the listed size whose width is closest to lastWidth, keeping the first one on ties,
     * then takes lastHeight if an exact-width entry has that height. For "640x360,640x480" with
     * target 640x480, the first entry gives distance 0, so 640x360 is kept. The exact-width list
     * then holds heights 360 and 480, and 480 matches, giving 640x480. Entries must be "WxH"
     * integers, or parseInt throws out of this method. If no width is within 1000 of the target,
     * the result is 0x0.
     */
    private static void chooseSize(String supportedSize, int lastWidth, int lastHeight) {
        int resultWidth = 0, resultHeight = 0, distance = 1000;
        String[] sizes = supportedSize.split(",");
        List<CameraSize> arrayList = new ArrayList<CameraSize>();
        for (int j = 0; j < sizes.length; j++) {
            String[] widthHeight = sizes[j].split("x");
            int widthDistance = Math.abs(Integer.parseInt(widthHeight[0]) - lastWidth);
            if (distance > widthDistance) {
                resultWidth = Integer.parseInt(widthHeight[0]);
                resultHeight = Integer.parseInt(widthHeight[1]);
                distance = widthDistance;
            }
            if (widthDistance == 0) {
                CameraSize cameraSize = new CameraSize();
                cameraSize.width = Integer.parseInt(widthHeight[0]);
                cameraSize.height = Integer.parseInt(widthHeight[1]);
                arrayList.add(cameraSize);
            }
        }
        previewWidth = resultWidth;
        previewHeight = resultHeight;
        // Only entries with exactly the target width are checked, so the pair written is always
        // one the device listed.
        if (arrayList.size() > 0) {
            for (int i = 0, size = arrayList.size(); i < size; i++) {
                int height = arrayList.get(i).height;
                if (lastHeight == height) {
                    previewHeight = height;
                }
            }
        }
    }

    public static void setPreviewing(boolean previewing) {
        CameraHelper.previewing = previewing;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Returns true once a camera is open and a display is given; returns false when
     * setPreviewDisplay failed and the camera was released.
     */
    public static boolean openCamera(Context context, SurfaceHolder previewDisplay) {
        boolean rc = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            // Indexes are scanned in order and the first camera that opens ends the loop, so a
            // back camera at a lower index can be chosen before the front one is reached.
            if (android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                try {
                    camera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loop ends here even when open threw, so no other camera is tried after a
                // failed front camera.
                break;
            } else {
                if (Build.MODEL.length() > 3 && Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                    deviceModelPrefix = Build.MODEL.substring(0, 3);
                }
                // Spaces are removed so a model name written with a space compares equal to the
                // space-free names in the check below.
                String deviceModel = Build.MODEL.replaceAll(" ", "");
                String phoneModel = Build.MODEL.replaceAll(" ", "");
                boolean isOppoN1 = false;
                if (phoneModel.length() >= 6 && Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                    if (phoneModel.equalsIgnoreCase("oppon1"))
                        isOppoN1 = true;
                }
                // The back camera is only used on the listed devices or when no front camera exists
                if (hasFrontCamera() == true
                        && isOppoN1 == false
                        && (deviceModel.equalsIgnoreCase("OPPON3") == false)
                        && (deviceModel.equalsIgnoreCase("OPPON5207") == false)
                        && (deviceModel.equalsIgnoreCase("OPPON5209") == false)
                        && (deviceModel.equalsIgnoreCase("OPPON5117") == false)
                        && (Build.MODEL.equals("ATH-TL00")) == false
                        && (Build.MODEL.equals("ATH-UL00")) == false
                        && (Build.MODEL.equals("ATH-AL00")) == false
                        && (Build.MODEL.equals("ATH AL00")) == false
                        && deviceModelPrefix.equals("ATH") == false
                        && (Build.MODEL.equals("N1T")) == false
                        && (Build.MODEL.equals("20151129Q")) == false
                        && (DeviceUtils.isFrontCameraPreferred() == true || false == DeviceUtils.isBackCameraSupported())

                        || info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // Because && binds before ||, a camera that is neither front nor back is
                    // always skipped. A back camera is skipped only when a front camera exists,
                    // the model is not listed, and DeviceUtils reports the front camera as
                    // preferred or the back camera as unsupported.
                    continue;
                }
                try {
                    camera = Camera.open(i);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both outcomes end the search, so when a back camera fails to open, this loop
                    // leaves camera unset.
                    break;
                }
            }
        }
        if (camera != null && previewDisplay != null) {
            try {
                camera.setPreviewDisplay(previewDisplay);

                int degrees = 0;
                // context must be an Activity. Any other Context throws ClassCastException, which
                // the IOException catch does not cover.
                int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                // If the loop broke, info still describes the opened camera. Front example:
                // orientation 270 at rotation 90 gives (270+90)%360=0, mirrored to 0; at rotation
                // 0 it gives 270, mirrored to 90. Back example: orientation 90 at rotation 270
                // gives (90-270+360)%360=180.
                int result = 0;
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;
                } else {
                    result = (info.orientation - degrees + 360) % 360;
                }
                camera.setDisplayOrientation(result);
            } catch (IOException e) {
                e.printStackTrace();
                // Releasing here keeps a camera without a display from staying open, and the
                // method then reports false.
                release();
                return false;
            }
            rc = true;
        }
        return rc;
    }

    public static boolean isPreviewing() {
        return previewing;
    }

    static boolean hasCameraFacing(int facing) {
        // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older systems
        // report no camera of any facing.
        if (getSdkInt() < 9) {
            return false;
        }
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
