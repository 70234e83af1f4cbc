package com.jalberen.jft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.fragment.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentEndsOnMainActivityWithHomeTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> splashController = Robolectric.buildActivity(launcher, launch).setup();
        Activity splash = splashController.get();

        // The first start shows the splash countdown, then moves on to the main screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        assertTrue(((RadioButton) main.findViewById(R.id.rbt_home)).isChecked());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_page);
        assertTrue(shown instanceof HomePageFragment);
        assertTrue(shown.isVisible());
        JobTestSupport.close(java.util.Arrays.asList(splashController, mainController));
    }
}
