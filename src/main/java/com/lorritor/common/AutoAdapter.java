/*
 * Rescales the system display metrics so that layouts drawn for a fixed design size fill the real
 * screen. init must run first: it records the device's original width, height, density,
 * densityDpi, scaledDensity and xdpi in screenInfo, and every later calculation and restore reads
 * that record. adaptWithMode overwrites the given context's DisplayMetrics in place, by density or
 * by xdpi. It is called directly or by the lifecycle callback that registerAutoAdapt installs for
 * each created activity. restoreSystemMetricsFor writes the recorded values back, and
 * cancelAutoAdapt removes the callback before restoring.
 */
package com.lorritor.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import com.lorritor.model.MatchInfo;

/**
 * <pre>
 *     desc   : Android屏幕适配方案
 * </pre>
 */
public class AutoAdapter {

    /**
     * Base modes choose which recorded screen dimension is divided by designSize; any other value
     * falls back to width.
     */
    public static final int BASE_ON_WIDTH  = 0;
    public static final int BASE_ON_HEIGHT = 1;

    /**
     * Adjust modes choose which metrics are overwritten: density, densityDpi and scaledDensity, or
     * only xdpi. Any other value makes adaptWithMode do nothing.
     */
    public static final int ADJUST_DENSITY = 0;
    public static final int ADJUST_XDPI    = 1;

    /**
     * Record of the unmodified system metrics, set by init and null before it; shared by every
     * adapt and restore method.
     */
    private static MatchInfo                          screenInfo        = null;
    /**
     * Non-null exactly while the activity callback is registered, which stops registerAutoAdapt
     * from adding a second one.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Throwing here also blocks reflective instantiation of this static-only class.
     */
    private AutoAdapter() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化屏幕参数
     *
     * @param application 上下文
     */
    public static void init(@NonNull final Application application) {
                DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Only the first call records values, so the record holds the metrics as they were before
        // any adaptation; later init calls keep the old record.
        if (screenInfo == null) {
            screenInfo = new MatchInfo();
            // 系统参数
            screenInfo.setScreenWidth(displayMetrics.widthPixels);
            screenInfo.setScreenHeight(displayMetrics.heightPixels);
            screenInfo.setAppDensity(displayMetrics.density);
            screenInfo.setAppDensityDpi(displayMetrics.densityDpi);
            screenInfo.setAppScaledDensity(displayMetrics.scaledDensity);
            screenInfo.setAppXdpi(displayMetrics.xdpi);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                                        // After a font-scale change only scaledDensity is
                                        // refreshed in the record, so applyDensity's
                                        // scaledDensity-to-density ratio follows the user's new
                                        // font size. Width, height and density stay as first
                                        // recorded.
                                        if (newConfig != null && newConfig.fontScale > 0) {
                        screenInfo.setAppScaledDensity(application.getResources().getDisplayMetrics()
                                                               .scaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

    }

    /**
     * 注册自动屏幕适配
     *
     * @param application    上下文
     * @param designSize     设计稿尺寸
     * @param baseMode       适配基准 width or height
     * @param adjustMode     Activity适配模式 Density or Xdpi
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void registerAutoAdapt(@NonNull final Application application,
                                                final float designSize,
                                                final int baseMode,
                                                final int adjustMode) {
                // While a callback is registered, further calls are ignored, so the designSize and
                // modes of the first call stay in effect until cancelAutoAdapt.
                if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity != null) {
                                                // Runs as each activity is created and adapts that
                                                // activity's resources with the values captured from
                                                // the registering call.
                                                adaptWithMode(activity, designSize, baseMode, adjustMode);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            };

            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 关闭自动适配
     *
     * @param adjustModes 适配方式 {@link #ADJUST_DENSITY} or {@link #ADJUST_XDPI}
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void cancelAutoAdapt(@NonNull final Application application,
                                              @NonNull final int... adjustModes) {
        // Unregistering first stops newly created activities from being adapted again after the
        // restore below.
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        // Only the listed modes are restored, and only on the application's metrics; an empty list
        // just unregisters.
        for (int adjustMode : adjustModes) {
            restoreSystemMetricsFor(application, adjustMode);
        }
    }

    /**
     * 按宽度适配 Activity
     *
     * @param context    上下文
     * @param designSize 设计稿尺寸
     */
    public static void adaptByWidth(@NonNull final Context context,
                                                final float designSize) {
        adaptWithMode(context, designSize, BASE_ON_WIDTH, ADJUST_DENSITY);
    }

    /**
     * 按基准适配 Activity
     *
     * @param context    上下文
     * @param designSize 设计稿尺寸
     * @param baseMode   适配基准 width or height
     */
    public static void adaptByBase(@NonNull final Context context,
                                               final float designSize,
                                               final int baseMode) {
        adaptWithMode(context, designSize, baseMode, ADJUST_DENSITY);
    }

    /**
     * 按指定模式适配 Activity
     *
     * @param context    上下文
     * @param designSize 设计稿尺寸
     * @param baseMode   适配基准 width or height
     * @param adjustMode Activity适配模式 Density or Xdpi
     */
    public static void adaptWithMode(@NonNull final Context context,
                                                 final float designSize,
                                                 final int baseMode,
                                                 final int adjustMode) {
        // Logs the record only when screenInfo is set and DebugLog is enabled.
        logScreenInfo(); // 打印系统参数信息

        // Zero is rejected because designSize is a divisor in applyDensity and applyXdpi; negative
        // values are not checked.
        if (designSize == 0) {
            throw new UnsupportedOperationException("The designSize cannot be equal to 0");
        }

        if (adjustMode == ADJUST_DENSITY) {
                        // Requires init to have run, because applyDensity and applyXdpi read
                        // screenInfo without a null check.
                        applyDensity(context, designSize, baseMode);
        } else if (adjustMode == ADJUST_XDPI) {
                        applyXdpi(context, designSize, baseMode);
        }
    }

    /**
     * 复原屏幕适配
     * 对 density dpi scaledDensity xdpi 进行恢复
     *
     * @param context 上下文
     */
    public static void restoreSystemMetrics(@NonNull final Context context) {
        // Restores both groups; this has no effect before init because screenInfo is still null.
        restoreSystemMetricsFor(context, ADJUST_DENSITY);
        restoreSystemMetricsFor(context, ADJUST_XDPI);
    }

    /**
     * Copies the recorded values back into the context's metrics for one mode, writing each field
     * only when it differs from the record.
     */
    public static void restoreSystemMetricsFor(@NonNull final Context context, int adjustMode) {
        if (screenInfo != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (adjustMode == ADJUST_DENSITY) {
                                if (displayMetrics.density != screenInfo.getAppDensity()) {
                    displayMetrics.density = screenInfo.getAppDensity();
                }
                                if (displayMetrics.densityDpi != screenInfo.getAppDensityDpi()) {
                    displayMetrics.densityDpi = (int) screenInfo.getAppDensityDpi();
                }
                                if (displayMetrics.scaledDensity != screenInfo.getAppScaledDensity()) {
                    displayMetrics.scaledDensity = screenInfo.getAppScaledDensity();
                }
            } else if (adjustMode == ADJUST_XDPI) {
                                if (displayMetrics.xdpi != screenInfo.getAppXdpi()) {
                    displayMetrics.xdpi = screenInfo.getAppXdpi();
                }
            }
        }
    }

    /**
     * 获取屏幕参数信息
     *
     * @return 屏幕参数信息
     */
    public static MatchInfo getScreenInfo() {
        // Returns null until init has run.
        return screenInfo;
    }

    /**
     * 设置density等
     *
     * @param context    上下文
     * @param designSize 设计图尺寸
     * @param baseMode   适配基准 width or height
     */
    private static void applyDensity(
            @NonNull final Context context,
            final float designSize,
            final int baseMode
    ) {
        // 根据基准值计算 density 值
        float targetDensity;
        // Example: a 1080 px wide screen with designSize 360 gives targetDensity 3.0, so one dp
        // spans three pixels and 360 dp fill the width.
        if (baseMode == BASE_ON_WIDTH) {
                        targetDensity = screenInfo.getScreenWidth() * 1.0f / designSize;
        } else if (baseMode == BASE_ON_HEIGHT) {
                        targetDensity = screenInfo.getScreenHeight() * 1.0f / designSize;
        } else {
            targetDensity = screenInfo.getScreenWidth() * 1.0f / designSize;
        }

        // 160 is the baseline dpi for density 1.0. The cast truncates, so density 3.0 gives 480
        // and 2.66 gives 425.
        int targetDensityDpi = (int) (160.0f * targetDensity);
        // Keeps the user's font scale. With an original density of 2.75 and scaledDensity of 3.025
        // the ratio is 1.1, so targetDensity 3.0 yields scaledDensity 3.3.
        float targetScaledDensity = targetDensity * (screenInfo.getAppScaledDensity() / screenInfo
                .getAppDensity());

                // The context's own metrics are changed in place and stay changed until
                // restoreSystemMetrics or restoreSystemMetricsFor runs.
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;
        displayMetrics.scaledDensity = targetScaledDensity;
    }

    /**
     * 设置xdpi
     *
     * @param context    上下文
     * @param designSize 设计图尺寸
     * @param baseMode   适配基准 width or height
     */
    private static void applyXdpi(@NonNull final Context context,
                                               final float designSize,
                                               final int baseMode) {
        float targetXdpi = 0;
        // Example: width 1080 and designSize 360 give 1080 × 72 / 360 = 216 xdpi.
        if (baseMode == BASE_ON_WIDTH) {
            // 计算方式为: 当前设备宽度 / 设计图宽度 * 设计图像素/英寸 px / inch
            targetXdpi = screenInfo.getScreenWidth() * 72.0f / designSize;
        } else if (baseMode == BASE_ON_HEIGHT) {
            targetXdpi = screenInfo.getScreenHeight() * 72.0f / designSize;
        } else {
            targetXdpi = screenInfo.getScreenWidth() * 72.0f / designSize;
        }

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Only xdpi changes; density, densityDpi and scaledDensity keep their current values.
        displayMetrics.xdpi = targetXdpi;
    }

    /**
     * 打印系统参数信息
     */
    private static void logScreenInfo() {
        if (screenInfo != null) {
            DebugLog.debug("MatchInfo", "MatchInfo: " + screenInfo.toString());
        }
    }

}
