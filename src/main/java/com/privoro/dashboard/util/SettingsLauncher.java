/*
 * Opens Android TV settings pages by trying a ranked list of Intents until one starts. Each public
 * launch method names a SettingsPage; launchPage asks each IntentSource in order for its Intents
 * for that page, and tryStartActivities starts them one by one, treating the first call that does
 * not throw as success. The result is false only when every offered Intent from every provider
 * failed or none was offered.
 */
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
import java.util.List;

public class SettingsLauncher {
    /**
     * Order matters: the first provider whose list holds a startable Intent wins, so the
     * Sony-named components are tried first and the Android TV provider comes after them.
     */
    private static IntentSource[] providers = new IntentSource[]{
            new SonyIntentProvider(),
            new AndroidTvIntentProvider()
    };

    public static boolean launchAccessibilitySettings(Context context) {
        return launchPage(context, SettingsPage.ACCESSIBILITY);
    }

    /**
     * Example for WIFI: the Sony provider returns the base class's empty list, so the Android TV
     * provider's WIFI_SETTINGS intent is the only one tried.
     */
    private static boolean launchPage(Context context, SettingsPage settingsPage) {
        for (IntentSource provider : providers) {
            if (tryStartActivities(context, provider.intentsFor(context, settingsPage))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any exception from startActivity, such as no matching activity, is logged and the next
     * Intent is tried; an empty list returns false at once.
     */
    private static boolean tryStartActivities(Context context, List<Intent> intents) {
        for (Intent intent : intents) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return false;
    }

    public static boolean launchBluetoothSettings(Context context) {
        return launchPage(context, SettingsPage.BLUETOOTH);
    }

    public static boolean launchMainSettings(Context context) {
        return launchPage(context, SettingsPage.MAIN);
    }

    public static boolean launchScreensaverSettings(Context context) {
        return launchPage(context, SettingsPage.SCREENSAVER);
    }

    public static boolean launchWifiSettings(Context context) {
        return launchPage(context, SettingsPage.WIFI);
    }

    /**
     * Gives a provider's candidate Intents for a page, in preference order.
     */
    private interface IntentSource {
        List<Intent> intentsFor(Context context, SettingsPage settingsPage);
    }

    /**
     * Targets activities inside the com.android.tv.settings package by explicit component; for the
     * main, wifi and about pages it inherits empty lists.
     */
    private static class SonyIntentProvider extends IntentProvider {
        @Override
        public List<Intent> accessibilityIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.system.AccessibilityActivity"));
            intents.add(i);
            return intents;
        }

        @Override
        public List<Intent> bluetoothIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.networkaccessories.bluetooth.BluetoothActivity"));
            intents.add(i);
            return intents;
        }

        @Override
        public List<Intent> screensaverIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.tv.settings", "com.sony.dtv.settings.device.display.daydream.DaydreamActivity"));
            intents.add(i);
            return intents;
        }
    }

    /**
     * For each page it supports, lists the explicit TV settings activity first and the public
     * settings action after it.
     */
    private static class AndroidTvIntentProvider extends IntentProvider {
        @Override
        public List<Intent> fallbackIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            intents.add(new Intent("android.settings.DEVICE_INFO_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> accessibilityIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.system.AccessibilityActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> bluetoothIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.accessories.BluetoothAccessoryActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.BLUETOOTH_SETTINGS"));
            return intents;
        }

        /**
         * Three candidates at most, in order: the settings action limited to the TV settings
         * package, the resolved Leanback settings activity if any, and the unrestricted settings
         * action.
         */
        @Override
        public List<Intent> mainIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent("android.settings.SETTINGS");
            i1.setPackage("com.android.tv.settings");
            intents.add(i1);
            // Resolve the system Leanback settings activity, if there is one
            Intent i2 = new Intent("android.intent.action.MAIN");
            i2.addCategory("android.intent.category.LEANBACK_SETTINGS");
            // MATCH_SYSTEM_ONLY exists from API 24 (Android N) onward, so older versions pass no
            // flags and any matching activity may be resolved.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PackageManager.MATCH_SYSTEM_ONLY : 0;
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i2, flags);
            // When nothing resolves, the Leanback candidate is skipped and the list holds two
            // Intents.
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                i2.setComponent(new ComponentName(activityInfo.packageName,
                        activityInfo.name));
                intents.add(i2);
            }
            // Last resort with no package set, letting the system pick any settings activity.
            intents.add(new Intent("android.settings.SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> screensaverIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            Intent i1 = new Intent();
            i1.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.device.display.daydream.DaydreamActivity"));
            intents.add(i1);
            intents.add(new Intent("android.settings.DREAM_SETTINGS"));
            return intents;
        }

        @Override
        public List<Intent> wifiIntents(Context context) {
            List<Intent> intents = new ArrayList<>();
            intents.add(new Intent("android.settings.WIFI_SETTINGS"));
            return intents;
        }
    }

    /**
     * Maps a page to the matching list method; a page a subclass does not override yields an empty
     * list, which makes launchPage move on to the next provider.
     */
    private abstract static class IntentProvider implements IntentSource {
        @Override
        public List<Intent> intentsFor(Context context,
                                       SettingsPage settingsPage) {
            // ABOUT is served by fallbackIntents; the default branch returns an empty list for any
            // constant without a case.
            switch (settingsPage) {
                case MAIN:
                    return mainIntents(context);
                case WIFI:
                    return wifiIntents(context);
                case BLUETOOTH:
                    return bluetoothIntents(context);
                case SCREENSAVER:
                    return screensaverIntents(context);
                case ACCESSIBILITY:
                    return accessibilityIntents(context);
                case ABOUT:
                    return fallbackIntents(context);
                default:
                    return Collections.emptyList();
            }
        }

        /**
         * Abstract page lists must be supplied by every provider, while main, wifi and fallback
         * lists are optional and default to empty.
         */
        public abstract List<Intent> accessibilityIntents(Context context);

        public abstract List<Intent> bluetoothIntents(Context context);

        public List<Intent> fallbackIntents(Context context) {
            return Collections.emptyList();
        }

        public List<Intent> mainIntents(Context context) {
            return Collections.emptyList();
        }

        public abstract List<Intent> screensaverIntents(Context context);

        public List<Intent> wifiIntents(Context context) {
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
