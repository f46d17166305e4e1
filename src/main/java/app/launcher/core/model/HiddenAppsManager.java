/*
 * Keeps the set of hidden package names in its own preferences file and tells listeners when one
 * is hidden or unhidden. Each read copies the stored set, so changes are made on the copy and
 * written back whole. AppsManager reads the same file through readHidden and drops these packages
 * the next time it builds its lists. Listener calls carry items found in AppsManager, so packages
 * it has not loaded produce no call.
 */
package app.launcher.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packages the user has hidden. AppsManager reads the same store and leaves them out of its
 * lists.
 */
public class HiddenAppsManager {
    public interface Listener {
        void onItemHidden(LaunchItem item);

        void onItemUnhidden(LaunchItem item);
    }

    private static final String PREFS_NAME = "hidden_apps";
    private static final String KEY_PACKAGES = "packages";

    private final SharedPreferences preferences;
    private final AppsManager appsManager;
    private final List<Listener> listeners = new ArrayList<>();

    public HiddenAppsManager(Context context, AppsManager appsManager) {
        preferences = preferences(context);
        this.appsManager = appsManager;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Hidden copies of the loaded items that are hidden, in the apps' order.
     */
    public List<LaunchItem> getHiddenItems() {
        // Walks AppsManager's loaded items, hidden ones included, so the result keeps the
        // apps-then-games order and skips hidden packages that are not loaded.
        Set<String> hidden = read(preferences);
        List<LaunchItem> items = new ArrayList<>();
        for (LaunchItem item : appsManager.getLoadedItems()) {
            if (hidden.contains(item.getPackageName())) items.add(item.hiddenCopy());
        }
        return items;
    }

    public boolean isHidden(String packageName) {
        return read(preferences).contains(packageName);
    }

    public void hide(String packageName) {
        Set<String> hidden = read(preferences);
        // Set.add returning false means the package is already hidden: nothing is written and no
        // listener is called.
        if (!hidden.add(packageName)) return;
        // The set written is the fresh copy made by read, not the instance held by the
        // preferences.
        preferences.edit().putStringSet(KEY_PACKAGES, hidden).apply();

        LaunchItem item = appsManager.findItem(packageName);
        // The package stays stored as hidden even when no item is loaded for it; only the
        // notification is skipped.
        if (item == null) return;
        LaunchItem hiddenItem = item.hiddenCopy();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemHidden(hiddenItem);
        }
    }

    /**
     * The listeners get the plain item, which AppsManager's lists hold again by then.
     */
    public void unhide(String packageName) {
        Set<String> hidden = read(preferences);
        // Unhiding a package that is not hidden writes nothing and notifies nobody.
        if (!hidden.remove(packageName)) return;
        preferences.edit().putStringSet(KEY_PACKAGES, hidden).apply();

        LaunchItem item = appsManager.findItem(packageName);
        if (item == null) return;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemUnhidden(item);
        }
    }

    static Set<String> readHidden(Context context) {
        return read(preferences(context));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> read(SharedPreferences preferences) {
        // An empty set is returned when nothing is stored; the new HashSet gives callers a set
        // they may change.
        return new HashSet<>(preferences.getStringSet(KEY_PACKAGES, new HashSet<>()));
    }
}
