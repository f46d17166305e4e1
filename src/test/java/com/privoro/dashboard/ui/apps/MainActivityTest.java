/*
 * Robolectric tests of MainActivity's home screen, built from the apps that setUp installs through
 * TestApps.install. start marks onboarding done, builds the activity and waits for the "# Apps"
 * title. screen turns each bound adapter row into one line of text, so a test can compare whole
 * layouts. banner finds an app's view by label, and menu and choose read and drive the long-press
 * context menu through the latest popup. The tests cover sections, launching and Recent, the
 * menu's rules, moving, hiding, and package added and removed broadcasts.
 */
package com.privoro.dashboard.ui.apps;

import static com.privoro.dashboard.TestApps.install;
import static com.privoro.dashboard.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import com.bumptech.glide.Glide;

import com.privoro.dashboard.ui.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2400dp")
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Glide is one instance for the process: start it anew on this test's application.
        Glide.tearDown();
        install(app, "com.alpha", "Alpha", 0, ApplicationInfo.CATEGORY_UNDEFINED, true);
        install(app, "com.beta", "Beta", 0, ApplicationInfo.CATEGORY_UNDEFINED, true);
        install(app, "com.chess", "Chess", 0, ApplicationInfo.CATEGORY_GAME, true);
        // Race is a game through FLAG_IS_GAME and Chess through CATEGORY_GAME. Both end up in
        // Games, while the FLAG_SYSTEM app stays in Apps.
        install(app, "com.race", "Race", ApplicationInfo.FLAG_IS_GAME, ApplicationInfo.CATEGORY_UNDEFINED, true);
        install(app, "com.system", "System", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED, true);
        // Installed with the last argument false, "Phone only" never appears in any expected
        // screen.
        install(app, "com.phone", "Phone only", 0, ApplicationInfo.CATEGORY_UNDEFINED, false);
    }

    @Test
    public void homeScreenShowsSections() {
        List<String> screen = start();
        for (String line : screen) System.out.println(line);
        // Expected rows: the actions row, the Apps title and row, and the Games title and row.
        assertEquals(List.of("[actions]", "# Apps", "Alpha | Beta | System", "# Games", "Chess | Race"), screen);
        // The placeholder is a colour; the app's image arrives through DashboardGlideModule as a bitmap.
        assertTrue(waitFor(() -> banner("Alpha").getBannerImage().getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void firstStartOpensOnboardingOnce() {
        // Onboarding is not completed yet, so the first start opens OnboardingActivity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        OnboardingPreferences.from(app).setCompleted(true);
        // start builds a new activity after completion, and that start opens nothing.
        start();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void clickLaunchesAppAndShowsItInRecent() {
        start();
        banner("Beta").performClick();
        Intent launched = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.beta", launched.getComponent().getPackageName());
        // Recent appears asynchronously after the launch, and then sits between the actions row
        // and Apps.
        assertTrue(waitFor(() -> screen().contains("# Recent")));
        assertEquals(List.of("[actions]", "# Recent", "Beta", "# Apps"), screen().subList(0, 4));

        // In Recent a long press opens the app's info.
        bannerIn(2).performLongClick();
        Intent info = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.beta", info.getDataString());

        // An app whose activity is gone can't launch.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removePackage("com.alpha");
        banner("Alpha").performClick();
        assertEquals(app.getString(R.string.failed_launch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextMenuOffersActionsByTheRules() {
        start();
        banner("System").performLongClick();
        // For the system app, Uninstall is disabled, so choosing it leaves the menu showing.
        assertEquals(List.of("Open", "Move", "Info", "Uninstall!", "Hide"), menu());
        choose("Uninstall");
        assertTrue(menuShowing());

        // The same menu is still open, so Info opens the app's details settings.
        choose("Info");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        banner("Alpha").performLongClick();
        choose("Uninstall");
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.alpha", uninstall.getDataString());
    }

    @Test
    public void moveSwapsAppsAndTheOrderSurvivesARestart() {
        start();
        banner("Alpha").performLongClick();
        // Move mode takes D-pad keys: right swaps Alpha with Beta and Enter confirms.
        choose("Move");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(waitFor(() -> screen().contains("Beta | Alpha | System")));

        // The order survives recreating the activity, so it is stored outside the activity
        // instance.
        controller.recreate();
        assertTrue(waitFor(() -> screen().contains("Beta | Alpha | System")));
    }

    @Test
    public void hideMovesAppToHiddenAndUnhideBringsItBack() {
        start();
        banner("Chess").performLongClick();
        choose("Hide");
        assertTrue(waitFor(() -> screen().contains("# Hidden")));
        assertEquals(List.of("# Games", "Race", "# Hidden", "Chess"), screen().subList(3, 7));
        // Race is now alone in its list, so it can't move.
        banner("Race").performLongClick();
        assertEquals(List.of("Open", "Move!", "Info", "Uninstall", "Hide"), menu());
        // The popup is dismissed so the next long press shows a fresh menu.
        shadowOf(app).getLatestPopupWindow().dismiss();

        banner("Chess").performLongClick();
        // A hidden app's menu has no Move entry and offers Unhide instead of Hide.
        assertEquals(List.of("Open", "Info", "Uninstall", "Unhide"), menu());
        choose("Unhide");
        assertTrue(waitFor(() -> !screen().contains("# Hidden")));
        assertEquals("Chess | Race", screen().get(4));

        // An uninstalled hidden app leaves the Hidden row; the last one takes the section with it.
        for (String label : new String[]{"Alpha", "Beta"}) {
            banner(label).performLongClick();
            choose("Hide");
        }
        assertTrue(waitFor(() -> screen().contains("Alpha | Beta")));
        remove("com.alpha");
        assertTrue(waitFor(() -> screen().subList(5, screen().size()).equals(List.of("# Hidden", "Beta"))));
        remove("com.beta");
        assertTrue(waitFor(() -> !screen().contains("# Hidden")));
    }

    @Test
    public void sectionsFollowPackagesComingAndGoing() {
        start();
        install(app, "com.delta", "Delta", 0, ApplicationInfo.CATEGORY_UNDEFINED, true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.delta")));
        install(app, "com.echo", "Echo", 0, ApplicationInfo.CATEGORY_UNDEFINED, true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.echo")));
        remove("com.chess");
        remove("com.race");
        // With both games removed, the Games section disappears, leaving four lines.
        assertTrue(waitFor(() -> screen().size() == 4));
        // New apps go after the saved order; the fifth opens a second row, bound with what follows the first four.
        assertEquals(List.of("[actions]", "# Apps", "Alpha | Beta | Delta | System", "Echo"), screen());
    }

    private void remove(String pkg) {
        shadowOf(app.getPackageManager()).removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    private List<String> start() {
        OnboardingPreferences.from(app).setCompleted(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The waitFor result is ignored, and the screen is returned as it stands.
        waitFor(() -> screen().contains("# Apps"));
        return screen();
    }

    private AppsView appsView() {
        // The AppsView is the first child of the activity's content view.
        return (AppsView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Each row as a line: "[actions]", "# Title", or the labels of its banners.
     */
    private List<String> screen() {
        AppsView view = appsView();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            // Positions without a bound view holder are skipped, so only rows bound to views
            // become lines.
            if (holder == null) continue;
            View row = holder.itemView;
            // Title rows are TextViews and app rows are LaunchItemsRowViews. Any other row is
            // written as the actions row.
            if (row instanceof TextView) {
                lines.add("# " + ((TextView) row).getText());
            } else if (row instanceof LaunchItemsRowView) {
                List<String> labels = new ArrayList<>();
                for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                    BannerView banner = (BannerView) ((ViewGroup) row).getChildAt(j);
                    // Invisible banners are skipped, so a row lists only the banners it shows.
                    if (banner.getVisibility() == View.VISIBLE) labels.add(banner.getItem().getLabel());
                }
                lines.add(String.join(" | ", labels));
            } else {
                lines.add("[actions]");
            }
        }
        return lines;
    }

    private BannerView bannerIn(int position) {
        // This takes the first banner of the row at the adapter position, and throws if that
        // position has no bound view holder.
        return (BannerView) ((ViewGroup) appsView().findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    /**
     * The last banner showing the label, so a Hidden row's banner wins over an older one.
     */
    private BannerView banner(String label) {
        BannerView found = null;
        AppsView view = appsView();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            if (holder == null || !(holder.itemView instanceof LaunchItemsRowView)) continue;
            ViewGroup row = (ViewGroup) holder.itemView;
            for (int j = 0; j < row.getChildCount(); j++) {
                BannerView banner = (BannerView) row.getChildAt(j);
                // A later match overwrites an earlier one. The result is null if no visible banner
                // has the label.
                if (banner.getVisibility() == View.VISIBLE && banner.getItem().getLabel().equals(label)) found = banner;
            }
        }
        return found;
    }

    private ViewGroup menuItems() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.contextMenuItems);
    }

    private boolean menuShowing() {
        return shadowOf(app).getLatestPopupWindow().isShowing();
    }

    /**
     * The menu's texts; a disabled item ends with "!".
     */
    private List<String> menu() {
        List<String> texts = new ArrayList<>();
        ViewGroup items = menuItems();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            String text = ((TextView) item.findViewById(R.id.contextMenuText)).getText().toString();
            // A row view that is not enabled marks its text with "!".
            texts.add(item.findViewById(R.id.contextMenuRow).isEnabled() ? text : text + "!");
        }
        return texts;
    }

    private void choose(String text) {
        ViewGroup items = menuItems();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Every item with the text is clicked; no match means nothing is clicked.
            if (((TextView) item.findViewById(R.id.contextMenuText)).getText().toString().equals(text)) {
                item.findViewById(R.id.contextMenuRow).performClick();
            }
        }
        waitFor(() -> true);
    }

    private void key(int keyCode) {
        // Sends a down event followed by an up event as one full press to the activity.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor(() -> true);
    }
}
