/*
 * Turns fixed face-guide coordinates, laid out for a 480-pixel-wide screen, into a rectangle sized
 * for the device. The constructor derives xRatio from the real width before calling initRect,
 * which multiplies by it. A software navigation bar lifts the bottom edge by four sevenths of its
 * height. getGuideRect keeps the same rectangle in the unscaled 480-wide units and caches it.
 */
package com.dravelin.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dravelin.facedetectv1small.FaceDetect;

/**
 * 引导框
 */
public class GuideRectHelper {
	private static final String TAG = "a";
	private int screenWidth;
	private float xRatio;
	private int navigationBarHeight;
	private FaceDetect.FaceRect guideRect;
	private FaceDetect.FaceRect cachedGuideRect;
	
	public GuideRectHelper(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		// A 1080-pixel-wide screen gives 1080 / 480 = 2.25.
		xRatio = screenWidth / 480f;
		Log.d(TAG, "widthPixels = " + screenWidth + " , xRatio = " + xRatio);
		initRect(context);
	}
	
	/**
	 * 获得虚拟按键的高度（NavigationBar）
	 * 
	 * @param context
	 * @return 高度
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.d(TAG, "getNavigationBarHeight , height = " + height);
		return height;
	}

	@SuppressLint("NewApi")
	public static boolean hasNavigationBar(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// True only when the device reports neither a permanent menu key nor a hardware back key.
		return !hasMenuKey && !hasBackKey;
	}
	
	private void initRect(Context context) {
		boolean hasNavigationBar = hasNavigationBar(context);
		Log.d(TAG, "initRect() , hasNavigationBar = " + hasNavigationBar);
		// Without a bar the height stays 0 and the bottom edge is not lifted.
		if(hasNavigationBar) {
			navigationBarHeight = getNavigationBarHeight(context);
		}
		Log.d(TAG, "navigationBarHeight = " + navigationBarHeight);

		guideRect = new FaceDetect.FaceRect();
		
		guideRect.left = (int) (51 * xRatio);
		guideRect.top = (int) (85 * xRatio);
		guideRect.right = (int) (424 * xRatio);
		// At xRatio 2.25 with a 126-pixel bar: left 114, top 191, right 954, and bottom 1109 minus
		// 72 (126 * 4 / 7 in integer math), giving 1037.
		guideRect.bottom = (int) (493 * xRatio) - (navigationBarHeight * 4 / 7);
		
	}
	
	/**
	 * 获得引导框
	 */
	public FaceDetect.FaceRect getGuideRect() {
	
		// With the same figures the lift is 72 / 2.25 = 32, giving bottom 493 - 32 = 461.
		if (cachedGuideRect == null) {
			cachedGuideRect = new FaceDetect.FaceRect();
			
			cachedGuideRect.left = 51;
			cachedGuideRect.top = 85;
			cachedGuideRect.right = 424;
			// Same 4/7 lift as in initRect but divided by xRatio, so this cached rect stays in
			// 480-wide reference units rather than screen pixels.
			int bottom = (int) ((navigationBarHeight * 4 / 7) / xRatio);
			Log.d(TAG, "getGuidRect,bottom = " + bottom);
			cachedGuideRect.bottom = ((493) - bottom);
		}
		return cachedGuideRect;
	}
}
