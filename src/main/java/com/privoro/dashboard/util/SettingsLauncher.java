package com.privoro.dashboard.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SettingsLauncher {
    private static SettingsLauncher.IntentSource[] providers = new SettingsLauncher.IntentSource[]{
            new SettingsLauncher.SonyIntentProvider(),
            new SettingsLauncher.AndroidTvIntentProvider()
    };

    public static boolean launchAccessibilitySettings(Context context) {
        return launchPage(context, SettingsLauncher.SettingsPage.ACCESSIBILITY);
    }

    private static boolean launchPage(Context context, SettingsLauncher.SettingsPage settingsPage) {
        SettingsLauncher.IntentSource[] sources = providers;
        int count = sources.length;

        for (int index = 0; index < count; ++index) {
            SettingsLauncher.IntentSource provider = sources[index];
            if (tryStartActivities(context, provider.intentsFor(context, settingsPage))) {
                return true;
            }
        }

        return false;
    }

    private static boolean tryStartActivities(Context context, List<Intent> intents) {
        Iterator<Intent> iterator = intents.iterator();

        while (iterator.hasNext()) {
            Intent intent = iterator.next();

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return false;
    }

    public static boolean launchBluetoothSettings(Context activity) {
        return launchPage(activity, SettingsLauncher.SettingsPage.BLUETOOTH);
    }

    public static boolean launchMainSettings(Context activity) {
        return launchPage(activity, SettingsLauncher.SettingsPage.MAIN);
    }

    public static boolean launchScreensaverSettings(Context activity) {
        return launchPage(activity, SettingsLauncher.SettingsPage.SCREENSAVER);
    }

    public static boolean launchWifiSettings(Context activity) {
        return launchPage(activity, SettingsLauncher.SettingsPage.WIFI);
    }

    private interface IntentSource {
        List<Intent> intentsFor(Context context, SettingsLauncher.SettingsPage settingsPage);
    }

    private static class SonyIntentProvider extends SettingsLauncher.IntentProvider {
        private SonyIntentProvider() {
        }

        @Override
        public List<Intent> accessibilityIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.system.AccessibilityActivity"));
            intents.add(i);
            return intents;
        }

        @Override
        public List<Intent> bluetoothIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.networkaccessories.bluetooth.BluetoothActivity"));
            intents.add(i);
            return intents;
        }

        @Override
        public List<Intent> screensaverIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.device.display.daydream.DaydreamActivity"));
            intents.add(i);
            return intents;
        }
    }

    private static class AndroidTvIntentProvider extends SettingsLauncher.IntentProvider {
        private AndroidTvIntentProvider() {
        }

        @Override
        public List<Intent> fallbackIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            intents.add(new Intent("android.settings.DEVICE_INFO_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> accessibilityIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.system.AccessibilityActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> bluetoothIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.accessories.BluetoothAccessoryActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.BLUETOOTH_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> mainIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent("android.settings.SETTINGS");
            i1.setPackage("com.android.tv.settings");
            intents.add(i1);
            // Resolve the system Leanback settings activity, if there is one
            Intent i2 = new Intent("android.intent.action.MAIN");
            i2.addCategory("android.intent.category.LEANBACK_SETTINGS");
            int flags = Build.VERSION.SDK_INT >= 24 ? PackageManager.MATCH_SYSTEM_ONLY : 0;
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(i2, flags);
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                i2.setComponent(new ComponentName(activityInfo.packageName,
                        activityInfo.name));
                intents.add(i2);
            }
            intents.add(new Intent("android.settings.SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> screensaverIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.device.display.daydream.DaydreamActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.DREAM_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> wifiIntents(Context activity) {
            List<Intent> intents = new ArrayList<>();
            intents.add(new Intent("android.settings.WIFI_SETTINGS"));
            return intents;
        }
    }

    private abstract static class IntentProvider implements SettingsLauncher.IntentSource {
        @Override
        public List<Intent> intentsFor(Context activity,
                                       SettingsLauncher.SettingsPage settingsPage) {
            switch (settingsPage) {
                case MAIN:
                    return this.mainIntents(activity);
                case WIFI:
                    return this.wifiIntents(activity);
                case BLUETOOTH:
                    return this.bluetoothIntents(activity);
                case SCREENSAVER:
                    return this.screensaverIntents(activity);
                case ACCESSIBILITY:
                    return this.accessibilityIntents(activity);
                case ABOUT:
                    return this.fallbackIntents(activity);
                default:
                    return Collections.emptyList();
            }
        }

        public abstract List<Intent> accessibilityIntents(Context context);

        public abstract List<Intent> bluetoothIntents(Context context);

        public List<Intent> fallbackIntents(Context activity) {
            return Collections.emptyList();
        }

        public List<Intent> mainIntents(Context activity) {
            return Collections.emptyList();
        }

        public abstract List<Intent> screensaverIntents(Context context);

        public List<Intent> wifiIntents(Context activity) {
            return Collections.emptyList();
        }
    }

    private enum SettingsPage {
        MAIN,
        WIFI,
        BLUETOOTH,
        SCREENSAVER,
        ACCESSIBILITY,
        ABOUT
    }
}
