package app.launcher.core.model;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.privoro.dashboard.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the apps that have a leanback launcher activity, split into apps and games, keeps them in
 * the user's order and follows package installs and removals. Loading runs off the main thread;
 * the lists change and the listeners are called on the main thread only.
 */
public class AppsManager {
    /**
     * Callbacks run on the main thread. removedInfo is the moved item's new (row, column) after
     * moveItem, and null when a hidden package was loaded or removed.
     */
    public interface Listener {
        void onLoaded();

        void onItemsAdded(ArrayList<LaunchItem> items);

        void onItemsRemoved(ArrayList<LaunchItem> items);

        void onOrderChanged(ArrayList<LaunchItem> changedItems, boolean isGame, Pair<Integer, Integer> removedInfo);
    }

    private static final String PREFS_NAME = "apps";
    private static final String KEY_ORDER = "order";
    /**
     * Columns per row for the position moveItem reports: index 9 is row 2, column 1.
     */
    private static final int ROW_SIZE = 4;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<LaunchItem> apps = new ArrayList<>();
    private final List<LaunchItem> games = new ArrayList<>();
    private final ImageProvider imageProvider = new ImageProvider();
    private final SharedPreferences preferences;
    /**
     * Set on the main thread once the first full load is sorted into the lists. Until then the
     * lists are empty.
     */
    private boolean ready;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // An update also arrives as ADDED with EXTRA_REPLACING set, and loadPackage swaps the
            // old item in place. The REMOVED half of an update is skipped, so the item never
            // leaves the row.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                loadPackage(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                // Queued behind any running load, so a load that began before the removal
                // cannot bring the package back.
                AsyncTask.execute(() -> handler.post(() -> removePackage(packageName)));
            }
        }
    };

    public AppsManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered before the first load is queued. AsyncTask.execute runs tasks one at a time,
        // so a change seen from here on is handled after that load.
        this.context.registerReceiver(packageReceiver, filter);

        AsyncTask.execute(() -> {
            List<LaunchItem> items = queryItems(null);
            handler.post(() -> {
                apps.clear();
                games.clear();
                for (LaunchItem item : items) {
                    (item.isGame() ? games : apps).add(item);
                }
                applyOrder();
                ready = true;
                // Iterates a copy so a listener may add or remove listeners from inside its
                // callback.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onLoaded();
                }
            });
        });
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The apps that are not games and not hidden, in the user's order.
     */
    public List<LaunchItem> getApps() {
        return withoutHidden(apps);
    }

    /**
     * The games that are not hidden, in the user's order.
     */
    public List<LaunchItem> getGames() {
        return withoutHidden(games);
    }

    /**
     * Apps followed by games, for when games have no row of their own.
     */
    public List<LaunchItem> getAllApps() {
        List<LaunchItem> all = getApps();
        all.addAll(getGames());
        return all;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    /**
     * Moving needs at least two shown items; hidden ones do not count.
     */
    public boolean canMoveApp(LaunchItem item) {
        return getApps().size() > 1;
    }

    public boolean canMoveGame(LaunchItem item) {
        return getGames().size() > 1;
    }

    /**
     * Stores the order of these items ahead of every other saved package and applies it to the
     * lists. Packages never saved go after the saved ones, by label.
     */
    public void saveOrder(List<LaunchItem> items) {
        List<String> order = new ArrayList<>();
        for (LaunchItem item : items) {
            // A package listed twice keeps its first position.
            if (!order.contains(item.getPackageName())) order.add(item.getPackageName());
        }
        // Saved packages not in items keep their relative order after them, so hidden or
        // uninstalled packages keep their rank. Example: items b, a with saved a, c, b gives
        // "b,a,c".
        for (String packageName : readOrder()) {
            if (!order.contains(packageName)) order.add(packageName);
        }
        // apply() updates the in-memory preferences at once, so applyOrder below already sees the
        // new order.
        preferences.edit().putString(KEY_ORDER, TextUtils.join(",", order)).apply();
        applyOrder();
    }

    /**
     * Moves an item inside the shown apps or games list, saves the order and reports the new
     * list with the item's new (row, column). Returns false when an index is out of range.
     */
    public boolean moveItem(boolean isGame, int fromIndex, int toIndex) {
        // Indexes count shown items only. Saving the shown list puts the hidden packages after it.
        List<LaunchItem> items = isGame ? getGames() : getApps();
        if (fromIndex < 0 || fromIndex >= items.size() || toIndex < 0 || toIndex >= items.size()) {
            return false;
        }
        // Example: a, b, c, d moved from 0 to 2 gives b, c, a, d.
        items.add(toIndex, items.remove(fromIndex));
        saveOrder(items);

        ArrayList<LaunchItem> changed = new ArrayList<>(isGame ? getGames() : getApps());
        Pair<Integer, Integer> position = new Pair<>(toIndex / ROW_SIZE, toIndex % ROW_SIZE);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onOrderChanged(changed, isGame, position);
        }
        return true;
    }

    /**
     * Stops following package changes.
     */
    public void release() {
        context.unregisterReceiver(packageReceiver);
    }

    /**
     * The loaded item of a package, hidden or not, or null.
     */
    LaunchItem findItem(String packageName) {
        for (List<LaunchItem> list : Arrays.asList(apps, games)) {
            for (LaunchItem item : list) {
                if (item.getPackageName().equals(packageName)) return item;
            }
        }
        return null;
    }

    /**
     * Every loaded item, hidden ones included: apps, then games.
     */
    List<LaunchItem> getLoadedItems() {
        List<LaunchItem> all = new ArrayList<>(apps);
        all.addAll(games);
        return all;
    }

    private List<LaunchItem> withoutHidden(List<LaunchItem> items) {
        Set<String> hidden = HiddenAppsManager.readHidden(context);
        List<LaunchItem> result = new ArrayList<>(items.size());
        for (LaunchItem item : items) {
            if (!hidden.contains(item.getPackageName())) result.add(item);
        }
        return result;
    }

    private void loadPackage(String packageName) {
        AsyncTask.execute(() -> {
            List<LaunchItem> items = queryItems(packageName);
            handler.post(() -> {
                if (items.isEmpty()) {
                    // Updated to a version without a leanback activity.
                    removePackage(packageName);
                    return;
                }
                LaunchItem item = items.get(0);
                LaunchItem previous = findItem(packageName);
                // Same kind: replaced at its index, so the saved order is untouched.
                if (previous != null && previous.isGame() == item.isGame()) {
                    List<LaunchItem> list = item.isGame() ? games : apps;
                    list.set(list.indexOf(previous), item);
                } else {
                    // New, or moved between apps and games. remove() matches by package name
                    // through LaunchItem.equals, so the old item leaves whichever list held it
                    // before the lists are resorted.
                    apps.remove(item);
                    games.remove(item);
                    (item.isGame() ? games : apps).add(item);
                    applyOrder();
                }
                // A hidden package is not shown as added. Listeners rebuild instead, so the hidden
                // row picks up the new item.
                if (HiddenAppsManager.readHidden(context).contains(packageName)) {
                    notifyHiddenChanged(item);
                    return;
                }
                ArrayList<LaunchItem> added = new ArrayList<>(Collections.singletonList(item));
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onItemsAdded(added);
                }
            });
        });
    }

    private void removePackage(String packageName) {
        LaunchItem item = findItem(packageName);
        // Unknown or already removed package: nothing is reported.
        if (item == null) return;
        apps.remove(item);
        games.remove(item);
        ArrayList<LaunchItem> removed = new ArrayList<>(Collections.singletonList(item));
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemsRemoved(removed);
        }
        // The hidden row must drop the package as well.
        if (HiddenAppsManager.readHidden(context).contains(packageName)) notifyHiddenChanged(item);
    }

    /**
     * A hidden package was loaded or removed: the listeners rebuild from the lists, so the hidden
     * row follows.
     */
    private void notifyHiddenChanged(LaunchItem item) {
        ArrayList<LaunchItem> changed = new ArrayList<>(item.isGame() ? getGames() : getApps());
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onOrderChanged(changed, item.isGame(), null);
        }
    }

    /**
     * Queries the leanback launcher activities, of one package or of all when packageName is
     * null; one item per package, this launcher left out. Runs off the main thread.
     */
    private List<LaunchItem> queryItems(String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        if (packageName != null) query.setPackage(packageName);

        Map<String, LaunchItem> items = new LinkedHashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(query, 0)) {
            String pkg = info.activityInfo.packageName;
            // The first launcher activity of a package wins. LinkedHashMap keeps the query order.
            if (pkg.equals(context.getPackageName()) || items.containsKey(pkg)) continue;

            Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setComponent(new ComponentName(pkg, info.activityInfo.name))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            CharSequence label = info.loadLabel(pm);
            // The package name stands in when there is no label.
            items.put(pkg, new LaunchItem(pkg, label != null ? label.toString() : pkg, launchIntent,
                    isGame(info)));
        }
        Logger.debug("Loaded %d apps", items.size());
        return new ArrayList<>(items.values());
    }

    @SuppressWarnings("deprecation")
    private static boolean isGame(ResolveInfo info) {
        ApplicationInfo appInfo = info.activityInfo.applicationInfo;
        // The category field exists only from API 26; the older flag is checked on every version.
        return appInfo != null && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && appInfo.category == ApplicationInfo.CATEGORY_GAME)
                || (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0);
    }

    private List<String> readOrder() {
        String saved = preferences.getString(KEY_ORDER, "");
        List<String> order = new ArrayList<>();
        // Splitting an empty string yields one empty entry, hence the filter.
        for (String packageName : saved.split(",")) {
            if (!packageName.isEmpty()) order.add(packageName);
        }
        return order;
    }

    /**
     * Sorts both lists: saved packages in the saved order, then the rest by label.
     */
    private void applyOrder() {
        List<String> order = readOrder();
        Map<String, Integer> rank = new HashMap<>();
        for (int i = 0; i < order.size(); i++) rank.put(order.get(i), i);

        for (List<LaunchItem> list : Arrays.asList(apps, games)) {
            Collections.sort(list, (a, b) -> {
                Integer rankA = rank.get(a.getPackageName());
                Integer rankB = rank.get(b.getPackageName());
                // Ranks are list indexes, so the subtraction cannot overflow. Saved packages come
                // before unsaved ones, and unsaved ones sort by label ignoring case.
                if (rankA != null && rankB != null) return rankA - rankB;
                if (rankA != null) return -1;
                if (rankB != null) return 1;
                return String.CASE_INSENSITIVE_ORDER.compare(a.getLabel(), b.getLabel());
            });
        }
    }
}
