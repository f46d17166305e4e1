package app.launcher.core.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real
public class RecentsManager {
    public interface Listener {
        void onRecentItemsChanged();
    }

    public RecentsManager(Context context, AppsManager appsManager) {
    }

    public void addListener(Listener listener) { }

    public void removeListener(Listener listener) { }

    public List<LaunchItem> getRecentItems(int limit) { return new ArrayList<>(); }

    public void addRecent(String packageName) { }
}
