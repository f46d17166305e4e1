package app.launcher.core.model;

import android.content.Context;
import android.content.Intent;

// SKELETON: to be written for real
public class LaunchItem {
    public LaunchItem(String packageName, String label, Intent launchIntent, boolean game) {
    }

    public String getPackageName() { return null; }

    public String getLabel() { return null; }

    public Intent getLaunchIntent() { return null; }

    public boolean isGame() { return false; }

    public boolean isRecent() { return false; }

    public boolean isHidden() { return false; }

    public static boolean canUninstall(Context context, String packageName) { return false; }
}
