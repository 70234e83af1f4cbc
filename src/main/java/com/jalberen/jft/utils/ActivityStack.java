package com.jalberen.jft.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberen.jft.WalletApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理：作为生命周期回调注册，记录存活的 Activity，并从栈顶界面启动新界面
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Oldest first; the last entry is the top.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void startActivity(Class<?> target) {
        startActivityWithBundle(target, null, false);
    }

    /**
     * The bundle travels as the "Intent_bundle_name" extra; finishCurrent closes the screen that
     * started it.
     */
    public void startActivityWithBundle(Class<?> target, Bundle bundle, boolean finishCurrent) {
        Activity top = getTopActivity();
        Context context = top != null ? top : WalletApplication.getAppContext();
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtra("Intent_bundle_name", bundle);
        }
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finishCurrent && top != null) {
            top.finish();
        }
    }

    /**
     * Returns to an open instance of the target, closing the screens above it; the target starts
     * anew.
     */
    public void startActivityClearTop(Class<?> target) {
        Activity top = getTopActivity();
        Context context = top != null ? top : WalletApplication.getAppContext();
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the given number of screens from the top down.
     */
    public void finishFromTop(int count) {
        for (int i = activities.size() - 1; i >= 0 && count > 0; i--, count--) {
            activities.get(i).finish();
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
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
}
