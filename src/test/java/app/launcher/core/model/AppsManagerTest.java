/*
 * Robolectric tests of AppsManager, HiddenAppsManager and RecentsManager against a fixed set of
 * fake packages. Each test builds managers through load(), which registers a listener that turns
 * every callback into a string in the shared events list, then waits until the manager reports
 * ready. Assertions compare lists of package names and the recorded events. Because every load()
 * adds its own listener, events collects the callbacks of all managers a test creates.
 */
package app.launcher.core.model;

import static android.content.pm.ApplicationInfo.CATEGORY_GAME;
import static android.content.pm.ApplicationInfo.CATEGORY_UNDEFINED;
import static com.privoro.dashboard.TestApps.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Pair;

import com.privoro.dashboard.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Six packages: two plain apps installed out of alphabetical order, a game by category, a
        // game by FLAG_IS_GAME, a system app, and one with no leanback launcher activity.
        install("com.beta", 0, CATEGORY_UNDEFINED, true);
        install("com.alpha", 0, CATEGORY_UNDEFINED, true);
        install("com.chess", 0, CATEGORY_GAME, true);
        install("com.race", ApplicationInfo.FLAG_IS_GAME, CATEGORY_UNDEFINED, true);
        install("com.system", ApplicationInfo.FLAG_SYSTEM, CATEGORY_UNDEFINED, true);
        install("com.phone", 0, CATEGORY_UNDEFINED, false);
    }

    @Test
    public void splitsGamesRefusesSystemUninstallAndKeepsTheSavedOrder() {
        AppsManager apps = load();
        // The apps list is expected in alphabetical order, with both games split off and com.phone
        // absent because it has no leanback launcher activity.
        assertEquals(asList("com.alpha", "com.beta", "com.system"), names(apps.getApps()));
        assertEquals(asList("com.chess", "com.race"), names(apps.getGames()));
        assertTrue(LaunchItem.canUninstall(context, "com.alpha"));
        assertFalse(LaunchItem.canUninstall(context, "com.system"));
        assertFalse(LaunchItem.canUninstall(context, "com.missing"));

        // Index 3 is past the end of the three-item list, so the move is refused and no event is
        // recorded.
        assertFalse(apps.moveItem(false, 0, 3));
        assertTrue(apps.moveItem(false, 2, 0));
        assertEquals(asList("order [com.system, com.alpha, com.beta] false (0,0)"), events);

        install("com.aaa", 0, CATEGORY_UNDEFINED, true);
        // A fresh manager keeps the moved order, and a newly installed app joins at the end even
        // though its name sorts first.
        assertEquals(asList("com.system", "com.alpha", "com.beta", "com.aaa"), names(load().getApps()));
    }

    @Test
    public void hiddenAppsLeaveTheListsUntilUnhidden() {
        AppsManager apps = load();
        HiddenAppsManager hidden = new HiddenAppsManager(context, apps);
        hidden.addListener(new HiddenAppsManager.Listener() {
            public void onItemHidden(LaunchItem item) {
                events.add("hidden " + item.isHidden());
            }

            public void onItemUnhidden(LaunchItem item) {
                // Records whether the first manager's games list already holds the item again when
                // the unhidden callback runs; chess sorts before race, so index 0 is expected.
                events.add("unhidden " + item.isHidden() + " at " + apps.getGames().indexOf(item));
            }
        });

        hidden.hide("com.chess");
        // A manager loaded after the hide already leaves chess out of its games.
        assertEquals(asList("com.race"), names(load().getGames()));
        assertEquals(asList("com.chess"), names(hidden.getHiddenItems()));
        hidden.unhide("com.chess");
        assertEquals(asList("hidden true", "unhidden false at 0"), events);
    }

    @Test
    public void followsPackageBroadcasts() {
        load();
        install("com.new", 0, CATEGORY_UNDEFINED, true);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
        shadowOf(context.getPackageManager()).removePackage("com.alpha");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.alpha")));
        // The broadcasts are handled asynchronously, so the test polls until both events arrive;
        // com.new is expected at index 2, after com.alpha and com.beta.
        waitFor(() -> events.size() == 2);
        // The lists already hold / no longer hold the item when the listener runs.
        assertEquals(asList("added [com.new] at 2", "removed [com.alpha] at -1"), events);
    }

    @Test
    public void recentsAreNewestFirstAndOnlyLoadedApps() {
        RecentsManager recents = new RecentsManager(context, load());
        recents.addListener(() -> events.add("recents"));
        // beta is added twice and com.missing is not a loaded app: newest first gives missing,
        // beta, chess, and dropping the unknown package leaves beta, chess.
        for (String pkg : asList("com.beta", "com.chess", "com.beta", "com.missing")) recents.addRecent(pkg);

        // The recents are read back through a second manager, so the list has to outlive the
        // manager that recorded it.
        assertEquals(asList("com.beta", "com.chess"), names(new RecentsManager(context, load()).getRecentItems(4)));
        assertTrue(recents.getRecentItems(1).get(0).isRecent());
        // One notification per addRecent call, with the duplicate and the unknown package
        // included.
        assertEquals(4, events.size());
    }

    private AppsManager load() {
        AppsManager apps = new AppsManager(context);
        apps.addListener(new AppsManager.Listener() {
            public void onLoaded() {
            }

            public void onItemsAdded(ArrayList<LaunchItem> items) {
                // indexOf on the first item shows where it sits in the apps list when the callback
                // runs; -1 means it is already gone.
                events.add("added " + names(items) + " at " + apps.getApps().indexOf(items.get(0)));
            }

            public void onItemsRemoved(ArrayList<LaunchItem> items) {
                events.add("removed " + names(items) + " at " + apps.getApps().indexOf(items.get(0)));
            }

            public void onOrderChanged(ArrayList<LaunchItem> items, boolean isGame, Pair<Integer, Integer> at) {
                events.add("order " + names(items) + " " + isGame + " (" + at.first + "," + at.second + ")");
            }
        });
        waitFor(apps::isReady);
        return apps;
    }

    // Labelled by its package name; leanback: has a leanback launcher activity.
    private void install(String pkg, int flags, int category, boolean leanback) {
        TestApps.install(context, pkg, pkg, flags, category, leanback);
    }

    private static List<String> names(List<LaunchItem> items) {
        List<String> names = new ArrayList<>();
        for (LaunchItem item : items) names.add(item.getPackageName());
        return names;
    }
}
