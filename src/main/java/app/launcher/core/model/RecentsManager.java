/*
 * Keeps launched package names in a comma-joined preference string, newest first, capped at
 * twenty. Names are resolved through AppsManager on each read, so packages that are not loaded are
 * skipped but stay stored. A listener on AppsManager reports a change when a removed package is
 * among the stored recents.
 */
package app.launcher.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps launched from the launcher, newest first.
 */
public class RecentsManager {
    public interface Listener {
        void onRecentItemsChanged();
    }

    private static final String PREFS_NAME = "recents";
    private static final String KEY_PACKAGES = "packages";
    /**
     * Stored names past this count are dropped from the end; the limit given to getRecentItems
     * only caps what is returned.
     */
    private static final int MAX_STORED = 20;

    private final SharedPreferences preferences;
    private final AppsManager appsManager;
    private final List<Listener> listeners = new ArrayList<>();

    public RecentsManager(Context context, AppsManager appsManager) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.appsManager = appsManager;
        // A removed app leaves the recent row.
        appsManager.addListener(new AppsManager.Listener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onItemsAdded(ArrayList<LaunchItem> items) {
            }

            @Override
            public void onItemsRemoved(ArrayList<LaunchItem> items) {
                List<String> recents = readRecents();
                for (LaunchItem item : items) {
                    // One notification covers any number of removed recent items, so it returns
                    // after the first match.
                    if (recents.contains(item.getPackageName())) {
                        notifyChanged();
                        return;
                    }
                }
            }

            @Override
            public void onOrderChanged(ArrayList<LaunchItem> changedItems, boolean isGame,
                                       Pair<Integer, Integer> removedInfo) {
            }
        });
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Recent copies of up to limit loaded items, newest first.
     */
    public List<LaunchItem> getRecentItems(int limit) {
        List<LaunchItem> items = new ArrayList<>();
        for (String packageName : readRecents()) {
            // Checked before each lookup, so a limit of 0 or less gives an empty list, and names
            // with no loaded item don't use up the limit. Example: stored [a, x, b] with x not
            // loaded and limit 2 gives copies of a and b.
            if (items.size() >= limit) break;
            LaunchItem item = appsManager.findItem(packageName);
            if (item != null) items.add(item.recentCopy());
        }
        return items;
    }

    /**
     * Moves the package to the front of the recents.
     */
    public void addRecent(String packageName) {
        List<String> recents = readRecents();
        // Removing first keeps each package stored once; re-adding one just moves it to the front.
        recents.remove(packageName);
        recents.add(0, packageName);
        while (recents.size() > MAX_STORED) recents.remove(recents.size() - 1);
        preferences.edit().putString(KEY_PACKAGES, TextUtils.join(",", recents)).apply();
        notifyChanged();
    }

    private void notifyChanged() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onRecentItemsChanged();
        }
    }

    private List<String> readRecents() {
        List<String> recents = new ArrayList<>();
        // Splitting an empty string yields one empty element, which is skipped, so an empty store
        // reads as an empty list.
        for (String packageName : preferences.getString(KEY_PACKAGES, "").split(",")) {
            if (!packageName.isEmpty()) recents.add(packageName);
        }
        return recents;
    }
}
