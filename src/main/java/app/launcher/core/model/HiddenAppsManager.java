package app.launcher.core.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real
public class HiddenAppsManager {
    public interface Listener {
        void onItemHidden(LaunchItem item);

        void onItemUnhidden(LaunchItem item);
    }

    public HiddenAppsManager(Context context, AppsManager appsManager) {
    }

    public void addListener(Listener listener) { }

    public void removeListener(Listener listener) { }

    public List<LaunchItem> getHiddenItems() { return new ArrayList<>(); }

    public boolean isHidden(String packageName) { return false; }

    public void hide(String packageName) { }

    public void unhide(String packageName) { }
}
