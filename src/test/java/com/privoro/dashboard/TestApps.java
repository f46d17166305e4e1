/*
 * Helpers shared by the Robolectric suites. install registers a fake package, with an optional
 * leanback launcher activity, in the shadow package manager. waitFor alternates running the main
 * looper with real sleeps, so work posted from other threads can finish.
 */
package com.privoro.dashboard;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Installs apps into Robolectric's package manager and waits for work done off the main thread.
 */
public final class TestApps {
    private TestApps() {
    }

    /**
     * A leanback app gets an activity that answers MAIN + LEANBACK_LAUNCHER.
     */
    public static void install(Context context, String pkg, String label, int flags, int category, boolean leanback) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = category;
        // nonLocalizedLabel makes the label come back exactly as given, with no string resource
        // behind it.
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        // A package that isn't leanback gets no activity at all, so no launcher query finds it.
        if (leanback) {
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            packages.addIntentFilterForActivity(activity, filter);
        }
    }

    /**
     * Runs the main looper, frames included, until the condition holds or about three seconds pass.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            // Each round advances the fake clock by 20 ms, running due tasks and frames, then
            // sleeps 10 ms of real time for other threads; 300 rounds add up to three seconds of
            // sleep.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is flagged again and the loop goes on; later sleeps then throw at
                // once, so the remaining rounds only idle the looper.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the rounds run out; false means the condition never held.
        return condition.getAsBoolean();
    }
}
