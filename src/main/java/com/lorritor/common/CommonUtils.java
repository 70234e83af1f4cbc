/*
 * Static helpers for an Android camera screen: cache directory lookup, soft keyboard control,
 * bitmap and JPEG byte conversion, key-value storage in the private "ud_cache" preferences file, a
 * connectivity check, and camera access. For camera work, findCameraId picks a camera by facing
 * and openCamera opens it. getFocusAreas and getMeteringAreas turn a preview-space rectangle into
 * one Camera.Area through calculateFocusRect and clampFocusCoordinate.
 */
package com.lorritor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

	private static final String TAG = "u";

	public static String getCacheDirectory(Context context) {
		// Uses the external cache directory only when external storage is mounted, otherwise the
		// internal one.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getExternalCacheDir().toString();
		} else {
			return context.getCacheDir().toString();
		}
	}
	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options options) {
		// Null and empty arrays return null before decoding; BitmapFactory itself also returns
		// null for bytes it cannot decode.
		if (data == null) {
			return null;
		}
		int len = data.length;
		if (len <= 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static void saveString(Context context, String key, String value){
		// All preference helpers share the "ud_cache" file. apply writes to disk asynchronously,
		// so the call returns before the value is persisted.
		context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE).
				edit().putString(key, value).apply();
	}

	public static void saveLong(Context context, String key, long value){
		context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE).
				edit().putLong(key, value).apply();
	}

	public static void saveFloat(Context context, String key, float value){
		context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE).
				edit().putFloat(key, value).apply();
	}

	public static long getLong(Context context, String key, long defaultValue){
		return context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE).
				getLong(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue){
		return context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE).
				getString(key, defaultValue);
	}

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any reported network is CONNECTED; returns false when
                // the service or the list is missing.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	public static Camera openCamera(boolean back, Camera.CameraInfo info){
		int cameraId = findCameraId(back, info);
		// Returns null when no camera matches or when Camera.open throws, for example because the
		// camera is already in use.
		if (cameraId >= 0){
			try{
				return Camera.open(cameraId);
			} catch (Exception ex){
			}
		}
		return null;
	}

	public static int findCameraId(boolean back, Camera.CameraInfo info){
		// The caller's info object is filled in place; when it is null a fresh one is used and its
		// contents are lost.
		if (info == null){
			info = new Camera.CameraInfo();
		}
		int cameraNum = Camera.getNumberOfCameras();
		// With exactly one camera, index 0 is returned whatever its facing. Otherwise the first
		// camera with the wanted facing wins, and -1 means none, including when there are no
		// cameras.
		if(cameraNum == 1){
			Camera.getCameraInfo(0, info);
			return 0;
		} else {
			for (int i = 0; i < cameraNum; i++) {
				Camera.getCameraInfo(i, info);
				if (back) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						return i;
					}
				} else {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						return i;
					}
				}
			}
		}
		return -1;
	}


	/**
	 * Convert rect in preview size into a {@link Rect} in {@link Camera.Area}
	 * coordinates, which range from -1000 to 1000.
	 *
	 * @param input Rect in preview size.
	 * @param previewWidth Current preview width.
	 * @param previewHeight Current preview height.
	 * @return a rect in camera area coordinates, clamped to [-1000, 1000].
	 */
	public static Rect calculateFocusRect(Rect input, int previewWidth,
										 int previewHeight) {
		DebugLog.debug(TAG, "rect " + input.toString());

		// the preview is rotated, so vertical input edges map to horizontal output edges
		int t = input.top * 2000 / previewHeight - 1000;
		int r = 1000 - input.right * 2000 / previewWidth;
		int b = input.bottom * 2000 / previewHeight - 1000;
		int l = 1000 - input.left * 2000 / previewWidth;

		// Rect takes left, top, right, bottom, so the example becomes (0, −250, 250, 0). Each edge
		// is clamped separately, which keeps input outside the preview within range.
		Rect facePos = new Rect(clampFocusCoordinate(t), clampFocusCoordinate(r),
					clampFocusCoordinate(b), clampFocusCoordinate(l));
		DebugLog.debug(TAG, "focus Rect " + facePos.toString());

		return facePos;
	}

	/**
	 * Clamp a coordinate to the camera area range [-1000, 1000].
	 */
	public static int clampFocusCoordinate(int value) {
		if (value > 1000) {
			return 1000;
		} else if (value < -1000) {
			return -1000;
		}
		return value;
	}

	public static List<Camera.Area> getFocusAreas(Camera camera, Rect rect, int previewWidth, int previewHeight) {
		int maxNum = camera.getParameters().getMaxNumFocusAreas();
		List<Camera.Area> areas = new ArrayList<Camera.Area>();
		// Devices that report no focus areas get an empty list; otherwise the list holds exactly
		// one area with weight 1000, the maximum allowed.
		if (maxNum > 0){
			Rect focusRect = CommonUtils.calculateFocusRect(rect,
					previewWidth, previewHeight);
			areas.add(new Camera.Area(focusRect, 1000));
		}
		return areas;
    }

	public static List<Camera.Area> getMeteringAreas(Camera camera, Rect rect, int previewWidth, int previewHeight) {
		int maxNum = camera.getParameters().getMaxNumMeteringAreas();
		List<Camera.Area> areas = new ArrayList<Camera.Area>();
		// Same as getFocusAreas, but gated on the metering-area limit.
		if (maxNum > 0){
			Rect focusRect = CommonUtils.calculateFocusRect(rect,
					previewWidth, previewHeight);
			areas.add(new Camera.Area(focusRect, 1000));
		}
		return areas;
	}



}
