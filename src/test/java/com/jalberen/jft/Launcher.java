package com.jalberen.jft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the manifest's Application and launcher activity, lets
 * the splash run out, and prints the visible texts of the screen that shows.
 */
public class Launcher {

    public static void main(String[] args) throws java.io.IOException {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The app's servers are the stand-ins in stubs/server; starting them sets its settings.
        com.jalberen.stubserver.MerchantServer.start();
        com.jalberen.stubserver.CertServer.start();
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Follow the screens the app opens itself until it settles.
            for (int i = 0; i < 5; i++) {
                ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // System screens, such as the permission request, have no component here.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) break;
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            JobTestSupport.layout(activity);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
