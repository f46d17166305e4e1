/*
 * Describes one launchable package: label, launch intent, game flag, and recent or hidden flags
 * that only copies carry. Equality and hashing use the package name alone, so a copy matches its
 * loaded item in lists, sets and maps, and list lookups such as indexOf or remove find items by
 * package.
 */
package app.launcher.core.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * One launchable app. Items are equal by package name; recent and hidden items are copies of the
 * loaded item with the matching flag set.
 */
public class LaunchItem {
    private final String packageName;
    private final String label;
    private final Intent launchIntent;
    private final boolean game;
    /**
     * Set only inside the copy methods; the constructor leaves both false.
     */
    private boolean recent;
    private boolean hidden;

    public LaunchItem(String packageName, String label, Intent launchIntent, boolean game) {
        this.packageName = packageName;
        this.label = label;
        this.launchIntent = launchIntent;
        this.game = game;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public boolean isGame() {
        return game;
    }

    public boolean isRecent() {
        return recent;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Builds a new item sharing the same intent instance and leaves the loaded item unflagged.
     */
    LaunchItem recentCopy() {
        LaunchItem copy = new LaunchItem(packageName, label, launchIntent, game);
        copy.recent = true;
        return copy;
    }

    LaunchItem hiddenCopy() {
        LaunchItem copy = new LaunchItem(packageName, label, launchIntent, game);
        copy.hidden = true;
        return copy;
    }

    /**
     * System apps and packages that are not installed cannot be uninstalled.
     */
    public static boolean canUninstall(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Updated system apps also carry FLAG_SYSTEM, so they are reported as not
            // uninstallable too.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields false instead of an exception.
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Flags, label and game state are ignored, so a recent or hidden copy equals its loaded
        // item.
        return o instanceof LaunchItem && packageName.equals(((LaunchItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "LaunchItem{" + packageName + ", " + label + (game ? ", game" : "")
                + (recent ? ", recent" : "") + (hidden ? ", hidden" : "") + "}";
    }
}
